package com.torvirix.delta.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.model.members.Radiator;
import com.torvirix.delta.utils.Tools;

import java.util.List;

/**
 * Rows of radiators the user can tick. The IDs of ticked radiators are kept in
 * Consts.radiatorList.
 */
public class SelectorRadiatorItemsAdapter extends ArrayAdapter<Radiator> {
	
	
	public SelectorRadiatorItemsAdapter(Context context, List<Radiator> items) {
		// Because R.id.radiator_name is passed, super.getView fills that TextView with the item's
		// toString(); setName overwrites it afterwards.
		super(context, R.layout.item_radiator_selector, R.id.radiator_name, items);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		/**
		 * Builds a selectable radiator row. On screens narrower than Consts.MAX_SCREEN_SIZE (in dp),
		 * the heat button and the background are shrunk to the small dimensions.
		 */
		View row = super.getView(position, convertView, parent);

		
		DisplayMetrics metrics =  Consts.PARENT_ACTIVITY.getResources().getDisplayMetrics();
		int w = metrics.widthPixels;
		
		// Both sides are in pixels: the screen width is compared with MAX_SCREEN_SIZE converted
		// from dp.
		if (w < Tools.dpToPixel(Consts.MAX_SCREEN_SIZE, Consts.PARENT_ACTIVITY)) {
			resize(row);
		}
		
		// The plain tag holds the position, while the keyed tag R.string.selected holds the
		// selection flag.
		row.setTag(position);
		
		setName(row, getItem(position).getName());
		setCurrentTemperature(row, getItem(position).getCurrentTemperature());
		setMode(row, getItem(position).getCurrentMode());
		// Every row starts unselected. setSelectionListener also resets the alpha and the
		// unchecked icon, because super.getView may hand back a reused row.
		row.setTag(R.string.selected, false);
		setSelectionListener(row, position);
		
		/*
		 * If the radiator is in Consts.radiatorList (the edition seeds it with the radiators of the selected lifezone),
		 * status is changed to Checked Radiator
		 */
		if (Consts.radiatorList.contains(getItem(position).getRadiatorID())) {
			// Ticked radiators are drawn ticked again on every rebuild of the row. This runs after
			// setSelectionListener so it overrides the unchecked state set there.
			ImageView heat = (ImageView) row.findViewById(R.id.radiator_heat);
			heat.setImageResource(R.drawable.checked);
			row.setTag(R.string.selected, true);
			row.findViewById(R.id.draggable).setAlpha(1);
		}
		

		return row;
	}
  	
  	private void resize(View row) {
  		// The heat button becomes a square of heat_button_heigh, and the background becomes
  		// small_heigh by small_width. getDimension returns pixels as a float, which the cast
  		// truncates.
  		ViewGroup.LayoutParams heatButtonParams = row.findViewById(R.id.radiator_heat).getLayoutParams();
  		ViewGroup.LayoutParams backgroundParams = row.findViewById(R.id.radiator_background).getLayoutParams();
  		heatButtonParams.height = (int) Consts.PARENT_ACTIVITY.getResources().getDimension(R.dimen.heat_button_heigh);
  		heatButtonParams.width = (int) Consts.PARENT_ACTIVITY.getResources().getDimension(R.dimen.heat_button_heigh);
  		backgroundParams.height = (int) Consts.PARENT_ACTIVITY.getResources().getDimension(R.dimen.small_heigh);
  		backgroundParams.width = (int) Consts.PARENT_ACTIVITY.getResources().getDimension(R.dimen.small_width);
  		// The params are set back so the views request a new layout.
  		row.findViewById(R.id.radiator_heat).setLayoutParams(heatButtonParams);
  		row.findViewById(R.id.radiator_background).setLayoutParams(backgroundParams);

  	}

	/**
	 * Set the name on the item_radiator_selector layout.
	 * @param row
	 * @param newName
	 */
	private void setName(View row, String newName) {
		TextView radiatorName = (TextView) row.findViewById(R.id.radiator_name);
		radiatorName.setText(newName);
	}

