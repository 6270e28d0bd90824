/*
 * Freehand drawing view. Each touch gesture builds one Path, smoothed with quadratic curves, and
 * finished strokes are kept in pathlist and redrawn in order on every onDraw. Undo, redo and clear
 * move whole paths between pathlist, undolist and clearlist. A single shared paint draws every
 * stroke in black at width 5 with round joins and caps.
 */
package com.dy.ebssdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class CanvasView extends View {
	private Paint paint;
	private Path path;
	private ArrayList<Path> pathlist, undolist, clearlist;
	private float downx, downy, movex, movey;
	private final int PENSIZE = 5;
	private boolean isdrawing = false, canredo = false;

	public CanvasView(Context context) {
		super(context);
		inisCreate();
	}

	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inisCreate();
	}

	private void inisCreate() {
		paint = new Paint(PENSIZE);
		path = new Path();
		pathlist = new ArrayList<Path>();
		undolist = new ArrayList<Path>();
		clearlist = new ArrayList<Path>();
		inisPaint();
	}

	private void inisPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK); // 设置画笔颜色
		paint.setStrokeWidth(PENSIZE); // 设置画笔的宽度
		paint.setStyle(Paint.Style.STROKE); // 设置画笔样式
		// 设置线段连接处的风格
		paint.setStrokeJoin(Paint.Join.ROUND);
		// 设置分段折线末端的风格
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setDither(true); // 设定是否使用图像抖动处理
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < pathlist.size(); i++) {
			canvas.drawPath(pathlist.get(i), paint);
		}
		// The stroke being drawn is held apart from pathlist until the finger lifts.
		if (isdrawing) {
			canvas.drawPath(path, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("CV------------TOUCH");
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isdrawing = true;
			path = new Path();
			downx = event.getX();
			downy = event.getY();
			path.moveTo(downx, downy);
			break;
		case MotionEvent.ACTION_MOVE:
			movex = event.getX();
			movey = event.getY();
			// The previous point serves as the control point and the midpoint to the new point as
			// the end, so the curve runs through midpoints. For example, previous (0,0) and new
			// (10,4) end the segment at (5,2).
			path.quadTo(downx, downy, (movex + downx) / 2, (movey + downy) / 2);
			downx = movex;
			downy = movey;

			break;
		case MotionEvent.ACTION_UP:
			isdrawing = false;
			// Starting a new stroke blocks redo and discards the undone strokes.
			canredo = false;
			undolist.clear();
			// Joins the last midpoint to the exact lift point, so the stroke reaches where the
			// finger left.
			path.lineTo(event.getX(), event.getY());
			pathlist.add(path);
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * Only the most recent cleared set is kept in clearlist, so an undo on the emptied canvas can
	 * bring it back.
	 */
	public void clear() {
		clearlist.clear();
		clearlist.addAll(pathlist);
		pathlist.clear();
		invalidate();
	}

	/**
	 * Undo moves the newest stroke to undolist. On an empty canvas it instead restores the last
	 * cleared set, once.
	 */
	public void undo() {
		canredo = true;
		if (pathlist.size() != 0) {
			undolist.add(pathlist.get(pathlist.size() - 1));
			pathlist.remove(pathlist.size() - 1);
		} else {
			// restore the paths removed by clear()
			if (clearlist.size() != 0) {
				pathlist.addAll(clearlist);
				clearlist.clear();
			}
		}
		invalidate();
	}

	/**
	 * Redo takes back the most recently undone stroke. After a new stroke, canredo is false and
	 * undolist is empty, so redo does nothing.
	 */
	public void redo() {
		if (canredo) {
			if (undolist.size() != 0) {
				pathlist.add(undolist.get(undolist.size() - 1));
				undolist.remove(undolist.size() - 1);
			}
		}
		invalidate();
	}
}
