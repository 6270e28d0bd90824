/*
 * Shows a single-choice list of the strings passed as "values", checks the entry equal to the
 * "value" extra, and titles the screen from "key". Tapping any row returns that string as the
 * "value" extra with RESULT_OK and closes the screen. The adapter reads the ListView's checked
 * position when it binds each row, so only that row shows the select indicator.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.adapter.ViewHolderAdapter;
import com.dy.imsa.adapter.viewholder.ItemViewHolder;
import com.dy.rcp.BaseActivity;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程验证选择Activity
 */
public class CourseValidateChooseValueActivity extends BaseActivity {

    ValueListAdapter mAdapter;
    ArrayList<String> mValues;
    ListView mListView;

    public static Intent getStartIntent(Context context, ArrayList<String> values) {
        return getStartIntent(context, values, null);
    }

    public static Intent getStartIntent(Context context, ArrayList<String> values, String value) {
        return getStartIntent(context, values, value, null);
    }

    public static Intent getStartIntent(Context context, ArrayList<String> values, String value, String key) {
        Intent intent = new Intent(context, CourseValidateChooseValueActivity.class);

        // "values" is always put, even when null; onCreate then finishes without showing anything.
        intent.putExtra("values", values);

        if (value != null) {
            intent.putExtra("value", value);
        }

        if (key != null) {
            intent.putExtra("key", key);
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mValues = getIntent().getStringArrayListExtra("values");
        if (mValues == null) {
            finish();
        } else {
            setContentView(R.layout.activity_course_validate_choose_value);
            String title = getIntent().getStringExtra("key");
            // With no key the title is the generic prompt; otherwise the key is shown after "选择".
            if (title == null) {
                title = "请选择";
            } else {
                title = "选择" + title;
            }

            initCustomTitle(title);

            mListView = (ListView) findViewById(R.id.list_view);
            mListView.setAdapter(mAdapter = new ValueListAdapter(this, mValues, mListView));
            // Single choice mode is needed for setItemChecked and getCheckedItemPosition to track
            // one row.
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            setDefaultSelected();

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The result is the tapped string itself, which the caller copies into the row
                    // it remembered.
                    String value = mAdapter.getItem(position);
                    Intent intent = new Intent();
                    intent.putExtra("value", value);
                    setResult(RESULT_OK, intent);

                    finish();
                }
            });
        }
    }

    private void setDefaultSelected() {
        String value = getIntent().getStringExtra("value");
        if (value != null) {
            // indexOf matches the first equal string; a value not in the list leaves no row
            // checked.
            int index = mValues.indexOf(value);
            if (index != -1) {
                mListView.setItemChecked(index, true);
            }
        }
    }

    public static class ValueListAdapter extends ViewHolderAdapter<String, ValueListAdapter.ValueListHolder> {

        /**
         * The adapter keeps the ListView so it can ask for the checked position each time it binds
         * a row.
         */
        private ListView mListView;

        public ValueListAdapter(Context context, List<String> data, ListView listView) {
            init(context, data);

            mListView = listView;
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_course_validate_choose_value;
        }

        @Override
        public ValueListHolder onCreateViewHolder(View convertView, ViewGroup parent) {
            return new ValueListHolder(convertView);
        }


        @Override
        public void onBindViewHolder(ValueListHolder vh, String t, int position) {
            vh.courseName.setText(t);
            // INVISIBLE rather than GONE keeps every row's layout the same width whether or not it
            // is checked.
            vh.selectBtn.setVisibility(mListView.getCheckedItemPosition() == position ? View.VISIBLE : View.INVISIBLE);
        }

        public class ValueListHolder extends ItemViewHolder {
            TextView courseName;
            View selectBtn;

            public ValueListHolder(View v) {
                super(v);

                courseName = (TextView) findViewById(R.id.tv_value);
                selectBtn = findViewById(R.id.btn_select);
            }
        }
    }
}
