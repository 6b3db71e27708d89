/*
 * Stand-in for the AdMob banner size of the outside ad service. It only names the banner size
 * that the screens ask for.
 */
package com.google.ads;

public class AdSize {

	/**
	 * Carries no width or height, unlike AdMob's 320x50 BANNER.
	 */
	public static final AdSize BANNER = new AdSize();
}
