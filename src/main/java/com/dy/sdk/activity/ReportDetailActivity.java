/*
 * Shows the report notice text from a string resource. When getJumpIntent supplies a replace word,
 * each occurrence of the report word in that text is replaced with it, and the toolbar title
 * becomes that word plus a fixed suffix. ReportActivity opens this screen without the extra, so it
 * gets the unchanged text and the layout's own title.
 */
package com.dy.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.sdk.R;

public class ReportDetailActivity extends CollectActionActivity {

    private static final String REPLACE = "replace";

    public static Intent getJumpIntent(String replace, Context context) {
        Intent intent = new Intent(context, ReportDetailActivity.class);
        intent.putExtra(REPLACE, replace);
        return intent;
    }

    private ImageView img_back;
    private RelativeLayout rela_top_not;
    private TextView tv;
    private KxToolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        rela_top_not = findViewById(R.id.rela_top_not);
        mToolbar = findViewById(R.id.toolbar);
        tv = findViewById(R.id.tv_1);
        String text = getString(R.string.reportDetailText);
        String replace = getIntent().getStringExtra(REPLACE);
        if (replace != null) {
            // replaceAll reads its second argument as a replacement pattern, so a '$' or '\'
            // inside replace is treated specially, not copied literally.
            text = text.replaceAll("举报", replace);
            mToolbar.setTitle(replace + "须知");
        }
        tv.setText(text);
    }


}
