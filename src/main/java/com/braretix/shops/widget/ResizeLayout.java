package com.braretix.shops.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root of main.xml. The soft keyboard shrinks it and hiding the keyboard grows it back, so its
 * height tells whether the keyboard is shown.
 */
public class ResizeLayout extends LinearLayout {

	public boolean keyBoardShow = false;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldh != 0 && w == oldw) {
			keyBoardShow = h < oldh;
		}
	}
}
