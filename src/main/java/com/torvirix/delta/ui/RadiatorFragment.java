/*
 * Lists the user's radiators sorted by their integer map key, followed by one extra entry with ID
 * -1. onCreateView drops any old adapter so the next update builds a new one for the new list
 * view; later updates clear and refill that adapter in place. onResume resets the shared
 * opened-radiator and gravity values and asks the parent activity to refresh the equipment list.
 */
package com.torvirix.delta.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.adapters.RadiatorItemsAdapter;
import com.torvirix.delta.model.members.Radiator;
import com.torvirix.delta.model.members.User;
import com.torvirix.delta.utils.FragmentCustom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RadiatorFragment extends FragmentCustom {

	/** The layout of the fragment */
	private View fragmentView;
	
	/** The adapter used to list items */
	private RadiatorItemsAdapter adapter;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.radiator, container, false);
		// A new view holds a new ListView, so the adapter is recreated and attached on the next
		// update.
		adapter = null;
		
		return fragmentView;	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Consts.RADIATOR_OPENED = -1;
		Consts.RADIATOR_GRAVITY = Consts.GRAVITY.CENTER;
		Consts.PARENT_ACTIVITY.refreshEquipmentsList();
	}
	
	@Override
	public void update() {
		
		// Retrieving the equipment
		final TreeMap<Integer, Radiator> radiatorList = new TreeMap<Integer, Radiator>(User.getInstance().getRadiators());
		final ListView radiator_listview = (ListView)fragmentView.findViewById(R.id.radiator_list);
		
		List<Radiator> radiators = new ArrayList<Radiator>();
		for(Map.Entry<Integer, Radiator> entry : radiatorList.entrySet())
			radiators.add(entry.getValue());
		// The extra Radiator with ID -1 is always placed after the real ones.
		Radiator r = new Radiator();
		r.setRadiatorID(-1);
		radiators.add(r);
		
		if(adapter == null) {
			adapter = new RadiatorItemsAdapter(Consts.PARENT_ACTIVITY, radiators);
			radiator_listview.setAdapter(adapter);
		} else {
			// An open popup menu is dismissed before the data changes. The selected radiator is
			// read first and set back afterwards, so the selection survives the dismiss.
			if(adapter.getPopupMenu() != null) {
				Radiator radiator = adapter.getSelectedRadiator();
				adapter.getPopupMenu().dismiss();
				adapter.setSelectedRadiator(radiator);
			}
			
			adapter.clear();
			adapter.addAll(radiators);
			adapter.notifyDataSetChanged();
		}

	}
}
