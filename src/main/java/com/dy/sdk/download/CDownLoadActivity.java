/*
 * Shows every saved download record as a list of plain text rows and keeps it current by staying
 * registered as a CDownLoad callback from onCreate to onDestroy. Success and error reload all
 * records from storage. Progress, which is not stored, is written into the matching in-memory row.
 * A tap previews a finished file that still exists; otherwise it restarts the download with the
 * record's own id, url, path and tag, unless the url is already running.
 */
package com.dy.sdk.download;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.sdk.activity.CPreviewActivity;
import com.dy.sdk.activity.CollectActionActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.dlm.DlmC;

/**
 * 下载管理：列出全部下载记录和状态，下载中的显示进度；点已完成的文件打开预览，点失败的重新下载。
 */
public class CDownLoadActivity extends CollectActionActivity implements CDownLoad.DownCallBack {

    /**
     * Snapshot of the stored records; refresh replaces it as a whole and onProcess patches it in
     * place.
     */
    private final List<DownLoadInfo> mList = new ArrayList<>();
    private final InfoAdapter mAdapter = new InfoAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("下载管理");
        ListView listView = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("没有下载记录");
        listView.setEmptyView(empty);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DownLoadInfo info = mList.get(position);
                if (info.getStatus() == DownLoadInfo.STATUS_COMPLETE && new File(info.getLocalPath()).exists()) {
                    startActivity(CPreviewActivity.previewLocalFile(CDownLoadActivity.this, info.getLocalPath(), null));
                } else if (!CDownLoad.isDownloading(info.getUrl())) {
                    CDownLoad.getInstance(CDownLoadActivity.this).downLoad(info.getId(), info.getUrl(),
                            info.getLocalPath(), info.getTag());
                    // Reloads so the restarted row shows its new DOWNLOADING status.
                    refresh();
                }
            }
        });
        setContentView(listView);
        ((ViewGroup) listView.getParent()).addView(empty);
        // CDownLoad's callback list is static, so onDestroy must unregister; otherwise this closed
        // screen would keep being notified.
        CDownLoad.getInstance(this).registerDownCallBack(this);
        refresh();
    }

    private void refresh() {
        mList.clear();
        mList.addAll(CDownLoad.getAllDownLoadInfo(this));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onProcess(DlmC c, float current, float total) {
        // Finds the row by the downloader's url. Only the first match is updated, and each
        // progress event redraws the list.
        for (DownLoadInfo info : mList) {
            if (info.getUrl().equals(c.getUrl())) {
                info.setSize((long) current, (long) total);
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void onSuccess(String id, String url, String path, DlmC c, HResp res) {
        // Reloads from storage, where the final status was saved before the callbacks ran.
        refresh();
    }

    @Override
    public void onError(DlmC c, String url, Throwable e) {
        refresh();
    }

    @Override
    protected void onDestroy() {
        CDownLoad.getInstance(this).removeDownCallBack(this);
        super.onDestroy();
    }

    private class InfoAdapter extends BaseAdapter {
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
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(CDownLoadActivity.this);
                // 12dp of padding converted to pixels.
                int pad = (int) (12 * getResources().getDisplayMetrics().density);
                tv.setPadding(pad, pad, pad, pad);
            }
            DownLoadInfo info = mList.get(position);
            String state;
            switch (info.getStatus()) {
                case DownLoadInfo.STATUS_COMPLETE:
                    state = "已下载";
                    break;
                case DownLoadInfo.STATUS_DOWNLOADING:
                    // Percent in long arithmetic: for example, 512000 of 2048000 gives
                    // 512000*100/2048000 = 25%. A total of 0, meaning the size is not known yet,
                    // shows the label without a percent.
                    state = info.getTotalSize() > 0 ? "下载中 " + info.getCurrentSize() * 100 / info.getTotalSize() + "%" : "下载中";
                    break;
                case DownLoadInfo.STATUS_ERROR:
                    state = "下载失败，点击重试";
                    break;
                default:
                    state = "等待下载";
                    break;
            }
            // String.valueOf stops a record with no path from failing here; the row shows the file
            // name and the status on two lines.
            tv.setText(new File(String.valueOf(info.getLocalPath())).getName() + "\n" + state);
            // Failed rows are red, so the retry hint stands out.
            tv.setTextColor(info.getStatus() == DownLoadInfo.STATUS_ERROR ? Color.RED : Color.parseColor("#333333"));
            return tv;
        }
    }
}
