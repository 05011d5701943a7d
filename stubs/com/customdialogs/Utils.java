// Stand-in for the custom dialogs library: the rate popup shows the given text, its rate
// choice opens the app's store page and its exit choice calls the given listener.
package com.customdialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

public class Utils {
	public static void ShowRatePopUp(SharedPreferences preferences, final Activity activity,
			final View.OnClickListener exitListener, String text) {
		new AlertDialog.Builder(activity)
			.setMessage(text)
			.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + activity.getPackageName())));
				}
			})
			.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					exitListener.onClick(((AlertDialog) dialog).getButton(which));
				}
			}).show();
	}
}
