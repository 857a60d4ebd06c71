/*
 * Touch listener that gives list buttons press feedback by swapping the tint on their background.
 */
package com.belrero.main.framework;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class listButtonOnTouchListener implements View.OnTouchListener {
	private Button button;
	
	public listButtonOnTouchListener(Button btn) {
		button = btn;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			button.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
			break;
		case MotionEvent.ACTION_UP:
			button.getBackground().clearColorFilter();
			button.getBackground().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
			break;
		case MotionEvent.ACTION_CANCEL:
			button.getBackground().clearColorFilter();
			button.getBackground().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the button's own click listener still
		// fires; a press darkens to black, and release or cancel go back to the dark gray resting
		// tint.
		return false;
	}

}
