package com.torvirix.delta.listeners;

import android.widget.SeekBar;
import android.widget.TextView;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.utils.TemperatureHandler;

public class TemperatureBarListener implements SeekBar.OnSeekBarChangeListener {

	private TextView textField;
	private SeekBar seekBar;
	protected boolean movable;
	private int minValue;
	
	/**
	 * This builder is very easy. It needs the textfield to handle and the seekbar that provides the value.
	 * @param textfield
	 * @param seekbar
	 */
	public TemperatureBarListener(TextView textfield, SeekBar seekbar, int minValue, int maxValue) {
		this.textField = textfield;
		movable = false;
		this.minValue = minValue;
		this.seekBar = seekbar;
		// The bar runs from 0 to maxValue - minValue, and the value shown is progress + minValue.
		// With 10 and 35, progress 0..25 stands for 10..35.
		this.seekBar.setMax(maxValue - minValue);
	}
	
	/**
	 * Whenever the user change the seekbar's progress, this listener updates the textView to show to value to inform the user.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// With minValue 10, progress 12 shows "22" followed by the celcius string.
		textField.setText(seekBar.getProgress() + minValue + Consts.PARENT_ACTIVITY.getResources().getString(R.string.celcius));
		// Only a listener marked movable moves the label along with the thumb.
		if (movable) {
			TemperatureHandler.updateLabelPosition(seekBar, textField);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
