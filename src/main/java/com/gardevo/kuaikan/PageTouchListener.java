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
        	// A down press first closes the open menu or any open panel. That press is not
        	// forwarded to the page view.
        	if (activity.menuVisible) {
        		activity.hideMenu();
        		return false;
        	}
        	
        	if (activity.dismissPanels()) {
        		return false;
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
