/*
 * Runs the final step of adding a radiator. While it is shown, it disables the parent activity's
 * refresh button and menu and locks the drawer closed. A background thread polls the Wi-Fi state
 * so Next is enabled only off a "DW_" network. Next sends an "arad" request with the MAC and name
 * held on the parent activity, then shows an error or success dialog. Close and onDestroy clear
 * the parent's addRadiator* fields. The static next button, the AddRadiator instance and the
 * volatile loop flag are shared between the UI thread and the worker threads.
 */
package com.torvirix.delta.ui;

import android.content.Context;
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
import com.torvirix.delta.R;
import com.torvirix.delta.model.action.AbstractServerAction;
import com.torvirix.delta.model.action.ActionStatus;
import com.torvirix.delta.model.action.AddRadiator;
import com.torvirix.delta.utils.ErrorStrings;
import com.torvirix.delta.utils.FragmentCustom;

import java.util.HashMap;

public class AddRadiatorStep4Fragment extends FragmentCustom{
	/**
	 * Static, so the UI runnables posted by checkWifi and both click listeners reach the same
	 * button; each onCreateView replaces it.
	 */
	private static Button next;
	private static AddRadiator addRadiator;
	/**
	 * Written on the UI thread and read by the polling thread; volatile makes a write of false
	 * visible there so the while loop exits.
	 */
	volatile Boolean loop = true;
	
	View myFragmentView;
	private HashMap<String, String> parameters;
	private ActionStatus.RESULT result;
	Animation animation;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		myFragmentView = inflater.inflate(R.layout.add_radiator_step_4, container, false);
		
		parameters = new HashMap<String, String>();
		
		// Loaded once per view and started on the spinner only when a request is sent.
		animation = AnimationUtils.loadAnimation(Consts.PARENT_ACTIVITY, R.anim.rotate_around_center_point_infinity);

