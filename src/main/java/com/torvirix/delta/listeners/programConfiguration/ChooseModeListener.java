/*
 * Marks one mode as chosen. A click first gives all three mode buttons their default icons. It
 * then stores the mode matching this listener's button id on the fragment. Finally the clicked
 * button gets the icon that the current adapter gives that mode. AddNewProgramListener reads the
 * stored mode when it validates the form.
 */
package com.torvirix.delta.listeners.programConfiguration;

import android.view.View;
import android.widget.ImageView;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.ui.ProgramConfigurationFragment;

public class ChooseModeListener implements View.OnClickListener{

	private ProgramConfigurationFragment fragment;
	/**
	 * Id the listener was built with; it chooses the mode, while the new icon goes to whichever
	 * view was clicked.
	 */
	private int buttonId;

	public ChooseModeListener(ProgramConfigurationFragment fragment, int buttonId) {
		this.fragment = fragment;
		this.buttonId = buttonId;
	}
	
	@Override
	public void onClick(View clickedButton) {
		//First of all, reset all buttons to their default icons
		ImageView comfort = (ImageView) fragment.getFragmentView().findViewById(R.id.comfort);
		ImageView eco = (ImageView) fragment.getFragmentView().findViewById(R.id.economic);
		ImageView frost = (ImageView) fragment.getFragmentView().findViewById(R.id.frost);
		comfort.setImageResource(R.drawable.mode_2);
		eco.setImageResource(R.drawable.mode_1);
		frost.setImageResource(R.drawable.mode_3);
		
		// An id matching none of the three cases leaves the fragment's selected mode unchanged,
		// and the clicked button then gets that mode's icon.
		switch (this.buttonId) {
		case R.id.comfort:
			this.fragment.setSelectedMode(Consts.PROGRAM_MODE.COMFORT);
			break;
		case R.id.economic:
			this.fragment.setSelectedMode(Consts.PROGRAM_MODE.ECONOMIC);
			break;
		case R.id.frost:
			this.fragment.setSelectedMode(Consts.PROGRAM_MODE.FROST);
			break;
		}
		//Then set the new image of clicked button
		ImageView button = (ImageView) clickedButton;
		button.setImageResource(this.fragment.getCurrentAdapter().getDrawableResourceFromProgramMode(this.fragment.getSelectedMode()));
	}
	
}
