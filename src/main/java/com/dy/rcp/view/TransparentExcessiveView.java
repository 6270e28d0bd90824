/*
 * Draws one text string in two overlaid colours with complementary opacities, so a value from 0 to
 * 1 passed to setAlpha cross-fades the text from the normal colour to the selected colour. The
 * constructor reads colours, text and size from XML attributes. setText and setAlpha store state
 * and invalidate. onDraw measures the text into mRect first, and both centred draws then use that
 * measurement.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.dy.rcpsdk.R;
import com.dy.sdk.utils.ThemeUtil;

/**
 * 颜色透明渐变的View
 * 
 * @function 可在左右滑动时，颜色渐变
 * @target 提示用户
 * @usage 设置其Aplha值,在0-1之间
 * 
 */
public class TransparentExcessiveView extends CheckBox {

	/**
	 * 正常情况下的颜色
	 */
	private int mNormalColor = Color.parseColor("#6A7081");
	/**
	 * 选中情况下的颜色
	 */
	private int mSelectColor = ThemeUtil.getThemeColor(getContext());
	/**
	 * 要绘制的字符串
	 */
	private String mStr;
	/**
	 * 绘制中的画笔
	 */
	private Paint mPaint;
	/**
	 * 字符串的宽高
	 */
	private Rect mRect;
	/**
	 * 字号
	 */
	private int mTextSize;
	/**
	 * alpha的值，在0~1范围内
	 */
	private float mAlpha;

	public TransparentExcessiveView(Context context) {
		this(context, null);
	}

	public TransparentExcessiveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TransparentExcessiveView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// 获取自定义属性
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TransparentExcessiveView);
		// The fallback colours come from the field initializers (the ThemeUtil theme colour and
		// the fixed grey), which run after super() and before this line.
		mSelectColor = a.getColor(
				R.styleable.TransparentExcessiveView_selectColor, mSelectColor);
		mNormalColor = a.getColor(
				R.styleable.TransparentExcessiveView_normalColor, mNormalColor);
		mStr = a.getString(R.styleable.TransparentExcessiveView_text);
		// When tSize is absent the size is 14 raw pixels, not scaled for screen density.
		mTextSize = a.getDimensionPixelSize(
				R.styleable.TransparentExcessiveView_tSize, 14);
		a.recycle();
		// 初始化画笔
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 设置字号
		mPaint.setTextSize(mTextSize);
		// 设置抗锯齿
		mPaint.setAntiAlias(true);
		// 初始化字符串的宽高
		mRect = new Rect();
	}

	/**
	 * 设置未选择时的颜色
	 * 
	 * @param normalColor
	 */
	public void setNormalColor(int normalColor) {
		this.mNormalColor = normalColor;
	}

	/**
	 * 获得未选择时颜色
	 * 
	 * @return
	 */
	public int getNormalColor() {
		return mNormalColor;
	}

	/**
	 * 设置选中时的颜色
	 * 
	 * @param selectColor
	 */
	public void setSelectColor(int selectColor) {
		this.mSelectColor = selectColor;
	}

	/**
	 * 获得选中时的颜色值
	 * 
	 * @return
	 */
	public int getSelectColor() {
		return mSelectColor;
	}

	/**
	 * 设置绘制的字符串
	 * 
	 * @param str
	 */
	public void setText(String str) {
		this.mStr = str;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Measuring must come first because getLeftX and getLeftY read mRect. onDraw does not call
		// super, so the CheckBox's own button and text are not drawn.
		mPaint.getTextBounds(mStr, 0, mStr.length(), mRect);
		// 首先绘制现有的颜色字体
		mPaint.setColor(mNormalColor);
		// setColor also replaces the alpha channel, so the alpha is set after it. Example: mAlpha
		// 0.25 gives normal alpha (int)(255*0.75)=191 and selected alpha (int)63.75=63.
		mPaint.setAlpha((int) (255 * (1 - mAlpha)));
		// 绘制的字符串，左上角
		canvas.drawText(mStr, getLeftX(), getLeftY(), mPaint);
		// 设置绘制选中颜色的字体，
		mPaint.setColor(mSelectColor);
		mPaint.setAlpha((int) (255 * mAlpha));
		canvas.drawText(mStr, getLeftX(), getLeftY(), mPaint);

	}

	/**
	 * 得到绘制的起始y值
	 * 
	 * @return
	 */
	private int getLeftY() {

		// The baseline is the vertical centre plus a quarter of the text height. For example,
		// height 100 and text height 20 give 50+5=55.
		return getMeasuredHeight() / 2 + mRect.height() / 4;
	}

	/**
	 * 得到绘制的起始左上角x值
	 * 
	 * @return
	 */
	private int getLeftX() {
		// Centres the text horizontally. For example, width 200 and text width 60 give 100-30=70.
		return getMeasuredWidth() / 2 - mRect.width() / 2;
	}

	@Override
	public void setAlpha(float alpha) {
		// Overrides View.setAlpha without calling super, so the view's own opacity is unchanged.
		// The value only drives the cross-fade in onDraw and is expected in 0..1.
		this.mAlpha = alpha;
		invalidate();
	}

	public void setAlphaWhole(float alpha) {
		Drawable background = getBackground();
		if (background != null) {
			// The background fades by the same 0–1 value scaled to 0–255, while the text
			// cross-fades.
			background.setAlpha((int) (255 * alpha));
		}
		setAlpha(alpha);
	}
}
