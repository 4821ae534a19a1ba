/*
 * Draws a vertical slider as a rounded track filling the view, with a rounded thumb whose height
 * is scrollRatio times the view height, recomputed in onSizeChanged. With autoHide on, each size
 * change shows the view and restarts a 3 second Handler countdown that hides it.
 */
package com.gardevo.kuaikan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalSliderIndicator extends View
{
	
	private Paint trackPaint;
	private Paint thumbPaint;
	private float scrollRatio;
	private RectF thumbRect;
	private int thumbHeight;

	private Handler handler;
	private Runnable hideTask;

	private RectF viewBounds;
	private OnSliderListener listener;
	private boolean autoHide = false;
	
	public interface OnSliderListener
	{
	}
	
	public VerticalSliderIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		thumbPaint = new Paint();
		thumbPaint.setColor(0xFF5E2E13);
		
		// The thumb is 5 px wide and 40 px tall until the first size change.
		thumbRect = new RectF(0.0f,0.0f, 5.0f, 40.0f);	
		
		trackPaint = new Paint();
		trackPaint.setColor(0xFFA1806E);
			
		setVisibility(View.VISIBLE);
		
		this.handler = new Handler();
		this.hideTask = new Runnable() {
			@Override
			public void run() {
				hide();
			}
		};
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		int width = getWidth();
		int height = getHeight();
		
		if(height >= 0){
			// A ratio of 0.25 in a 400 px view gives 100 px; the thumb's top stays where it is and
			// it spans the full width.
			thumbHeight =(int)( scrollRatio * height);
		
			thumbRect.bottom = thumbRect.top + thumbHeight;
			thumbRect.right = width;

			postInvalidate();

			if(this.autoHide){
				show();
				// Removing the pending hide first keeps one countdown, which restarts from the
				// latest change.
				this.handler.removeCallbacks(this.hideTask);
				this.handler.postDelayed(this.hideTask, 3000);
			}
		}
		viewBounds = new RectF(0.0f,0.0f, w, h);

	}
	
	
	/**
	 * Overrides draw without calling super, so only the two rounded rects, with 5 px corner radii,
	 * are painted.
	 */
	@Override
	public void draw(Canvas canvas)
	{
		canvas.drawRoundRect(viewBounds,5.0f, 5.0f, trackPaint);
		canvas.drawRoundRect(thumbRect,5.0f, 5.0f, thumbPaint);
	}
	
	public final void setColors(int backgroundColor, int scrollerColor)
	{
		thumbPaint.setColor(scrollerColor);
		trackPaint.setColor(backgroundColor);
		postInvalidate();
	}

	public final void show(){
		setVisibility(View.VISIBLE);
		postInvalidate();
	}

	public final void hide(){
		// INVISIBLE keeps the view's layout space.
		setVisibility(View.INVISIBLE);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = false;
		
		// Claims the gesture on ACTION_DOWN only when a listener is set; otherwise false leaves
		// the events to other views.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (listener != null)
			{
				event.getY();
				viewBounds.height();
				
				return true;
			}
			
		}
		
		return ret;
	}


}
