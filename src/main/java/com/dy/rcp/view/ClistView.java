/*
 * Extends the pull-to-refresh list so that each scroll reports the y of its first child to an
 * optional listener. It can swallow every touch while isTouch is false, and it records the raw
 * screen position of the last touch it handled.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dy.pull2refresh.view.Pull2RefreshListView;

public class ClistView extends Pull2RefreshListView {

	/**
	 * When false, dispatchTouchEvent reports each event as handled without passing it on, so
	 * neither the list nor its rows react.
	 */
	public boolean isTouch = true;

	public ClistView(Context context) {
		super(context);
	}

	public ClistView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	OnScollFirst onScollFirst;
	
	public void setOnScollFirst(OnScollFirst onScollFirst) {
		this.onScollFirst = onScollFirst;
	}
	
	private int firstPoint;

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(getChildCount() == 0){
			return;
		}
		View view  = getChildAt(0);
		// getY is relative to this list and includes translation, so a first row scrolled partly
		// off the top gives a negative value.
		firstPoint = (int) view.getY();
		if(onScollFirst != null) {
			onScollFirst.onScoll(firstPoint);
		}
	}
	
	public interface OnScollFirst{
		public void onScoll(int first);
	}
	
	public int getFirstPoint() {
		return firstPoint;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return isTouch ? super.dispatchTouchEvent(ev) : true;
	}

	int moveX;
	int moveY;
	public int getMoveX() {
		return moveX;
	}
	public int getMoveY() {
		return moveY;
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Raw coordinates are screen-based; they update only for events that reach this method.
		moveX = (int) ev.getRawX();
		moveY = (int) ev.getRawY();
		return super.onTouchEvent(ev);
	}

}
