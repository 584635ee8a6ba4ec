/*
 * Edits the radiator held in Consts.RADIATOR_SELECTED. onCreateView inflates the form once and
 * wires the close and send buttons. onResume refills every field from that radiator and rebuilds
 * the checkbox and seek bar listeners. The listeners, the name view and the temperature views are
 * kept in fields and exposed through getters, and ValidationListener is given this fragment.
 * Because the fill runs on each resume, edits made before the fragment is paused and resumed are
 * replaced by the radiator's stored values.
 */
package com.torvirix.delta.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.listeners.CheckboxListener;
import com.torvirix.delta.listeners.GoBackToHomeScreenListener;
import com.torvirix.delta.listeners.TemperatureBarListener;
import com.torvirix.delta.listeners.radiatorEdition.ButtonEnablerListener;
import com.torvirix.delta.listeners.radiatorEdition.ValidationListener;
import com.torvirix.delta.model.members.Radiator;
import com.torvirix.delta.utils.FragmentCustom;
import com.torvirix.delta.utils.TemperatureHandler;

public class RadiatorEditionFragment extends FragmentCustom {
	
	/** Form view */
	private View fragmentView;
	
	/** Radiator name */
	private EditText radiatorName;
	
	/** Eco temperature form field */
	private TextView ecoTemperature;
	
	/** Comfort temperature form field */
	private TextView comfortTemperature;
	
	/** Listener of the movement detection button */
	private ButtonEnablerListener detectEcoMovementListener;
	
	/** Listener of the alert when movement detected checkbox */
	private CheckboxListener alertWhenMovementDetectedListener;
	
	/** Listener of the opened window detection checkbox */
	private CheckboxListener detectOpenedWindowListener;

	
	
	/**
	 * This runs once per view creation; the field values are set later in onResume, so until then
	 * the views are inflated but empty.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.radiator_edition, container, false);
		
		// resetBoost is called on the shared parent activity every time this form's view is
		// created, before any field is filled.
		Consts.PARENT_ACTIVITY.resetBoost();
		
		// Resize the layout when the keyboard is shown
		Consts.PARENT_ACTIVITY.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// Back to home screen
 		ImageView close = (ImageView)fragmentView.findViewById(R.id.close);
 		close.setOnClickListener(new GoBackToHomeScreenListener(Consts.PARENT_ACTIVITY));
 		
 		// Binding listener to the validate button
 		Button button = (Button)fragmentView.findViewById(R.id.send);
 		// The validation listener receives the whole fragment; the fields behind its getters stay
 		// null until onResume has run once.
 		button.setOnClickListener(new ValidationListener(this));
		
 		
		return fragmentView;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Filling the form here, not in onCreateView, reloads the radiator's saved values each
		// time the fragment comes back to the foreground.
		initFormWithRadiatorValues();
		
	}
	
	/**
	 * The views are looked up again on every call, and all three listener fields get new
	 * instances, so the getters return only the listeners from the latest resume.
	 */
	private void initFormWithRadiatorValues() {
		
		
		// Retrieving views
		radiatorName = (EditText)fragmentView.findViewById(R.id.radiator_name);
		ecoTemperature = (TextView)fragmentView.findViewById(R.id.eco_temperature_text);
		comfortTemperature = (TextView)fragmentView.findViewById(R.id.comfort_temperature_text);
		
		ViewGroup detectEcoMovementViewGroup = (ViewGroup)fragmentView.findViewById(R.id.layout_movement_detection);
		ViewGroup alertWhenMovementDetectedViewGroup = (ViewGroup)fragmentView.findViewById(R.id.layout_movement_alert);
		ViewGroup detectOpenedWindowViewGroup = (ViewGroup)fragmentView.findViewById(R.id.layout_opened_window);
		SeekBar ecoSetupTemperature = (SeekBar)fragmentView.findViewById(R.id.eco_temperature);
		SeekBar comfortSetupTemperature = (SeekBar)fragmentView.findViewById(R.id.comfort_temperature);
		
		// Setting name
		radiatorName.setText(Consts.RADIATOR_SELECTED.getName());
		
		// Setting button value
		alertWhenMovementDetectedListener = new CheckboxListener((ImageButton)alertWhenMovementDetectedViewGroup.findViewById(R.id.alert_eco_movement), Consts.RADIATOR_SELECTED.isMailAlertOnMovementDetectionEnabled());
		// Unlike the two checkbox listeners, the movement detection listener also receives this
		// fragment, and it starts from the radiator's movement-detection flag.
		detectEcoMovementListener = new ButtonEnablerListener(this, (ImageButton)detectEcoMovementViewGroup.findViewById(R.id.eco_movement_detection), Consts.RADIATOR_SELECTED.isMovementDetectionEnabled());
		detectOpenedWindowListener = new CheckboxListener((ImageButton)detectOpenedWindowViewGroup.findViewById(R.id.opened_window_detection), Consts.RADIATOR_SELECTED.isOpenedWindowDetectionEnabled());
		
		// Binding listener
		detectEcoMovementViewGroup.setOnClickListener(detectEcoMovementListener);
		alertWhenMovementDetectedViewGroup.setOnClickListener(alertWhenMovementDetectedListener);
		detectOpenedWindowViewGroup.setOnClickListener(detectOpenedWindowListener);
		
		// Configure temperatures
		TemperatureHandler.setupView(ecoSetupTemperature, Consts.RADIATOR_SELECTED.getEcoConfTemperature(), ecoTemperature, false, Radiator.minEcoTemperature);
		TemperatureHandler.setupView(comfortSetupTemperature, Consts.RADIATOR_SELECTED.getComfortConfTemperature(), comfortTemperature, false, Radiator.minComfortTemperature);
		ecoSetupTemperature.setOnSeekBarChangeListener(new TemperatureBarListener(ecoTemperature, ecoSetupTemperature, Radiator.minEcoTemperature, Radiator.maxEcoTemperature));
		comfortSetupTemperature.setOnSeekBarChangeListener(new TemperatureBarListener(comfortTemperature, comfortSetupTemperature, Radiator.minComfortTemperature, Radiator.maxComfortTemperature));
	}

	public EditText getRadiatorName() {
		return radiatorName;
	}


	public TextView getEcoTemperature() {
		return ecoTemperature;
	}


	public TextView getComfortTemperature() {
		return comfortTemperature;
	}


	public ButtonEnablerListener getDetectEcoMovementListener() {
		return detectEcoMovementListener;
	}


	public CheckboxListener getAlertWhenMovementDetectedListener() {
		return alertWhenMovementDetectedListener;
	}


	public CheckboxListener getDetectOpenedWindowListener() {
		return detectOpenedWindowListener;
	}


	public View getFragmentView() {
		return fragmentView;
	}
}
