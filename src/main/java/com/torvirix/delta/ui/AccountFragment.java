/*
 * Lets the user edit name, email, password, country and notification preference, then sends the
 * changes to the server. submit validates the form on the UI thread and fills the shared
 * parameters map. launchAccountEdition then runs UpdateAccount on a background thread, and
 * handleUIRefreshment reports the result on the UI thread. The values are copied into the User
 * singleton and saved as credentials only on success. The refresh button is hidden while the
 * fragment is shown and restored in onDestroy.
 */
package com.torvirix.delta.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.torvirix.delta.Application;
import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.listeners.CancelListener;
import com.torvirix.delta.listeners.CheckboxListener;
import com.torvirix.delta.listeners.DialogDisconnectionListener;
import com.torvirix.delta.model.action.AbstractServerAction;
import com.torvirix.delta.model.action.ActionStatus;
import com.torvirix.delta.model.action.UpdateAccount;
import com.torvirix.delta.model.members.User;
import com.torvirix.delta.utils.ErrorStrings;
import com.torvirix.delta.utils.FragmentCustom;
import com.torvirix.delta.utils.Tools;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.account)
public class AccountFragment extends FragmentCustom
{

	@ViewById
	EditText name;
	@ViewById
	EditText first_name;
	@ViewById
	EditText email;
	@ViewById
	EditText old_password;
	@ViewById
	EditText new_password;
	@ViewById
	EditText new_password_bis;
	@ViewById
	Spinner countries_spinner;
	@ViewById
	ImageButton enable_notifications;
	@ViewById
	ViewGroup layout_notifications;
	/**
	 * Created in onCreate and reused for every submit, so each key is overwritten rather than
	 * cleared; handleUIRefreshment reads it again after the request.
	 */
	private HashMap<String, String> parameters;

	/**
	 * Set on the background thread and read by handleUIRefreshment afterwards.
	 */
	UpdateAccount updateAccount;

