/*
 * Exercises the highlighting in TextFormat. A fixed sentence is highlighted at start, and two
 * buttons run it again with another fixed string or with the EditText's contents. Each call passes
 * a map that pairs the integer keys 1, 3 and 4 with red; what those keys index is decided by
 * TextFormat.
 */
package com.dy.sdk.activity.testact;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dy.sdk.R;
import com.dy.sdk.view.TextFormat;

import java.util.HashMap;

public class TextTypeActivity extends Activity {

    private TextFormat textFormat;

    EditText ed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_type);

        textFormat = (TextFormat) findViewById(R.id.type);
        ed = (EditText)findViewById(R.id.ed);

        textFormat.setTextSize(50);
        HashMap<Integer,Integer> hashMap = new HashMap<>();
        hashMap.put(1,Color.RED);
        hashMap.put(3,Color.RED);
        hashMap.put(4,Color.RED);
        textFormat.setTextLight("王suIp企鹅UI完全爱上那么想你在每次，笑傲是大神大口径的空气我呢问问农奴才能，满足性能从撒的呢按摩，是我", hashMap);
    }

    public void doClick(View view) {
        // The map is rebuilt on every click with the same entries as in onCreate.
        HashMap<Integer,Integer> hashMap = new HashMap<>();
        hashMap.put(1,Color.RED);
        hashMap.put(3,Color.RED);
        hashMap.put(4,Color.RED);

        // Clicks from any other view id match neither branch and change nothing.
        if (view.getId() == R.id.bt1) {
            textFormat.setTextLight("\u54c8s\u54c8\u54c8\u54c8\u54c8\u6492sd\u54c8ds\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u6492\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8shdajksdhasjkdhasjkdhaskj", hashMap);
        }else if(view.getId() ==R.id.bt2){
            textFormat.setTextLight(ed.getText().toString(), hashMap);
        }
    }
}
