/*
 * Pull-to-refresh list that moves itself up and down so a header area is revealed or hidden as the
 * user drags. setHeadScroll has to be called first: it sets the negative offset limit, shifts the
 * view up by it and stores the Activity used for UI-thread updates. onMeasure then makes the view
 * taller once by the same amount so that the shifted view still reaches the bottom. Dragging only
 * moves the view after addHeaderView has stored a header, and onScrollChanged keeps isTop current,
 * which gates downward drags and the retract animation.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.util.ScreenUtil;

public class CircleLIstView extends Pull2RefreshListView {

	private View headView;
	/**
	 * y holds the current vertical translation, downY the raw Y at touch-down, and statcMoveY the
	 * raw Y of the previous event, which sets the drag direction.
	 */
	int y;
	int downY;
	int moveY;
	/**
	 * Negative upper limit for the translation; it stays 0 until setHeadScroll is called.
	 */
	private int scroll;
	boolean isFirst;
	boolean isTop;
	Activity activity;
	int statcMoveY;

	public CircleLIstView(Context pContext) {
		super(pContext);
	}

	public CircleLIstView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	//设置headView移动的最大距离
	public void setHeadScroll() {
		// For example, on a screen with density 2, 50dp is 100px, so scroll becomes -100 and the
		// view starts shifted 100px up.
		scroll = -ScreenUtil.dip2px(getContext(), 50);
		setY(scroll);

		// The context must be an Activity; any other context makes this cast throw
		// ClassCastException.
		activity = (Activity) getContext();
	}
	private OnHeadScroll onHeadScroll;
	
	public void setOnHeadScroll(OnHeadScroll onHeadScroll) {
		this.onHeadScroll = onHeadScroll;
	}
	
	public interface OnHeadScroll {
		public void OnHead();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// isFirst becomes true only once a width exists, so the height grows by abs(scroll)
		// exactly once after the first real layout.
		if (!isFirst) {
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			if (getWidth() > 0) {
				layoutParams.width = getWidth();
				layoutParams.height = getHeight() + Math.abs(scroll);

				setLayoutParams(layoutParams);
				isFirst = true;
			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (headView == null) {
			return super.onTouchEvent(event);
		}

		// The translation is read again on each event, so a drag continues from wherever the last
		// animation or drag left the view.
		y = (int) getY();

		//判断手指点下
		if (event.getAction() == MotionEvent.ACTION_DOWN&&getFirstVisiblePosition()==0) {
			downY = (int) event.getRawY();
			statcMoveY = (int) event.getRawY();
			moveY = statcMoveY;
		}
		//判断手指起来
		else if (event.getAction() == MotionEvent.ACTION_UP&&getFirstVisiblePosition()==0) {
			
			//判断头部是否完全显示出来
			if (onHeadScroll != null && getY()>-10) {
				// The callback fires 500ms after release when the view is within 10px of fully
				// shown.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						onHeadScroll.OnHead();
					}
				}, 500);
			}

			//判断当前是否能到顶部

			if (isTop) {
				//把头部逐步收回到最大移动距离处
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (y > scroll) {
							try {
								Thread.sleep(2);
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {

										if (y > scroll) {
											y -= ScreenUtil.dip2px(getContext(), 2);
											setY(y);
										}
									}
								});
							}

							catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();

			}

		}
	//判断正在滑动
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			
			moveY = (int) event.getRawY();
			
			
			//滑动距离太小时不移动头部
			if (Math.abs(event.getRawY() - downY) < ScreenUtil.dip2px(getContext(), 5)) {
				return super.onTouchEvent(event);
			}
			// A positive difference means the finger moved up since the previous event; each such
			// event moves the view 2dp, however far the finger travelled.
			if(statcMoveY-moveY>0) {
				//手指在上滑
			
				//头部已经移动到最顶部或者最低部时不再移动
				if(y>scroll&&y<=0) {
					if(y>scroll) {
						y -= ScreenUtil.dip2px(getContext(), 2);
						
						// Clamping keeps an upward drag from moving the view past the limit set by
						// setHeadScroll.
						if(y<scroll)y=scroll;
						
						setY(y);
					}
				}
				
				}
			else if(statcMoveY-moveY<0&&isTop){
				//允许往下滑，即头部可以完全被显示出来
				
				if(y<0) {
					y += ScreenUtil.dip2px(getContext(), 2);
					setY(y);
				}
			}
			
		}
		// The raw Y is saved so the next move event can compare against it to find the direction.
		statcMoveY=moveY;
		return super.onTouchEvent(event);

	}


	@Override
	public void addHeaderView(View view) {
		super.addHeaderView(view);
		headView = view;
	}

    OnScrollChanged onScrollChanged;
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		if(headView!=null) {
			// The header counts as at the top when its Y is -10 or more, the same tolerance used
			// on release.
			if(headView.getY()>=-10){
				isTop=true ;
			}
			else 
			{
				isTop=false ;
				
			}
			if(onScrollChanged!=null) {
				onScrollChanged.OnChanged(l, t);
			}
			
		
			
		}
		
	}
	public void setOnScrollChanged(OnScrollChanged onScrollChanged) {
		this.onScrollChanged=onScrollChanged;
		
	}
	public  interface OnScrollChanged{
		public void OnChanged(int x,int y);
	}
	
	
}
