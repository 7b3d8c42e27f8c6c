/*
 * Runs the start screen: it applies the stored background, loads a banner ad, and offers buttons
 * for play, rules, settings, stats, sharing, feedback mail and a promotion. The promotion depends
 * on the "urlKey" preference and on an icon loaded through IconConfigTask. That icon refresh runs
 * at most once per 24 hours, tracked by a stored timestamp. onResume re-reads the background so a
 * change made in SettingsActivity appears on return. The pause, resume and destroy callbacks
 * forward to the AdView.
 */
package com.garlevan.market.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garlevan.market.R;
import com.garlevan.market.utils.AppUtils;
import com.garlevan.market.utils.IconConfigTask;
import com.garlevan.market.utils.PrefsStore;
import com.garlevan.market.utils.RateAppHelper;
import com.google.android.gms.ads.AdView;
import com.millennialmedia.d;

public class WelcomeActivity extends Activity {

    public static Activity currentActivity;
    private String shareUrl;
    private boolean adsLoaded = false;
    private RelativeLayout welcomeLayout = null;
    private String currentBackground = null;
    private String shareText;
    private AdView adView;
    private boolean exitOnBack = false;
    /**
     * Default promotion target; onCreate replaces it only when a stored url is present and its
     * icon bitmap loads.
     */
    private String promoUrl = "https://play.google.com/store/apps/details?id=com.example.looptheloop";

    private void startGame() {
        AppUtils.trackAction(this, "Game Started");
        Intent intent = new Intent(this, GameActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        currentActivity = this;
        // With exitOnBack set, back opens ExitActivity; otherwise a non-cancelable dialog asks for
        // confirmation first.
        if (this.exitOnBack) {
            Intent exitIntent = new Intent(this, ExitActivity.class);
            startActivity(exitIntent);
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.exitString))
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Calls the Activity's own back handling, bypassing this override so
                            // the dialog does not open again.
                            WelcomeActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // The extra banner setup runs only when exitOnBack is true at creation.
        if (this.exitOnBack) {
            AppUtils.setupBannerAd(this);
        }
        // Store link built from the package name; onShareButtonClicked appends it to the share
        // body.
        this.shareUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
        this.shareText = getString(R.string.shareString);
        this.shareText += "\n " + this.shareUrl + "\n";
        this.welcomeLayout = (RelativeLayout) findViewById(R.id.welcomeLayout);
        this.currentBackground = PrefsStore.getStringPref(this, "background", "background");
        welcomeLayout.setBackgroundResource(getResources().getIdentifier(this.currentBackground, "drawable", getPackageName()));

        RateAppHelper.setConfig(new RateAppHelper.RateConfig(5, 10));

        d.a(this);
        adView = (AdView) findViewById(R.id.adViewWelcome);
        adView.loadAd(AppUtils.buildAdRequest());

        // This local shadows the promoUrl field, and only the assignment below updates the field.
        // An empty value leaves the promotion as laid out, "empty" hides it, and any other value
        // is used only if an icon bitmap loads.
        String promoUrl = PrefsStore.getStringPref(this, "urlKey", "");
        if (!promoUrl.equals("")) {
            if (promoUrl.equals("empty")) {
                findViewById(R.id.promo_button).setVisibility(View.INVISIBLE);
                findViewById(R.id.playText).setVisibility(View.INVISIBLE);
            } else {
                Bitmap bitmap = IconConfigTask.loadIconFile(this);
                if (bitmap != null) {
                    findViewById(R.id.promo_button).setBackground(new BitmapDrawable(getResources(), bitmap));
                    this.promoUrl = promoUrl;
                }
            }
        }

        // Without a network connection the promotion is hidden, whatever the preference says.
        if (!AppUtils.isNetworkAvailable(this)) {
            findViewById(R.id.promo_button).setVisibility(View.INVISIBLE);
            findViewById(R.id.playText).setVisibility(View.INVISIBLE);
        }

        // Times are in seconds since the epoch, with 0 meaning never. For example, a stored 1000
        // and a current 87400 differ by 86400, exactly 24 hours, so the task runs.
        long lastTimeGroupLoaded = PrefsStore.getLongPref(this, "LAST_GROUP_LOADED_TIME", 0L);
        long currentTimeSeconds = System.currentTimeMillis() / 1000L;
        if ((lastTimeGroupLoaded == 0) || ((currentTimeSeconds - lastTimeGroupLoaded) >= (24 * 3600))) {
            new IconConfigTask(this).execute();
            // The time is recorded when the task starts, not when it finishes, so a failed load
            // still waits a full day before the next attempt.
            PrefsStore.putLongPref(this, "LAST_GROUP_LOADED_TIME", System.currentTimeMillis() / 1000L);
        }

        AppUtils.setupButton(findViewById(R.id.play_button));
        AppUtils.setupButton(findViewById(R.id.stats_button));
        AppUtils.setupButton(findViewById(R.id.rlue_button));
    }

    @Override
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    public void onPlayClick(View view) {
        startGame();
    }

    public void onPromoButtonClicked(View view) {
        AppUtils.trackAction(this, "promotion_clicked");
        // Opens whatever promoUrl holds: the default, or the stored url accepted in onCreate.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.promoUrl)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Compared with the last applied name, so the background is reloaded only after it has
        // changed elsewhere, such as in SettingsActivity.
        String background = PrefsStore.getStringPref(this, "background", "background");
        if (!background.equals(this.currentBackground)) {
            this.currentBackground = background;
            this.welcomeLayout.setBackgroundResource(getResources().getIdentifier(this.currentBackground, "drawable", getPackageName()));
        }
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    public void onRuleClick(View view) {
        startActivity(new Intent(this, RuleActivity.class));
    }

    public void onSettingsClick(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    public void onShareButtonClicked(View v) {
        AppUtils.trackAction(this, "main share");
        String shareBody = getString(R.string.shareString);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The body is the share string plus the store link; the shareText field built in onCreate
        // is not used here.
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody + "\n -- \n" + shareUrl);
        startActivity(Intent.createChooser(sharingIntent, "Share Using"));
    }

    public void onStatsClick(View view) {
        startActivity(new Intent(this, AppStatsActivity.class));
    }

    public void sendEmail(View view) {
        String[] TO = {"feedback@mail.example"};
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        // First tries one mail app's compose screen by explicit class name; if that app is absent,
        // the ActivityNotFoundException falls through to a generic chooser.
        emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            try {
                // The fallback intent carries the recipient but not the subject.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, TO);
                i.setType("text/plain");
                startActivity(Intent.createChooser(i, "Send mail..."));
            } catch (ActivityNotFoundException exception) {
                // Reached only when no app accepts the ACTION_SEND chooser either.
                Toast.makeText(WelcomeActivity.this, "There is no email client installed." ,Toast.LENGTH_SHORT).show();
            }
        }
    }
}
