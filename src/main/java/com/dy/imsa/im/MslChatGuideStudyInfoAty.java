/*
 * Lets the user pick one course from the guide relationships passed in the "guide_rels" extra, and
 * returns it as "guide_rel" with RESULT_OK. The list adapter reads the chosen row through
 * GuideStudyCourseListCallBack, and a tap both marks the row and ends the activity.
 */
package com.dy.imsa.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dy.imsa.BaseActivity;
import com.dy.imsa.adapter.GuideStudyCourseListAdapter;
import com.dy.imsa.bean.UserRelationship;

import java.util.ArrayList;

/**
 * 选择导学的课程: 列出导学关系(extra guide_rels), 选中的一项(guide_rel)交回.
 */
public class MslChatGuideStudyInfoAty extends BaseActivity {

    public interface GuideStudyCourseListCallBack {
        /**
         * The chosen row, -1 for none.
         */
        int getCurrentSelectIndex();
    }

    /**
     * The row last tapped, which starts at -1 so no row is marked.
     */
    private int mSelectIndex = -1;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<UserRelationship> rels = (ArrayList<UserRelationship>) getIntent().getSerializableExtra("guide_rels");
        // With nothing to choose, the activity closes without calling setResult, so the caller
        // receives RESULT_CANCELED.
        if (rels == null || rels.isEmpty()) {
            finish();
            return;
        }
        ListView listView = new ListView(this);
        setContentView(listView);
        final GuideStudyCourseListAdapter adapter = new GuideStudyCourseListAdapter(this, rels,
                new GuideStudyCourseListCallBack() {
                    @Override
                    public int getCurrentSelectIndex() {
                        return mSelectIndex;
                    }
                });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectIndex = position;
                // Redraws the rows so the adapter marks the new choice through
                // getCurrentSelectIndex before the activity closes.
                adapter.notifyDataSetChanged();
                Intent data = new Intent();
                // The relationship travels as a Serializable extra.
                data.putExtra("guide_rel", rels.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
