/*
 * Login screen that sends the credentials off the main thread and opens ParentActivity when the
 * service accepts them. A click copies the form into the User singleton and calls connect(). The
 * same path runs automatically after the views are bound, if stored credentials exist and the
 * screen was not reached by a disconnect. connect() shows the progress dialog, launchLoginAction
 * runs Login in the background, and showResult returns to the UI thread either to save the
 * credentials and go on, or to show the mapped error.
 */
package com.torvirix.delta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torvirix.delta.listeners.ForgottenPasswordListener;
import com.torvirix.delta.model.action.AbstractServerAction;
import com.torvirix.delta.model.action.ActionStatus;
import com.torvirix.delta.model.action.Login;
import com.torvirix.delta.model.action.NewPassword;
import com.torvirix.delta.model.members.User;
import com.torvirix.delta.ui.DialogAndProgress;
import com.torvirix.delta.utils.ErrorStrings;
import com.torvirix.delta.utils.Tools;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Login screen. It stays under ParentActivity, so Disconnect comes back here.
 */
@EActivity(R.layout.login)
public class LoginActivity extends AbstractActivity {

    @ViewById(R.id.email)
    EditText email;
    @ViewById(R.id.password)
    EditText password;
    @ViewById(R.id.auto_connect)
    CheckBox autoConnect;
    @ViewById(R.id.forgotten_password)
    TextView forgottenPassword;

    /**
     * Static, so it is reachable through getNewPassword without this instance. Each new login
     * screen replaces it.
     */
    private static NewPassword newPassword;
    private Login login;
    /**
     * The same map instance goes to every Login request and is exposed through getParameters.
     */
    private HashMap<String, String> parameters;
    /**
     * Written on the background thread and read in showResult, which runs only after the write.
     */
    private ActionStatus.RESULT result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parameters = new HashMap<String, String>();
        Consts.LOGIN_ACTIVITY = this;
        // Built after LOGIN_ACTIVITY is set: it observes this screen.
        newPassword = new NewPassword();
    }

    @AfterViews
    void initializeForm() {
        // An email kept from registration wins over the stored login, and the test
        // registerOpensLoginWithNewEmail relies on this.
        email.setText(Consts.tmpEmail != null ? Consts.tmpEmail : User.getInstance().getLogin());
        autoConnect.setChecked(Consts.AUTO_CONNECT_VALUE);
        forgottenPassword.setOnClickListener(new ForgottenPasswordListener());

        // Credentials that Splash loaded log in by themselves, but not after Disconnect.
        if (Consts.AUTO_CONNECT_VALUE && !Consts.FROM_PARENT_ACTIVITY && !TextUtils.isEmpty(User.getInstance().getLogin())
                && !TextUtils.isEmpty(User.getInstance().getPasswordSHA1())) {
            connect();
        }
    }

    @Click
    void login() {
        // Unlike the automatic path, which uses what User already holds, a click copies the form
        // and the checkbox first.
        User.getInstance().setLogin(email.getText().toString());
        User.getInstance().setPassword(password.getText().toString());
        Consts.AUTO_CONNECT_VALUE = autoConnect.isChecked();
        connect();
    }

    private void connect() {
        DialogAndProgress.setProgressMessage(this, R.string.ui_progress_wait, R.string.ui_progress_send);
        // The progress is shown before the background work starts, and showResult dismisses it on
        // both outcomes.
        DialogAndProgress.progress.show();
        launchLoginAction();
    }

    @Background
    void launchLoginAction() {
        // A fresh Login for every attempt, so showResult reads the state of this attempt only.
        login = new Login();
        login.setParameters(parameters);
        result = login.action();
        showResult();
    }

    @UiThread
    void showResult() {
        // Any state other than STATE_OK, including a network failure, ends in the error dialog
        // with the text that ErrorStrings gives for the result.
        if (login.getState() == AbstractServerAction.STATE_OK) {
            DialogAndProgress.progress.dismiss();
            // The credentials are saved only after the service has accepted them.
            Tools.saveCredentials(getApplicationContext());
            // Clears the disconnect flag, so the next login screen may log in by itself again.
            Consts.FROM_PARENT_ACTIVITY = false;
            startActivity(new Intent(this, ParentActivity_.class));
        } else {
            DialogAndProgress.setDialogMessage(this, R.string.ui_title_error, ErrorStrings.getActionError(result));
            DialogAndProgress.dismissProgressAndStartDialog();
        }
    }

    @Click
    void register() {
        startActivity(new Intent(this, RegisterActivity_.class));
    }

    public static NewPassword getNewPassword() {
        return newPassword;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    /**
     * Lets other code store a result on this screen. showResult reads whatever value is here when
     * it runs.
     */
    public void setResult(ActionStatus.RESULT result) {
        this.result = result;
    }

    public ActionStatus.RESULT getResult() {
        return result;
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void onComplete(Consts.TYPE fromWho, String result) {
        // The forgotten-password listener shows the outcome itself.
    }
}
