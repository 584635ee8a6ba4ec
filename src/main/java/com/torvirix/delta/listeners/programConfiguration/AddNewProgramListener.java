/*
 * Lets the user add one program to the day currently shown. A click on the add button hides it and
 * inflates a form row under the list. The row's mode buttons store the chosen mode on the
 * fragment, cancel removes the row, and validate checks the form against the current adapter's
 * list. On success the program built during validation is appended to that list and the form is
 * removed. Any other outcome shows an error dialog and leaves the form open for correction.
 */
package com.torvirix.delta.listeners.programConfiguration;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torvirix.delta.R;
import com.torvirix.delta.model.members.Program;
import com.torvirix.delta.ui.DialogAndProgress;
import com.torvirix.delta.ui.ProgramConfigurationFragment;
import com.torvirix.delta.ui.components.TimeSpinner;

import org.joda.time.LocalTime;

public class AddNewProgramListener implements View.OnClickListener{
	
	/**
	 * Outcomes of validateNewProgramForm; handleValidationFromView turns each into either an error
	 * dialog or the addition of the program.
	 */
	private enum RESULT {
		ALL_FIELDS_NOT_SET,
		MAX_PROGRAMS_ALREADY_SET_FOR_THIS_MODE,
		PROGRAM_ALREADY_DEFINED,
		OK;
	}
	
	private ViewGroup addNewProgramButton;
	private ViewGroup newProgramParentLayout;
	private ProgramConfigurationFragment fragment;
	/**
	 * Null whenever no form row is shown, so resetView can tell whether there is a row to remove.
	 */
	private ViewGroup newProgramLayout = null;
	/**
	 * Set only by a validation that passes, and read right after when the OK case adds it to the
	 * list.
	 */
	private Program newProgram;
	
	public AddNewProgramListener(ProgramConfigurationFragment fragment) {
		this.fragment = fragment;
		this.addNewProgramButton = (ViewGroup) this.fragment.getFragmentView().findViewById(R.id.add_program);
		this.newProgramParentLayout = (LinearLayout)this.fragment.getFragmentView().findViewById(R.id.parent_add_program_layout);
		this.newProgram = null;
	}

