package com.cydevex.deathcrown;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
