/*
 * Keeps one shared ProgressDialog and one AlertDialog.Builder in static fields for app-wide wait
 * and result popups. A caller configures the progress with setProgressMessage, shows it, prepares
 * a message with setDialogMessage, then calls dismissProgressAndStartDialog. That call closes the
 * progress on the main thread after 1.5 s and shows the dialog. Titles and messages are colored
 * over their full length with Application.foregroundColor. The message must be set before
 * dismissal is requested, since dialog is only created by setupDialogWindow.
 */
package com.torvirix.delta.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.torvirix.delta.Application;
import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.listeners.CancelListener;
import com.torvirix.delta.model.action.AbstractServerAction;
import com.torvirix.delta.utils.ErrorStrings;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class DialogAndProgress {
	/**
	 * Replaced by setProgressMessage and resetProgressMessage, so code holding an earlier
	 * reference keeps the old dialog.
	 */
	public static ProgressDialog progress;
	public static AlertDialog.Builder dialog;
	
	public static void init(Context context) {
    	progress = new ProgressDialog(context, 0);
	}
	
	public static void setProgressMessage(final Context context, final int title, final int message) {
		// A dialog still on screen is dismissed before the field is overwritten; the new one is
		// not shown, which is left to the caller.
		if(progress != null && progress.isShowing())
			progress.dismiss();
		progress = new ProgressDialog(context, 0);
		progress.setCancelable(false);
		
		SpannableStringBuilder titleText = new SpannableStringBuilder(context.getResources().getString(title));
		SpannableStringBuilder messageText = new SpannableStringBuilder(context.getString(message));
		// The span runs from 0 to the full length, so an empty string gets a zero-length span.
		titleText.setSpan(Application.foregroundColor, 0, titleText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		messageText.setSpan(Application.foregroundColor, 0, messageText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		progress.setTitle(titleText);
		progress.setMessage(messageText);
	}

	public static void resetProgressMessage(final Context context, final int title, final int message) {
		// After 1.5 s on the main thread, the current progress is dismissed and replaced by a new,
		// unshown one; progress must be non-null by then.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				progress.dismiss();
				progress = new ProgressDialog(context);
				progress.setCancelable(false);
				
				SpannableStringBuilder titleText = new SpannableStringBuilder(context.getResources().getString(title));
				SpannableStringBuilder messageText = new SpannableStringBuilder(context.getString(message));
				titleText.setSpan(Application.foregroundColor, 0, titleText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				messageText.setSpan(Application.foregroundColor, 0, messageText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				
				progress.setTitle(titleText);
				progress.setMessage(messageText);
			}
		}, 1500);
		
	}
	
	public static void setupDialogWindow(final Context context, final int title) {
		dialog = new AlertDialog.Builder(context);
		
		SpannableStringBuilder titleText = new SpannableStringBuilder(context.getString(title));
		titleText.setSpan(Application.foregroundColor, 0, titleText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		dialog.setTitle(titleText);
		// The OK button uses CancelListener, and each setDialogMessage call starts from this fresh
		// builder, so no earlier message carries over.
		dialog.setPositiveButton(R.string.ui_button_ok, new CancelListener());

	}
	
	public static void setDialogMessage(final Context context, final int title, final int message) {
		setupDialogWindow(context, title);
		SpannableStringBuilder messageText = new SpannableStringBuilder(context.getString(message));
		messageText.setSpan(Application.foregroundColor, 0, messageText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		dialog.setMessage(messageText);
	}

	/**
	 * Variant for text built at runtime, such as error strings or a message joined from several
	 * resources.
	 */
	public static void setDialogMessage(final Context context, final int title, final String message) {
		setupDialogWindow(context, title);
		SpannableStringBuilder messageText = new SpannableStringBuilder(message);
		messageText.setSpan(Application.foregroundColor, 0, messageText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		dialog.setMessage(messageText);
	}

	@UiThread
	public void showProgress() {
		progress.show();
	}

	public static void dismissProgressAndStartDialog() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				progress.dismiss();
				// The builder is read when the runnable runs, so a setDialogMessage within the 1.5
				// s delay changes what appears.
				dialog.show();
			}
		}, 1500);
	}
	
	public static void dismissProgressDialog() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Unlike the other delayed dismissals, this one checks for null first.
				if(DialogAndProgress.progress != null)
					DialogAndProgress.progress.dismiss();
			}
		}, 1500);
	}
	
	@UiThread
	public void showErrorPopupIfNeeded(AbstractServerAction action2show) {
		// Only a non-OK state shows the error; on OK nothing happens, and the progress is left to
		// the caller.
		if(action2show.getState()!= AbstractServerAction.STATE_OK) {
			
			DialogAndProgress.setDialogMessage(Consts.PARENT_ACTIVITY, R.string.ui_title_error, ErrorStrings.getActionError(action2show.getResult()));
			DialogAndProgress.dismissProgressAndStartDialog();
		}

	}
}
