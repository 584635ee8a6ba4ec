/*
 * Factories for the listeners the app attaches to dialogs, the navigation drawer and menu items;
 * each call returns a new instance.
 */
package com.torvirix.delta.utils;

import android.content.DialogInterface;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.WindowManager;

import com.torvirix.delta.Consts;
import com.torvirix.delta.listeners.MenuItemClickListener;

public class ListenerBuilder {

	public static DialogInterface.OnClickListener dismissDialogListener() {
		return new DialogInterface.OnClickListener() {
			// Closes the dialog whichever button was pressed, since which is ignored.
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
	}

	public static DrawerLayout.SimpleDrawerListener menuOpenCloseListener(DrawerLayout mDrawerLayout) {
		return new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// Rebuilding the options menu lets the action bar follow the drawer state, and the
				// soft input mode is reset to pan on both open and close.
				Consts.PARENT_ACTIVITY.invalidateOptionsMenu();
				Consts.PARENT_ACTIVITY.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				Consts.PARENT_ACTIVITY.invalidateOptionsMenu();
				Consts.PARENT_ACTIVITY.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
		};
	}

	public static MenuItemClickListener menuItemClickListener() {
		return new MenuItemClickListener();
	}
}
