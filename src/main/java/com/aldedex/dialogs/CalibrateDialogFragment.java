/*
 * Builds the calibration prompt as a dialog fragment. newInstance stores the caller's listener.
 * onCreateDialog runs when the fragment manager shows the dialog, and it maps OK to onOkClick and
 * Never show to onNeverShowClick.
 */
package com.aldedex.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class CalibrateDialogFragment extends DialogFragment {
	public interface OnDialogClickListener {
		void onOkClick();

		void onNeverShowClick();
	}

	// Not kept when the activity is recreated: a restored prompt has none, and the activity shows
	// a new one with its own listener.
	private OnDialogClickListener listener;

	public static CalibrateDialogFragment newInstance(OnDialogClickListener listener) {
		CalibrateDialogFragment fragment = new CalibrateDialogFragment();
		fragment.listener = listener;
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setTitle("Calibrate")
			.setMessage("To calibrate the compass, move the device in a figure 8 a few times.")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The listener is null after the fragment manager rebuilds the prompt from
					// saved state. The click still closes the dialog, as any AlertDialog button
					// does.
					if (listener != null)
						listener.onOkClick();
				}
			})
			.setNegativeButton("Never show", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null)
						listener.onNeverShowClick();
				}
			}).create();
	}
}
