package com.torvirix.delta.ui;

import android.content.Context;

import com.torvirix.delta.model.action.AbstractServerAction;

import org.androidannotations.api.UiThreadExecutor;

public final class DialogAndProgress_
    extends DialogAndProgress {


    private Context context_;

    private DialogAndProgress_(Context context) {
        context_ = context;
        init_();
    }

    public static DialogAndProgress_ getInstance_(Context context) {
        return new DialogAndProgress_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void showProgress() {
        // The superclass body runs on the UI thread with no delay, so callers may be on any
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DialogAndProgress_.super.showProgress();
            }
        }
        , 0);
    }

    @Override
    public void showErrorPopupIfNeeded(final AbstractServerAction action2show) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DialogAndProgress_.super.showErrorPopupIfNeeded(action2show);
            }
        }
        , 0);
    }

}
