/*
 * Keeps a temperature seekbar, its text label and, optionally, the label's horizontal position in
 * step.
 */
package com.torvirix.delta.utils;

import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;

public class TemperatureHandler {

	/**
	 * Common part for seekbars setup.
	 */
	public static void setupView(final SeekBar seekbar, final int temperature, final TextView textView,
								 boolean movableLabel, int minTemperature) {
		// Progress is the offset from the minimum: a minimum of 7 and a temperature of 19 give 12.
		seekbar.setProgress(temperature - minTemperature);
		// A temperature below the minimum is shown as the minimum.
		if (temperature < minTemperature)
			textView.setText(minTemperature + Consts.PARENT_ACTIVITY.getResources()
					.getString(R.string.celcius));
		else {
			textView.setText(Integer.toString(temperature) + Consts.PARENT_ACTIVITY.getResources()
					.getString(R.string.celcius));
		}
		if (movableLabel) {
			updateLabelPosition(seekbar, textView);
		}
	}

	/**
	 * Moves the label horizontally so it follows the seekbar progress.
	 */
	public static void updateLabelPosition(final SeekBar seekbar, final TextView textView) {
		// Uses the width from the layout params, so the seekbar needs a fixed pixel width.
		float seekbarWidth = seekbar.getLayoutParams().width - (seekbar.getPaddingRight() + seekbar.getPaddingLeft());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The left margin is the progress fraction of the track: progress 12 of max 24 on a 360 px
		// track gives 180 px. The bottom margin is 5 dp, and the new params replace any rules the
		// label had.
		params.setMargins(Math.round(((float) seekbar.getProgress() / (float) seekbar.getMax()) * seekbarWidth), 0, 0, Tools.dpToPixel(5, Consts.PARENT_ACTIVITY));
		textView.setLayoutParams(params);
	}
}