	/**
	 * Set the mode icon of the radiator
	 * @param row
	 * @param mode
	 */
	private void setMode(View row, Consts.MODE mode) {
		row.findViewById(R.id.radiator_background).setEnabled(true);
		ImageView radiatorModeImageView ;
		// Any mode without its own case gets mode_colored_4. A null mode throws
		// NullPointerException at the switch.
		switch (mode) {
		case UNKNOWN:
			radiatorModeImageView = (ImageView) row.findViewById(R.id.radiator_mode);
			radiatorModeImageView.setImageResource(R.drawable.blank);
			break;
		case SIGNAL:
			radiatorModeImageView = (ImageView) row.findViewById(R.id.radiator_mode);
			radiatorModeImageView.setImageResource(R.drawable.mode_colored_6);
			break;
		case COMFORT:
			radiatorModeImageView = (ImageView) row.findViewById(R.id.radiator_mode);
			radiatorModeImageView.setImageResource(R.drawable.mode_colored_2);
			break;
		case ECONOMIC:
			radiatorModeImageView = (ImageView) row.findViewById(R.id.radiator_mode);
			radiatorModeImageView.setImageResource(R.drawable.mode_colored_1);
			break;
		case FROST:
			radiatorModeImageView = (ImageView) row.findViewById(R.id.radiator_mode);
			radiatorModeImageView.setImageResource(R.drawable.mode_colored_3);
			break;
		case FREE: 
			radiatorModeImageView = (ImageView) row.findViewById(R.id.radiator_mode);
			radiatorModeImageView.setImageResource(R.drawable.mode_colored_0);
			break;
		case AUTOMATIC: 
			radiatorModeImageView = (ImageView) row.findViewById(R.id.radiator_mode);
			radiatorModeImageView.setImageResource(R.drawable.mode_colored_5);
			break;
		default:
			radiatorModeImageView = (ImageView) row.findViewById(R.id.radiator_mode);
			radiatorModeImageView.setImageResource(R.drawable.mode_colored_4);
			break;
		}
	}

	/**
	 * Set the current temperature of the radiator on the row
	 * @param row
	 * @param temperature
	 */
	private void setCurrentTemperature(View row, int temperature) {
		TextView radiatorCurrentTemperatureTextView = (TextView) row.findViewById(R.id.radiator_current_temperature);
		// %02d pads to two digits: 7 shows as "07" followed by the celcius string.
		radiatorCurrentTemperatureTextView.setText(String.format("%02d", temperature) + Consts.PARENT_ACTIVITY.getResources().getString(R.string.celcius));
	}
	
	/**
	 * Set the listener that toggles the selection of the radiator and keeps Consts.radiatorList up to date
	 * @param row
	 * @param position
	 */
	private void setSelectionListener(final View row, final int position) {
		final LinearLayout selector = (LinearLayout) row.findViewById(R.id.draggable);
		// An alpha of 0.7 marks an unselected row and 1 marks a selected one.
		selector.setAlpha(0.7f);
		((ImageView) row.findViewById(R.id.radiator_heat)).setImageResource(R.drawable.unchecked);
		
		selector.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getView always sets this tag before the listener is attached, so the cast never
				// unboxes null.
				if ((boolean) row.getTag(R.string.selected) == false) {
					ImageView image = (ImageView) row.findViewById(R.id.radiator_heat);
					image.setImageResource(R.drawable.checked);
					selector.setAlpha(1);
					// Adding the radiator into the list if the radiator is not present in this list yet.
					if (!Consts.radiatorList.contains(getItem(position).getRadiatorID())) {
						Consts.radiatorList.add(getItem(position).getRadiatorID());
					}
					row.setTag(R.string.selected, true);
				} else {
					ImageView image = (ImageView) row.findViewById(R.id.radiator_heat);
					image.setImageResource(R.drawable.unchecked);
					selector.setAlpha(0.7f);
					row.setTag(R.string.selected, false);
					// Boxing the ID makes remove match by value, not by index. Removing an absent
					// ID leaves the list unchanged.
					Consts.radiatorList.remove(new Integer(getItem(position).getRadiatorID()));
				}
			}
		});
	}
}
