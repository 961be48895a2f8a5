/*
 * Collects an account and a password for one device in a dialog with no title bar. The constructor
 * inflates the layout, finds its views, makes cancel dismiss the dialog and centres the window on
 * a transparent background. Callers then set the title, the device id and a listener for the
 * complete button. That listener can read the two inputs through the getters and the device id
 * from the clicked view's tag. clear() empties both fields and the tag so the dialog can be
 * reused.
 */
package com.pellarel.perfect.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pellarel.freeip.R;

public class ChangedDeviceAccoutInfoDialog extends Dialog {
	private EditText accountEditText;
	private EditText passwordEditText;
	private TextView cancel;
	private TextView complete;
	private TextView titleTextView;

	private int ID;
	
	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public ChangedDeviceAccoutInfoDialog(Context context) {
		super(context);
		// This must run before setContentView, because Android rejects window feature requests
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changed_device_password_dialog_layout);

		titleTextView = (TextView) findViewById(R.id.title);
		accountEditText = (EditText) findViewById(R.id.account);
		passwordEditText = (EditText) findViewById(R.id.password);
		cancel = (TextView) findViewById(R.id.cancel);
		complete = (TextView) findViewById(R.id.complete);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangedDeviceAccoutInfoDialog.this.dismiss();
			}
		});

		Window win = this.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		win.setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	

	public void setTitle(String title) {
		// A null or empty title leaves the text the layout already shows.
		if (!TextUtils.isEmpty(title)) {
			titleTextView.setText(title);
		}
	}

	public void setDeviceId(String deviceId) {
		if (!TextUtils.isEmpty(deviceId)) {
			// The id rides on the complete button's tag so its listener can read it from the
			// clicked view. A null or empty id is ignored and leaves any earlier tag in place.
			complete.setTag(deviceId);
		}
	}

	public String getInputAccount() {
		return accountEditText.getText().toString();
	}

	public void requestInputAccountFocus() {
		accountEditText.requestFocus();
	}

	public void requestInputPasswordFocus() {
		passwordEditText.requestFocus();
	}

	public String getInputPassword() {
		return passwordEditText.getText().toString();
	}

	public void setCompleteOnClickListener(View.OnClickListener listener) {
		complete.setOnClickListener(listener);
	}

	public void clear() {
		accountEditText.setText("");
		passwordEditText.setText("");
		// The tag becomes an empty string, not null, so a reader of the tag gets "" after clear().
		complete.setTag("");
	}
}
