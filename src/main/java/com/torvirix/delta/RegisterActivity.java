/*
 * Collects sign-up data, validates it on the UI thread, sends a CreateAccount request in the
 * background and reports a failure through the shared dialog. register checks the fields in a
 * fixed order and flags only the first one that fails. When all checks pass, it fills parameters
 * and calls launchRegisterAction, which runs the request off the UI thread and then hands over to
 * showResult on the UI thread. The selected country name is turned into an id through
 * Consts.spinnerCountryMap, and a CREATE_ACCOUNT notice arriving through update opens the login
 * screen.
 */
package com.torvirix.delta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.torvirix.delta.model.action.AbstractServerAction;
import com.torvirix.delta.model.action.ActionStatus;
import com.torvirix.delta.model.action.CreateAccount;
import com.torvirix.delta.ui.DialogAndProgress;
import com.torvirix.delta.utils.ErrorStrings;
import com.torvirix.delta.utils.Tools;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.register)
public class RegisterActivity extends AbstractActivity {

    @ViewById(R.id.name)
    EditText name;
    @ViewById(R.id.first_name)
    EditText firstName;
    @ViewById(R.id.email)
    EditText email;
    @ViewById(R.id.email_bis)
    EditText emailBis;
    @ViewById(R.id.new_password)
    EditText password;
    @ViewById(R.id.new_password_bis)
    EditText passwordBis;
    @ViewById(R.id.countries_spinner)
    Spinner spinner;
    @ViewById(R.id.purchase_store)
    EditText purchaseStore;
    @ViewById(R.id.postal_code)
    EditText postalCode;

    /**
     * Built anew for each attempt in launchRegisterAction; showResult reads its state.
     */
    private CreateAccount createAccount;
    /**
     * Reused across attempts, so each put overwrites the previous value for the same key.
     */
    private HashMap<String, String> parameters;
    /**
     * Result of the last action, which showResult maps to an error message.
     */
    private ActionStatus.RESULT result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parameters = new HashMap<String, String>();

        // Published statically; onDestroy clears it only if it still points at this instance.
        Consts.REGISTER_ACTIVITY = this;

        DialogAndProgress.setProgressMessage(this, R.string.ui_progress_wait, R.string.ui_progress_transmit);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen that is gone is not kept
        if (Consts.REGISTER_ACTIVITY == this)
            Consts.REGISTER_ACTIVITY = null;
    }

    /**
     * Order matters, because only the first failing check sets an error: an empty name, for
     * example, hides a bad email until the name is filled in.
     */
    @Click
    void register() {

        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern.matcher(email.getText().toString());

        //=========================================
        //                  Error Management
        //=========================================

        // get name
        if (name.getText().toString().length() <= 0) {
            name.setError(getString(R.string.ui_alert_error_createacc_fieldsneeded));
        }
        // get first name
        else if (firstName.getText().toString().length() <= 0) {
            firstName.setError(getString(R.string.ui_alert_error_createacc_fieldsneeded));
        }
        // get email
        else if (!matcher.matches()) {
            email.setError(getString(R.string.ui_alert_error_bademailformat));
        }
        // get password
        else if (password.getText().toString().length() < 6) {
            // Both passwords must reach 6 characters before the email and password equality checks
            // are reached.
            password.setError(getString(R.string.ui_alert_error_signup_badpasswordformat));
        } else if (passwordBis.getText().toString().length() < 6) {
            passwordBis.setError(getString(R.string.ui_alert_error_signup_badpasswordformat));
        } else if (!email.getText().toString().equals(emailBis.getText().toString())) {
            emailBis.setError(getString(R.string.ui_alert_error_differentemail));
        } else if (!password.getText().toString().equals(passwordBis.getText().toString())) {
            passwordBis.setError(getString(R.string.ui_alert_error_differentpassword));
        } else if (purchaseStore.getText().toString().length() <= 0) {
            purchaseStore.setError(getString(R.string.ui_alert_error_createacc_fieldsneeded));
        } else if (postalCode.getText().toString().length() <= 0) {
            postalCode.setError(getString(R.string.ui_alert_error_createacc_fieldsneeded));
        }

        //=========================================
        //                  Send Request
        //=========================================

        else {

            // Shown before sending; showResult dismisses it on failure.
            DialogAndProgress.progress.show();

            parameters.put("lname", name.getText().toString());
            parameters.put("fname", firstName.getText().toString());
            parameters.put("email", email.getText().toString());
            // The stored value is Tools.digestPassword's output, not the typed text.
            parameters.put("pass", Tools.digestPassword(password.getText().toString()));
            // The spinner's display name must be a key in Consts.spinnerCountryMap, since its
            // Integer value is unboxed for toString.
            parameters.put("zid", Integer.toString(Consts.spinnerCountryMap.get(spinner.getSelectedItem())));
            parameters.put("pstore", purchaseStore.getText().toString());
            parameters.put("zcode", postalCode.getText().toString());

            // lang is "fr" only when the device language's display name equals the french_language
            // string, and "en" otherwise.
            if (Locale.getDefault().getDisplayLanguage().equals(getResources().getString(R.string.french_language)))
                parameters.put("lang", "fr");
            else
                parameters.put("lang", "en");

            launchRegisterAction();

        }

    }

    //=========================================
    //                  Send Register Request
    //=========================================

    @Background
    void launchRegisterAction() {
        // Runs on a background thread: action() blocks until it is done, and then showResult is
        // posted to the UI thread.
        createAccount = new CreateAccount();
        createAccount.setParameters(parameters);
        result = createAccount.action();
        showResult();

    }

    @UiThread
    void showResult() {

        // Any state other than STATE_OK shows the message mapped from result in place of the
        // progress dialog; on success only the email is remembered in Consts.tmpEmail.
        if (createAccount.getState() != AbstractServerAction.STATE_OK) {
            DialogAndProgress.setDialogMessage(this.getContext(), R.string.ui_title_error, ErrorStrings.getActionError(this.result));
            DialogAndProgress.dismissProgressAndStartDialog();
        } else {
            Consts.tmpEmail = parameters.get("email");
        }
    }

    //*********************************************************/
    //                  COUNTRY SPINNER                       //
    //*********************************************************/

    @AfterViews
    void initializeCountriesSpinner() {

        // Arrays.asList gives a fixed-size list that can still be sorted in place, so the
        // countries show alphabetically rather than in resource order.
        List<String> countries = Arrays.asList(getResources().getStringArray(R.array.countries_array));
        Collections.sort(countries);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner, countries);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        spinner.setAdapter(spinnerArrayAdapter);

    }

    /**
     * Returns the activity itself; showResult uses it as the dialog's Context.
     */
    public Context getContext() {
        return this;
    }

    @Click
    public void cancel() {
        finish();
    }

    @Override
    public void onComplete(final Consts.TYPE fromWho, final String result) {
        // Only CREATE_ACCOUNT acts, opening the generated login activity through runOnUiThread
        // whatever thread calls it; this screen is not finished.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (fromWho) {
                case CREATE_ACCOUNT:
                    Intent intent = new Intent(getBaseContext(), LoginActivity_.class);
                    startActivity(intent);
                    break;
                default:
                    break;
                }
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // data must be a Pair of (Consts.TYPE, String), or these casts throw ClassCastException.
        onComplete((Consts.TYPE) ((Pair) data).first, (String) ((Pair) data).second);
    }

}
