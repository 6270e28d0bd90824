package com.dy.ebssdk.util;

import android.os.Handler;
import android.view.View;
import android.widget.ScrollView;

public class LocateRunnable implements Runnable {
	
	private Handler handler;
	private View view;//题目view
	private ScrollView scrollView;
	
	public LocateRunnable(Handler handler, ScrollView scrollView, View view){
		this.handler = handler;
		this.view = view;
		this.scrollView = scrollView;
	}
	
	@Override
	public void run(){
		// A top and height of 0 are taken as not yet laid out, so the run is retried every 100 ms
		// until the view has a position or a size.
		int top = view.getTop();
		if(top!=0 || view.getHeight()!=0){
			scrollView.smoothScrollTo(0, top);
		}else{
			handler.postDelayed(this, 100);
		}
	}

}
