/*
 * Second step of adding a radiator: it collects a radiator name, a Wi-Fi network picked from a
 * scan and that network's key, then stores them on the parent activity and switches to fragment 7.
 * onCreateView builds the form, locks the activity's menu, refresh button and drawer, and starts a
 * scan through getWifiNames. The WifiReceiver registered there fills the shared wifiNames list
 * behind the spinner adapter and skips SSIDs made of the prefix DW_ followed by a MAC address. Two
 * text watchers enable Next only while both fields hold text. onDestroy lifts the locks,
 * unregisters the receiver and dismisses the progress dialog.
 */
package com.torvirix.delta.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvirix.delta.Application;
import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.utils.FragmentCustom;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddRadiatorStep2Fragment extends FragmentCustom {

    View myFragmentView;
    WifiManager mainWifi;
    WifiReceiver receiverWifi;
    /**
     * Backing list of the spinner adapter; it only grows, because each scan appends SSIDs not
     * already present, so networks seen in earlier scans stay listed.
     */
    List<String> wifiNames = new ArrayList<String>();
    /**
     * Scratch values overwritten by each isRadiator call: the first three characters of the SSID
     * being checked and the rest of it.
     */
    String mac, wifiName;
    EditText radiatorName, wifiKey;
    /**
     * Kept up to date by the two text watchers and read by both of them; starting at true keeps
     * Next disabled until the watchers see text.
     */
    boolean radiatorNameIsEmpty = true, wifiKeyIsEmpty = true;
    ProgressDialog progress;
    ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.add_radiator_step_2, container, false);

        // Shown by each getWifiNames() call and dismissed by WifiReceiver.onReceive, so it stays
        // up until a scan result arrives or the step is left.
        progress = new ProgressDialog(Consts.PARENT_ACTIVITY);
        SpannableStringBuilder title = new SpannableStringBuilder(
                getResources().getString(R.string.ui_progress_wait)
        );
        SpannableStringBuilder message = new SpannableStringBuilder(getString(R.string.ui_wifi_loading));
        title.setSpan(
                Application.foregroundColor, 0,
                title.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        message.setSpan(
                Application.foregroundColor, 0,
                message.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progress.setTitle(title);
        progress.setMessage(message);

        // Disables the activity's refresh button and menu and locks the drawer closed while this
        // step is shown; onDestroy reverses each of these.
        Consts.PARENT_ACTIVITY.findViewById(R.id.refresh_button).setEnabled(false);
        Consts.PARENT_ACTIVITY.findViewById(R.id.menu).setEnabled(false);
        Consts.PARENT_ACTIVITY.findViewById(R.id.menu_layout).setEnabled(false);
        ((DrawerLayout) Consts.PARENT_ACTIVITY.findViewById(R.id.drawer_parent)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        ((TextView)myFragmentView.findViewById(R.id.radiator_name)).setText(Consts.PARENT_ACTIVITY.addRadiatorName);
        ((TextView)myFragmentView.findViewById(R.id.wifi_password)).setText(Consts.PARENT_ACTIVITY.addRadiatorKey);
        // If the key field's input type is exactly TYPE_CLASS_TEXT, masking is turned on and the
        // checkbox image is unchecked; any other input type switches the field to plain text and
        // checks the image.
        myFragmentView.findViewById(R.id.show_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( ((TextView)myFragmentView.findViewById(R.id.wifi_password)).getInputType() == InputType.TYPE_CLASS_TEXT ) {
                    ((TextView)myFragmentView.findViewById(R.id.wifi_password)).setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    ((ImageView)myFragmentView.findViewById(R.id.checkable)).setImageResource( R.drawable.unchecked );
                } else {
                    ((TextView)myFragmentView.findViewById(R.id.wifi_password)).setInputType(InputType.TYPE_CLASS_TEXT);
                    ((ImageView)myFragmentView.findViewById(R.id.checkable)).setImageResource( R.drawable.checked );
                }
            }
        });

        radiatorName = (EditText)myFragmentView.findViewById(R.id.radiator_name);
        wifiKey = (EditText)myFragmentView.findViewById(R.id.wifi_password);

        mainWifi = (WifiManager) Consts.PARENT_ACTIVITY.getSystemService(Context.WIFI_SERVICE);
        // The scan starts before the adapter exists, but scan broadcasts reach onReceive on the
        // main thread only after onCreateView returns, so adapter is assigned by the time the
        // receiver uses it.
        getWifiNames();

        final Spinner wifiNamesSpinner = (Spinner) myFragmentView.findViewById(R.id.wifi_name);
        // The adapter wraps wifiNames itself, not a copy, so names the receiver adds appear once
        // it calls notifyDataSetChanged.
        adapter = new ArrayAdapter<String> (Consts.PARENT_ACTIVITY, R.layout.item_spinner, wifiNames);
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        wifiNamesSpinner.setAdapter(adapter);
        wifiNamesSpinner.setSelection(0);

        final ImageView close = (ImageView)myFragmentView.findViewById(R.id.close);
        final Button next = (Button)myFragmentView.findViewById(R.id.next);

        // After every edit, recomputes Next from both flags: enabled at full opacity only when
        // both fields are non-empty, otherwise disabled and faded to 0.4; for example, a name with
        // an empty key leaves Next disabled.
        radiatorName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(radiatorName.length() > 0) {
                    radiatorNameIsEmpty = false;
                } else {
                    radiatorNameIsEmpty = true;
                }

                if (!radiatorNameIsEmpty && !wifiKeyIsEmpty) {
                    next.setEnabled(true);
                    next.setAlpha(1.0f);
                } else {
                    next.setEnabled(false);
                    next.setAlpha(0.4f);
                }
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void  onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Same logic for the key field; because both watchers write and read the shared flags, the
        // button reflects both fields whichever one changed.
        wifiKey.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(wifiKey.length() > 0) {
                    wifiKeyIsEmpty = false;
                } else {
                    wifiKeyIsEmpty = true;
                }

                if (!radiatorNameIsEmpty && !wifiKeyIsEmpty) {
                    next.setEnabled(true);
                    next.setAlpha(1.0f);
                } else {
                    next.setEnabled(false);
                    next.setAlpha(0.4f);
                }
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void  onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Close discards all five wizard values on the activity, empties both fields and returns
        // to fragment 0.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Consts.PARENT_ACTIVITY.addRadiatorKey = "";
                Consts.PARENT_ACTIVITY.addRadiatorMAC = "";
                Consts.PARENT_ACTIVITY.addRadiatorName = "";
                Consts.PARENT_ACTIVITY.addRadiatorSSID = "";
                Consts.PARENT_ACTIVITY.addRadiatorWifi = "";
                ((TextView)myFragmentView.findViewById(R.id.radiator_name)).setText(Consts.PARENT_ACTIVITY.addRadiatorName);
                ((TextView)myFragmentView.findViewById(R.id.wifi_password)).setText(Consts.PARENT_ACTIVITY.addRadiatorKey);

                Consts.PARENT_ACTIVITY.switchFragment(0);
            }
        });

        // Stays disabled until a watcher sees both fields non-empty.
        next.setEnabled(false);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a click arriving while the button is disabled, or with no network to choose.
                if (next.isEnabled() && wifiNamesSpinner.getSelectedItem() != null) {
                    // Copies the entries into the activity's shared wizard fields before the form
                    // is cleared, so clearing the fields does not lose them.
                    Consts.PARENT_ACTIVITY.addRadiatorName = radiatorName.getText().toString();
                    Consts.PARENT_ACTIVITY.addRadiatorWifi = wifiNamesSpinner.getSelectedItem().toString();
                    Consts.PARENT_ACTIVITY.addRadiatorKey = wifiKey.getText().toString();
                    radiatorName.setText("");
                    wifiKey.setText("");
                    Consts.PARENT_ACTIVITY.switchFragment(7);
                }
            }
        });

        ImageView refresh = (ImageView)myFragmentView.findViewById(R.id.refresh);
        refresh.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getWifiNames();
            }
        });

        return myFragmentView;
    }

    /**
     * Shows the progress dialog, swaps any registered scan receiver for a new one, and asks
     * WifiManager for a scan; the dialog closes when the results broadcast reaches
     * WifiReceiver.onReceive.
     */
    public void getWifiNames() {
        progress.show();
        mainWifi = (WifiManager) Consts.PARENT_ACTIVITY.getSystemService(Context.WIFI_SERVICE);
        // Only one scan receiver may stay registered at a time
        if (receiverWifi != null) {
            Consts.PARENT_ACTIVITY.unregisterReceiver(receiverWifi);
        }
        receiverWifi = new WifiReceiver();

        // Registered before startScan so the results broadcast cannot arrive before anyone is
        // listening.
        Consts.PARENT_ACTIVITY.registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        mainWifi.startScan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Consts.PARENT_ACTIVITY.findViewById(R.id.refresh_button).setEnabled(true);
        Consts.PARENT_ACTIVITY.findViewById(R.id.menu).setEnabled(true);
        Consts.PARENT_ACTIVITY.findViewById(R.id.menu_layout).setEnabled(true);
        ((DrawerLayout) Consts.PARENT_ACTIVITY.findViewById(R.id.drawer_parent)).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // Treats the soft keyboard as open when the root view is more than 100 pixels taller than
        // the drawer layout and hides it; for example, a root of 1920 and a drawer of 1100 differ
        // by 820, so it is hidden.
        if (Consts.PARENT_ACTIVITY.findViewById(R.id.drawer_parent).getRootView().getHeight() - Consts.PARENT_ACTIVITY.findViewById(R.id.drawer_parent).getHeight() > 100) {
            InputMethodManager inputManager = (InputMethodManager) Consts.PARENT_ACTIVITY.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(Consts.PARENT_ACTIVITY.findViewById(R.id.drawer_parent).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Clearing the reference after unregistering lets getWifiNames tell that no receiver is
        // currently registered.
        Consts.PARENT_ACTIVITY.unregisterReceiver(receiverWifi);
        receiverWifi = null;
        progress.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores saved text only when the activity holds a non-empty value; setText fires the
        // watchers, so Next follows the restored text.
        if (!"".equals(Consts.PARENT_ACTIVITY.addRadiatorName) && Consts.PARENT_ACTIVITY.addRadiatorName != null) {
            ((TextView)myFragmentView.findViewById(R.id.radiator_name)).setText(Consts.PARENT_ACTIVITY.addRadiatorName);
        }
        if (!"".equals(Consts.PARENT_ACTIVITY.addRadiatorKey) && Consts.PARENT_ACTIVITY.addRadiatorKey != null) {
            ((TextView)myFragmentView.findViewById(R.id.wifi_password)).setText(Consts.PARENT_ACTIVITY.addRadiatorKey);
        }
    }

    class WifiReceiver extends BroadcastReceiver {

        public void onReceive(Context c, Intent intent) {
            // Each scan result's SSID is added once, so several access points sharing one name
            // give a single spinner entry.
            List<ScanResult> wifiList = mainWifi.getScanResults();
            for(int i = 0; i < wifiList.size(); i++){
                if(!wifiNames.contains(wifiList.get(i).SSID) && !isRadiator(wifiList.get(i).SSID)){
                    wifiNames.add(wifiList.get(i).SSID);
                }
            }
            adapter.notifyDataSetChanged();
            progress.dismiss();
        }

        /**
         * True only for SSIDs longer than three characters that start with DW_ and whose remainder
         * is a MAC address; "DW_00:1A:2B:3C:4D:5E" splits into "DW_" and "00:1A:2B:3C:4D:5E" and
         * returns true, while "DW_" alone is too short and returns false.
         */
        public boolean isRadiator(String ssid) {
            boolean result = false;

            if (ssid.length() > 3) {
                wifiName = ssid.substring(0,3);
                mac = ssid.substring(3,ssid.length());

                if (wifiName.equals("DW_") && isMacAddress(mac)) {
                    result = true;
                }
            }

            return result;
        }

        private boolean isMacAddress(String string) {
            // The anchors together with matches() require the whole string to be six
            // colon-separated hex pairs, and CASE_INSENSITIVE also accepts lowercase hex digits.
            Pattern pattern = Pattern.compile("^([0-9A-F]{2}:){5}([0-9A-F]{2})$",
                    Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(string);
            return matcher.matches();
        }
    }
}
