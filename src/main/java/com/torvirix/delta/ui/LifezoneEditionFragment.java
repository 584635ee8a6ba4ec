/*
 * Drives a screen that creates a new lifezone or edits an existing one: its name, its colour and
 * its radiators. State is shared through statics on Consts: LIFEZONE_SELECTED is null for a new
 * lifezone and holds the edited one otherwise, and radiatorList holds the ids of the chosen
 * radiators. afterViews prefills the form, and send builds the request map and hands it to
 * launchLifezoneEdition, which runs EditLifezone on a background thread and then has
 * handleUIRefreshment report any failure on the UI thread. The colour grid replaces the main
 * editor while it is open; lifezoneChoseColor is the pending pick and lifezoneShownColor is the
 * committed one.
 */
package com.torvirix.delta.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.adapters.SelectorRadiatorItemsAdapter;
import com.torvirix.delta.listeners.CancelListener;
import com.torvirix.delta.listeners.DialogDisconnectionListener;
import com.torvirix.delta.model.action.AbstractServerAction;
import com.torvirix.delta.model.action.ActionStatus;
import com.torvirix.delta.model.action.EditLifezone;
import com.torvirix.delta.model.members.Radiator;
import com.torvirix.delta.model.members.User;
import com.torvirix.delta.utils.ErrorStrings;
import com.torvirix.delta.utils.FragmentCustom;
import com.torvirix.delta.utils.UITools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment (R.layout.lifezone_edition)
public class LifezoneEditionFragment extends FragmentCustom {
    private static String TAG = "LifezoneEditionFrag";

    @ViewById
    ListView radiator_list;

    @ViewById
    ImageView lifezone_color;

    @ViewById
    EditText lifezone_name;

    @ViewById
    View color_editor, editor;

    @ViewById
    ImageView red, blue, green, orange, brown,
            grey, yellow, purple, pink;

    // Rebuilt by update from the user's radiators; the TreeMap orders them by ascending integer
    // key, so the list follows that order.
    TreeMap<Integer, Radiator> radiators;
    // Request fields filled by send and handed to the EditLifezone action; the map is created in
    // afterViews and reused by each send.
    private HashMap<String, String> parameters;
    // Comma-separated radiator ids that send appends to, which is why onResume and onDestroy reset
    // it to "" before the next send.
    private String radiatorAdded = "";
    // Written on the background thread by launchLifezoneEdition and read by handleUIRefreshment
    // once action() has returned.
    private EditLifezone editLifezone;
    // Pending colour, set by the colour buttons and sent as "ccode"; onDestroy sets it to null, so
    // setSelectedColor falls back to a default.
    private Consts.LIFEZONE_COLOR lifezoneChoseColor;
    /* the colour the lifezone icon shows, which a cancelled choice goes back to */
    private Consts.LIFEZONE_COLOR lifezoneShownColor;

    @AfterViews
    void afterViews() {
        parameters = new HashMap<>();
        Consts.PARENT_ACTIVITY.resetBoost();

        // When editing, the icon, pending colour and name come from the selected lifezone; for a
        // new one, setSelectedColor sees both values null and picks RED.
        if (Consts.LIFEZONE_SELECTED != null) {
            lifezone_color.setImageResource(UITools.getColor(Consts.LIFEZONE_SELECTED.getColor().getValue(), "lifezone_"));
            lifezoneChoseColor = Consts.LIFEZONE_SELECTED.getColor();
            lifezone_name.setText(Consts.LIFEZONE_SELECTED.getName());
            lifezone_name.setTextColor(Color.WHITE);
        } else {
            lifezone_name.clearComposingText();
            lifezone_name.setHint(R.string.ui_placeholder_lifezone);
            setSelectedColor();
        }
        // Committed colour starts equal to the pending one, so a cancel before any select restores
        // the initial colour.
        lifezoneShownColor = lifezoneChoseColor;

        // When editing, this preselects radiators whose lifezone id matches; it relies on
        // onDestroy having cleared the shared list, since nothing clears it here.
        for (Map.Entry<Integer, Radiator> radiator : User.getInstance().getRadiators().entrySet()) {
            if (Consts.LIFEZONE_SELECTED != null && radiator.getValue().getLifezoneID() == (Consts.LIFEZONE_SELECTED.getLifezoneID())) {
                Consts.radiatorList.add(radiator.getValue().getRadiatorID());
            }
        }

        this.update();

    }

