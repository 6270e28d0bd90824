/*
 * Enables a button only while every text field listed before it holds non-blank text. The
 * constructors take the views with the button last, register this object as a text watcher on each
 * earlier view, and run one check at once. After that, each text change re-runs judgeCanEnable,
 * which sets the enabled state, swaps the background when both resource IDs are non-zero, and
 * reports the result to an optional callback. removeListener detaches the watchers again.
 */
package com.dy.sso.util;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * 检查按钮是否可以操作的工具类
 */
public class BtnCanEnableUtil implements TextWatcher {
    private TextView operateBtn; //按钮操作
    /**
     * Holds all the views passed in: the last one is the button, and every earlier one is an input
     * that is watched and checked.
     */
    private TextView[] textViews;
    private int noClickResId = 0; //不可点状态下的图像
    private int canClickResId = 0; //可点击状态下的图像
    private ICanEnableCall iCanEnableCall;

    /**
     * 可传入多个不同的输入框及按钮
     * @param noClickRes 按钮不可点击时的资源ID
     * @param canClickRes 按钮可点击是的资源ID
     * @param textViews 任何TV对象，包括EditText.按钮放在最后！！！
     */
    public BtnCanEnableUtil(int noClickRes,int canClickRes,TextView... textViews){
        if(textViews == null || textViews.length < 1)
            throw new IllegalArgumentException("illegal arguments");
        this.noClickResId = noClickRes;
        this.canClickResId = canClickRes;
        this.textViews = textViews;
        // With (name, pwd, btn) the button is index 2 and indices 0 and 1 are the inputs; with a
        // single view the button has no inputs, the check loop runs zero times, and the button
        // ends up enabled.
        operateBtn = textViews[textViews.length - 1];
        // default to disabled
        operateBtn.setBackgroundResource(noClickRes);
        judgeCanEnable();
        dealViews();
    }

    /**
     * Leaves both resource IDs at 0, so judgeCanEnable only toggles the enabled state and never
     * changes the background.
     */
    public BtnCanEnableUtil(TextView... textViews){
        if(textViews == null || textViews.length < 1)
            throw new IllegalArgumentException("illegal arguments");
        this.textViews = textViews;
        operateBtn = textViews[textViews.length - 1];
        judgeCanEnable();
        dealViews();
    }

    private void dealViews(){
        for(int i=0; i<textViews.length-1; i++){
            TextView textView = textViews[i];
            textView.addTextChangedListener(this);
        }
    }

    /**
     * The constructor has already run its first check with no callback set, so the listener hears
     * only about later text changes.
     */
    public void setICanEnableCall(ICanEnableCall iCanEnable){
        iCanEnableCall = iCanEnable;
    }

    /**
     * 判断按钮是否可以enable
     */
    public boolean isBtnEnable(){
        String str;
        boolean isEnable = true;
        // Stops at the first input whose trimmed text is empty; for example, "  " counts as empty
        // and disables the button.
        for(int i=0; i<textViews.length-1; i++){
            TextView textView = textViews[i];
            str = textView.getText().toString().trim();
            if(TextUtils.isEmpty(str)){
                // disable operateBtn and return
                isEnable = false;
                break;
            }
        }
        return isEnable;
    }

    /**
     * 必须要调用的方法，解除绑定
     */
    public void removeListener(){
        if(textViews == null || textViews.length < 1)
            return;

        // Skips the last view, as dealViews does, because the button never had the watcher added.
        for(int i=0; i<textViews.length-1; i++){
            TextView textView = textViews[i];
            textView.removeTextChangedListener(this);
        }

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        judgeCanEnable();
    }

    private boolean judgeCanEnable(){
        boolean isEnable = isBtnEnable();

        operateBtn.setEnabled(isEnable);
        if(noClickResId != 0 && canClickResId != 0)
            operateBtn.setBackgroundResource(isEnable ? canClickResId : noClickResId);
        dealCallback(isEnable);
        return isEnable;
    }

    private void dealCallback(boolean isEnable){
        if(iCanEnableCall != null)
            iCanEnableCall.isCanEnable(isEnable);
    }

    public interface ICanEnableCall{
        public void isCanEnable(boolean canEnable);
    }
}
