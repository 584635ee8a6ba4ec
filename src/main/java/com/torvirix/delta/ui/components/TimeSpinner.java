/*
 * Shows a two-digit number between up and down arrows that step it through a range, wrapping at
 * either end. By default it counts hours from 0 to 23, one at a time. Subclasses narrow the range
 * and step through the protected setters, and callers read the value back with getCurrentValue.
 */
package com.torvirix.delta.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvirix.delta.R;

public class TimeSpinner extends LinearLayout {

	private ImageView upArrow;
	private ImageView downArrow;
	private TextView textView;
	private int minValue = 0;
	private int maxValue = 23;
	private int step = 1;
	private int currentValue = 0;
	
	
	public TimeSpinner(Context context) {
		super(context);
		init(context);
	}
	
	public TimeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TimeSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	/**
	 * The views must be found before setCurrentValue(0), which writes to the text view.
	 */
	private void init(Context context) {
		View.inflate(context, R.layout.time_spinner, this);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		upArrow = (ImageView)findViewById(R.id.arrow_up);
		downArrow = (ImageView)findViewById(R.id.arrow_down);
		textView = (TextView)findViewById(R.id.time_value);
		
		upArrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickHandler(true);
			}
		});
		downArrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickHandler(false);
			}
		});
		
		setCurrentValue(0);
	}
	
	/**
	 * The value wraps to the opposite bound instead of stopping at it: with the defaults, going up
	 * from 23 gives 0, and going down from 0 gives 23.
	 */
	public void clickHandler(boolean up) {
		if(up) {
			setCurrentValue((currentValue+step) <= maxValue ? (currentValue+step) : minValue); 
		} else {
			setCurrentValue((currentValue-step) >= minValue ? (currentValue-step) : maxValue);
		}
	}
	
	protected void setMinValue(int minValue) {
		this.minValue = minValue;
	}
	
	protected void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}
	
	protected void setStep(int step) {
		this.step = step;
	}
	
	public int getCurrentValue() {
		return currentValue;
	}

	/**
	 * There is no range check here. Single digits get a leading zero, so 5 shows as "05" and 12 as
	 * "12".
	 */
	protected void setCurrentValue(int currentValue) {
		this.currentValue = currentValue;
		String s = this.currentValue < 10 ? "0"+this.currentValue : Integer.toString(this.currentValue);
		textView.setText(s);
	}
}
