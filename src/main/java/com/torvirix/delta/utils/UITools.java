/*
 * Looks up drawables by names built at run time, and sets the mode icons of a program view so that
 * only the selected mode is coloured.
 */
package com.torvirix.delta.utils;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.ImageView;

import com.torvirix.delta.Consts;
import com.torvirix.delta.ParentActivity;
import com.torvirix.delta.R;

public class UITools {
	
	/**
	 * This method returns the R.drawable object associated with a color and a string.
	 * The name of the object returned is the drawable + the number of the color.
	 */
	public static int getColor(int color, String drawable) {
		// The name is drawable followed by the number: drawable "radiator" with color 3 looks up
		// radiator3. getIdentifier returns 0 when no such drawable exists.
		return Consts.PARENT_ACTIVITY.getResources().getIdentifier(drawable + color, "drawable", Consts.PARENT_ACTIVITY.getPackageName());
	}
	
	public static void getProgramIcon(int id, View v, int version) {
		((ImageView)v.findViewById(R.id.free_icon)).setImageResource(R.drawable.mode_0);
		// Some layouts lack the programs icon, so it is reset only when present; the automatic
		// icon is reset only for versions below 2.
		if (v.findViewById(R.id.programs_icon) != null)
			((ImageView)v.findViewById(R.id.programs_icon)).setImageResource(R.drawable.mode_4);
		((ImageView)v.findViewById(R.id.confort)).setImageResource(R.drawable.mode_2);
		((ImageView)v.findViewById(R.id.economic)).setImageResource(R.drawable.mode_1);
		((ImageView)v.findViewById(R.id.frost)).setImageResource(R.drawable.mode_3);
		if (version < 2) ((ImageView)v.findViewById(R.id.automatic)).setImageResource(R.drawable.mode_5);
		((ImageView)v.findViewById(R.id.signal)).setImageResource(R.drawable.mode_6);
		// An id that matches none of the icons leaves them all plain.
		switch (id) {
			case R.id.free_icon:
				((ImageView)v.findViewById(R.id.free_icon)).setImageResource(R.drawable.mode_colored_0);
				break;
			case R.id.economic:
				((ImageView)v.findViewById(R.id.economic)).setImageResource(R.drawable.mode_colored_1);
				break;
			case R.id.confort:
				((ImageView)v.findViewById(R.id.confort)).setImageResource(R.drawable.mode_colored_2);
				break;
			case R.id.frost:
				((ImageView)v.findViewById(R.id.frost)).setImageResource(R.drawable.mode_colored_3);
				break;
			case R.id.programs_icon:
				((ImageView)v.findViewById(R.id.programs_icon)).setImageResource(R.drawable.mode_colored_4);
				break;
			case R.id.automatic:
				((ImageView)v.findViewById(R.id.automatic)).setImageResource(R.drawable.mode_colored_5);
				break;
			case R.id.signal:
				((ImageView)v.findViewById(R.id.signal)).setImageResource(R.drawable.mode_colored_6);
				break;
		}
	}
	
	public static int getMenuIcon(int position, boolean selected) {
		String selectedString = "";
		if (selected)
			selectedString = "_selected";
		
		// Positions 0 to 3 map to home, account, disconnect and about, so (1, true) becomes
		// menu_account_selected. Any other position leaves the name as just the suffix, or empty.
		switch (position) {
		case 0:
			selectedString = "menu_home" + selectedString;
			break;
		case 1:
			selectedString = "menu_account" + selectedString;
			break;
		case 2:
			selectedString = "menu_disconnect" + selectedString;
			break;
		case 3:
			selectedString = "menu_about" + selectedString;
			break;
		}
		return Consts.PARENT_ACTIVITY.getResources().getIdentifier(selectedString, "drawable", Consts.PARENT_ACTIVITY.getPackageName());
	}

	public static ProgressDialog createLoadingProgressDialog(ParentActivity activity) {
		return null;
	}
	
}