    @Click
    void send() {
        // An empty name shows an error dialog and sends nothing.
        if (!lifezone_name.getText().toString().equals("")) {
            parameters.put("name", lifezone_name.getText().toString());
            parameters.put("ccode", Integer.toString(lifezoneChoseColor.getValue()));

            if (Consts.radiatorList.isEmpty()) {
                Log.i(TAG, "--- RadiatorList is empty");
            }

            // The first id is added without a separator and each later one with a leading comma;
            // for ids 3, 7, 9 this gives "3,7,9", and for an empty list it leaves radiatorAdded
            // unchanged.
            Iterator<Integer> it = Consts.radiatorList.iterator();
            if (!Consts.radiatorList.isEmpty()) {
                radiatorAdded += String.valueOf(it.next());
            }

            while (it.hasNext()) {
                radiatorAdded += "," + String.valueOf(it.next());
            }

            parameters.put("radids", radiatorAdded);

            // "alzone" creates a lifezone; "ulzone" updates the one named by "id".
            if (Consts.LIFEZONE_SELECTED == null)
                parameters.put("do", "alzone");
            else {
                parameters.put("do", "ulzone");
                parameters.put("id", Integer.toString(Consts.LIFEZONE_SELECTED.getLifezoneID()));
            }

            // launchLifezoneEdition is a background call and returns at once, so the screen
            // switches without waiting for the server result.
            launchLifezoneEdition();

            Consts.PARENT_ACTIVITY.switchFragment(4);

        } else {
            DialogAndProgress.setDialogMessage(getActivity(), R.string.ui_title_error, R.string.ui_alert_edit_lifezonename);
            DialogAndProgress.dialog.show();
        }
    }

    @Background
    void launchLifezoneEdition() {
        // A new action is made for each send; action() blocks this background thread, and only
        // then is the result handed to the UI thread.
        editLifezone = new EditLifezone();
        editLifezone.setParameters(parameters);
        editLifezone.action();
        handleUIRefreshment();

    }

    @UiThread
    void handleUIRefreshment()
    {
        // Only a failed action is reported; success shows nothing. A LOGIN result gets the
        // disconnection listener, and any other error gets a plain cancel.
        if (editLifezone.getState() != AbstractServerAction.STATE_OK ) {
            Consts.AUTO_CONNECT_VALUE = false;
            DialogAndProgress.setDialogMessage(Consts.PARENT_ACTIVITY, R.string.ui_title_error, ErrorStrings.getActionError(editLifezone.getResult()));
            if (editLifezone.getResult() == ActionStatus.RESULT.LOGIN) {
                DialogAndProgress.dialog.setPositiveButton("Ok", new DialogDisconnectionListener());
            } else {
                DialogAndProgress.dialog.setPositiveButton(R.string.ui_button_ok, new CancelListener());
            }
            DialogAndProgress.dialog.show();
        }
    }

    @Click
    void close() {
        // onDestroy is called directly so the shared statics are cleared and the keyboard hidden
        // before the screen switches.
        onDestroy();
        Consts.PARENT_ACTIVITY.switchFragment(4);
        Consts.PARENT_ACTIVITY.sendRequestGetEquipments();
    }

