/*
 * Stand-in for the AdMob banner view, which is an outside ad service. It is an empty View that
 * shows and loads nothing and takes no room, so that the screens that place a banner can run
 * without the service.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	/** Loads nothing: there is no ad service here. */
	public void loadAd(AdRequest request) {
	}

	/**
	 * Releases nothing, unlike AdMob's, which frees the banner.
	 */
	public void destroy() {
	}
}
