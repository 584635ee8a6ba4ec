package com.torvirix.delta.adapters;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvirix.delta.Application;
import com.torvirix.delta.Consts;
import com.torvirix.delta.Consts.GRAVITY;
import com.torvirix.delta.Consts.MODE;
import com.torvirix.delta.R;
import com.torvirix.delta.listeners.CancelListener;
import com.torvirix.delta.listeners.DialogDisconnectionListener;
import com.torvirix.delta.listeners.RadiatorItemsPopupListener;
import com.torvirix.delta.listeners.TemperatureSetBarListener;
import com.torvirix.delta.model.action.AbstractServerAction;
import com.torvirix.delta.model.action.ActionStatus;
import com.torvirix.delta.model.action.RadiatorConfiguration;
import com.torvirix.delta.model.action.RemoveRadiator;
import com.torvirix.delta.model.action.SendMode;
import com.torvirix.delta.model.members.Lifezone;
import com.torvirix.delta.model.members.Radiator;
import com.torvirix.delta.model.members.User;
import com.torvirix.delta.ui.DialogAndProgress;
import com.torvirix.delta.utils.DragDetector;
import com.torvirix.delta.utils.ErrorStrings;
import com.torvirix.delta.utils.TemperatureHandler;
import com.torvirix.delta.utils.Tools;
import com.torvirix.delta.utils.UITools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 
 * Adapter to display radiator items
 */
public class RadiatorItemsAdapter extends ArrayAdapter<Radiator> {
	/** PopupMenu to display options related to the selected radiators */
	private PopupMenu popupMenu;
	/** Currently selected radiator whom options need to be displayed */
	private Radiator selectedRadiator = null;
	/** Parameters needed to call the mode request service */
	private HashMap<String, String> parameters = new HashMap<String, String>();

	/** Radiator remove request calling service */
	private RemoveRadiator removeRadiator;

	/** Available item processing width */
	private int newWidth;
	/** Total height covered by the list (including opened items) */
	private int newListHeight;

	/** Result of the last mode request */
	private ActionStatus.RESULT result;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Calling context
	 * @param values
	 *            List of radiator to be displayed
	 */
	public RadiatorItemsAdapter(Context context, List<Radiator> values) {
		super(context, R.layout.item_radiator, R.id.radiator_name, values);
	}

