package com.torvirix.delta.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvirix.delta.Consts;
import com.torvirix.delta.ParentActivity;
import com.torvirix.delta.R;
import com.torvirix.delta.adapters.ProgramsAdapter;
import com.torvirix.delta.listeners.GoBackToHomeScreenListener;
import com.torvirix.delta.listeners.programConfiguration.AddNewProgramListener;
import com.torvirix.delta.listeners.programConfiguration.ArrowsListener;
import com.torvirix.delta.listeners.programConfiguration.ValidateProgramsListener;
import com.torvirix.delta.model.members.Radiator;
import com.torvirix.delta.utils.FragmentCustom;

import java.util.HashMap;

/**
 * Weekly program editor for the radiator in Consts.RADIATOR_SELECTED. It keeps one adapter per
 * day, so switching days swaps adapters instead of rebuilding lists.
 */
public class ProgramConfigurationFragment extends FragmentCustom {
	

	/** Software view of the form */
	private View fragmentView;
	
	/** ListView which displays the programs of the selected day */
	private ListView programListView;
	
	/** TextView which display the selected day of the week */
	private TextView dayOfWeek;
	
	/** Current day selected */
	private Consts.DAYS_OF_WEEK day;
	
	/** List of adapters for each day */
	private HashMap<Consts.DAYS_OF_WEEK, ProgramsAdapter> adapters;
	
	/** Adapter selected by the user (or default one) */
	private ProgramsAdapter currentAdapter = null;
	
	/** Mode selected for the new event */
	private Consts.PROGRAM_MODE selectedMode = null;
	
	/** Radiator of the program */
	private Radiator radiator;
	
	
	/**
	 * Main method to create the form view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.program_configuration, container, false);
		
		// Must be set before initializeForm, which reads this radiator's week programs.
		radiator = Consts.RADIATOR_SELECTED;
		initializeForm();
		
		return fragmentView;
	}
	
	
	/**
	 * Initialize the form; bind day adapters to days and assign listeners
	 */
	private void initializeForm() {
		// Retrieving views
		programListView = (ListView)fragmentView.findViewById(R.id.program_list);
		dayOfWeek = (TextView)fragmentView.findViewById(R.id.day_of_week);
		
		// Binding adapters for each day
		adapters = new HashMap<Consts.DAYS_OF_WEEK, ProgramsAdapter>();
		// Every DAYS_OF_WEEK value gets an adapter, so later lookups by day in setDayAndUpdateView
		// never return null.
		for(Consts.DAYS_OF_WEEK day : Consts.DAYS_OF_WEEK.values()) {
			adapters.put(day, new ProgramsAdapter(getActivity(), radiator.getWeekPrograms().get(day)));
		}
		
		// Monday selected by default
		setDayAndUpdateView(Consts.DAYS_OF_WEEK.MONDAY);
		
		// The footer holds the add-program row that is looked up below.
		View footerView =  View.inflate(getFragmentView().getContext(), R.layout.program_config_add_program, null);
		programListView.addFooterView(footerView);
		
		ImageView arrowLeft = (ImageView)fragmentView.findViewById(R.id.left_arrow);
		ImageView arrowRight = (ImageView)fragmentView.findViewById(R.id.right_arrow);
		// add_program comes from the footer layout, so this lookup only works after addFooterView.
		LinearLayout addProgram = (LinearLayout)fragmentView.findViewById(R.id.add_program);
		View validate = fragmentView.findViewById(R.id.send);
		View cancel = fragmentView.findViewById(R.id.close);
		
		// Both arrows share one listener class. The flag tells them apart: false for left, true
		// for right.
		arrowLeft.setOnClickListener(new ArrowsListener(this, false));
		arrowRight.setOnClickListener(new ArrowsListener(this, true));
		addProgram.setOnClickListener(new AddNewProgramListener(this));
		validate.setOnClickListener(new ValidateProgramsListener(this));
		cancel.setOnClickListener(new GoBackToHomeScreenListener(((ParentActivity)getActivity())));
		
	}
	
	public Consts.DAYS_OF_WEEK getDay() {
		return day;
	}
	
	/**
	 * Only valid after initializeForm has filled adapters and fetched dayOfWeek. Changes the label
	 * and the list together, and keeps currentAdapter matching the shown day.
	 */
	public void setDayAndUpdateView(Consts.DAYS_OF_WEEK day) {
		this.day = day;
		dayOfWeek.setText(this.day.getLocaleValue());
		currentAdapter = adapters.get(day);
		programListView.setAdapter(currentAdapter);
	}
	
	public ProgramsAdapter getCurrentAdapter() {
		return currentAdapter;
	}

	public View getFragmentView() {
		return fragmentView;
	}
	
	/**
	 * Null until setSelectedMode is called.
	 */
	public Consts.PROGRAM_MODE getSelectedMode() {
		return selectedMode;
	}
	
	public void setSelectedMode(Consts.PROGRAM_MODE selectedMode) {
		this.selectedMode = selectedMode;
	}
	
	public HashMap<Consts.DAYS_OF_WEEK, ProgramsAdapter> getAdapters() {
		return adapters;
	}
	
}