    @Click
    void lifezone_color() {
        // Root view height minus drawer height; with a 1920-pixel root and an 1100-pixel drawer
        // the gap is 820, so the keyboard is hidden.
        int heightDiff = Consts.PARENT_ACTIVITY.findViewById(R.id.drawer_parent).getRootView().getHeight() - Consts.PARENT_ACTIVITY.findViewById(R.id.drawer_parent).getHeight();

        // A large gap between root and drawer heights means the soft keyboard is shown
        if (heightDiff > 100) {
            InputMethodManager inputManager = (InputMethodManager) Consts.PARENT_ACTIVITY.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(Consts.PARENT_ACTIVITY.findViewById(R.id.drawer_parent).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // setSelectedColor only adds a highlight, so the grid opens showing the current pending
        // colour on top of whatever highlights are already there.
        enableOrDisableColorEditor(true);
        setSelectedColor();
    }

    @Click
    void red(View v) {
        // Each colour handler clears all nine highlights first, so only the tapped button stays
        // highlighted.
        resetColor();
        ((ImageView) v).setImageResource(R.drawable.color_button_selected1);
        lifezoneChoseColor = Consts.LIFEZONE_COLOR.RED;
    }

    @Click
    void blue(View v) {
        resetColor();
        ((ImageView) v).setImageResource(R.drawable.color_button_selected2);
        lifezoneChoseColor = Consts.LIFEZONE_COLOR.BLUE;
    }

    @Click
    void green(View v) {
        resetColor();
        ((ImageView) v).setImageResource(R.drawable.color_button_selected3);
        lifezoneChoseColor = Consts.LIFEZONE_COLOR.GREEN;
    }

    @Click
    void orange(View v) {
        resetColor();
        ((ImageView) v).setImageResource(R.drawable.color_button_selected4);
        lifezoneChoseColor = Consts.LIFEZONE_COLOR.ORANGE;
    }

    @Click
    void brown(View v) {
        resetColor();
        ((ImageView) v).setImageResource(R.drawable.color_button_selected5);
        // The brown button stands for BEIGE, matching the BEIGE case in setSelectedColor.
        lifezoneChoseColor = Consts.LIFEZONE_COLOR.BEIGE;
    }

    @Click
    void grey(View v) {
        resetColor();
        ((ImageView) v).setImageResource(R.drawable.color_button_selected6);
        lifezoneChoseColor = Consts.LIFEZONE_COLOR.GREY;
    }

    @Click
    void yellow(View v) {
        resetColor();
        ((ImageView) v).setImageResource(R.drawable.color_button_selected7);
        lifezoneChoseColor = Consts.LIFEZONE_COLOR.YELLOW;
    }

    @Click
    void purple(View v) {
        resetColor();
        ((ImageView) v).setImageResource(R.drawable.color_button_selected8);
        lifezoneChoseColor = Consts.LIFEZONE_COLOR.PURPLE;
    }

    @Click
    void pink(View v) {
        resetColor();
        ((ImageView) v).setImageResource(R.drawable.color_button_selected9);
        lifezoneChoseColor = Consts.LIFEZONE_COLOR.PINK;
    }

    @Click
    void select_color() {
        // Commit: the colour is written straight into the selected lifezone object, before any
        // send, and the icon and shown colour are updated.
        if (Consts.LIFEZONE_SELECTED != null)
            Consts.LIFEZONE_SELECTED.setColor(lifezoneChoseColor.getValue());

        lifezone_color.setImageResource(UITools.getColor(lifezoneChoseColor.getValue(), "lifezone_"));
        lifezoneShownColor = lifezoneChoseColor;
        enableOrDisableColorEditor(false);
        this.update();
    }

    @Click
    void cancel() {
        // The highlights are cleared and the choice goes back to the colour the icon shows.
        enableOrDisableColorEditor(false);
        resetColor();
        lifezoneChoseColor = lifezoneShownColor;
    }

    // The colour grid and the main editor are shown alternately, never together.
    private void enableOrDisableColorEditor(boolean enable) {
        if (enable) {
            color_editor.setVisibility(View.VISIBLE);
            editor.setVisibility(View.GONE);
        } else {
            color_editor.setVisibility(View.GONE);
            editor.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void update() {
        // Copies the user's radiators into a sorted map and gives the list a fresh adapter on each
        // call.
        radiators = new TreeMap<Integer, Radiator>(User.getInstance().getRadiators());
        List<Radiator> radiatorList = new ArrayList<Radiator>();
        for (Map.Entry<Integer, Radiator> radiator : radiators.entrySet()) {
            radiatorList.add(radiator.getValue());
        }

        radiator_list.setAdapter(new SelectorRadiatorItemsAdapter(Consts.PARENT_ACTIVITY, radiatorList));
    }

    // Unselected drawables are numbered 1 to 9 in the same order as the selected ones used by the
    // colour handlers.
    public void resetColor() {
        red.setImageResource(R.drawable.color_button_unselected1);
        blue.setImageResource(R.drawable.color_button_unselected2);
        green.setImageResource(R.drawable.color_button_unselected3);
        orange.setImageResource(R.drawable.color_button_unselected4);
        brown.setImageResource(R.drawable.color_button_unselected5);
        grey.setImageResource(R.drawable.color_button_unselected6);
        yellow.setImageResource(R.drawable.color_button_unselected7);
        purple.setImageResource(R.drawable.color_button_unselected8);
        pink.setImageResource(R.drawable.color_button_unselected9);
    }

    public void setSelectedColor() {
        // A new lifezone with no pick yet defaults to RED and highlights it.
        if (Consts.LIFEZONE_SELECTED == null && lifezoneChoseColor == null) {
            red.setImageResource(R.drawable.color_button_selected1);
            lifezoneChoseColor = Consts.LIFEZONE_COLOR.RED;
            return;
        }


        Consts.LIFEZONE_COLOR color;
        // A pending pick wins over the stored colour; the lifezone's own colour is used only when
        // lifezoneChoseColor is null, as after onDestroy.
        if (lifezoneChoseColor == null) {
            color = Consts.LIFEZONE_SELECTED.getColor();
        } else {
            color = lifezoneChoseColor;
        }

        switch (color) {
            case RED:
                red.setImageResource(R.drawable.color_button_selected1);
                break;
            case BLUE:
                blue.setImageResource(R.drawable.color_button_selected2);
                break;
            case GREEN:
                green.setImageResource(R.drawable.color_button_selected3);
                break;
            case ORANGE:
                orange.setImageResource(R.drawable.color_button_selected4);
                break;
            case BEIGE:
                brown.setImageResource(R.drawable.color_button_selected5);
                break;
            case GREY:
                grey.setImageResource(R.drawable.color_button_selected6);
                break;
            case YELLOW:
                yellow.setImageResource(R.drawable.color_button_selected7);
                break;
            case PURPLE:
                purple.setImageResource(R.drawable.color_button_selected8);
                break;
            case PINK:
                pink.setImageResource(R.drawable.color_button_selected9);
                break;
            // Any other value leaves no button highlighted.
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {

        // The static list and selection are cleared so the next opening of this screen starts as a
        // new lifezone with no radiators chosen.
        Consts.radiatorList.clear();
        radiatorAdded = "";
        lifezoneChoseColor = null;
        Consts.LIFEZONE_SELECTED = null;

        // Same keyboard check as in lifezone_color: a gap over 100 pixels hides the soft keyboard.
        int heightDiff = Consts.PARENT_ACTIVITY.findViewById(R.id.drawer_parent).getRootView().getHeight() - Consts.PARENT_ACTIVITY.findViewById(R.id.drawer_parent).getHeight();
        if (heightDiff > 100) {
            InputMethodManager inputManager = (InputMethodManager) Consts.PARENT_ACTIVITY.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(Consts.PARENT_ACTIVITY.findViewById(R.id.drawer_parent).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears ids left from an earlier send; the pending colour and the radiator list are not
        // touched here.
        radiatorAdded = "";

        if (Consts.LIFEZONE_SELECTED != null) {
            lifezone_color.setImageResource(UITools.getColor(Consts.LIFEZONE_SELECTED.getColor().getValue(), "lifezone_"));
            lifezone_name.setText(Consts.LIFEZONE_SELECTED.getName());
            lifezone_name.setTextColor(Color.WHITE);
        } else {
            // Clearing the text stops a name typed earlier from remaining when no lifezone is
            // selected.
            lifezone_name.setText("");
            lifezone_name.clearComposingText();
            lifezone_name.setHint(R.string.ui_placeholder_lifezone);
        }
    }
}
