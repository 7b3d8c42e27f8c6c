/*
 * Shows the loading screen. It hands the app resources and this context to AppUtils, paints the
 * loading view with the stored background drawable, and keeps the progress bar for callers.
 */
package com.garlevan.market.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.garlevan.market.R;
import com.garlevan.market.utils.AppUtils;
import com.garlevan.market.utils.PrefsStore;
import com.garlevan.market.views.LoadingView;

public class LoadingActivity extends Activity {

	private ProgressBar progressBar;

	/**
	 * Null until onCreate has found the bar in the inflated layout.
	 */
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.setResources(this.getResources());
		AppUtils.setContext(this);
		setContentView(R.layout.loadinglayout);

		LoadingView loadingView = (LoadingView) findViewById(R.id.loadingview);
		String background = PrefsStore.getStringPref(this,
				"background", "background");
		int resId = getResources().getIdentifier(background, "drawable", getPackageName());
		loadingView.setBackgroundResource(resId);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}
}
