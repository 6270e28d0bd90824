/*
 * Loads a course page into an XWebLayout once the layout reports that its web view is ready, and
 * shows toasts on touch and long click. onResume passes the resume on to the layout, and the page
 * load is started only from onInitWebComplete.
 */
package com.dy.sdk.activity.testact;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.dy.sdk.R;
import com.dy.sdk.crosswalk.XWebLayout;
import com.dy.sdk.utils.CToastUtil;

public class Web_XWalkActivity extends Activity  implements XWebLayout.InitWebComplete{

    private XWebLayout xWebLayout;

    private String url = "http://www.baidu.com";
    private String learnUrl = "http://rcp.dev.example/courseLearning.html?cid=41860";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_xwalk);

        xWebLayout = (XWebLayout)findViewById(R.id.xweblayout);

        xWebLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CToastUtil.toastLong(v.getContext(),"onTouch");
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs and can detect the long press.
                return false;
            }
        });

        xWebLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CToastUtil.toastLong(v.getContext(),"onLongClick");
                // Returning true consumes the long press, so no click follows when the finger is
                // lifted.
                return true;
            }
        });

        xWebLayout.setInitCompleteListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.xWebLayout.onResume();
    }

    @Override
    public void onInitWebComplete() {
        // The page is requested here rather than in onCreate, so loading starts only after the
        // layout's init completes.
        this.xWebLayout.load(learnUrl,null);
    }
}
