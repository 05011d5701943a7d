// Stand-in for the online ads library: it sends no request.
package custom.online.adslib;

import android.app.Activity;

public class TaskFragment {
	public static void StartAddRequest(Activity activity) {
	}
}
