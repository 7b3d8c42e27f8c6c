/*
 * Static helpers built around a stored application context and its resources. They load scaled
 * bitmaps, build density-scaled paints and labels, measure text, check the network, send analytics
 * events and keep one banner ad and one interstitial ad. setContext and setResources must run
 * before loadScaledBitmap, any paint factory, or anything else that reads the stored context or
 * resources, because those fields start null. The two ad fields are shared by every activity that
 * asks for them. Each setup call replaces the ad stored before it.
 */
package com.garlevan.market.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garlevan.market.activities.LoadingActivity;
import com.garlevan.market.analytics.AnalyticsApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Collections;

/**
 * Shared helpers: the app's context and resources, bitmaps, paints, analytics and ads.
 */
public class AppUtils {

    private static Resources resources;
    private static Context context;
    private static AdView bannerAd;
    private static InterstitialAd interstitialAd;

    public static void setResources(Resources res) {
        resources = res;
    }

    public static void setContext(Context ctx) {
        // Only the application context is stored, so this static field keeps no activity alive
        // after that activity closes.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The named resource, decoded and scaled to w x h pixels.
     */
    public static Bitmap loadScaledBitmap(String name, String type, int w, int h) {
        // The resource is looked up at run time by its name and type, in this app's own package.
        int resId = resources.getIdentifier(name, type, context.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        // The last argument turns on filtering, which smooths the picture while it is scaled.
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    public static TextView createLabelView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Converts 8 dp to pixels: at density 2.0 the padding is 16 px on each side, and the cast
        // drops any fraction.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private static Paint createPaint(int color, float size, boolean bold) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // size is given in dp, so 16 at density 3.0 gives 48 px text and the factories below look
        // alike on every screen.
        paint.setTextSize(size * resources.getDisplayMetrics().density);
        if (bold) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return paint;
    }

    public static Paint createBlackBoldPaint() {
        return createPaint(Color.BLACK, 16, true);
    }

    public static Paint createDefaultPaint() {
        return createPaint(Color.BLACK, 14, false);
    }

    public static Paint createSmallPaint() {
        return createPaint(Color.BLACK, 12, false);
    }

    public static Paint createBluePaint() {
        return createPaint(Color.rgb(0, 0, 160), 16, true);
    }

    public static Paint createHeadingPaint() {
        return createPaint(Color.BLACK, 18, true);
    }

    public static int measureTextWidth(Paint paint, String text) {
        // measureText returns a float, and the cast drops the fraction, so 41.7 px becomes 41.
        return (int) paint.measureText(text);
    }

    public static int measureTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        // The bounds cover only the glyphs in text, so the height depends on its letters and not
        // on the font's full line height.
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The pause just ends early.
        }
    }

    public static void openLoadingScreen(Context context) {
        Intent intent = new Intent(context, LoadingActivity.class);
        // NEW_TASK lets a context that is not an activity start the screen. CLEAR_TASK finishes
        // every activity already in that task, so Back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the result is null, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * Sends one analytics event through the application's tracker.
     */
    public static void trackAction(Context context, String action) {
        // The application must be an AnalyticsApplication, or this cast throws ClassCastException.
        AnalyticsApplication application = (AnalyticsApplication) context.getApplicationContext();
        application.getTracker().send(Collections.singletonMap("action", action));
    }

    /**
     * Dims the view while it is pressed; the touch still reaches its click handler.
     */
    public static void applyPressEffect(View view) {
        // setOnTouchListener replaces any touch listener the view had before.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_CANCEL also restores full opacity, so a press that a scrolling parent
                // takes over does not leave the view dimmed.
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.6f);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1.0f);
                }
                return false;
            }
        });
    }

    public static void setupButton(View view) {
        applyPressEffect(view);
    }

    public static AdRequest buildAdRequest() {
        return new AdRequest();
    }

    public static void setupBannerAd(Activity activity) {
        // Each call builds a new banner and starts loading it, replacing the stored one.
        bannerAd = new AdView(activity);
        bannerAd.loadAd(buildAdRequest());
    }

    /**
     * The banner made by setupBannerAd, made here first when there is none yet.
     */
    public static AdView getBannerAd(Activity activity) {
        // Only a call made while no banner exists builds one. Later calls return that same view,
        // whatever activity they pass.
        if (bannerAd == null) {
            setupBannerAd(activity);
        }
        return bannerAd;
    }

    public static void setupInterstitialAd(Activity activity) {
        // Replaces any interstitial stored before.
        interstitialAd = new InterstitialAd();
    }

    /**
     * Null until setupInterstitialAd has run.
     */
    public static InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }
}
