/*
 * Restricts the time spinner to minutes 0 and 30. With step 30 and range 0 to 30, going up from 30
 * gives 60, which is past the maximum and wraps to 0.
 */
package com.torvirix.delta.ui.components;

import android.content.Context;
import android.util.AttributeSet;

public class MinuteSpinner extends TimeSpinner {

	public MinuteSpinner(Context context) {
		super(context);
		initMinutesValues();
	}
	
	public MinuteSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMinutesValues();
	}

	public MinuteSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initMinutesValues();
	}
	
	private void initMinutesValues() {
		setStep(30);
		setMinValue(0);
		setMaxValue(30);
	}

}
