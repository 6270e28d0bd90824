/*
 * Shows the steps of one delivery or invitation in a plain ListView built in code, with no layout
 * file. The steps arrive in the start Intent from getJumpIntent. onCreate picks the title from the
 * type, reverses the serialized step list into a new list, and StepAdapter fills each two-line row
 * with the status on top and the time and note below.
 */
package com.dy.sso.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.sso.bean.PostProgressBean;
import com.dy.sso.util.Tools;

import java.util.ArrayList;

/**
 * 投递进度: the steps of a delivery or an invitation, newest first, each with its time and note.
 */
public class PostProgressActivity extends BaseActivity {

    /**
     * Values of the "type" extra; any value other than TYPE_INVITED gets the 投递进度 title.
     */
    public static final int TYPE_INVITED = 1;
    public static final int TYPE_DELIVERY = 2;

    private static final String KEY_ID = "id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_LIST = "list";

    /**
     * @param id   the invitation or delivery id
     * @param type TYPE_INVITED or TYPE_DELIVERY
     * @param list its steps
     */
    public static Intent getJumpIntent(Context context, String id, int type,
                                       ArrayList<PostProgressBean.DataBean.DeliveryBean.HistoryBean> list) {
        Intent intent = new Intent(context, PostProgressActivity.class);
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_LIST, list);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra(KEY_TYPE, TYPE_DELIVERY);
        setTitle(type == TYPE_INVITED ? "邀请进度" : "投递进度");
        // The list travels as a Serializable extra, so it comes back as the ArrayList put in by
        // getJumpIntent; a missing extra gives null and then an empty screen.
        ArrayList<PostProgressBean.DataBean.DeliveryBean.HistoryBean> list =
                (ArrayList<PostProgressBean.DataBean.DeliveryBean.HistoryBean>) getIntent().getSerializableExtra(KEY_LIST);
        // Copies in reverse order: steps a, b, c as stored become c, b, a on screen, and the
        // Intent's own list keeps its order.
        ArrayList<PostProgressBean.DataBean.DeliveryBean.HistoryBean> steps = new ArrayList<>();
        if (list != null) {
            // Newest step first.
            for (int i = list.size() - 1; i >= 0; i--) {
                steps.add(list.get(i));
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new StepAdapter(steps));
        setContentView(listView);
    }

    private class StepAdapter extends ArrayAdapter<PostProgressBean.DataBean.DeliveryBean.HistoryBean> {

        StepAdapter(ArrayList<PostProgressBean.DataBean.DeliveryBean.HistoryBean> steps) {
            // simple_list_item_2 supplies the text1 and text2 views; passing text1 lets the base
            // adapter write toString() there first, and getView then overwrites it with the
            // status.
            super(PostProgressActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1, steps);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            PostProgressBean.DataBean.DeliveryBean.HistoryBean step = getItem(position);
            TextView title = (TextView) view.findViewById(android.R.id.text1);
            TextView detail = (TextView) view.findViewById(android.R.id.text2);
            title.setText(step.getStatus());
            // A time of 0 or less counts as unset and gives an empty time. With a note the line
            // reads time, two spaces, note; without one it is just the time, so an unset time and
            // no note leave the line empty.
            String time = step.getTime() > 0 ? Tools.formatMilliseconds2Time(step.getTime(), "yyyy-MM-dd HH:mm") : "";
            detail.setText(TextUtils.isEmpty(step.getMsg()) ? time : time + "  " + step.getMsg());
            return view;
        }
    }
}
