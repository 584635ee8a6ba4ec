package com.torvirix.delta.utils;

import android.app.Fragment;

/**
 * This class is a simple {@link android.app.Fragment} with an update() method that subclasses override.
 *
 */
public class FragmentCustom extends Fragment {
	
	/**
	 * You have to include <strong>every refresh action</strong> you may need.
	 */
	public void update() {
	}
	
}
