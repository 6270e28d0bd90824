/*
 * Bottom dialog that shows a plain list of strings with one confirm button. setData wraps the list
 * in the inner adapter, which draws each string in a row with its divider shown. A click on the
 * button or on the root view dismisses the dialog. show places the window at the screen bottom,
 * full width, before displaying it.
 */
package com.dy.rcp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.util.ScreenUtil;
import com.dy.sdk.R;

import java.util.List;

public class CertificationDetailDialog extends Dialog implements View.OnClickListener {

    private Button mBtOk;
    private ListView mListView;
    private View mRootView;

    public CertificationDetailDialog(Context context) {
        super(context, R.style.BottomDialog);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        init();
        initListener();
    }


    private void init() {

        // The root view is kept because show uses its measured height to place the window.
        mRootView = LayoutInflater.from(getContext()).inflate(com.dy.rcpsdk.R.layout.rcp_dialog_certification_layout, null, false);
        setContentView(mRootView);
        mListView = (ListView) findViewById(com.dy.rcpsdk.R.id.listView);
        mBtOk = ((Button) findViewById(com.dy.rcpsdk.R.id.btSubmit));
    }


    private void initListener() {
        mBtOk.setOnClickListener(this);
        mRootView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The confirm button and the root view both route here, so either one just closes the
        // dialog.
        dismiss();
    }

    /**
     * Each call builds a new adapter that holds the caller's list instance, not a copy.
     */
    public void setData(List<String> list) {
        MAdapter adapter = new MAdapter(list);
        mListView.setAdapter(adapter);
    }

    @Override
    public void show() {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        //设置窗口出现的位置
        wl.x = 0;
        wl.y = ScreenUtil.getScreenHeight(getContext()) - mRootView.getMeasuredHeight();
        //其次把Y坐标设置进去
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(wl);
        super.show();
    }

    class MAdapter extends BaseAdapter {
        private List<String> mList;

        MAdapter(List<String> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VH vh;
            // Rows are recycled: a row is inflated and its holder stored as the tag only when
            // convertView is null; otherwise the stored holder is reused.
            if (convertView == null) {
                vh = new VH();
                convertView = LayoutInflater.from(getContext()).inflate(com.dy.rcpsdk.R.layout.appropce_item, null, false);
                vh.tvName = (TextView) convertView.findViewById(com.dy.rcpsdk.R.id.tv_scholl);
                vh.line = convertView.findViewById(com.dy.rcpsdk.R.id.line);
                vh.line.setVisibility(View.VISIBLE);
                convertView.setTag(vh);
            } else {
                vh = (VH) convertView.getTag();
            }
            String name = mList.get(position);
            // Appending an empty string turns a null entry into the text null.
            vh.tvName.setText(name + "");
            return convertView;
        }

        class VH {
            TextView tvName;
            View line;
        }
    }
}
