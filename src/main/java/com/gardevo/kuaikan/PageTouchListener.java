package com.gardevo.kuaikan;

import android.view.MotionEvent;
import android.view.View;

final class PageTouchListener implements View.OnTouchListener {
	
	final ReadActivity activity;
	
	PageTouchListener(ReadActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	// A down press first closes the open menu or any open panel. That press is consumed
        	// here, so the page view never sees it and ignores the rest of the gesture.
        	if (activity.menuVisible) {
        		activity.hideMenu();
        		return true;
        	}
        	
        	if (activity.dismissPanels()) {
        		return true;
        	}
        }
        
        if (activity.pageView != null) {
        	consumed = activity.pageView.onTouchEvent(event);
        } else {
        	// With no page view yet, touches are swallowed.
        	consumed = true;
        }
        
        return consumed;
	}
	
}
