/*
 * Gives a list row a fixed pressed colour over its own colour, with one new instance made for each
 * row view.
 */
package com.qualenia;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Background of a list row: its own colour, and a highlight while it is pressed.
 */
public class AlternatingListSelector extends StateListDrawable {
	private static final int PRESSED_COLOR = Color.rgb(0xFF, 0x8C, 0x00);

	public AlternatingListSelector(int color) {
		// Added first because the state list uses the first entry that matches, and the empty set
		// matches every state.
		addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(PRESSED_COLOR));
		addState(new int[] {}, new ColorDrawable(color));
	}
}
