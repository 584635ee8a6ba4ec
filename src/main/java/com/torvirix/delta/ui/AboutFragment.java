/*
 * Shows the app's version details and opens an external web page prefilled with the current user's
 * details. The host activity's refresh button is hidden when the views are ready and made visible
 * again in onDestroy.
 */
package com.torvirix.delta.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.model.members.User;
import com.torvirix.delta.utils.FragmentCustom;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.about)
public class AboutFragment extends FragmentCustom
{
	@ViewById
	TextView version, build;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
	}

	@AfterViews
	public void afterViews()
	{
		getActivity().findViewById(R.id.refresh_button).setVisibility(View.INVISIBLE);
		try
		{
			// Any failure reading package info is printed, and the two labels keep their layout
			// text.
			PackageInfo pInfo = Consts.PARENT_ACTIVITY.getPackageManager().getPackageInfo(Consts.PARENT_ACTIVITY.getPackageName(), 0);
			// The build label shows versionName and the version label shows versionCode.
			build.setText("Build # " + pInfo.versionName);
			version.setText("Version " + pInfo.versionCode);
		} catch ( Exception e )
		{
			e.printStackTrace();
		}

	}

	@Click
	void address()
	{
		String parameters = "";
		parameters += "?email=" + Uri.encode(User.getInstance().getLogin());
		parameters += "&lname=" + Uri.encode(User.getInstance().getName());
		parameters += "&fname=" + Uri.encode(User.getInstance().getFirstname());
		parameters += "&zid=" + String.valueOf(Consts.spinnerCountryMap.get(User.getInstance()
				.getCountry()));
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.vendor-portal.example" + parameters));
		startActivity(browserIntent);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		getActivity().findViewById(R.id.refresh_button).setVisibility(View.VISIBLE);
	}
}
