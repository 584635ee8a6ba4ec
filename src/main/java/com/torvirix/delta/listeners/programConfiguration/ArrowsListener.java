/*
 * Switches the fragment to the next or previous day of the week, wrapping around both ends of
 * DAYS_OF_WEEK.
 */
package com.torvirix.delta.listeners.programConfiguration;

import android.view.View;

import com.torvirix.delta.Consts;
import com.torvirix.delta.ui.ProgramConfigurationFragment;

public class ArrowsListener implements View.OnClickListener{

	/**
	 * True for the forward arrow, false for the back arrow.
	 */
	private boolean toNextDay;
	private ProgramConfigurationFragment fragment;
	
	public ArrowsListener(ProgramConfigurationFragment fragment, boolean toNextDay) {
		this.fragment = fragment;
		this.toNextDay = toNextDay;
	}
	
	@Override
	public void onClick(View v) {
		int days_index;
		if(this.toNextDay) {
			days_index = this.fragment.getDay().ordinal() + 1;
		}else {
			days_index = this.fragment.getDay().ordinal() - 1;
		}
		// Wraps by enum order: moving forward from the last ordinal gives 0, and moving back from
		// 0 gives values().length - 1.
		if(days_index >= Consts.DAYS_OF_WEEK.values().length) {
			days_index = 0;
		} else if (days_index < 0) {
			days_index = Consts.DAYS_OF_WEEK.values().length - 1;
		}
		
		Consts.DAYS_OF_WEEK day = Consts.DAYS_OF_WEEK.values()[days_index];
		this.fragment.setDayAndUpdateView(day);
	}
	
}
