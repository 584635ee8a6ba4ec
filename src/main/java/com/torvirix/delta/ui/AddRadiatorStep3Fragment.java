/*
 * Final step of adding a radiator: it shows the name, network and key held in the parent
 * activity's wizard fields along with the radiator SSID, and on Next runs
 * AddRadiatorUDPService.action on a background thread while the DialogAndProgress progress dialog
 * is shown. While shown, the activity's refresh button and menu are disabled and the drawer is
 * locked; onDestroy restores them. Close clears all five wizard values and goes to fragment 0,
 * while Prev returns to fragment 6 and keeps them.
 */
package com.torvirix.delta.ui;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.model.request.AddRadiatorUDPService;
import com.torvirix.delta.utils.FragmentCustom;

public class AddRadiatorStep3Fragment extends FragmentCustom {

    View myFragmentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.add_radiator_step_3, container, false);

        // The same locks the previous step applies, held until onDestroy.
        Consts.PARENT_ACTIVITY.findViewById(R.id.refresh_button).setEnabled(false);
        Consts.PARENT_ACTIVITY.findViewById(R.id.menu).setEnabled(false);
        Consts.PARENT_ACTIVITY.findViewById(R.id.menu_layout).setEnabled(false);
        ((DrawerLayout) Consts.PARENT_ACTIVITY.findViewById(R.id.drawer_parent)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        final ImageView close = (ImageView)myFragmentView.findViewById(R.id.close);
        final Button next = (Button)myFragmentView.findViewById(R.id.next);
        final Button prev = (Button)myFragmentView.findViewById(R.id.prev);

        ((TextView)myFragmentView.findViewById(R.id.add_radiator)).setText(Consts.PARENT_ACTIVITY.getResources().getString(R.string.ui_label_phase3brief)+" "+Consts.PARENT_ACTIVITY.addRadiatorSSID+".");
        ((TextView)myFragmentView.findViewById(R.id.radiator_name)).setText(Consts.PARENT_ACTIVITY.addRadiatorName);
        ((TextView)myFragmentView.findViewById(R.id.wifi_name)).setText(Consts.PARENT_ACTIVITY.addRadiatorWifi);
        ((TextView)myFragmentView.findViewById(R.id.wifi_password)).setText(Consts.PARENT_ACTIVITY.addRadiatorKey);

        // Clears every wizard value so a later run of the wizard starts empty.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Consts.PARENT_ACTIVITY.addRadiatorKey = "";
                Consts.PARENT_ACTIVITY.addRadiatorMAC = "";
                Consts.PARENT_ACTIVITY.addRadiatorName = "";
                Consts.PARENT_ACTIVITY.addRadiatorSSID = "";
                Consts.PARENT_ACTIVITY.addRadiatorWifi = "";

                Consts.PARENT_ACTIVITY.switchFragment(0);
            }
        });

        // Shows the stored key in the shared DialogAndProgress dialog, titled with the password
        // field label, rather than in the summary itself.
        myFragmentView.findViewById(R.id.show_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogAndProgress.setDialogMessage(Consts.PARENT_ACTIVITY, R.string.ui_field_password, Consts.PARENT_ACTIVITY.addRadiatorKey);
                DialogAndProgress.dialog.show();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // action() runs on a new thread so the UI thread is not blocked; the progress
                // dialog is shown first, and nothing in this fragment dismisses it.
                final AddRadiatorUDPService addRadiatorUDP = new AddRadiatorUDPService();

                DialogAndProgress.progress.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        addRadiatorUDP.action();
                    }
                }).start();
            }
        });

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back keeps the wizard values on the activity, so the earlier step can show
                // them again.
                Consts.PARENT_ACTIVITY.switchFragment(6);
            }
        });

        return myFragmentView;
    }

    /**
     * Empty: this step does nothing when update is called.
     */
    @Override
    public void update() {

    }

    @Override
    public void onDestroy() {
        // Lifts the locks set in onCreateView so the activity's menu, refresh button and drawer
        // work again.
        super.onDestroy();

        Consts.PARENT_ACTIVITY.findViewById(R.id.refresh_button).setEnabled(true);
        Consts.PARENT_ACTIVITY.findViewById(R.id.menu).setEnabled(true);
        Consts.PARENT_ACTIVITY.findViewById(R.id.menu_layout).setEnabled(true);
        ((DrawerLayout) Consts.PARENT_ACTIVITY.findViewById(R.id.drawer_parent)).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
}
