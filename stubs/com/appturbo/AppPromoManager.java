// Stand-in for the promo service: there is no promo unless a test's own call sets one.
package com.appturbo;

import android.app.Activity;

public class AppPromoManager {
	private static final AppPromoManager instance = new AppPromoManager();
	private boolean promo;

	public static AppPromoManager getInstance() {
		return instance;
	}

	public void CheckPromoPeriod(Activity activity) {
	}

	public boolean hasPromo() {
		return promo;
	}

	public void setPromo(boolean promo) {
		this.promo = promo;
	}
}