	/**
	 * Populate the popup menu for the selected radiator.
	 * 
	 * @param radiator
	 *            Radiator affected by the popup options
	 * @param button
	 *            Button affected
	 * @param rowView
	 *            Row view of the related radiator
	 * @return PopupMenu associated to the clicked button
	 */
	private PopupMenu populateMenu(Radiator radiator, View button, View rowView) {
		RadiatorItemsPopupListener listener = new RadiatorItemsPopupListener(this,
				rowView, radiator);

		popupMenu = new PopupMenu(button.getContext(), button);
		MenuInflater menuInflater = popupMenu.getMenuInflater();
		menuInflater.inflate(R.menu.menu_radiator, popupMenu.getMenu());
		popupMenu.setOnDismissListener(listener);
		popupMenu.setOnMenuItemClickListener(listener);


		SpannableString text = new SpannableString(getContext().getResources().getString(R.string.delete));
		text.setSpan(new ForegroundColorSpan(Color.RED), 0, text.length(), 0);
		popupMenu.getMenu().findItem(R.id.delete_radiator).setTitle(text);

		// Regul versions below 2 have no editable program and use the old program block, so the
		// menu drops that entry.
		if (radiator.getRegulVersion() < 2) {
			popupMenu.getMenu().removeItem(R.id.edit_radiator_program);
		}

		return popupMenu;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused and every row is inflated fresh, so tags and listeners set
		// below start empty on each bind.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		View rowView;

		// An item with radiator ID -1 is rendered as the add button row instead of a radiator.
		if (getItem(position).getRadiatorID() == -1) {
			// Add element button
			rowView = inflater.inflate(R.layout.item_add_radiator, parent, false);

			LinearLayout addRadiator = (LinearLayout) rowView
					.findViewById(R.id.add_radiator);
			addRadiator.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Consts.PARENT_ACTIVITY.switchFragment(5);
				}
			});
		} else {
			rowView = inflater.inflate(R.layout.item_radiator, parent, false);

			ImageView radiatorButton = (ImageView) rowView
					.findViewById(R.id.radiator_heat);
			DisplayMetrics metrics = Consts.PARENT_ACTIVITY.getResources()
					.getDisplayMetrics();
			int width = metrics.widthPixels;
			// Rows are shrunk only when the screen is narrower in pixels than MAX_SCREEN_SIZE
			// converted from dp.
			if (width < Tools.dpToPixel(Consts.MAX_SCREEN_SIZE,
					Consts.PARENT_ACTIVITY)) {
				resize(rowView);
			}

			rowView.setTag(R.string.position, position);
			rowView.setTag(R.string.open, false);
			rowView.setTag(R.string.type, "Radiator");
			// Program index is the mode ordinal minus 8, so ordinal 8 gives 0 and ordinal 10 gives
			// 2. Modes below ordinal 8 store a negative value, which never equals a dialog choice.
			// getCurrentMode must not be null.
			rowView.setTag(R.string.last_spinner_pos, getItem(position)
					.getCurrentMode().ordinal() - 8);

			// Name
			setName(rowView, getItem(position).getName());
			// Running command
			setIsRunningCommand(rowView, getItem(position).isRunningCommand());

			// Lifezone color
			setLifezoneColor(rowView, getItem(position).getLifezoneID());

			// Set Setupped temperature
			if (getItem(position).isTimeout()) {
				// Blanks both temperatures; setMode may still change the button background
				// afterwards.
				setTimeout(rowView);
			} else {

				setSetupTemperature(rowView, getItem(position)
						.getSetupTemperature());
				// Heating
				setIsHeating(rowView, getItem(position).isHeating());
				// Current temperature
				setCurrentTemperature(rowView, getItem(position)
						.getCurrentTemperature());
			}

			LinearLayout programParentLayout = (LinearLayout) rowView
					.findViewById(R.id.program_parent_block);
			// The program block must be attached before setMode, which looks up program_selector
			// inside it.
			programParentLayout.addView(createProgramBlock(getItem(position),
					rowView));

			// Mode
			setMode(rowView, getItem(position).getCurrentMode(), position);

			// Listener on the radiator button (popup menu)
			setListenerButton(rowView, position, radiatorButton);

			// Pair equality compares both members, so this matches the "Radiator" type together
			// with the boxed position.
			if (Consts.openedItem.lastIndexOf(new Pair<Object, Object>(rowView
					.getTag(R.string.type), rowView.getTag(R.string.position))) != -1) {
				// Rows found in openedItem are tagged open, which makes the background click
				// ignore them.
				rowView.setTag(R.string.open, true);
			}

			// Rows are rebuilt on every refresh, so an open popup is shown again, anchored to the
			// new button of the selected radiator.
			handlePopupRefreshment(getItem(position), radiatorButton, rowView);
		}

		return rowView;
	}

	/**
	 * Resize the radiator rectangle view:<br />
	 * - Shorter except for the visible part <br />
	 * - Less wide to stay on the screen
	 * 
	 * @param v
	 *            View to be side shrinked
	 */
	@SuppressWarnings("deprecation")
	private void resize(View v) {
		ViewGroup.LayoutParams heatButtonParams = v.findViewById(R.id.radiator_heat)
				.getLayoutParams();
		ViewGroup.LayoutParams backgroundParams = v.findViewById(
				R.id.radiator_background).getLayoutParams();

		heatButtonParams.height = (int) Consts.PARENT_ACTIVITY.getResources()
				.getDimension(R.dimen.heat_button_heigh);
		heatButtonParams.width = (int) Consts.PARENT_ACTIVITY.getResources()
				.getDimension(R.dimen.heat_button_width);
		backgroundParams.height = (int) Consts.PARENT_ACTIVITY.getResources()
				.getDimension(R.dimen.small_heigh);
		backgroundParams.width = (int) Consts.PARENT_ACTIVITY.getResources()
				.getDimension(R.dimen.small_width);

		v.findViewById(R.id.radiator_heat).setLayoutParams(heatButtonParams);
		v.findViewById(R.id.radiator_background).setLayoutParams(backgroundParams);
	}

	/**
	 * Initialize the view when the radiator is in timeout
	 * 
	 * @param v
	 *            View of the timout radiator to be initialized
	 */
	private void setTimeout(View v) {
		v.findViewById(R.id.radiator_heat).setBackgroundResource(
				R.drawable.radiator_button_timeout);
		((TextView) v.findViewById(R.id.radiator_setup_temperature)).setText("");
		((TextView) v.findViewById(R.id.radiator_current_temperature)).setText("");
	}

	/**
	 * Set the name view with the name setted by the user
	 * 
	 * @param v
	 *            View to be initialized
	 * @param name
	 *            Radiator name
	 */
	private void setName(View v, String name) {
		((TextView) v.findViewById(R.id.radiator_name)).setText(name);
	}

	/**
	 * Set the view associated to the mode.
	 * 
	 * @param v
	 *            View to be initialized
	 * @param mode
	 *            Radiator mode
	 * @param position
	 *            Position of the radiator in the list
	 */
	private void setMode(View v, MODE mode, int position) {
		v.findViewById(R.id.radiator_background).setEnabled(true);
		// Foreground icon
		((ImageView) v.findViewById(R.id.confort))
				.setImageResource(R.drawable.mode_2);
		((ImageView) v.findViewById(R.id.economic))
				.setImageResource(R.drawable.mode_1);
		((ImageView) v.findViewById(R.id.frost))
				.setImageResource(R.drawable.mode_3);
		((ImageView) v.findViewById(R.id.free_icon))
				.setImageResource(R.drawable.mode_0);
		// The automatic icon and its click listener exist only for regul versions below 2.
		if (getItem(position).getRegulVersion() < 2) {
			((ImageView) v.findViewById(R.id.automatic))
					.setImageResource(R.drawable.mode_5);
		}
		((ImageView) v.findViewById(R.id.signal))
				.setImageResource(R.drawable.mode_6);

		// Every bind resets this tag so readers always find a Boolean; only SHUTDOWN sets it back
		// to true.
		v.setTag(R.string.shutdown, false);

		// Background icon
		v.findViewById(R.id.radiator_background).setBackgroundResource(
				R.drawable.lifezone_background);

		SeekBar seekBar = ((SeekBar) v.findViewById(R.id.temperature));
		TextView textField = ((TextView) v.findViewById(R.id.temperature_text));

		// The seek bar starts from the current temperature, not from the set temperature.
		TemperatureHandler.setupView(seekBar, getItem(position)
				.getCurrentTemperature(), textField, true, 10);

		// Program selector (only present in the old program block)
		Button programSelector = (Button) v.findViewById(R.id.program_selector);
		// Null when the new program block (regul version 2 and above) is attached.
		if (programSelector != null) {
			programSelector.setText(R.string.ui_alert_select_program);
		}

		switch (mode) {
		case UNKNOWN:
			((ImageView) v.findViewById(R.id.radiator_mode)).setImageResource(0);
			break;
		case SHUTDOWN:
			v.findViewById(R.id.radiator_heat).setBackgroundResource(
					R.drawable.radiator_button_shutdown);
			((TextView) v.findViewById(R.id.radiator_setup_temperature)).setText("");
			((TextView) v.findViewById(R.id.radiator_current_temperature))
					.setText("");

			v.findViewById(R.id.radiator_background).setBackgroundResource(
					R.drawable.radiator_background_shutdown);
			v.setTag(R.string.shutdown, true);
			break;
		case COMFORT:
			((ImageView) v.findViewById(R.id.radiator_mode)).setImageResource(
					R.drawable.mode_colored_2);
			((ImageView) v.findViewById(R.id.confort)).setImageResource(
					R.drawable.mode_colored_2);
			break;
		case ECONOMIC:
			((ImageView) v.findViewById(R.id.radiator_mode)).setImageResource(
					R.drawable.mode_colored_1);
			((ImageView) v.findViewById(R.id.economic)).setImageResource(
					R.drawable.mode_colored_1);
			break;
		case FROST:
			((ImageView) v.findViewById(R.id.radiator_mode)).setImageResource(
					R.drawable.mode_colored_3);
			((ImageView) v.findViewById(R.id.frost)).setImageResource(
					R.drawable.mode_colored_3);
			break;
		case FREE:
			((ImageView) v.findViewById(R.id.radiator_mode)).setImageResource(
					R.drawable.mode_colored_0);
			((ImageView) v.findViewById(R.id.free_icon)).setImageResource(
					R.drawable.mode_colored_0);
			UITools.getProgramIcon(R.id.free_icon, v, getItem(position)
					.getRegulVersion());
			break;
		case AUTOMATIC:
			((ImageView) v.findViewById(R.id.radiator_mode)).setImageResource(
					R.drawable.mode_colored_5);
			((ImageView) v.findViewById(R.id.automatic)).setImageResource(
					R.drawable.mode_colored_5);
			break;
		case SIGNAL:
			((ImageView) v.findViewById(R.id.radiator_mode)).setImageResource(
					R.drawable.mode_colored_6);
			((ImageView) v.findViewById(R.id.signal)).setImageResource(
					R.drawable.mode_colored_6);
			break;
		default:
			((ImageView) v.findViewById(R.id.radiator_mode)).setImageResource(
					R.drawable.mode_colored_4);
			((ImageView) v.findViewById(R.id.programs_icon)).setImageResource(
					R.drawable.mode_colored_4);
			// Only reached for modes outside the cases above; ordinal minus 8 must fall inside
			// programs_array, or the lookup throws ArrayIndexOutOfBoundsException.
			if (programSelector != null) {
				programSelector.setText(Consts.PARENT_ACTIVITY.getResources()
						.getStringArray(R.array.programs_array)[getItem(position)
						.getCurrentMode().ordinal() - 8]);
			}

			UITools.getProgramIcon(R.id.programs_icon, v, getItem(position)
					.getRegulVersion());
			break;
		}
	}

	/**
	 * Set the lifezone color for the specified radiator view
	 * 
	 * @param v
	 *            View to be initialized
	 * @param lifezoneID
	 *            Lifezone id of the current radiator
	 */
	public void setLifezoneColor(View v, int lifezoneID) {
		Map<Integer, Lifezone> lifezones = User.getInstance()
				.getLifezones();
		((ImageView) v.findViewById(R.id.lifezone)).setImageResource(0);
		for (Entry<Integer, Lifezone> lifezone : lifezones.entrySet()) {
			// Lifezone ID 0 means no lifezone; the icon was cleared above, so an ID with no match
			// also shows nothing.
			if ((lifezoneID != 0)
					&& (lifezone.getValue().getLifezoneID() == lifezoneID)) {

				((ImageView) v.findViewById(R.id.lifezone))
						.setImageResource(UITools.getColor(lifezone.getValue()
								.getColor().getValue(), "lifezone_"));
			}
		}
	}

	/**
	 * Set up the selected temperature
	 * 
	 * @param v
	 *            View to be initialized
	 * @param setupTemperature
	 *            Selected temperature
	 */
	private void setSetupTemperature(View v, int setupTemperature) {
		((TextView) v.findViewById(R.id.radiator_setup_temperature))
				.setText(String.format("%02d", setupTemperature)
						+ Consts.PARENT_ACTIVITY.getResources().getString(
								R.string.celcius));
	}

	/**
	 * Run a command sending animation to the radiator view
	 * 
	 * @param v
	 *            Radiator view to be affected
	 * @param isRunningCommand
	 *            Are we running a command for the given radiator
	 */
	private void setIsRunningCommand(View v, boolean isRunningCommand) {
		Animation rotation = AnimationUtils.loadAnimation(getContext(),
				R.anim.rotate_around_center_point_infinity);

		// When no command is running the spinner image is blanked as well, so nothing stays
		// visible.
		if (isRunningCommand) {
			v.findViewById(R.id.spinner).startAnimation(rotation);
		} else {
			v.findViewById(R.id.spinner).clearAnimation();
			((ImageView) v.findViewById(R.id.spinner))
					.setImageResource(R.drawable.blank);
		}
	}

	/**
	 * Indicate if the view is heating
	 * 
	 * @param v
	 *            View to be affected
	 * @param isHeating
	 *            Is heating
	 */
	private void setIsHeating(View v, boolean isHeating) {
		if (isHeating) {
			v.findViewById(R.id.radiator_heat).setBackgroundResource(
					R.drawable.radiator_button_heat);
		} else {
			v.findViewById(R.id.radiator_heat).setBackgroundResource(
					R.drawable.radiator_button_cold);
		}
	}

	/**
	 * Indicate the current temperature for the given view
	 * 
	 * @param v
	 *            View to be affected
	 * @param currentTemperature
	 *            Current radiator temperature
	 */
	private void setCurrentTemperature(View v, int currentTemperature) {
		((TextView) v.findViewById(R.id.radiator_current_temperature))
				.setText(String.format("%02d", currentTemperature)
						+ Consts.PARENT_ACTIVITY.getResources().getString(
								R.string.celcius));
	}

	/**
	 * Initialize the listener for click on given radiator view
	 * 
	 * @param v
	 *            Current radiator view
	 * @param position
	 *            Position in the list
	 * @param radiatorButton
	 *            Radiator button on which the listener needs to be set
	 */
	private void setListenerButton(final View v, final int position,
			ImageView radiatorButton) {

		Display display = Consts.PARENT_ACTIVITY.getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Display width in pixels, kept in a field shared by all rows; openClose relies on a bind
		// having set it first.
		newWidth = size.x;

		radiatorButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showPopup(view, getItem(position), v);

			}
		});

		// Set listeners
		RelativeLayout.LayoutParams backParams = (LayoutParams) v.findViewById(
				R.id.programs_bloc).getLayoutParams();
		LinearLayout backLeft = (LinearLayout) v.findViewById(R.id.back_left);
		LinearLayout backRight = (LinearLayout) v.findViewById(R.id.back_right);
		LinearLayout free = (LinearLayout) v.findViewById(R.id.free);
		LinearLayout programs = (LinearLayout) v.findViewById(R.id.programs);

		SeekBar temperatureBar = (SeekBar) v.findViewById(R.id.temperature);
		TextView temperatureText = (TextView) v
				.findViewById(R.id.temperature_text);

		// Listener for temperature setup
		temperatureBar
				.setOnSeekBarChangeListener(new TemperatureSetBarListener(
						temperatureText, temperatureBar, this,
						getItem(position), v));

		// Drag&Drop of the mode view
		backLeft.setOnClickListener(new DragDetector("right", v, ""));
		backRight.setOnClickListener(new DragDetector("left", v, ""));
		free.setOnClickListener(new DragDetector("right", v, "free"));
		programs.setOnClickListener(new DragDetector("left", v, "programs"));

		// Listeners on the mode buttons to send and get back the feedback
		setActionButton(v, position);

		// Set view element width and gravity
		RelativeLayout container = (RelativeLayout) v.findViewById(R.id.container);
		LinearLayout radiatorBackground = (LinearLayout) v.findViewById(
				R.id.radiator_background);
		LinearLayout topRow = (LinearLayout) v.findViewById(R.id.top_row);

		// The container spans five screen widths, the top row one, and an opened block three.
		// Example: a 1080 px screen gives 5400, 1080 and 3240.
		container.getLayoutParams().width = newWidth * 5;
		topRow.getLayoutParams().width = newWidth;

		LinearLayout newBloc = (LinearLayout) v
				.findViewById(R.id.programs_bloc);

		// Set gravity
		if (Consts.RADIATOR_GRAVITY == GRAVITY.LEFT) {
			// Each branch clears the other two rules, since addRule with 0 removes a rule, so only
			// one alignment is ever active.
			backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			backParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
		} else if (Consts.RADIATOR_GRAVITY == GRAVITY.RIGHT) {
			backParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			backParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
		} else {
			backParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			backParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		}
		newBloc.setLayoutParams(backParams);
		// Set opening item params
		if ((Integer) v.getTag(R.string.position) == Consts.RADIATOR_OPENED) {
			topRow.getLayoutParams().width = newWidth;
			topRow.getLayoutParams().height = Tools.dpToPixel(80,
					Consts.PARENT_ACTIVITY);
			topRow.setBackgroundColor(Consts.PARENT_ACTIVITY.getResources()
					.getColor(R.color.white));
			newBloc.getLayoutParams().width = newWidth * 3;

			newBloc.setVisibility(View.VISIBLE);
			topRow.setVisibility(View.VISIBLE);
			v.findViewById(R.id.separator).setVisibility(View.VISIBLE);
		} else {
			topRow.setBackgroundColor(Color.TRANSPARENT);
			v.findViewById(R.id.separator).setVisibility(View.GONE);
			topRow.setVisibility(View.VISIBLE);
			newBloc.setVisibility(View.GONE);

		}

		// OnClick on the radiator
		if (getItem(position).getCurrentMode() != MODE.SHUTDOWN) {
			radiatorBackground.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// This click only opens; a row already tagged open ignores it.
					if (!(Boolean) v.getTag(R.string.open)) {
						openClose(v);
					}
				}
			});
		}

	}

	/**
	 * Open or close the given radiator programs block
	 * 
	 * @param v
	 *            View to be affected
	 */
	public void openClose(View v) {
		RelativeLayout.LayoutParams backParams = (LayoutParams) v.findViewById(
				R.id.programs_bloc).getLayoutParams();
		RelativeLayout container = (RelativeLayout) v.findViewById(R.id.container);
		LinearLayout newBloc = (LinearLayout) v
				.findViewById(R.id.programs_bloc);
		LinearLayout topRow = (LinearLayout) v.findViewById(R.id.top_row);

		container.getLayoutParams().width = newWidth * 5;
		topRow.getLayoutParams().width = newWidth;

		// Close/open radiator
		newListHeight = Consts.PARENT_ACTIVITY.findViewById(R.id.radiator_list)
				.getMeasuredHeight();

		// Toggles this row. Closing the open row subtracts its program block height and clears the
		// index; opening a row when none is open adds one block height; moving from one open row
		// to another keeps the height, since only one block is ever counted. Example: list 400 px,
		// block 200 px: open gives 600, switch gives 600, close gives 400.
		if (Consts.RADIATOR_OPENED != -1
				&& Consts.RADIATOR_OPENED == (Integer) v
						.getTag(R.string.position)) {
			newListHeight -= newBloc.getLayoutParams().height;
			Consts.RADIATOR_OPENED = -1;
			// Closing uses CENTER_IN_PARENT, unlike the gravity branches in setListenerButton.
			backParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			backParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		} else {
			if (Consts.RADIATOR_OPENED == -1) {
				newListHeight += newBloc.getLayoutParams().height;
			}

			Consts.RADIATOR_OPENED = (Integer) v
					.getTag(R.string.position);
		}
		newBloc.setLayoutParams(backParams);

		// Rebinds every row; setListenerButton then reads RADIATOR_OPENED to show or hide each
		// block, so the index must be updated before this call.
		this.notifyDataSetChanged();
		Consts.PARENT_ACTIVITY.findViewById(R.id.radiator_list)
				.getLayoutParams().height = newListHeight;
	}

	/**
	 * Set the action button listener for the current radiator view
	 * 
	 * @param v
	 *            View to be affected
	 * @param position
	 *            Position in the list
	 */
	public void setActionButton(final View v, final int position) {
		// A single configuration is shared by all mode buttons of this row.
		RadiatorConfiguration config = new RadiatorConfiguration(this, v);

		v.findViewById(R.id.confort).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The icon changes before the request is sent, without waiting for the server
				// reply.
				UITools.getProgramIcon(R.id.confort, v, getItem(position)
						.getRegulVersion());
				config.sendMode(getItem(position), MODE.COMFORT);
			}
		});
		v.findViewById(R.id.economic).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						UITools.getProgramIcon(R.id.economic, v, getItem(
								position).getRegulVersion());
						config.sendMode(getItem(position), MODE.ECONOMIC);
					}
				});
		v.findViewById(R.id.frost).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UITools.getProgramIcon(R.id.frost, v, getItem(position)
						.getRegulVersion());
				config.sendMode(getItem(position), MODE.FROST);
			}
		});

		// Must stay in step with the version check in setMode, which sets the automatic icon.
		if (getItem(position).getRegulVersion() < 2) {
			v.findViewById(R.id.automatic).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View view) {
							UITools.getProgramIcon(R.id.automatic, v, getItem(
									position).getRegulVersion());
							config.sendMode(getItem(position), MODE.AUTOMATIC);
						}
					});
		}

		v.findViewById(R.id.signal).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UITools.getProgramIcon(R.id.signal, v, getItem(position)
						.getRegulVersion());
				config.sendMode(getItem(position), MODE.SIGNAL);
			}
		});
	}

	/**
	 * Sending a new mode request for the given radiator position.
	 * 
	 * @param v
	 *            View for the changed radiator
	 * 
	 * @param close
	 *            Did we close the radiator view after request
	 */
	public void modeRequest(final View v, final boolean close) {
		Consts.PARENT_ACTIVITY.resetBoost();

		/** Sending mode in background, with the parameters as they are now */
		final SendMode sendMode = new SendMode();
		sendMode.setParameters(new HashMap<String, String>(getParameters()));

		// Resets gravity, so rows bound after this center their program block.
		Consts.RADIATOR_GRAVITY = GRAVITY.CENTER;

		Handler handler = new Handler();
		// The Handler binds to the calling thread's looper, so modeRequest must run on a looper
		// thread; the request waits 1000 ms before starting.
		handler.postDelayed(new Runnable() {
			public void run() {
				// action() runs on a worker thread, and every view change goes back through
				// runOnUiThread.
				new Thread(new Runnable() {
					public void run() {
						// Returned service values
						final ActionStatus.RESULT result = sendMode.action();
						setResult(result);

						Consts.PARENT_ACTIVITY.runOnUiThread(new Runnable() {
							public void run() {
								if (sendMode.getState() == AbstractServerAction.STATE_OK) {
									Animation rotation = AnimationUtils
											.loadAnimation(
													getContext(),
													R.anim.rotate_around_center_point_infinity);
									v.findViewById(R.id.spinner).setVisibility(
											View.VISIBLE);
									v.findViewById(R.id.spinner)
											.startAnimation(rotation);
								} else {
									// Construct error message
									Builder alertDialog = new Builder(
											getContext());

									SpannableStringBuilder title = new SpannableStringBuilder(getContext().getString(R.string.ui_title_error));
									SpannableStringBuilder message = new SpannableStringBuilder(ErrorStrings.getActionError(result));
									title.setSpan(Application.foregroundColor, 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
									message.setSpan(Application.foregroundColor, 0, message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

									alertDialog.setMessage(message);
									alertDialog.setTitle(title);

									// Choose what the button need to do
									if (result == ActionStatus.RESULT.LOGIN) {
										// Redirection to the login page
										alertDialog.setPositiveButton("Ok",
												new DialogDisconnectionListener());
									} else {
										alertDialog
												.setPositiveButton(
														R.string.ui_button_ok,
														new CancelListener());
									}

									alertDialog.show();
								}
								// Only shrinks the list by this row's block height; the measured
								// height is read at reply time.
								if (close) {
									newListHeight = Consts.PARENT_ACTIVITY
											.findViewById(R.id.radiator_list)
											.getMeasuredHeight();

									if (v.findViewById(R.id.programs_bloc) != null)
									{
										newListHeight -= v
												.findViewById(R.id.programs_bloc).getLayoutParams().height;
										v.findViewById(R.id.separator).setVisibility(View.GONE);
									}

									Consts.PARENT_ACTIVITY
											.findViewById(R.id.radiator_list)
											.getLayoutParams().height = newListHeight;
								}

								// If the radiator has timed out, show a
								// warning
								if (getItem((Integer) v
										.getTag(R.string.position)).isTimeout()) {
									DialogAndProgress.setDialogMessage(
											Consts.PARENT_ACTIVITY,
											R.string.ui_alert_warning,
											R.string.ui_radtimeout);
									DialogAndProgress.dialog.show();
								}
							}
						});
						// Runs on the worker thread right after posting the UI runnable, so it can
						// take effect before that runnable executes.
						Consts.RADIATOR_OPENED = -1;
					}
				}).start();
			}
		}, 1000);
	}

	/**
	 * Show popup on the given radiator for the given button
	 * 
	 * @param button
	 *            Clicked button
	 * @param radiator
	 *            Radiator affected by popup options
	 * @param rowView
	 *            Row view of the radiator
	 */
	private void showPopup(View button, Radiator radiator, View rowView) {
		populateMenu(radiator, button, rowView);
		setSelectedRadiator(radiator);
		// SHUTDOWN radiators never see the menu; the click goes straight to
		// shutdownRadiatorFromView.
		if (radiator.getCurrentMode() != Consts.MODE.SHUTDOWN) {
			popupMenu.show();
		} else {
			RadiatorConfiguration configuration = new RadiatorConfiguration(
					this, rowView);
			configuration.shutdownRadiatorFromView(radiator);
			// Cleared so handlePopupRefreshment does not show a menu again for this radiator.
			popupMenu = null;
		}
	}

	/**
	 * Handle popup properties on list refreshment
	 * 
	 * @param currentElement
	 *            Element whom properties need to be refreshed
	 * @param button
	 *            Button on which the popup menu is showed
	 * @param view
	 *            Associated view
	 */
	private void handlePopupRefreshment(Radiator currentElement,
			ImageView button, View view) {
		// Matches by radiator ID rather than by object, so the popup still follows its radiator
		// after the list holds new instances.
		if (popupMenu != null && currentElement != null
				&& getSelectedRadiator() != null
				&& currentElement.getRadiatorID() == getSelectedRadiator()
						.getRadiatorID()) {
			showPopup(button, getSelectedRadiator(), view);
		}
	}

	/**
	 * Configure the program drop down list
	 * 
	 * @param radiator
	 *            Associated radiator
	 * @param row
	 *            Associated row
	 * @return View containing the right program block
	 */
	private View createProgramBlock(final Radiator radiator, final View row) {

		View programBlock;

		/**
		 * Program handling regarding the regul version
		 */
		if (radiator.getRegulVersion() < 2) {

			final AlertDialog programsDialog = generateProgramSelectionDialog(
					radiator, row);
			programBlock = View.inflate(getContext(), R.layout.item_radiator_old_program_block, null);
			programBlock.findViewById(R.id.program_selector)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							programsDialog.show();
						}
					});
		} else {
			programBlock = View.inflate(getContext(),
					R.layout.item_radiator_new_program_block, null);
			programBlock.findViewById(R.id.edit_radiator_program)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							RadiatorConfiguration conf = new RadiatorConfiguration(
									RadiatorItemsAdapter.this, v);
							conf.editProgramFromView(radiator);
						}
					});

			switchActivateProgramState(radiator, programBlock);

			programBlock.findViewById(R.id.activate_program)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							RadiatorConfiguration conf = new RadiatorConfiguration(
									RadiatorItemsAdapter.this, row);
							// Activating a program always sends P1.
							conf.sendMode(radiator, MODE.P1);
						}
					});
		}

		return programBlock;
	}

	/**
	 * Initialize the program selection dialog
	 * 
	 * @param radiator
	 *            Radiator whom program block dialog need to be generated
	 * @param row
	 *            View associated to the radiator program view
	 * @return Dialog displaying program selection for the given radiator
	 */
	private AlertDialog generateProgramSelectionDialog(final Radiator radiator,
			final View row) {
		Builder programsDialog = new AlertDialog.Builder(
				Consts.PARENT_ACTIVITY, R.style.custom_dialog);
		programsDialog.setItems(Consts.PARENT_ACTIVITY.getResources()
				.getStringArray(R.array.programs_array),
				new CancelListener()).setCancelable(true);

		// Checked entry uses the same ordinal minus 8 index as the last_spinner_pos tag.
		programsDialog.setSingleChoiceItems(R.array.programs_array, radiator
				.getCurrentMode().ordinal() - 8,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						parameters.put("isRadiator", "true");
						parameters.put("radids",
								Integer.toString(radiator.getRadiatorID()));
						UITools.getProgramIcon(R.id.programs_icon, row,
								radiator.getRegulVersion());

						// Command is which plus 7 in hexadecimal: which 0 sends "7", which 3 sends
						// "a". This offset differs from the ordinal minus 8 used for the checked
						// index.
						parameters.put("cmd", Integer.toHexString(which + 7));
						// Avoid triggering event on creating element
						// or if no real change was done (no item changed)
						if (which != ((Integer) row
								.getTag(R.string.last_spinner_pos))
								.intValue()) {
							Consts.check = false;
							modeRequest(row, true);
							row.setTag(R.string.last_spinner_pos, which);
						}
					}
				});

		return programsDialog.create();
	}

	/**
	 * Switch the program activation state visibility for the given program
	 * properties block
	 * 
	 * @param radiator
	 *            Related radiator
	 * @param parent
	 *            Parent row view
	 */
	private void switchActivateProgramState(final Radiator radiator, View parent) {
		// With P1 active the activate button is hidden and the activated marker is shown.
		if (radiator.getCurrentMode().equals(MODE.P1)) {
			parent.findViewById(R.id.activate_program).setVisibility(View.GONE);
			parent.findViewById(R.id.program_activated).setVisibility(
					View.VISIBLE);
		} else {
			parent.findViewById(R.id.activate_program).setVisibility(
					View.VISIBLE);
			parent.findViewById(R.id.program_activated).setVisibility(View.GONE);
		}
	}

	/**
	 * @return Currently selected radiator
	 */
	public Radiator getSelectedRadiator() {
		return selectedRadiator;
	}

	/**
	 * Set the new selected radiator
	 * 
	 * @param selectedRadiator
	 *            Selected radiator
	 */
	public void setSelectedRadiator(Radiator selectedRadiator) {
		this.selectedRadiator = selectedRadiator;
	}

	/**
	 * @return Parameters needed to interrogate the API
	 */
	public HashMap<String, String> getParameters() {
		return parameters;
	}

	/**
	 * Set parameters for new API calls
	 * 
	 * @param parameters
	 *            New map of parameters
	 */
	public void setParameters(HashMap<String, String> parameters) {
		this.parameters = parameters;
	}

	/**
	 * @return Service for radiator removal
	 */
	public RemoveRadiator getRemoveRadiator() {
		return removeRadiator;
	}

	/**
	 * @param removeRadiator
	 *            Service for radiator removal
	 */
	public void setRemoveRadiator(RemoveRadiator removeRadiator) {
		this.removeRadiator = removeRadiator;
	}

	/**
	 * @return Result of computation
	 */
	public ActionStatus.RESULT getResult() {
		return result;
	}

	/**
	 * 
	 * @param result
	 *            Result of computation
	 */
	public void setResult(ActionStatus.RESULT result) {
		this.result = result;
	}

	/**
	 * @return Popup menu displayed regarding the user option
	 */
	public PopupMenu getPopupMenu() {
		return popupMenu;
	}
}
