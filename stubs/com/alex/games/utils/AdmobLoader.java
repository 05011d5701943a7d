// Stand-in for the ad loader library: it loads no banner or interstitial; its exit dialog
// asks for confirmation with no interstitial before it.
package com.alex.games.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdView;

public class AdmobLoader {
	public AdmobLoader(AdView adView, Activity activity) {
	}

	public void setInterstetialKey(String key) {
	}

	public void loadBanner() {
	}

	public void loadOnlyInterestetial() {
	}

	public void loadInterestetial() {
	}

	public void showExitDialogWInterestetial(final Activity activity) {
		new AlertDialog.Builder(activity)
			.setTitle("Exit")
			.setMessage("Are you sure you want to exit?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			})
			.setNegativeButton("Cancel", null).show();
	}
}
