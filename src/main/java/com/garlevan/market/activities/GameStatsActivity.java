/*
 * Shows the result of the game that just ended, named by the status extra, with both players'
 * scores from the intent, and records the result in stored counters on first creation. The status
 * string is also the preference key of its own counter, kept next to a shared total. A banner ad
 * follows the activity's pause, resume and destroy. On start, either the rate-app helper runs or a
 * loaded interstitial ad is shown. New game starts a fresh GameActivity and finishes this one, so
 * back does not return here.
 */
package com.garlevan.market.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garlevan.market.R;
import com.garlevan.market.utils.AppUtils;
import com.garlevan.market.utils.PrefsStore;
import com.garlevan.market.utils.RateAppHelper;
import com.google.android.gms.ads.AdView;

public class GameStatsActivity extends Activity {


	/**
	 * These strings serve both as values of the status extra and as preference keys for the win,
	 * loss, draw and total counters that AppStatsActivity reads.
	 */
	public static String WIN_STAT = "WIN";
	public static String LOSE_STAT = "LOSE";
	public static String DRAW_STAT = "DRAW";
	public static String TOTAL_STAT = "TOTAL";
	
	private AdView adView;
	private boolean adReady = false;
	
	private String status = "";
	private boolean interstitialShown = false;
	private int winThreshold = 10;
	
	/**
	 * Adds one to the counter keyed by status and one to the total. Each is read and then written
	 * back, with a missing key read as 0.
	 */
	private void recordGameResult() {
		
		int stat = PrefsStore
				.getIntPref(this, status, 0);
		PrefsStore.putIntPref(this, status, stat + 1);
		
		stat = PrefsStore.getIntPref(this, GameStatsActivity.TOTAL_STAT, 0);
		PrefsStore.putIntPref(this, GameStatsActivity.TOTAL_STAT, stat + 1);
	}

	public void OnMenuScreen(View view) {

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_game_stats);

		adView = (AdView) this.findViewById(R.id.adViewStats);
		adView.loadAd(AppUtils.buildAdRequest());
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.gamestatsLayout);
		String background = PrefsStore.getStringPref(this,
				"background", "background");
		int resId = getResources().getIdentifier(background, "drawable", getPackageName());
		layout.setBackgroundResource(resId);

		status = getIntent().getStringExtra("status");
		final int p1Score = getIntent().getIntExtra("playerScore", 0);
		final int p2Score = getIntent().getIntExtra("robotScore", 0);
		String statusStr = getString(R.string.drawString);
		
		// Any status other than WIN or LOSE keeps the draw text and label.
		String label = "Draw";
		if (status.equals(WIN_STAT)) {
			statusStr = getString(R.string.wonString);
			label = "Won";
		}
		else if (status.equals(LOSE_STAT)) {
			statusStr = getString(R.string.lostString);
			label = "Lost";
		}

		AppUtils.trackAction(this, "Game Finished " + label);
		
		// Counted on the first creation only: a configuration change recreates this screen with its
		// saved state, and the game is not counted again.
		if (savedInstanceState == null)
			recordGameResult();
		
		TextView textView = (TextView) findViewById(R.id.status_view);
		textView.setText(statusStr);

		TableLayout tableLayout = (TableLayout) findViewById(R.id.score_table);
		TableRow tableRow;

		tableRow = new TableRow(this);

		textView = AppUtils.createLabelView(this);
		textView.setText(R.string.playerText);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tableRow.addView(textView);

		textView = AppUtils.createLabelView(this);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setText(R.string.scoreText);
		tableRow.addView(textView);

		tableLayout.addView(tableRow);
		
		tableRow = new TableRow(this);

		textView = AppUtils.createLabelView(this);
		textView.setText(R.string.userPlayerName);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tableRow.addView(textView);

		String value = String.valueOf(p1Score);
		textView = AppUtils.createLabelView(this);
		textView.setText(value);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tableRow.addView(textView);

		tableLayout.addView(tableRow);

		tableRow = new TableRow(this);

		textView = AppUtils.createLabelView(this);
		textView.setText(R.string.robotPlayerName);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tableRow.addView(textView);

		value = String.valueOf(p2Score);
		textView = AppUtils.createLabelView(this);
		textView.setText(value);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tableRow.addView(textView);

		tableLayout.addView(tableRow);

		AppUtils.applyPressEffect(findViewById(R.id.mainmenu_button));
		AppUtils.applyPressEffect(findViewById(R.id.newgame_button));
	}
	
	@Override
	public void onDestroy() {

		if(adView != null)
			adView.destroy();
		
		super.onDestroy();
	}

	public void onNewGame(View view) {

		AppUtils.trackAction(this, "Game Started 2");

		Intent intent = new Intent(this, GameActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onPause() {
		
		if(adView != null)
			adView.pause();
		
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if(adView != null)
			adView.resume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// recordGameResult runs in onCreate, before this, so the win count already includes this
		// game: with 10 earlier wins the stored count is 11, which passes the strict check against
		// winThreshold of 10. Once the rate helper runs, the flag stays set, so no interstitial is
		// shown on this start or any later start of this instance.
		int stat = PrefsStore.getIntPref(this, GameStatsActivity.WIN_STAT, 0);
		boolean networkAvailable = AppUtils.isNetworkAvailable(this);
		if(!interstitialShown && status.equals(WIN_STAT) && stat > winThreshold && networkAvailable) {
			
			RateAppHelper.recordLaunch(this);
			RateAppHelper.maybeShowRateDialog(this);
			
			interstitialShown = true;
		}
		
		// Otherwise an interstitial prepared earlier through AppUtils is shown, but only once it
		// has finished loading.
		if(!interstitialShown && AppUtils.getInterstitialAd() != null)
			if(AppUtils.getInterstitialAd().isLoaded())
				AppUtils.getInterstitialAd().show();
	}
}
