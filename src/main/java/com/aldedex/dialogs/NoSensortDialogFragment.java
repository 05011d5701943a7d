/*
 * Shows a one-button alert saying the device has no magnetic sensor, using the listener passed to
 * newInstance as the OK button's listener.
 */
package com.aldedex.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class NoSensortDialogFragment extends DialogFragment {
	private DialogInterface.OnClickListener listener;

	public static NoSensortDialogFragment newInstance(DialogInterface.OnClickListener listener) {
		NoSensortDialogFragment fragment = new NoSensortDialogFragment();
		fragment.listener = listener;
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setTitle("No sensor")
			.setMessage("This device has no magnetic sensor, so the compass can't work.")
			.setPositiveButton("OK", listener).create();
	}
}
