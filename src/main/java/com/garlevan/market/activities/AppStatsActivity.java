/*
 * Shows lifetime game statistics read from stored integer preferences: total games, and wins,
 * losses and draws, each with its share of the total as a percentage. The counts are written under
 * the keys GameStatsActivity defines. This screen only reads them and builds one table row per
 * figure.
 */
package com.garlevan.market.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garlevan.market.R;
import com.garlevan.market.utils.AppUtils;
import com.garlevan.market.utils.PrefsStore;

public class AppStatsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_stats);

		int totalGames = PrefsStore.getIntPref(this, GameStatsActivity.TOTAL_STAT, 0);
		int totalWins = PrefsStore.getIntPref(this, GameStatsActivity.WIN_STAT, 0);
		int totalLoses = PrefsStore.getIntPref(this, GameStatsActivity.LOSE_STAT, 0);
		int totalDraws = PrefsStore.getIntPref(this, GameStatsActivity.DRAW_STAT, 0);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.statsLayout);
		// The stored background name is looked up as a drawable resource. getIdentifier returns 0
		// when no drawable has that name, and setBackgroundResource(0) leaves the layout without a
		// background.
		String background = PrefsStore.getStringPref(this,
				"background", "background");
		int resId = getResources().getIdentifier(background, "drawable", getPackageName());
		layout.setBackgroundResource(resId);

		float winPerc, losePerc, drawPerc;

		// Percentages keep two decimals by truncation, not rounding: 7 wins of 9 games gives
		// 0.7777 * 10000 = 7777.7, cast to 7777, divided by 100 gives 77.77. With no games yet, 0
		// / 0f is NaN, the int cast turns NaN into 0, and the row shows 0.0%.
		winPerc = (totalWins / (float) totalGames) * 10000;
		winPerc = ((int) winPerc / 100F);

		losePerc = (totalLoses / (float) totalGames) * 10000;
		losePerc = ((int) losePerc / 100F);

		drawPerc = (totalDraws / (float) totalGames) * 10000;
		drawPerc = ((int) drawPerc / 100F);

		TableLayout tableLayout = (TableLayout) findViewById(R.id.stats_table);
		TableRow tableRow;
		TextView textView;

		// Each row pairs a left-aligned label with its value, and rows are appended to the table
		// in this fixed order.
		tableRow = new TableRow(this);

		textView = AppUtils.createLabelView(this);
		textView.setText("Total Games");
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tableRow.addView(textView);

		String value = "" + totalGames;
		textView = AppUtils.createLabelView(this);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setText(value);
		tableRow.addView(textView);

		tableLayout.addView(tableRow);

		tableRow = new TableRow(this);

		textView = AppUtils.createLabelView(this);
		textView.setText("Total Won");
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tableRow.addView(textView);

		// The percentage uses Float's default string form, so a share of one half shows as 50.0
		// and 77.77 stays 77.77.
		value = totalWins + " (" + winPerc + "%)";
		textView = AppUtils.createLabelView(this);
		textView.setText(value);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tableRow.addView(textView);

		tableLayout.addView(tableRow);

		tableRow = new TableRow(this);

		textView = AppUtils.createLabelView(this);
		textView.setText("Total Lost");
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tableRow.addView(textView);

		value = totalLoses + " (" + losePerc + "%)";
		textView = AppUtils.createLabelView(this);
		textView.setText(value);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tableRow.addView(textView);

		tableLayout.addView(tableRow);

		tableRow = new TableRow(this);

		textView = AppUtils.createLabelView(this);
		textView.setText("Total Draw");
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tableRow.addView(textView);

		value = totalDraws + " (" + drawPerc + "%)";
		textView = AppUtils.createLabelView(this);
		textView.setText(value);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tableRow.addView(textView);

		tableLayout.addView(tableRow);
	}
}
