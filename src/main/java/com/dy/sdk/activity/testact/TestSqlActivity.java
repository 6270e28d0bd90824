/*
 * A test screen that lists every download record from CDownLoad.getAllDownLoadInfo in selectable
 * text inside a ScrollView. Each record shows its url, then its indented local path and status.
 */
package com.dy.sdk.activity.testact;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.download.DownLoadInfo;

/**
 * Test screen that prints the stored download records (url, local path, status), one per line.
 */
public class TestSqlActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setTextIsSelectable(true);
        StringBuilder sb = new StringBuilder();
        for (DownLoadInfo info : CDownLoad.getAllDownLoadInfo(this)) {
            sb.append(info.getUrl()).append("\n  ").append(info.getLocalPath())
                    .append("  status=").append(info.getStatus()).append("\n");
        }
        // When there are no records, an empty builder is replaced by the text "no records".
        textView.setText(sb.length() == 0 ? "no records" : sb);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}
