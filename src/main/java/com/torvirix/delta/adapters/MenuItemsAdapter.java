/*
 * Shows the menu strings from a resource array in black text. Each row's icon comes from
 * UITools.getMenuIcon and depends on whether the row's position equals selected.
 */
package com.torvirix.delta.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.utils.UITools;

public class MenuItemsAdapter extends ArrayAdapter<String>
	{
	/**
	 * -1 means no item is selected; itemHasBeenSelected changes it without redrawing, so icons
	 * only update on the next getView.
	 */
	public int selected = -1;
	
	public MenuItemsAdapter(Context context)
		{
		super(context, R.layout.item_menu, R.id.menu_text, context.getResources().getStringArray(R.array.menu_items));
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
		{
		// The superclass reuses convertView when given one and fills in the row's text.
		View view = super.getView(position, convertView, parent);
		ImageView imgView = (ImageView) view.findViewById(R.id.menu_icon);
		imgView.setImageResource(UITools.getMenuIcon(position, (selected == position)));
		((TextView)view.findViewById(R.id.menu_text)).setTextColor(Consts.PARENT_ACTIVITY.getResources().getColor(R.color.black));
		return view;
		}

	public void itemHasBeenSelected(int selected)
		{
		this.selected = selected;
		}
	}
