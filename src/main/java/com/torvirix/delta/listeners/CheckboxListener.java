package com.torvirix.delta.listeners;

import android.view.View;
import android.widget.ImageButton;

import com.torvirix.delta.R;

/**
 * Manages a button used as a checkbox: each click toggles its state and its background.
 *
 */
public class CheckboxListener implements View.OnClickListener {
	/**
	 * Define the current state (checked or not)
	 */
	private boolean isChecked;
	
	/**
	 * This is the button to manage. When onClick is called, we change it to true, if was false,
	 * or false, if was true. The state is shown by the checked or unchecked background.
	 */
	private ImageButton buttonToUpdate;
	
	/**
	 * Builder that takes the button to manage and the current state (true or false)
	 * @param buttonToUpdate
	 * @param isChecked
	 */
	public CheckboxListener(ImageButton buttonToUpdate, boolean isChecked) {
		this.buttonToUpdate = buttonToUpdate;
		// Going through setChecked makes the background match the initial state right away.
		setChecked(isChecked);
	}
	
	@Override
	public void onClick(View v) {
		// Each click flips the state, and the background follows it.
		setChecked(!isChecked());
	}
	
	/**
	 * Returns the current state
	 * @return state
	 */
	public boolean isChecked() {
		return isChecked;
	}
	
	/**
	 * Set the current state...
	 * @param isChecked
	 */
	public void setChecked(boolean isChecked) {
		// The field and the background always change together, so the drawable always reflects
		// isChecked.
		if (isChecked) {
			this.isChecked = true;
			buttonToUpdate.setBackgroundResource(R.drawable.checked); 
		} else {
			this.isChecked = false;
			buttonToUpdate.setBackgroundResource(R.drawable.unchecked); 
		}
	}

}
