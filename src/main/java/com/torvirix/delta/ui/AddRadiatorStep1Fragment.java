/*
 * Runs the first step of adding a radiator: it waits until the phone joins a Wi-Fi network whose
 * SSID starts with "DW_" followed by a MAC address, then enables Next. A background thread polls
 * the Wi-Fi state every 500 ms while the static loop flag stays true, and it posts button changes
 * to the UI thread. The refresh button, menu and drawer are locked in onCreateView and unlocked in
 * onDestroy. Close clears the add-radiator fields on the activity and returns to fragment 0; Next
 * moves to fragment 6.
 */
package com.torvirix.delta.ui;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.torvirix.delta.Consts;
import com.torvirix.delta.ParentActivity;
import com.torvirix.delta.R;
import com.torvirix.delta.utils.FragmentCustom;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddRadiatorStep1Fragment extends FragmentCustom {
    Animation animation;
    View myFragmentView;

    /**
     * Static, so these values outlive a single instance and are written by the polling thread.
     */
    static String wifiName;
    static String wifiInfo;
    static String mac;
    /**
     * Volatile so the polling thread sees changes made on the UI thread; clearing it ends the loop
     * after the current sleep.
     */
    static volatile Boolean loop = true;
    private static Button next;
    Thread thread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.add_radiator_step_1,
                container, false);

        animation = AnimationUtils.loadAnimation(Consts.PARENT_ACTIVITY, R.anim.rotate_around_center_point_infinity);
        myFragmentView.findViewById(R.id.spinner).startAnimation(animation);

        Consts.PARENT_ACTIVITY.findViewById(R.id.refresh_button).setEnabled(false);
        Consts.PARENT_ACTIVITY.findViewById(R.id.menu).setEnabled(false);
        Consts.PARENT_ACTIVITY.findViewById(R.id.menu_layout).setEnabled(false);
        DrawerLayout drawerLayout = (DrawerLayout) Consts.PARENT_ACTIVITY
                .findViewById(R.id.drawer_parent);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ImageView close = (ImageView) myFragmentView.findViewById(R.id.close);
        next = (Button) myFragmentView.findViewById(R.id.next);

        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (loop) {
                    checkWifi();
                    try {
                        // An interrupt only cuts the current sleep short; the loop exits only when
                        // loop is false.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
            }
        });
        // Reset before start, because a previous instance may have left the static flag false.
        loop = true;
        thread.start();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops polling and clears everything the wizard stored on the activity before
                // leaving.
                loop = false;
                Consts.PARENT_ACTIVITY.addRadiatorKey = "";
                Consts.PARENT_ACTIVITY.addRadiatorMAC = "";
                Consts.PARENT_ACTIVITY.addRadiatorName = "";
                Consts.PARENT_ACTIVITY.addRadiatorSSID = "";
                Consts.PARENT_ACTIVITY.addRadiatorWifi = "";
                Consts.PARENT_ACTIVITY.switchFragment(0);
            }
        });
        // Next stays disabled until checkWifi sees a matching network.
        next.setEnabled(false);

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves on only when enabled, and stops the polling first.
                if (next.isEnabled()) {
                    loop = false;
                    Consts.PARENT_ACTIVITY.switchFragment(6);
                }

            }
        });

        return myFragmentView;
    }

    private boolean isMacAddress(String input) {
        // Six hex pairs joined by colons, case-insensitive: AA:bb:01:23:45:67 matches, while
        // AABB01234567 does not.
        Pattern p = Pattern.compile("^([0-9A-F]{2}:){5}([0-9A-F]{2})$",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(input);
        return m.matches();

    }

    private void checkWifi() {

        // Runs on the polling thread: only connectivity is read here, and all view changes are
        // posted with runOnUiThread.
        ConnectivityManager connManager = (ConnectivityManager) Consts.PARENT_ACTIVITY
                .getSystemService(ParentActivity.CONNECTIVITY_SERVICE);

        NetworkInfo mWifi = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The SSID is quoted and must hold at least the 3-character prefix
        if (mWifi.isConnected() && mWifi.getExtraInfo() != null && mWifi.getExtraInfo().length() >= 5) {
            wifiInfo = mWifi.getExtraInfo();
            // Strips the surrounding quotes, so a quoted DW_AA:BB:CC:DD:EE:FF becomes
            // DW_AA:BB:CC:DD:EE:FF, giving the name DW_ and the address AA:BB:CC:DD:EE:FF.
            wifiInfo = wifiInfo.substring(1, wifiInfo.length() - 1);

            wifiName = wifiInfo.substring(0, 3);
            mac = wifiInfo.substring(3, wifiInfo.length());
            // Final locals freeze this poll's values for the posted Runnable, since the static
            // fields may change on the next poll before it runs.
            final String info = wifiInfo, name = wifiName, address = mac;

            Consts.PARENT_ACTIVITY.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Looked up through the activity, so it is null once the layout is gone, and
                    // then the update is skipped.
                    Button nxt = (Button) Consts.PARENT_ACTIVITY
                            .findViewById(R.id.next);

                    if (nxt != null && name.equals("DW_") && isMacAddress(address)) {

                        // Only the first match stores values: the MAC is kept without colons, such
                        // as AABBCCDDEEFF, along with the full SSID, and the spinner stops.
                        if (!nxt.isEnabled()) {
                            nxt.setEnabled(true);
                            nxt.setAlpha(1);

                            Consts.PARENT_ACTIVITY.addRadiatorMAC = address
                                    .replaceAll(":", "");
                            Consts.PARENT_ACTIVITY.addRadiatorSSID = info;
                            setSpinnerDisable();
                        }

                    } else {
                        // Any connected network that does not match disables and dims Next again;
                        // when Wi-Fi is disconnected nothing is posted, and the button keeps its
                        // state.
                        if (nxt != null) {
                            nxt.setEnabled(false);
                            nxt.setAlpha(.4f);
                        }
                    }

                }

            });
        }
    }

    public void setSpinnerDisable() {
        myFragmentView.findViewById(R.id.spinner).clearAnimation();
        myFragmentView.findViewById(R.id.spinner).setVisibility(View.INVISIBLE);
    }

    @Override
    public void update() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the flag and interrupting ends the polling promptly instead of after a full
        // sleep.
        loop = false;
        Consts.PARENT_ACTIVITY.findViewById(R.id.refresh_button).setEnabled(true);
        Consts.PARENT_ACTIVITY.findViewById(R.id.menu).setEnabled(true);
        Consts.PARENT_ACTIVITY.findViewById(R.id.menu_layout).setEnabled(true);
        DrawerLayout drawerLayout = (DrawerLayout) Consts.PARENT_ACTIVITY
                .findViewById(R.id.drawer_parent);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        thread.interrupt();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the flag and the spinner's animation and visibility when the fragment returns.
        loop = true;
        myFragmentView.findViewById(R.id.spinner).startAnimation(animation);
        myFragmentView.findViewById(R.id.spinner).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
