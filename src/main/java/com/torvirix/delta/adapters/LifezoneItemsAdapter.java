/*
 * Builds each row of a lifezone list. An item whose ID is -1 becomes an "add" row, and every other
 * item becomes a row with its name, color, mode icons, a setup-temperature slider and a programs
 * block that stays hidden until the row is opened. Tapping a mode icon or releasing the slider
 * fills the shared parameters map and calls modeRequest, which sends a SendMode action in the
 * background and may shrink the list afterwards. The open row is tracked in the global
 * Consts.LIFEZONE_OPENED: openClose changes it and redraws the list, and each redraw reads it
 * back. The popup menu and the lifezone it was opened for are kept in fields so a redraw can show
 * the popup again on the new row.
 */
package com.torvirix.delta.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.listeners.CancelListener;
import com.torvirix.delta.listeners.DialogDisconnectionListener;
import com.torvirix.delta.listeners.LifezoneItemsPopupListener;
import com.torvirix.delta.model.action.AbstractServerAction;
import com.torvirix.delta.model.action.ActionStatus;
import com.torvirix.delta.model.action.SendMode;
import com.torvirix.delta.model.members.Lifezone;
import com.torvirix.delta.utils.DragDetector;
import com.torvirix.delta.utils.ErrorStrings;
import com.torvirix.delta.utils.Tools;
import com.torvirix.delta.utils.UITools;

import java.util.HashMap;
import java.util.List;

