/*
 * Builds an app bar that inflates a toolbar-with-title layout into itself, reads its styled
 * attributes once in the constructor and applies them in initView. Inside the Toolbar it can show
 * one of three contents: the title, a custom layout given by resource id, or a text input. Each of
 * the custom layout and the input is inflated lazily on first use, added to the Toolbar and
 * afterwards only shown or hidden. showTitle, showInput and showToolbarLayout hide the other
 * contents and set the navigation icon for their mode.
 */
package com.dy.kxmodule.view.toolbar;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.kxmodule.R;
import com.dy.kxmodule.help.EditTextClearHelper;
import com.dy.kxmodule.view.KxSplitLineView;

public class KxToolbar extends AppBarLayout {
    private boolean mAttrIsShowToolbarLayout;
    private int mAttrToolbarLayoutId;

    private String mAttrTitle;

    private boolean mAttrIsShowInput;
    private boolean mAttrShowInputClear;
    private String mAttrInputHint;
    private String mAttrInputText;
    private Drawable mAttrNavigationIcon;
    private boolean mAttrIsShowNavigationIcon;

    private View mRootView;
    private RelativeLayout mInputLayout;
    private TextView mTvTitle;

    private View mToolbarLayout;
    private EditText mInputView;

    private ImageView mDeleteImg;


    private Toolbar mToolbar;


    public KxToolbar(@NonNull Context context) {
        this(context, null);
    }

    public KxToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Defaults when an attribute is absent: no custom layout (-1 id), no input, clear button
        // on and navigation icon shown.
        TypedArray at = getContext().obtainStyledAttributes(attrs, R.styleable.KxToolbar);
        mAttrIsShowToolbarLayout = at.getBoolean(R.styleable.KxToolbar_kxToolBarShowLayout, false);
        mAttrToolbarLayoutId = at.getResourceId(R.styleable.KxToolbar_kxToolbarLayout, -1);
        mAttrTitle = at.getString(R.styleable.KxToolbar_kxToolBarTitle);
        mAttrIsShowInput = at.getBoolean(R.styleable.KxToolbar_kxToolBarShowInput, false);
        mAttrShowInputClear = at.getBoolean(R.styleable.KxToolbar_kxToolBarShowInputClear, true);
        mAttrInputHint = at.getString(R.styleable.KxToolbar_kxToolBarInputHint);
        mAttrInputText = at.getString(R.styleable.KxToolbar_kxToolBarInputText);
        mAttrNavigationIcon = at.getDrawable(R.styleable.KxToolbar_kxToolBarNavigationIcon);
        mAttrIsShowNavigationIcon = at.getBoolean(R.styleable.KxToolbar_kxToolBarShowNavigationIcon, true);
        // All values are copied into fields first, so the array can be recycled before initView
        // uses them.
        at.recycle();
        initView();
    }

    // 初始化
    private void initView() {
        // With attachToRoot true the call returns this view itself, so later lookups search the
        // whole app bar.
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.kx_toolbar_layout, this, true);

        // 设置appbar布局阴影
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStateListAnimator exists only from Lollipop, so older devices keep the default
            // elevation behaviour.
            this.setStateListAnimator(AnimatorInflater.loadStateListAnimator(getContext(), R.drawable.kx_select_app_toolbar_layout));
        }
        // appbar分格线
        this.addView(new KxSplitLineView(getContext()));

        // 初始化属性
        mTvTitle = mRootView.findViewById(R.id.toolbarTitle);
        // The split line added above sits after the inflated content, so it is drawn below the
        // toolbar.
        mToolbar = mRootView.findViewById(R.id.toolBar);
        if(!TextUtils.isEmpty(mAttrTitle)) mTvTitle.setText(mAttrTitle);
        if(mAttrNavigationIcon != null) mToolbar.setNavigationIcon(mAttrNavigationIcon);
        // Runs after the icon attribute is applied, so hiding the icon wins even when one was
        // given.
        if(!mAttrIsShowNavigationIcon) mToolbar.setNavigationIcon(null);

        // The custom layout takes priority: the input flag is cleared so the input is never also
        // prepared at start.
        if (mAttrIsShowToolbarLayout) {
            mAttrIsShowInput = false;
            showToolbarLayout();
        }
        if (mAttrIsShowInput) {
            showInput();
        }
    }

    /**
     * Callers get the input even when it was never shown; it is then created but not made visible.
     */
    public EditText getInputView() {
        if(mInputView == null) readyInputView();
        return mInputView;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    // 填充工具布局
    private void readToolbarLayout() {
        // Inflated once with attachToRoot false, so the Toolbar supplies layout params and the
        // view is added explicitly.
        if (mToolbarLayout == null) {
            mToolbarLayout = LayoutInflater.from(getContext()).inflate(mAttrToolbarLayoutId, mToolbar, false);
            mToolbar.addView(mToolbarLayout);
        }
    }

    // 准备输入框布局
    private void readyInputView() {
        // The null check keeps this idempotent, so repeated showInput calls never add a second
        // input.
        if (mInputView == null && mToolbar != null) {
            // Inflated without a parent, so params are set by hand: full width and a height taken
            // from a dimension resource.
            mInputLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.kx_toolbar_input_layout, null);
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.kx_toolbar_input_height));
            mInputLayout.setLayoutParams(params);
            mInputView = mInputLayout.findViewById(R.id.toolbarInput);
            mDeleteImg = mInputLayout.findViewById(R.id.toolBarImgDelete);
            // With the clear option the helper links the delete image to the edit text; without it
            // the image is hidden.
            if(mAttrShowInputClear){
                EditTextClearHelper helper = new EditTextClearHelper(mDeleteImg, mInputView);
                helper.init();
            }else{
                mDeleteImg.setVisibility(GONE);
            }
            mToolbar.addView(mInputLayout);

            // Only non-empty attribute values overwrite the layout's own hint and text.
            if(!TextUtils.isEmpty(mAttrInputHint)) mInputView.setHint(mAttrInputHint);
            if(!TextUtils.isEmpty(mAttrInputText)) mInputView.setText(mAttrInputText);
        }
    }

    // 显示工具布局
    private void showToolbarLayout() {
        // A -1 id means no custom layout was given, so this falls back to title mode, which also
        // sets the back icon.
        if(mAttrToolbarLayoutId == -1){
            showTitle();
        }else{
            readToolbarLayout();
            if(mInputLayout != null){
                mInputLayout.setVisibility(GONE);
            }
            mTvTitle.setVisibility(GONE);
            mToolbarLayout.setVisibility(VISIBLE);
        }
    }

    // 显示输入框
    public void showInput() {
        // Input mode removes the navigation icon and hides the title and any custom layout.
        if(mInputView == null) readyInputView();

        if(mToolbarLayout != null) mToolbarLayout.setVisibility(GONE);

        mToolbar.setNavigationIcon(null);
        mInputLayout.setVisibility(VISIBLE);
        mTvTitle.setVisibility(GONE);
    }

    // 显示标题
    public void showTitle() {
        // The back icon here is a fixed drawable, ignoring the navigation icon attribute.
        if(mInputLayout != null) mInputLayout.setVisibility(GONE);
        if(mToolbarLayout != null) mToolbarLayout.setVisibility(GONE);
        mToolbar.setNavigationIcon(R.drawable.kx_img_back);
        mTvTitle.setVisibility(VISIBLE);
    }

    /**
     * Only the text changes; the title stays hidden while another mode is shown.
     */
    public void setTitle(String text){
        mTvTitle.setText(text);
    }
}