	CheckboxListener notificationsListener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		parameters = new HashMap<>();
	}

	@AfterViews
	void afterViews()
	{
		getActivity().findViewById(R.id.refresh_button).setVisibility(View.INVISIBLE);
		// The list from Arrays.asList is backed by the resource array, so the sort works in place.
		List<String> sortedCountries =Arrays.asList(getResources().getStringArray(R.array.countries_array));
		Collections.sort(sortedCountries);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(Consts.PARENT_ACTIVITY, R.layout.item_spinner, sortedCountries);
		adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
		countries_spinner.setAdapter(adapter);
		name.setText(User.getInstance().getName());
		first_name.setText(User.getInstance().getFirstname());
		email.setText(User.getInstance().getLogin());
		final boolean preCheck = User.getInstance().areNotificationsEnabled();
		String country = User.getInstance().getCountry();
		if ( country != null )
		{
			// The position is looked up in the sorted list, so the stored country string must
			// match an entry exactly.
			int spinnerPosition = adapter.getPosition(country);
			countries_spinner.setSelection(spinnerPosition);
		}
		// Starts the notification toggle from the user's current setting, and the whole row acts
		// as the click target.
		notificationsListener = new CheckboxListener(enable_notifications, preCheck);
		layout_notifications.setOnClickListener(notificationsListener);

	}

	@Click
	void submit()
	{
		Pattern p = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(email.getText().toString());
		if (!m.matches())
		{
			email.setError(getString(R.string.ui_alert_error_bademail));

		} else if ((new_password.getText().toString().length() < 6) && (new_password.getText().toString().length() != 0))
		{
			// An empty new password is allowed; lengths 1 to 5 are rejected, and 6 or more pass.
			new_password.setError(getString(R.string.ui_alert_error_badpasswordformat));
		} else if ((new_password_bis.getText().toString().length() < 6) && (new_password_bis.getText().toString().length() != 0))
		{
			new_password_bis.setError(getString(R.string.ui_alert_error_badpasswordformat));
		}

		else if (!new_password.getText().toString().equals(new_password_bis.getText().toString()))
		{
			// Two empty new-password fields are equal and so pass this check.
			new_password_bis.setError(getString(R.string.ui_alert_error_differentpassword));
		} else
		{
			parameters.put("fname", first_name.getText().toString());
			parameters.put("lname", name.getText().toString());
			// The old password is always sent digested, even when left empty.
			parameters.put("pass", Tools.digestPassword(old_password.getText().toString()));
			if (new_password.getText().toString().equals(""))
			{
				// An empty new password is sent as the empty string rather than as a digest.
				parameters.put("npass",  new_password.getText().toString());
			}
			else
			{
				parameters.put("npass",  Tools.digestPassword(new_password.getText().toString()));
			}
			parameters.put("email", email.getText().toString());
			// The zid sent is the number that spinnerCountryMap gives for the selected country
			// name.
			parameters.put("zid", Integer.toString(Consts.spinnerCountryMap.get(countries_spinner.getSelectedItem())));
			parameters.put("notif", Boolean.toString(notificationsListener.isChecked()));
			// Annotated @Background, so the request runs off the UI thread.
			launchAccountEdition();
		}
	}

	@Background
	void launchAccountEdition()
	{
		updateAccount = new UpdateAccount();
		updateAccount.setParameters(parameters);
		updateAccount.action();
		handleUIRefreshment();
	}

	@UiThread
	void handleUIRefreshment()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(Consts.PARENT_ACTIVITY);
		alertDialog.setPositiveButton(R.string.ui_button_ok, new CancelListener());
		SpannableStringBuilder message;
		SpannableStringBuilder alert;

			// The User fields are updated only after the server reports STATE_OK, so a failed
			// request leaves the local user unchanged.
			if (updateAccount.getState() == AbstractServerAction.STATE_OK)
			{

				User.getInstance().setFirstname(parameters.get("fname"));
				User.getInstance().setName(parameters.get("lname"));
				User.getInstance().setLogin(parameters.get("email"));
				User.getInstance().setNotificationsEnabled(Boolean.parseBoolean(parameters.get("notif")));
				if (!new_password.getText().toString().equals(""))
				{
			
					// npass already holds the digest built in submit, so the stored value is the
					// digested new password.
					User.getInstance().setPasswordSHA1(parameters.get("npass"));
				}
				alert = new SpannableStringBuilder(Consts.PARENT_ACTIVITY.getString(R.string.ui_alert_success));
				message = new SpannableStringBuilder(Consts.PARENT_ACTIVITY.getString(R.string.ui_alert_success_updateacc));
				// Called after the User fields change, so the saved credentials carry the new
				// values.
				Tools.saveCredentials(Consts.PARENT_ACTIVITY);
			}
			else
			{
				alert = new SpannableStringBuilder(Consts.PARENT_ACTIVITY.getString(R.string.ui_title_error));
				message = new SpannableStringBuilder(ErrorStrings.getActionError(updateAccount.getResult()));
				if (updateAccount.getResult() == ActionStatus.RESULT.LOGIN) {
					// A LOGIN result replaces the OK button's listener with
					// DialogDisconnectionListener.
					alertDialog.setPositiveButton("Ok", new DialogDisconnectionListener());
				}
			}
		alertDialog.setMessage(message);
		alertDialog.setTitle(alert);
		// Title and message are tinted over their full length with the shared foreground color.
		alert.setSpan(Application.foregroundColor, 0, alert.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		message.setSpan(Application.foregroundColor, 0, message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		Consts.PARENT_ACTIVITY.setProgressBarVisibility(false);
		alertDialog.show();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		//If the keyboard is showing, close it
		if ((Consts.PARENT_ACTIVITY.findViewById(R.id.drawer_parent).getRootView().getHeight() - Consts.PARENT_ACTIVITY.findViewById(R.id.drawer_parent).getHeight()) > 100)
		{
			// A gap of more than 100 pixels between the root view and the drawer is taken as an
			// open keyboard; for example, a root of 1920 and a drawer of 1100 leave 820.
			InputMethodManager inputManager = (InputMethodManager)
					getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getActivity().findViewById(R.id.drawer_parent).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		getActivity().findViewById(R.id.refresh_button).setVisibility(View.VISIBLE);

	}
}