public class LifezoneItemsAdapter extends ArrayAdapter<Lifezone>
	{
	/**
	 * Screen width in pixels, refreshed by setListenerButton each time a row is bound and used by
	 * openClose; the container is sized to three times this and the draggable part to one.
	 */
	private int newWidth;
	/**
	 * List height in pixels, worked out from the list's measured height plus or minus the programs
	 * block height, then written back to the list's layout params.
	 */
	private int newListHeight;
	/**
	 * Request fields shared by every row's listeners ("isRadiator", "id", "cmd", "params"); each
	 * click overwrites them, and modeRequest copies the map so a later click cannot change a
	 * request already queued.
	 */
	private HashMap<String, String> parameters = new HashMap<>();
	/**
	 * Set by showPopup; handlePopupRefreshment compares its ID with the item of each redrawn row.
	 */
	private Lifezone currentLifezone = null;
	/**
	 * The most recently built popup, replaced by every populateMenu call; it stays null until a
	 * popup is first shown.
	 */
	private PopupMenu popupMenu;

	/**
	 * @param context The current context.
	 * @param objects The objects to represent in the ListView.
	 */
	public LifezoneItemsAdapter(Context context, List<Lifezone> objects)
		{
		// getView inflates its own layouts, so the layout and text view given here are used only
		// if the superclass builds a view itself.
		super(context, R.layout.item_lifezone, R.id.lifezone_name, objects);
		}

	/**
	 * Builds a new popup anchored to v from the lifezone menu resource, colors the delete entry
	 * red and, for a lifezone in SHUTDOWN mode, retitles the shutdown entry to "startup"; the
	 * result is also stored in popupMenu.
	 */
	private PopupMenu populateMenu(Lifezone lz, View v, View convertView)
		{
		// One listener handles both item clicks and dismissal, and receives this adapter and the
		// given view.
		LifezoneItemsPopupListener listener = new LifezoneItemsPopupListener(this, convertView);
		popupMenu = new PopupMenu(v.getContext(), v);
		popupMenu.getMenuInflater().inflate(R.menu.menu_lifezone, popupMenu.getMenu());
		popupMenu.setOnDismissListener(listener);
		popupMenu.setOnMenuItemClickListener(listener);
		
		SpannableString text = new SpannableString(getContext().getResources().getString(R.string.delete));
		// The red span covers the whole title, from index 0 to its length.
		text.setSpan(new ForegroundColorSpan(Color.RED), 0, text.length(), 0);
		popupMenu.getMenu().findItem(R.id.delete_lifezone).setTitle(text);
		
		if (lz.getCurrentMode() == Consts.MODE.SHUTDOWN)
			popupMenu.getMenu().findItem(R.id.shutdown_lifezone).setTitle(R.string.startup);
		
		return popupMenu;
		}
	
	/**
	 * A redraw throws away the view the old popup was anchored to, so when the redrawn item has
	 * the same lifezone ID as the current one, a new popup is shown on the new row's heat icon.
	 * Nothing happens before any popup has been shown or when there is no current lifezone.
	 */
	private void handlePopupRefreshment(Lifezone lz, ImageView ivHeat, View convertView)
		{
		if (popupMenu != null && lz != null && 
			getCurrentLifezone() != null && 
			lz.getLifezoneID() == getCurrentLifezone().getLifezoneID())
			{
			// The stored current lifezone is passed rather than lz; both have the same ID here.
			showPopup(ivHeat, getCurrentLifezone(), convertView);
			}
		}
	
	private void showPopup(View v, Lifezone lz, View convertView)
		{
		// Recorded before the menu is built, so that a later redraw can match this lifezone in
		// handlePopupRefreshment.
		setCurrentLifezone(lz); 
		populateMenu(lz, v, convertView).show();
		}
	
	/**
	 * For each row, paints specific Lifezone's data and sets listeners to its elements.
	 * @see android.widget.ArrayAdapter # getView(int, android.view.View, android.view.ViewGroup).
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
		{
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView;
		// An ID of -1 marks the entry that only offers to add a new lifezone.
		if (getItem(position).getLifezoneID() == -1)
			{
			rowView = inflater.inflate(R.layout.item_add_lifezone, parent, false);
			LinearLayout addLifezone = (LinearLayout) rowView.findViewById(R.id.add_lifezone);
			
			addLifezone.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					Consts.PARENT_ACTIVITY.switchFragment(9);
					}
				});
			}
		else
			{
			// A new row is inflated on every call and convertView is not reused, so each row's
			// state comes only from its item, its tags and the global open position.
			rowView = inflater.inflate(R.layout.item_lifezone, parent, false);

			ImageView lifezoneMenuButton = (ImageView) rowView.findViewById(R.id.lifezone_heat);
			// The position tag is compared with Consts.LIFEZONE_OPENED by setListenerButton and
			// openClose.
			rowView.setTag(R.string.position, position);
			rowView.setTag(R.string.open, false);
			rowView.setTag(R.string.type, "Lifezone");
			setName(rowView, getItem(position).getName());
			setColor(rowView, getItem(position).getColor());
			setMode(rowView, getItem(position), position);
			setListenerButton(rowView, position, lifezoneMenuButton);
			}
		
		// This runs for both row types, so a popup is reopened whenever the redrawn item's ID
		// matches the current lifezone.
		handlePopupRefreshment(getItem(position), (ImageView) rowView.findViewById(R.id.lifezone_heat), rowView);

		return rowView;
		}

	/**
	 * Sets the name's Lifezone.
	 * @param view What is currently displayed,
	 * 			   containing elements representing the new object.
	 * @param name The name of the Lifezone.
	 */
	private void setName(View view, String name)
		{
		((TextView) view.findViewById(R.id.lifezone_name)).setText(name);
		}

	/**
	 * Displays the color fields ({@link Consts#LIFEZONE_COLOR LIFEZONE_COLOR}) of the Lifezone.
	 * @param view What is currently displayed,
	 * 			   containing elements representing the new object.
	 * @param color the color of the Lifezone ({@link Consts#LIFEZONE_COLOR LIFEZONE_COLOR}).
	 */
	public void setColor(View view, Consts.LIFEZONE_COLOR color)
		{
		((ImageView) view.findViewById(R.id.lifezone_heat)).setImageResource(UITools.getColor(color.getValue(), "lifezone_button_"));
		}

	/**
	 * Displays the current Lifezone's mode (COMFORT, ECONOMIC, FREE, etc)
	 * and its setup temperature.
	 * @param view What is currently displayed,
	 * 			   containing elements representing the new object.
	 * @param item The Lifezone to display.
	 */
	private void setMode(View view, final Lifezone item, final int position)
		{
		// Every mode icon is first reset to its plain drawable, so only the one matched by the
		// switch below is shown colored.
		view.findViewById(R.id.lifezone_background).setEnabled(true);
		((ImageView) view.findViewById(R.id.confort)).setImageResource(R.drawable.mode_2);
		((ImageView) view.findViewById(R.id.economic)).setImageResource(R.drawable.mode_1);
		((ImageView) view.findViewById(R.id.frost)).setImageResource(R.drawable.mode_3);
		((ImageView) view.findViewById(R.id.free_icon)).setImageResource(R.drawable.mode_0);
		((ImageView) view.findViewById(R.id.automatic)).setImageResource(R.drawable.mode_5);
		((ImageView) view.findViewById(R.id.signal)).setImageResource(R.drawable.mode_6);
		
		view.setTag(R.string.shutdown, false);
		view.findViewById(R.id.lifezone_background).setBackgroundResource(R.drawable.lifezone_background);
		final SeekBar sb = (SeekBar) view.findViewById(R.id.temperature);
		// Slider progress is the setup temperature minus 10, so progress 0 means 10°C: a setup of
		// 21 gives progress 11. A setup below 10 gives negative progress, which the SeekBar clamps
		// to 0, and the label then shows 10.
		sb.setProgress(getItem(position).getSetupTemperature() - 10);
		if (getItem(position).getSetupTemperature() < 10)
			((TextView) view.findViewById(R.id.temperature_text)).setText("10" + Consts.PARENT_ACTIVITY.getResources().getString(R.string.celcius));
		else
			((TextView) view.findViewById(R.id.temperature_text)).setText(Integer.toString(sb.getProgress() + 10) + Consts.PARENT_ACTIVITY.getResources().getString(R.string.celcius));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The view is not measured yet while being bound, so the width comes from the declared
		// layout width minus the slider's horizontal padding.
		float distance = sb.getLayoutParams().width - sb.getPaddingRight() - sb.getPaddingLeft();
		// The label's left margin follows the thumb: for example, progress 11 of a maximum of 22
		// on a 400 px track gives a margin of 200 px, and the bottom margin is 5 dp.
		params.setMargins(Math.round((float) sb.getProgress() / sb.getMax() * distance), 0, 0, Tools.dpToPixel(5, Consts.PARENT_ACTIVITY));
		view.findViewById(R.id.temperature_text).setLayoutParams(params);
		switch (item.getCurrentMode())
			{
			// UNKNOWN clears the current-mode image and highlights no icon.
			case UNKNOWN:
				((ImageView) view.findViewById(R.id.lifezone_mode)).setImageResource(0);
				break;
			// SHUTDOWN shows the greyed button and background and sets the shutdown tag to true;
			// no mode icon is highlighted.
			case SHUTDOWN:
				view.findViewById(R.id.lifezone_heat).setBackgroundResource(0);
				((ImageView) view.findViewById(R.id.lifezone_mode)).setImageResource(R.drawable.blank);
				((ImageView) view.findViewById(R.id.lifezone_heat)).setImageResource(R.drawable.radiator_button_shutdown);
				view.findViewById(R.id.lifezone_background).setBackgroundResource(R.drawable.radiator_background_shutdown);
				view.setTag(R.string.shutdown, true);
				break;
			case COMFORT:
				((ImageView) view.findViewById(R.id.lifezone_mode)).setImageResource(R.drawable.mode_colored_2);
				((ImageView) view.findViewById(R.id.confort)).setImageResource(R.drawable.mode_colored_2);
				break;
			case ECONOMIC:
				((ImageView) view.findViewById(R.id.lifezone_mode)).setImageResource(R.drawable.mode_colored_1);
				((ImageView) view.findViewById(R.id.economic)).setImageResource(R.drawable.mode_colored_1);
				break;
			case FROST:
				((ImageView) view.findViewById(R.id.lifezone_mode)).setImageResource(R.drawable.mode_colored_3);
				((ImageView) view.findViewById(R.id.frost)).setImageResource(R.drawable.mode_colored_3);
				break;
			case FREE:
				((ImageView) view.findViewById(R.id.lifezone_mode)).setImageResource(R.drawable.mode_colored_0);
				((ImageView) view.findViewById(R.id.free_icon)).setImageResource(R.drawable.mode_colored_0);
				break;
			case AUTOMATIC:
				((ImageView) view.findViewById(R.id.lifezone_mode)).setImageResource(R.drawable.mode_colored_5);
				((ImageView) view.findViewById(R.id.automatic)).setImageResource(R.drawable.mode_colored_5);
				break;
			case SIGNAL:
				((ImageView) view.findViewById(R.id.lifezone_mode)).setImageResource(R.drawable.mode_colored_6);
				((ImageView) view.findViewById(R.id.signal)).setImageResource(R.drawable.mode_colored_6);
				break;
			// Any other mode leaves every icon plain.
			default:
				break;
			}
		}

	/**
	 * Sets Listener to some elements (buttons, bars).
	 * @param view What is currently displayed,
	 * 			   containing elements representing the new object.
     * @param position The element's Lifezone position.
     * @param lifezoneHeatButton The Lifezone button "heat".
	 * */
	private void setListenerButton(final View view, final int position, ImageView lifezoneHeatButton)
		{
		Display display = Consts.PARENT_ACTIVITY.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		newWidth = size.x;
		
		lifezoneHeatButton.setOnClickListener(new View.OnClickListener()
			{
			public void onClick(View v)
				{
				// The popup is anchored to the tapped view, and the heat button is passed along as
				// the view given to the popup listener.
				showPopup(v, getItem(position), lifezoneHeatButton);
				}
			});
		
		SeekBar sb = (SeekBar) view.findViewById(R.id.temperature);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
				{
				// Releasing the slider sends the FREE mode command with the chosen temperature.
				// The cmd value is the hex form of the mode's ordinal minus one, so an ordinal of
				// 11 would give "a".
				parameters.put("isRadiator", "false");
				parameters.put("id", Integer.toString(getItem(position).getLifezoneID()));
				parameters.put("cmd", Integer.toHexString(Consts.MODE.FREE.ordinal() - 1));
				// The temperature is the progress plus 10, matching the offset used in setMode.
				parameters.put("params", Integer.toString(seekBar.getProgress() + 10));
				modeRequest(view, true);
				}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
				((TextView) view.findViewById(R.id.temperature_text)).setText(Integer.toString(seekBar.getProgress() + 10) + Consts.PARENT_ACTIVITY.getResources().getString(R.string.celcius));
				// Unlike setMode, this uses the measured width, because the slider is already laid
				// out once the user drags it.
				float distance = seekBar.getWidth() - seekBar.getPaddingRight() - seekBar.getPaddingLeft();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(Math.round((float) seekBar.getProgress() / seekBar.getMax() * distance), 0, 0, Tools.dpToPixel(5, Consts.PARENT_ACTIVITY));
				view.findViewById(R.id.temperature_text).setLayoutParams(params);
				}
			});
		// DragDetector objects are attached as click listeners to the two edge areas, one for each
		// direction.
		view.findViewById(R.id.back_right).setOnClickListener(new DragDetector("left", view, "lifezone"));
		view.findViewById(R.id.free).setOnClickListener(new DragDetector("right", view, "lifezone"));
		setActionButton(view, position);
		final LinearLayout newBloc = (LinearLayout) view.findViewById(R.id.programs_bloc);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) newBloc.getLayoutParams();
		final RelativeLayout container = (RelativeLayout) view.findViewById(R.id.container);
		final LinearLayout draggable = (LinearLayout) view.findViewById(R.id.draggable);
		final LinearLayout lifezone_background = (LinearLayout) view.findViewById(R.id.lifezone_background);
		// The row is three screen widths wide: the draggable part takes one and the programs
		// block, when open, takes two.
		container.getLayoutParams().width = newWidth * 3;
		draggable.getLayoutParams().width = newWidth;
		//Aligns the set of programs according to Consts.LIFEZONE_GRAVITY.
		if (Consts.LIFEZONE_GRAVITY == Consts.GRAVITY.LEFT)
			{
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// A value of 0 removes the opposite alignment rule, because these params come from the
			// inflated view and could otherwise carry both rules.
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			}
		else
			{
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			}
		newBloc.setLayoutParams(params);
		// Only the row whose position equals the global open position is drawn open, with an 80 dp
		// white draggable part, a visible separator and a programs block two screens wide.
		if ((Integer) view.getTag(R.string.position) == Consts.LIFEZONE_OPENED)
			{
			draggable.getLayoutParams().width = newWidth;
			draggable.getLayoutParams().height = Tools.dpToPixel(80, Consts.PARENT_ACTIVITY);
			draggable.setBackgroundColor(Consts.PARENT_ACTIVITY.getResources().getColor(R.color.white));
			newBloc.getLayoutParams().width = newWidth * 2;
			newBloc.setVisibility(View.VISIBLE);
			draggable.setVisibility(View.VISIBLE);
			view.findViewById(R.id.separator).setVisibility(View.VISIBLE);
			}
		else
			{
			draggable.setBackgroundColor(Color.TRANSPARENT);
			view.findViewById(R.id.separator).setVisibility(View.GONE);
			draggable.setVisibility(View.VISIBLE);
			newBloc.setVisibility(View.GONE);
			}
		// Rows in SHUTDOWN mode get no click listener on their background, so they cannot be
		// opened.
		if (getItem(position).getCurrentMode() != Consts.MODE.SHUTDOWN) {
			lifezone_background.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					openClose(view);
					}
				});
			}
		}


	/**
	 * Opens or closes the set of programs of the Lifezone at the view position.
	 * If another Lifezone is already opened, its set of programs are closed.
	 * @param view What is currently displayed,
	 * 			   containing elements representing the new object.
	 */
	public void openClose(View view)
		{
		// Opening or closing is done by updating the global open position and redrawing, not by
		// changing this view directly; the actual look is applied by setListenerButton during the
		// redraw.
		LinearLayout newBloc = (LinearLayout) view.findViewById(R.id.programs_bloc);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) newBloc.getLayoutParams();
		RelativeLayout container = (RelativeLayout) view.findViewById(R.id.container);
		LinearLayout draggable = (LinearLayout) view.findViewById(R.id.draggable);
		container.getLayoutParams().width = newWidth * 3;
		draggable.getLayoutParams().width = newWidth;
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The new height starts from the list's last measured height.
		newListHeight = Consts.PARENT_ACTIVITY.findViewById(R.id.lifezone_list).getMeasuredHeight();
		// There are three cases. If no row is open, this row opens and the list grows by the block
		// height. If another row is open, the open position moves here and the height stays the
		// same. If this row is already open, it closes and the list shrinks.
		if (Consts.LIFEZONE_OPENED == -1 || Consts.LIFEZONE_OPENED != (Integer) view.getTag(R.string.position))
			{
			if (Consts.LIFEZONE_OPENED == -1)
				newListHeight += newBloc.getLayoutParams().height;
			else
				if (Consts.LIFEZONE_GRAVITY == Consts.GRAVITY.LEFT)
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				else
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			Consts.LIFEZONE_OPENED = (Integer) view.getTag(R.string.position);
			}
		else
			{
			newListHeight -= newBloc.getLayoutParams().height;
			Consts.LIFEZONE_OPENED = -1;
			}
		newBloc.setLayoutParams(params);
		// The redraw rebinds every row, and each row reads Consts.LIFEZONE_OPENED to decide
		// whether it shows as open.
		notifyDataSetChanged();
		Consts.PARENT_ACTIVITY.findViewById(R.id.lifezone_list).getLayoutParams().height = newListHeight;
		}

	/**
	 * Sets listeners for each button representing an effect
	 * (COMFORT, ECONOMIC, FROST, etc).
	 * @param view What is currently displayed,
	 * 			   containing elements representing the new object.
	 * @param position The position of the current Lifezone
	 */
	public void setActionButton(final View view, final int position)
		{
		// Each of the five mode buttons follows the same steps: it fills "isRadiator", "id" and
		// "cmd" (the mode's ordinal minus one, in hex), updates the icon through
		// UITools.getProgramIcon and sends the request with the row set to close afterwards.
		view.findViewById(R.id.confort).setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				parameters.put("isRadiator", "false");
				parameters.put("id", Integer.toString(getItem(position).getLifezoneID()));
				UITools.getProgramIcon(R.id.confort, view, 1);
				parameters.put("cmd", Integer.toHexString(Consts.MODE.COMFORT.ordinal() - 1));
				modeRequest(view, true);
				}
			});
		view.findViewById(R.id.economic).setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				parameters.put("isRadiator", "false");
				parameters.put("id", Integer.toString(getItem(position).getLifezoneID()));
				UITools.getProgramIcon(R.id.economic, view, 1);
				parameters.put("cmd", Integer.toHexString(Consts.MODE.ECONOMIC.ordinal() - 1));
				modeRequest(view, true);
				}
			});
		view.findViewById(R.id.frost).setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				parameters.put("isRadiator", "false");
				parameters.put("id", Integer.toString(getItem(position).getLifezoneID()));
				UITools.getProgramIcon(R.id.frost, view, 1);
				parameters.put("cmd", Integer.toHexString(Consts.MODE.FROST.ordinal() - 1));
				modeRequest(view, true);
				}
			});
		view.findViewById(R.id.automatic).setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				parameters.put("isRadiator", "false");
				parameters.put("id", Integer.toString(getItem(position).getLifezoneID()));
				UITools.getProgramIcon(R.id.automatic, view, 1);
				parameters.put("cmd", Integer.toHexString(Consts.MODE.AUTOMATIC.ordinal() - 1));
				modeRequest(view, true);
				}
			});
		view.findViewById(R.id.signal).setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				parameters.put("isRadiator", "false");
				parameters.put("id", Integer.toString(getItem(position).getLifezoneID()));
				UITools.getProgramIcon(R.id.signal, view, 1);
				parameters.put("cmd", Integer.toHexString(Consts.MODE.SIGNAL.ordinal() - 1));
				modeRequest(view, true);
				}
			});
		}

	/**
	 * Sends a mode request to the server.
	 * @param view What is currently displayed,
	 *		 	   containing elements representing the new object.
	 * @param close Whether the Lifezone must close itself
	 * 				after sending the request (true: the Lifezone closes itself).
	 */
	public void modeRequest(final View view, final boolean close)
		{
		// The request starts after 1000 ms on a Handler tied to the calling thread's looper, so
		// this must be called from the UI thread. The network call runs on a worker thread, and
		// the result is shown back on the UI thread. Each request keeps its own copy of the
		// parameters as they are now.
		Consts.PARENT_ACTIVITY.resetBoost();
		final SendMode sendMode = new SendMode();
		sendMode.setParameters(new HashMap<String, String>(parameters));
		new Handler().postDelayed(new Runnable()
			{
			@Override
			public void run()
				{
				new Thread(new Runnable()
					{
					public void run()
						{
						// This blocking call runs off the UI thread; its result only picks the
						// error text and the dialog button.
						final ActionStatus.RESULT result = sendMode.action();

						Consts.PARENT_ACTIVITY.runOnUiThread(new Runnable()
							{
							public void run()
								{
								// Any state other than STATE_OK shows an error dialog whose title
								// and message are greyed with the same span.
								if (sendMode.getState() != AbstractServerAction.STATE_OK)
									{
									AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
									ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(158, 158, 158));
									SpannableStringBuilder title = new SpannableStringBuilder(getContext().getString(R.string.ui_title_error));
									SpannableStringBuilder message = new SpannableStringBuilder(ErrorStrings.getActionError(result));
									title.setSpan(fcs, 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
									message.setSpan(fcs, 0, message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
									alertDialog.setMessage(message);
									alertDialog.setTitle(title);
									// A LOGIN result gets the disconnection listener, and every
									// other failure gets a plain cancel button.
									if (result == ActionStatus.RESULT.LOGIN)
										alertDialog.setPositiveButton("Ok", new DialogDisconnectionListener());
									else
										alertDialog.setPositiveButton(R.string.ui_button_ok, new CancelListener());
									alertDialog.show();
									}
								// When closing, the list loses the programs block's height and the
								// separator is hidden; the block is checked for null first.
								if (close)
									{
									newListHeight = Consts.PARENT_ACTIVITY.findViewById(R.id.lifezone_list).getMeasuredHeight();
									if (view.findViewById(R.id.programs_bloc) != null)
										{
										newListHeight = newListHeight - view.findViewById(R.id.programs_bloc).getLayoutParams().height;
										view.findViewById(R.id.separator).setVisibility(View.GONE);
										}
									Consts.PARENT_ACTIVITY.findViewById(R.id.lifezone_list).getLayoutParams().height = newListHeight;
									}
								}
							});
						}
					}).start();
				}
			}, 1000);
		// The open position is cleared at once, before the delayed request runs, so the next
		// redraw shows every row closed.
		Consts.LIFEZONE_OPENED = -1;
		}

	/**
	 * Returns the live shared map itself, so changes made through it affect the next request sent.
	 */
	public HashMap<String, String> getParameters()
		{
		return parameters;
		}

	/**
	 * Returns the Lifezone being currently edited.
	 * @return The Lifezone being currently edited
	 */
	public Lifezone getCurrentLifezone() {
		return currentLifezone;
	}
	
	/**
	 * Specifies the current Lifezone being edited.
	 * @param lz The Lifezone to set as the current one.
	 */
	public void setCurrentLifezone(Lifezone lz) {
		currentLifezone =  lz;
	}

	/**
	 * Returns null until a popup has been shown; after that, it returns the last one built.
	 */
	public PopupMenu getPopupMenu() {
		return popupMenu;
	}
	
	}
