/*
 * Lists heating programs as rows, each showing the program's start time, an icon for its mode and
 * a delete button. getView inflates a fresh row into the rowView field, then
 * initializeProgramDisplay fills that row from the item at the same position, so the two share
 * rowView and must run in that order. Each delete button gets a DeleteProgramListener holding this
 * adapter and the row's position.
 */
package com.torvirix.delta.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.listeners.programConfiguration.DeleteProgramListener;
import com.torvirix.delta.model.members.Program;
import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.List;

public class ProgramsAdapter extends ArrayAdapter<Program>{
	/**
	 * Holds the list passed to the constructor, which is also given to the superclass, so
	 * getProgramList returns that same list.
	 */
	private List<Program> programList;
	private View rowView;

	public ProgramsAdapter(Context context, List<Program> list) {
		super(context, R.layout.item_program, list);
		programList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused. rowView must be
		// set here before initializeProgramDisplay reads it.
		rowView = inflater.inflate(R.layout.item_program, parent, false);
		rowView.setBackgroundResource(R.drawable.program_background);
		initializeProgramDisplay(position);
		return rowView;
	}

	private void initializeProgramDisplay(int position) {
		Program currentItem = getItem(position);
		TextView time = (TextView) rowView.findViewById(R.id.time);
		time.setText(currentItem.getStartTimeAsString());
		ImageView programMode = (ImageView) rowView.findViewById(R.id.program_mode);
		programMode.setImageResource(getDrawableResourceFromProgramMode(currentItem.getMode()));
		BootstrapButton deleteButton = (BootstrapButton) rowView.findViewById(R.id.delete_program);
		deleteButton.setOnClickListener(new DeleteProgramListener(this, position));
	}
	
	public List<Program> getProgramList() {
		return programList;
	}
	
	/**
	 * FROST, ECONOMIC and COMFORT each get their own colored icon; any other mode falls through to
	 * the mode_0 drawable.
	 */
	public int getDrawableResourceFromProgramMode(Consts.PROGRAM_MODE mode) {
		switch (mode) {
		case FROST:
			return R.drawable.mode_colored_3;
		case ECONOMIC:
			return R.drawable.mode_colored_1;
		case COMFORT:
			return R.drawable.mode_colored_2;
		default:
			return R.drawable.mode_0;
		}
	}
}
