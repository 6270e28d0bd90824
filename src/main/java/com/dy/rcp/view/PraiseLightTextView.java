/*
 * Text view for clickable highlighted names. setLightText shows a spannable text and keeps it;
 * TextOnTouch forwards taps to clickable spans and then removes the background-color highlights
 * from that kept text. TextOnclikClickSpan draws clickable parts as plain black text, and
 * getTextPoint computes the character ranges of names in a list separated by "、".
 */
package com.dy.rcp.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PraiseLightTextView extends TextView{

    private   SpannableStringBuilder style ;
    private List<TextPoint>  textStyle;
    private String str;
    /**
     * Holds this instance.
     */
    private  PraiseLightTextView praiseLightTextView;
    public PraiseLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public PraiseLightTextView(Context context) {
        super(context);
        init();
    }
    private void init(){

        praiseLightTextView=this;
        this.setMovementMethod(LinkMovementMethod.getInstance());//开启超链接
        setOnTouchListener(new TextOnTouch());

    }

    /**
     * Must be called before any tap, because TextOnTouch reads style. The builder is kept by
     * reference, so removing spans there changes this same object.
     */
    public void setLightText( SpannableStringBuilder text){
       setText(text);
        style=text;

    }

    public static class TextPoint{
        public int start;
        public int end;

        public TextPoint(int start,int end){
            this.start=start;
            this.end=end;
        }
    }

    /**
     * On ACTION_UP it forwards the touch so clickable spans fire, then strips background
     * highlights across the whole text and re-sets the text. style comes from setLightText; any
     * exception is caught and printed.
     */
    public class TextOnTouch implements OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                if(event.getAction()== MotionEvent.ACTION_UP){
                    // The release goes to the link movement method so that a ClickableSpan under
                    // the finger runs its onClick before the highlights are cleared; returning
                    // true then consumes the event.
                    LinkMovementMethod.getInstance().onTouchEvent((TextView)v, SpannableStringBuilder.valueOf(((TextView)v).getText()), event);
                    BackgroundColorSpan[] backgroundColorSpan = style.getSpans(0, style.length(), BackgroundColorSpan.class);
                    for (BackgroundColorSpan back:backgroundColorSpan) {
                        style.removeSpan(back);
                    }
                    ((TextView) v).setText(style);
                    return true;

                }else if(event.getAction()== MotionEvent.ACTION_DOWN){

                }
            }catch (Exception e){
                e.printStackTrace();
            }



            // For other events, returning false lets the view's own touch handling still run.
            return false;
        }
    }

    private  static int start;
    private  static int end;
    /**
     * onClick does nothing, while updateDrawState removes the underline and forces black, so spans
     * of this type look like ordinary text.
     */
    public   static class TextOnclikClickSpan extends ClickableSpan{

        @Override
        public void onClick(View widget) {

        }


        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(Color.BLACK);

        }

    }
    /**
     * Each range covers one name plus the separator after it, except the last. Example: "ab、cde、f"
     * gives [0,3), [3,7) and [7,8). A string made only of separators splits into no parts and
     * yields one range over the whole string.
     */
    public static List<TextPoint> getTextPoint(String email, String str){
        String[]  arr=str.split("、");
        List<TextPoint> list=new ArrayList<TextPoint>();
        if(arr==null||arr.length==0){
            TextPoint textPoint=new TextPoint(0,str.length());
            list.add(textPoint);
            return list;
        }

        for (int i = 0; i <arr.length; i++) {

            String s=arr[i] ;
            int start;
            if(list.size()==0){
                start=str.indexOf(s);
            }else {
                // Later ranges start where the previous one ended rather than searching the
                // string, so repeated names still get distinct positions.
                start=list.get(i-1).end;
            }
            int end;
            if(i<arr.length-1){
                end=start+s.length()+1;

            }else {
                end=start+s.length();
            }

            list.add(new TextPoint(start,end));
        }
        return list;



    }
}
