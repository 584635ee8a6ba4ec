/*
 * Sends the whole week's programs for the selected radiator. Each day's list, taken from that
 * day's adapter, is serialized to a string and stored in a map under the day's key. The map is
 * then passed to an EditProgram action along with Consts.RADIATOR_SELECTED.
 */
package com.torvirix.delta.listeners.programConfiguration;

import android.view.View;

import com.torvirix.delta.Consts;
import com.torvirix.delta.model.action.EditProgram;
import com.torvirix.delta.model.action.ProgramSerializer;
import com.torvirix.delta.ui.ProgramConfigurationFragment;

import java.util.HashMap;

public class ValidateProgramsListener implements View.OnClickListener{

	private ProgramConfigurationFragment fragment;
	
	public ValidateProgramsListener(ProgramConfigurationFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		HashMap<String, String> dataToEdit = generateRequestParametersFromView();
		EditProgram ep = new EditProgram();
		
		ep.startEditionAction(Consts.RADIATOR_SELECTED, dataToEdit);
	}
	
	/**
	 * Loops over every DAYS_OF_WEEK value, so the map has one entry per day even when a day's list
	 * is empty.
	 */
	private HashMap<String,String> generateRequestParametersFromView() {
		HashMap<String,String> request = new HashMap<String,String>();
		ProgramSerializer ps = new ProgramSerializer();
		
		for(Consts.DAYS_OF_WEEK day : Consts.DAYS_OF_WEEK.values()) {
			// Each day's key maps to its serialized list. Every day must have a ProgramsAdapter,
			// or the call fails.
			request.put(day.getKey(), ps.serialize(fragment.getAdapters().get(day).getProgramList()));
		}
		return request;
		
	}
	
}
