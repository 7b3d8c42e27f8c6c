/*
 * Shows the game rules as a list of eight strings over the stored background, along with the app's
 * version name and a tappable privacy-policy text that opens a web address.
 */
package com.garlevan.market.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlevan.market.R;
import com.garlevan.market.utils.PrefsStore;

public class RuleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule_activity);
		ListView listView = (ListView) findViewById(R.id.listView);

		// rule4 is a format string filled with eight resource strings in this order, so its
		// placeholders must match that count and order.
		String rule4 = String.format(getString(R.string.rule4),
				getString(R.string.jack), getString(R.string.jokerhelp),
				getString(R.string.increase), getString(R.string.plus10help),
				getString(R.string.skip), getString(R.string.nomatchhelp),
				getString(R.string.doubleornothing),
				getString(R.string.doubleornothinghelp));
		String[] rules = new String[] { getString(R.string.rule1),
				getString(R.string.rule2), getString(R.string.rule3), rule4,
				getString(R.string.rule5), getString(R.string.rule6),
				getString(R.string.rule7), getString(R.string.rule8) };

		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.parentLayout);
		String background = PrefsStore.getStringPref(this,
				"background", "background");
		int resId = getResources().getIdentifier(background, "drawable", getPackageName());
		layout.setBackgroundResource(resId);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, android.R.id.text1, rules) {
			
			// Each row is built by the default adapter and then recoloured black at size 13, which
			// setTextSize reads as scaled pixels. Reused rows get the same treatment.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				View view = super.getView(position, convertView, parent);
				TextView text = (TextView) view.findViewById(android.R.id.text1);
				text.setTextColor(Color.BLACK);
				text.setTextSize(13);
				return view;
			}
		};
		listView.setItemsCanFocus(false);
		listView.setAdapter(adapter);

		TextView textView = (TextView) findViewById(R.id.textViewVersion);
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		// If the package info cannot be found, the stack trace is printed and the version text
		// keeps whatever the layout gave it.
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			textView.setText(getString(R.string.version) + version);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		
		TextView privacy = (TextView) findViewById(R.id.privacy);
		
		// The text gets link handling for any links in it. A click anywhere on it also sends an
		// ACTION_VIEW intent for the policy page, which opens in whichever app handles web
		// addresses.
		privacy.setMovementMethod(LinkMovementMethod.getInstance());
		privacy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://cardgame.example/privacy/magic_cards.html"));
				startActivity(i);
			}
		});
	}
}