		myFragmentView.findViewById(R.id.spinner).setVisibility(View.INVISIBLE);
		// These disables and the drawer lock are undone in onDestroy, which restores each of them.
		Consts.PARENT_ACTIVITY.findViewById(R.id.refresh_button).setEnabled(false);
		Consts.PARENT_ACTIVITY.findViewById(R.id.menu).setEnabled(false);
		Consts.PARENT_ACTIVITY.findViewById(R.id.menu_layout).setEnabled(false);
		((DrawerLayout)Consts.PARENT_ACTIVITY.findViewById(R.id.drawer_parent)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		ImageView close = (ImageView) myFragmentView.findViewById(R.id.close);
		next = (Button) myFragmentView.findViewById(R.id.next);
		// Starts disabled; the first checkWifi pass, about immediately after the thread starts,
		// sets its real state.
		next.setEnabled(false);
		
		// Calls checkWifi every half second for as long as loop is true. Each pass posts one
		// Runnable to the UI thread. The thread ends only when loop is cleared.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(loop) {
					checkWifi();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
			}
		}).start();
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing loop first stops the polling thread before the fragment is switched
				// away.
				loop = false;
				Consts.PARENT_ACTIVITY.addRadiatorKey = "";
				Consts.PARENT_ACTIVITY.addRadiatorMAC = "";
				Consts.PARENT_ACTIVITY.addRadiatorName = "";
				Consts.PARENT_ACTIVITY.addRadiatorSSID = "";
				Consts.PARENT_ACTIVITY.addRadiatorWifi = "";
				
				Consts.PARENT_ACTIVITY.switchFragment(0);
			}
		});
		
		next.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if(!next.isEnabled())
					return;
				
				// Polling stops here so checkWifi cannot toggle Next while the request runs; Next
				// keeps whatever state it had.
				loop = false;
				// DialogAndProgress.progress must already exist, created by init or
				// setProgressMessage, or this throws.
				DialogAndProgress.progress.show();
				myFragmentView.findViewById(R.id.spinner).setVisibility(View.VISIBLE);
				myFragmentView.findViewById(R.id.spinner).startAnimation(animation);
				
				parameters.put("do","arad");
				parameters.put("mmac", Consts.PARENT_ACTIVITY.addRadiatorMAC);
				parameters.put("name", Consts.PARENT_ACTIVITY.addRadiatorName);
				
				// A new AddRadiator per click; action() runs on the worker thread and its result
				// is kept in the result field for the UI runnable to read.
				addRadiator = new AddRadiator();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
		        		addRadiator.setParameters(parameters);
		        		result = addRadiator.action();
		        		
						Consts.PARENT_ACTIVITY.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {										
								// On any non-OK state the error text comes from result, the
								// spinner is hidden and the fragment stays open.
								if (addRadiator.getState() != AbstractServerAction.STATE_OK){
	
									DialogAndProgress.setDialogMessage(Consts.PARENT_ACTIVITY, R.string.ui_title_error, ErrorStrings.getActionError(result));
									AddRadiatorStep4Fragment.this.myFragmentView.findViewById(R.id.spinner).setVisibility(View.INVISIBLE);
									AddRadiatorStep4Fragment.this.myFragmentView.findViewById(R.id.spinner).clearAnimation();

								}
			        			else {
			        				// On success the wizard is left first, then the success
			        				// message is built from the radiator name, e.g. label + " " +
			        				// name + " " + added text.
			        				Consts.PARENT_ACTIVITY.switchFragment(0);
			        				DialogAndProgress.setDialogMessage(Consts.PARENT_ACTIVITY,
			        						R.string.ui_alert_success, Consts.PARENT_ACTIVITY.getString(R.string.ui_label_radiator) + " "
			        								+ Consts.PARENT_ACTIVITY.addRadiatorName + " "
			        								+ Consts.PARENT_ACTIVITY.getString(R.string.ui_label_radiator_addded));
			        			}
			        			// Runs for both branches: about 1.5 s later the progress closes
			        			// and the dialog prepared above is shown.
			        			DialogAndProgress.dismissProgressAndStartDialog();
							}
						});
	        		}
				}).start();
			}
		});
		
		return myFragmentView;
	}

    /**
     * Called from the polling thread; the NetworkInfo is read there and only the button change is
     * posted to the UI thread.
     */
    public void checkWifi()
    {
        final ConnectivityManager connManager = (ConnectivityManager) Consts.PARENT_ACTIVITY.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        Consts.PARENT_ACTIVITY.runOnUiThread(new Runnable() {
        	@Override
			public void run() {
                // Next stays disabled while the Wi-Fi connection is a "DW_" network
                if(mWifi.isConnected() == true && (mWifi.isConnected() == false || mWifi.getExtraInfo().contains("DW_") == true))
                {
                	next.setEnabled(false);
                	next.setAlpha(0.4f);
                }
                else
                {
                	// Reached when Wi-Fi is not connected, or is connected and its extra info
                	// lacks "DW_"; Next is enabled at full opacity, while the other branch dims it
                	// to 0.4.
                	next.setEnabled(true);
                	next.setAlpha(1.0f);
                }
			}
		});
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
		// Stops polling, reverses every lock set in onCreateView and clears the same wizard fields
		// that Close clears.
		loop = false;
		Consts.PARENT_ACTIVITY.findViewById(R.id.refresh_button).setEnabled(true);
		Consts.PARENT_ACTIVITY.findViewById(R.id.menu).setEnabled(true);
		Consts.PARENT_ACTIVITY.findViewById(R.id.menu_layout).setEnabled(true);
		((DrawerLayout)Consts.PARENT_ACTIVITY.findViewById(R.id.drawer_parent)).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		Consts.PARENT_ACTIVITY.addRadiatorKey = "";
		Consts.PARENT_ACTIVITY.addRadiatorMAC = "";
		Consts.PARENT_ACTIVITY.addRadiatorName = "";
		Consts.PARENT_ACTIVITY.addRadiatorSSID = "";
		Consts.PARENT_ACTIVITY.addRadiatorWifi = "";
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loop = true;
	}
}
