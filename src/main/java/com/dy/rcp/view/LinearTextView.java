/*
 * Adds short text pieces as TextViews, appended in call order. Each add call reads size and color
 * at that moment, so setSize and setColor only affect pieces added afterwards.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcpsdk.R;

public class LinearTextView extends LinearLayout {
    /**
     * Passed to setTextSize, which treats the value as scaled pixels.
     */
    private int size=13;
    /**
     * Field initializers run after the super constructor, so getContext() is already available
     * here.
     */
    private int color_2=getContext().getResources().getColor(R.color.texgt_hig);
    public LinearTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinearTextView(Context context) {
        super(context);
        init();
    }

    public void setSize(int size){

        this.size=size;
    }
    public void setColor(int color){

        this.color_2=color;
    }
    private void init() {

        setOverScrollMode(OVER_SCROLL_ALWAYS);

    }
    public void addHightText (String str){
        TextView tv=new TextView(getContext());
        tv.setTextSize(size);
        tv.setTextColor(color_2);
        tv.setText(str);
        addView(tv);


    }
    /**
     * Unlike addHightText, this always uses the content_color resource and ignores setColor.
     */
    public void addText (String str){
        TextView tv=new TextView(getContext());
        tv.setTextSize(size);
        tv.setText(str);
        tv.setTextColor(getContext().getResources().getColor(R.color.content_color));
        addView(tv);
    }
}
