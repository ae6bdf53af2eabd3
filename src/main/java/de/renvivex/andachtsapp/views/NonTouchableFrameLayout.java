/*
 * Frame layout whose own touch handler claims every event that reaches it, so touches its children
 * leave unhandled stop here instead of reaching views behind it.
 */
package de.renvivex.andachtsapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Verbraucht alle Touch Events, damit sie nicht weitergereicht werden.
 */
public class NonTouchableFrameLayout extends FrameLayout {

	public NonTouchableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NonTouchableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NonTouchableFrameLayout(Context context) {
		super(context);
	}
	/**
	 * Claiming the down event too makes this view the target for the rest of each gesture.
	 * Children still get touches first.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
