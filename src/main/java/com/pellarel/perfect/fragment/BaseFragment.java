/*
 * Base fragment that keeps its host activity and, in onCreate, builds a progress dialog from it
 * for subclasses to show and hide. switchShow and switchHide are empty hooks that subclasses may
 * override.
 */
package com.pellarel.perfect.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pellarel.freeip.R;
import com.pellarel.perfect.utils.ShowDialog;

public class BaseFragment extends Fragment {
	private Activity mContext;
	private Dialog prodialog;

	public void switchShow() {

	}

	public void switchHide() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mContext = activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mContext is set in onAttach, which the fragment lifecycle runs before onCreate.
		prodialog = ShowDialog.getDialog(mContext, R.style.dialog,
				R.layout.dialog_layout);
		prodialog.setCanceledOnTouchOutside(false);

	}

	/**
	 * The null check covers calls made before onCreate. The dialog is shown only if it is not
	 * already visible.
	 */
	public void showProgress() {
		if (prodialog != null) {
			if (!prodialog.isShowing()) {
				prodialog.show();
			}
		}
	}

	public void DismissPro() {
		if (prodialog != null) {
			if (prodialog.isShowing()) {
				prodialog.dismiss();
			}
		}
	}
}
