/*
 * Lets a checkbox switch a password field between shown and hidden text, and limits the characters
 * that can be typed into it. The constructor registers the listener before setting the initial
 * checked state. It then installs a DigitsKeyListener that accepts only the characters in
 * mAcceptedPwdChars and reports a text password input type.
 */
package com.dy.sso.util;

import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 设置密码可视化的工具类
 * 核心修改密码框的
 * 1.transformationMethod 过滤器
 * 2.keyListener 过滤过滤输入的字符
 */
public class PwdVisibilityUtil implements CompoundButton.OnCheckedChangeListener {

    private TextView tv_pwd; //放置密码的view
    private DigitsKeyListener keyListener;
    /**
     * setmAcceptedPwdChars replaces this field, and the key listener's getAcceptedChars returns
     * whatever it currently holds.
     */
    private String mAcceptedPwdChars = ".,1!@#$%^&*:/?'=()abc2ABCdef3DEFghi4GHIjkl5JKLmno6MNOpqrs7PQRStuv8TUVwxyz9WXYZ0+ ";

    public PwdVisibilityUtil(CheckBox cb_visibility,TextView tv_pwd,boolean isDefaultVisible){
        this.tv_pwd = tv_pwd;
        cb_visibility.setOnCheckedChangeListener(this);
        // 必须放在监听器之后调用，否则不执行监听
        cb_visibility.setChecked(isDefaultVisible);
        setKeyFilter();
    }

    public PwdVisibilityUtil(CheckBox cb_visibility,TextView tv_pwd){
        this(cb_visibility, tv_pwd, true);
    }

    /**
     * Takes effect without rebuilding the listener, because getAcceptedChars reads the field on
     * each call.
     */
    public void setmAcceptedPwdChars(String acceptedChars){
        mAcceptedPwdChars = acceptedChars;
    }

    /**
     * 设置对字符的控制
     */
    private void setKeyFilter(){
        keyListener = new DigitsKeyListener(){
            @Override
            public int getInputType() {
                // Reports a text-class password type instead of the number type that
                // DigitsKeyListener gives by default.
                return InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
            }

            @Override
            protected char[] getAcceptedChars() {
                return mAcceptedPwdChars.toCharArray();
            }
        };
        tv_pwd.setKeyListener(keyListener);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the text as typed; unchecked masks it.
        if(isChecked){
            tv_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else {
            tv_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Puts the cursor after the last character after each switch; for five characters, the
        // selection is 5.
        if(tv_pwd instanceof EditText){
            ((EditText)tv_pwd).setSelection(tv_pwd.length());
        }
    }
}