	@Override
	public void onClick(View v) {
		// Hidden so only one form row can be open at a time; resetView shows it again.
		addNewProgramButton.setVisibility(View.GONE);
		// Inflated without a parent, so the params set below give it the full width and a 20 pixel
		// top margin.
		newProgramLayout = (LinearLayout) View.inflate(fragment.getActivity().getApplicationContext(), R.layout.item_add_program, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
		layoutParams.setMargins(0, 20, 0, 0);
		newProgramLayout.setLayoutParams(layoutParams);
		newProgramParentLayout.addView(newProgramLayout);
		
		//Buttons to choose mode listener
		ImageView comfort = (ImageView) newProgramLayout.findViewById(R.id.comfort);
		ImageView eco = (ImageView) newProgramLayout.findViewById(R.id.economic);
		ImageView frost = (ImageView) newProgramLayout.findViewById(R.id.frost);
		// Each listener gets its own button's id, which is how it knows which mode was picked.
		comfort.setOnClickListener(new ChooseModeListener(fragment, comfort.getId()));
		eco.setOnClickListener(new ChooseModeListener(fragment, eco.getId()));
		frost.setOnClickListener(new ChooseModeListener(fragment, frost.getId()));
		
		//Cancel button listener
		ImageView cancel = (ImageView) newProgramLayout.findViewById(R.id.cancel);
		ImageView validate = (ImageView) newProgramLayout.findViewById(R.id.validate);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetView();
				newProgram = null;
			}
		});
		
		// Validation button listener		
		validate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RESULT result = validateNewProgramForm();
				handleValidationFromView(result);
			}
		});
		
		//Scroll to the bottom
		ListView lv = ((ListView) this.fragment.getFragmentView().findViewById(R.id.program_list));
		lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}
	
	/**
	 * Removes the form row if there is one, clears the fragment's selected mode so the next form
	 * starts with none, and shows the add button again. Calling it with no row shown only does the
	 * last two steps.
	 */
	private void resetView() {
		if(newProgramLayout != null) {
			newProgramParentLayout.removeView(newProgramLayout);
			newProgramLayout = null;
		}
		this.fragment.setSelectedMode(null);
		addNewProgramButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The three error cases set the title and message of the shared DialogAndProgress dialog, then
	 * show it.
	 */
	private void handleValidationFromView(RESULT result) {		
		switch (result) {
		case ALL_FIELDS_NOT_SET:
			DialogAndProgress.setDialogMessage(
					fragment.getFragmentView().getContext(),
					R.string.ui_title_error,
					R.string.ui_alert_error_nofields);
			DialogAndProgress.dialog.show();
			break;
		case MAX_PROGRAMS_ALREADY_SET_FOR_THIS_MODE:
			DialogAndProgress.setDialogMessage(
					fragment.getFragmentView().getContext(),
					R.string.ui_title_error,
					R.string.max_programs_set);
			DialogAndProgress.dialog.show();
			break;
		case PROGRAM_ALREADY_DEFINED:
			DialogAndProgress.setDialogMessage(
					fragment.getFragmentView().getContext(),
					R.string.ui_title_error,
					R.string.program_already_defined);
			DialogAndProgress.dialog.show();
			break;
		// The list belongs to the adapter, so notifyDataSetChanged is needed for the list view to
		// show the new row.
		case OK:
			//Add the new program to the current day's list
			this.fragment.getCurrentAdapter().getProgramList().add(newProgram);
			
			//Refresh the list
			this.fragment.getCurrentAdapter().notifyDataSetChanged();
			//Remove bottom layout
			resetView();
			break;
		}
	}
	
	/**
	 * Builds a LocalTime from the hour and minute spinners. With no mode selected it returns
	 * ALL_FIELDS_NOT_SET without checking anything else. Otherwise it walks the current day's
	 * programs and returns PROGRAM_ALREADY_DEFINED at the first one with the same start time.
	 * After the walk it returns the limit result if the count of programs with the selected mode
	 * has reached the limit.
	 */
	private RESULT validateNewProgramForm() {
		TimeSpinner hourSpinner = (TimeSpinner) newProgramLayout.findViewById(R.id.hour_spinner);
		TimeSpinner minuteSpinner = (TimeSpinner) newProgramLayout.findViewById(R.id.minute_spinner);
		
		int hour = hourSpinner.getCurrentValue();
		int minutes = minuteSpinner.getCurrentValue();
		
		LocalTime startTime = new LocalTime(hour, minutes);
		if(this.fragment.getSelectedMode() != null) {
			//Check how many programs are already set for this mode
			int progNumber = 0;
			for(Program p : this.fragment.getCurrentAdapter().getProgramList()) {
				if(p.getMode() == this.fragment.getSelectedMode()) {
					progNumber++;
				}
				// This time check runs for programs of every mode, so two programs of different
				// modes cannot share a start time on one day.
				if(startTime.compareTo(p.getStartTime()) == 0) {
					//A program has already the same start time for the same day !
					return RESULT.PROGRAM_ALREADY_DEFINED;
				}
			}
			// With >=, a mode that already holds exactly MAX_PROGRAMS_PER_MODE programs refuses
			// one more.
			if(progNumber >= Program.MAX_PROGRAMS_PER_MODE) {
				return RESULT.MAX_PROGRAMS_ALREADY_SET_FOR_THIS_MODE;
			}
			// The program is created only after every check passes.
			newProgram = new Program(startTime, this.fragment.getSelectedMode());
			return RESULT.OK;
		}
		return RESULT.ALL_FIELDS_NOT_SET;
	}

}
