/*
 * Stores the size the surface gets. When the loop starts, it uses that size to create and
 * initialise GameView's shared holder, setting the progress bar to 10 before the build and to 100
 * after it.
 */
package com.garlevan.market.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.garlevan.market.activities.LoadingActivity;
import com.garlevan.market.activities.WelcomeActivity;
import com.garlevan.market.utils.GameLoopView;

/**
 * The loading screen's surface. Once it has a size, its loop thread builds the shared game
 * resources at that size, then opens the welcome screen and closes the loading screen.
 */
public class LoadingView extends GameLoopView {

	private int width;
	private int height;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onSurfaceSized(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void onLoopStart() {
		final LoadingActivity activity = (LoadingActivity) getContext();
		ProgressBar progressBar = activity.getProgressBar();

		// The holder must exist before getGameHolder().init can size it.
		GameView.initGameHolder();
		progressBar.setProgress(10);
		GameView.getGameHolder().init(width, height);
		progressBar.setProgress(100);

		// Starting the welcome screen and finishing this one are posted to the UI thread, which
		// owns the activities.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.startActivity(new Intent(activity, WelcomeActivity.class));
				activity.finish();
			}
		});
	}

	@Override
	public void onDrawFrame(Canvas canvas) {
	}
}
