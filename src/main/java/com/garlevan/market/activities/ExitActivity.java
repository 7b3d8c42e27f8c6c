/*
 * Asks the user to confirm leaving the app, over the stored background, with a banner ad centred
 * in the layout. Yes finishes both this screen and the activity held in
 * WelcomeActivity.currentActivity; No closes only this screen.
 */
package com.garlevan.market.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garlevan.market.R;
import com.garlevan.market.utils.AppUtils;
import com.garlevan.market.utils.PrefsStore;
import com.google.android.gms.ads.AdView;

public class ExitActivity extends Activity {

	private RelativeLayout container;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeLayout);
		String background = PrefsStore.getStringPref(this,
				"background", "background");
		int resId = getResources().getIdentifier(background, "drawable", getPackageName());
		layout.setBackgroundResource(resId);
		
		AdView adView = AppUtils.getBannerAd(this);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		adView.setLayoutParams(params);
		
		container = (RelativeLayout) findViewById(R.id.relativeLayout);
		// A view may have only one parent, so the banner is first detached from wherever it sits.
		// When it has none, getParent gives null, the removeView call throws, and the empty catch
		// lets addView go ahead.
		try {
			ViewGroup parentViewGroup = (ViewGroup) adView.getParent();
			parentViewGroup.removeView(adView);
		} catch (Exception e) {
			
		}
		container.addView(adView);
	}
	
	public void onNoClicked(View view) {
		
		finish();
	}

	public void onYesClicked(View view) {
		
		WelcomeActivity.currentActivity.finish();
		finish();
	}
}
