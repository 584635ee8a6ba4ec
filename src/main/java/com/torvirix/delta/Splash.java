/*
 * Startup screen: onCreate sets up the shared dialogs, loads stored credentials and passes this
 * activity to NotificationsManager's registerGCMAndSwitchToLoginActivity. switchToLoginActivity
 * opens the login screen after 500 ms and then finishes the splash.
 */
package com.torvirix.delta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.torvirix.delta.notifications.NotificationsManager;
import com.torvirix.delta.ui.DialogAndProgress;
import com.torvirix.delta.utils.Tools;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.splash)
public class Splash extends Activity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize dialogs and progresses to be ok on every activities
        DialogAndProgress.init(getApplicationContext());

        // Init static paramaters
        Tools.loadCredentials(getApplicationContext());
        
        NotificationsManager.getInstance(this).registerGCMAndSwitchToLoginActivity(this);
    }
    
    public void switchToLoginActivity() {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Splash.this, LoginActivity_.class));
                Splash.this.finish();
            }
        }, 500);
    }
}
