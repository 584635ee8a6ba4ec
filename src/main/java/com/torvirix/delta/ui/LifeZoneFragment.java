package com.torvirix.delta.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.adapters.LifezoneItemsAdapter;
import com.torvirix.delta.model.members.Lifezone;
import com.torvirix.delta.model.members.User;
import com.torvirix.delta.utils.FragmentCustom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lists the user's lifezones ordered by their integer keys, followed by one extra entry with ID
 * -1. update rebuilds the list on every onResume. On the first pass it creates and binds an
 * adapter; on later passes it refills the existing adapter, closing any open popup menu while
 * keeping its current lifezone.
 */
public class LifeZoneFragment extends FragmentCustom {
	static ListView lifezone_listview;
	static List<Lifezone> lifezone_list;
	TreeMap<Integer, Lifezone> lifezones;
	View myFragmentView;
	private LifezoneItemsAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reset so that, after the view is recreated, update binds a new adapter to the new
		// ListView.
		adapter = null;
		
		myFragmentView = inflater.inflate(R.layout.lifezone, container, false);	
		return myFragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the shared opened-lifezone index and gravity each time the screen returns.
		Consts.LIFEZONE_OPENED = -1;
		Consts.LIFEZONE_GRAVITY = Consts.GRAVITY.LEFT;
		update();
	}
	
    @Override
    public void update() {
		// Copying into a TreeMap orders entries by ascending key, e.g. keys 3, 1, 2 become 1, 2,
		// 3.
		lifezones = new TreeMap<Integer, Lifezone>(User.getInstance().getLifezones());
		
		lifezone_listview = (ListView) myFragmentView.findViewById(R.id.lifezone_list);
		lifezone_list = new ArrayList<Lifezone>();
		Lifezone aLifezone;
        for(Map.Entry<Integer, Lifezone> entry : lifezones.entrySet()) {
        	aLifezone = entry.getValue();
        	lifezone_list.add(aLifezone);
	    }
        // Appended last on every pass, so the list holds one more item than the user has
        // lifezones, even when they have none.
        aLifezone = new Lifezone();
        aLifezone.setLifezoneID(-1);
    	lifezone_list.add(aLifezone);
        if(adapter == null)
        {
        	adapter = new LifezoneItemsAdapter(Consts.PARENT_ACTIVITY, lifezone_list);
        	lifezone_listview.setAdapter(adapter);
        }
        else
        {
        	if(adapter.getPopupMenu() != null)
        	{
        		// Read before dismiss and written back after it, so the adapter keeps the same
        		// current lifezone whatever dismissing does.
        		Lifezone lifezone = adapter.getCurrentLifezone();
        		adapter.getPopupMenu().dismiss();
        		adapter.setCurrentLifezone(lifezone);
        	}
        	// The same adapter is refilled in place, keeping its binding to the ListView.
        	adapter.clear();
        	adapter.addAll(lifezone_list);
        	adapter.notifyDataSetChanged();
        }
    	
	}
}
