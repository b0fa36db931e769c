package com.obmetia.lifealert.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

/**
 * A class to provide support for asynchronous threads sending messages to the UI thread.
 * 
 * This class implements multiple operations by means of 'what' parameters in a Message object.
 * 
 * A call to a send(*)Msg(*) is preferred to a direct message creation and sending.
 * The preferred way is to add a method 'doSomething' to this class and from outside this class call 
 * 'sendDoSomethingMsg(*)' to post the request. This way all the decisions about how the message will 
 * be created are encapsulated here, and the 'what' value is determined from
 * within each 'send(*)Msg' method. 
 */
public class MessageHandlerSupport extends Handler {

	private ProgressDialog progressDialog;

	private final Context context;

	public static final int SHOW_PROGRESS_DIALOG = 1;
	public static final int DISMISS_PROGRESS_DIALOG = 2;
	public static final int MAKE_TEXT_TOAST = 3;
	public static final int UPDATE_PROGRESS_DIALOG = 4;
	public static final int SHOW_OK_ALERT_DIALOG = 5;
	public static final int ENABLE_VIEW = 6;
	public static final int DISABLE_VIEW = 7;

	public MessageHandlerSupport(Context context) {
		this.context = context;
	}

	public void sendShowProgressDialogMsg(int titleResId, int messageResId, Object... args) {
		doWithProgressDialog(SHOW_PROGRESS_DIALOG, titleResId, messageResId, args);
	}

	public void sendUpdateProgressDialogMsg(int messageResId, Object... args) {
		// Title 0 is a placeholder; only the message and its arguments are used by an update.
		doWithProgressDialog(UPDATE_PROGRESS_DIALOG, 0, messageResId, args);
	}
	
	private void doWithProgressDialog(int messageCode, int titleResId, int messageResId, Object... args) {
		Message msg = Message.obtain();
		msg.what = messageCode;
		msg.arg1 = titleResId;
		msg.arg2 = messageResId;
		// The varargs array rides in obj and is later passed as format arguments to getString.
		msg.obj = args;
		sendMessage(msg);
	}

	public void sendDismissProgressDialogMsg() {
		sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
	}

	public void sendMakeTextToastMsg(int messageResId, int duration, Object... args) {
		Message msg = Message.obtain();
		msg.what = MAKE_TEXT_TOAST;
		msg.arg1 = messageResId;
		msg.arg2 = duration;
		msg.obj = args;
		sendMessage(msg);
	}
	
	/**
	 * Message is an AlertDialogParamHolder.
	 */
	public void sendShowOkAlertMsg(int titleResId, int messageId, Object... args) {
		Message msg = Message.obtain();
		msg.what = SHOW_OK_ALERT_DIALOG;
		// The args array is stored as the format parameters, so the message string is formatted
		// when the dialog is built.
		msg.obj = new AlertDialogParamHolder(titleResId, messageId, args);
		sendMessage(msg);
	}
	
	public void sendEnableViewMsg(View view) {
		Message msg = Message.obtain();
		msg.what = ENABLE_VIEW;
		msg.obj = view;
		sendMessage(msg);
	}
	
	public void sendDisableViewMsg(View view) {
		Message msg = Message.obtain();
		msg.what = DISABLE_VIEW;
		msg.obj = view;
		sendMessage(msg);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SHOW_PROGRESS_DIALOG:
			showProgressDialog(msg);
			break;
		case UPDATE_PROGRESS_DIALOG:
			updateProgressDialog(msg);
			break;
		case DISMISS_PROGRESS_DIALOG:
			// Assumes a show message came first; with no dialog shown yet, progressDialog is null
			// and this throws.
			progressDialog.dismiss();
			break;
		case MAKE_TEXT_TOAST:
			makeTextToast(msg);
			break;
		case SHOW_OK_ALERT_DIALOG:
			showOkAlertDialog(msg);
			break;
		case ENABLE_VIEW:
			enableView(msg);
			break;
		case DISABLE_VIEW:
			disableView(msg);
			break;
		// Codes outside 1 to 7 are programming errors and fail loudly.
		default:
			throw new IllegalStateException(String.format("Invalid message code: %s", 
					msg.what));
		}
	}
	
	protected void disableView(Message msg) {
		if(msg.obj instanceof View) {
			((View)msg.obj).setEnabled(false);
		}
	}
	
	protected void enableView(Message msg) {
		if(msg.obj instanceof View) {
			((View)msg.obj).setEnabled(true);
		}
	}

	/**
	 * Message is an AlertDialogParamHolder.
	 */
	protected void showOkAlertDialog(Message msg) {
		AlertDialogParamHolder paramHolder = (AlertDialogParamHolder)msg.obj;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle(paramHolder.getTitleId());
		
		builder.setMessage(context.getString(paramHolder.getMessageId(), 
		        paramHolder.getMessageFormatParams()));

		// Not cancelable, so the dialog closes only through OK; the empty listener still dismisses
		// it.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	protected void makeTextToast(Message msg) {
        // The cast keeps the array as the varargs list itself, so each element fills one format
        // placeholder.
        String text = context.getString(msg.arg1, (Object[]) msg.obj);
        Toast toast = Toast.makeText(context, text, msg.arg2);
        toast.show();
	}

	protected void updateProgressDialog(Message msg) {
		// Updates that arrive before any show message are dropped silently.
		if (progressDialog == null) {
			return;
		}
		String text = context.getString(msg.arg2, (Object[]) msg.obj);
		progressDialog.setMessage(text);
	}

	protected void showProgressDialog(Message msg) {
        String title = context.getString(msg.arg1);
        String text = context.getString(msg.arg2, (Object[]) msg.obj);

		// Each show creates a new dialog and overwrites the reference, so an earlier dialog that
		// was never dismissed can no longer be dismissed from here.
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(text);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
