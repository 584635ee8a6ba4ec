/*
 * Sets one radiator's temperature from a seek bar that spans 10 to 35 degrees. While the thumb
 * moves, the label follows it because movable is true. When the touch ends, the chosen value is
 * put into the adapter's parameter map and sent as a mode request for this radiator and row view.
 */
package com.torvirix.delta.listeners;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvirix.delta.Consts;
import com.torvirix.delta.adapters.RadiatorItemsAdapter;
import com.torvirix.delta.model.members.Radiator;

/**
 * This class defines the action that occurs when a user change the radiator temperature.  
 *
 */
public class TemperatureSetBarListener extends TemperatureBarListener {

	private RadiatorItemsAdapter adapter;
	private Radiator radiator;
	private View currentView;

	public TemperatureSetBarListener(TextView textfield, SeekBar seekbar, RadiatorItemsAdapter adapter, Radiator radiator, View currentView) {
		// A minimum of 10 and a maximum of 35 give the bar a progress range of 0 to 25; progress
		// 12 shows 22.
		super(textfield, seekbar, 10, 35);
		this.adapter = adapter;
		this.radiator = radiator;
		this.currentView = currentView;
		
		movable = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		adapter.getParameters().put("isRadiator", "true");
		adapter.getParameters().put("radids", Integer.toString(radiator.getRadiatorID()));
		adapter.getParameters().put("cmd", Integer.toHexString(Consts.MODE.FREE.ordinal()-1));
		// Adds back the 10-degree offset, so progress 12 is sent as 22.
		adapter.getParameters().put("params", Integer.toString(seekBar.getProgress() + 10));
		adapter.modeRequest(currentView, true);
	}

}
