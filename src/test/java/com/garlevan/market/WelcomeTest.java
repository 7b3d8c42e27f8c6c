/*
 * Drives the welcome screen's buttons and the screens they open: rules, share, feedback, back with
 * the exit screen, and the daily promo config fetched over the web. After each click the test
 * takes the started screen or intent from AppHost, dialogs from ShadowAlertDialog and toasts from
 * ShadowToast. The config test serves the TemporaryFolder through FolderWebHost and polls the
 * stored urlKey until the background fetch has written it.
 */
package com.garlevan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garlevan.market.activities.ExitActivity;
import com.garlevan.market.activities.WelcomeActivity;
import com.garlevan.market.utils.IconConfigTask;
import com.garlevan.market.utils.PrefsStore;
import com.google.android.gms.ads.AdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.FolderWebHost;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Rule
    public TemporaryFolder web = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rulesShowTheEightRulesTheVersionAndThePrivacyLink() throws Exception {
        Activity welcome = AppHost.start();
        welcome.findViewById(R.id.rlue_button).performClick();
        Activity rules = AppHost.next();
        ListView list = rules.findViewById(R.id.listView);
        assertEquals(8, list.getAdapter().getCount());
        // The fourth rule, at index 3, must hold the text of all eight strings below.
        String rule4 = (String) list.getAdapter().getItem(3);
        for (int name : new int[] {R.string.jack, R.string.jokerhelp, R.string.increase, R.string.plus10help,
                R.string.skip, R.string.nomatchhelp, R.string.doubleornothing, R.string.doubleornothinghelp}) {
            assertTrue(rule4.contains(context.getString(name)));
        }
        assertEquals("Version 1.0", ((TextView) rules.findViewById(R.id.textViewVersion)).getText().toString());
        rules.findViewById(R.id.privacy).performClick();
        assertEquals("http://cardgame.example/privacy/magic_cards.html", AppHost.nextIntent().getDataString());
    }

    @Test
    public void shareOffersTheTextAndTheStoreLink() throws Exception {
        AppHost.start().findViewById(R.id.share_button).performClick();
        Intent chooser = AppHost.nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(context.getString(R.string.shareString)));
        assertTrue(text.endsWith("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
    }

    @Test
    public void feedbackOpensTheMailAppThenAChooserThenSaysThereIsNone() throws Exception {
        Activity welcome = AppHost.start();
        // With activity checks on, Robolectric throws ActivityNotFoundException for an intent that
        // nothing resolves. The first click therefore finds neither a mail app nor a chooser and
        // falls back to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        welcome.findViewById(R.id.feedback_button).performClick();
        assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());

        ComponentName chooser = new ComponentName("android", "android.Chooser");
        // Registering a chooser lets the second click through, as a chooser wrapping an
        // ACTION_SEND intent.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        welcome.findViewById(R.id.feedback_button).performClick();
        assertEquals(Intent.ACTION_SEND, ((Intent) AppHost.nextIntent().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        ComponentName mail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        // Once a mail app answers ACTION_VIEW for text/plain, the third click goes straight to it,
        // with the app name as subject, instead of to the chooser.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter compose = new IntentFilter(Intent.ACTION_VIEW, "text/plain");
        compose.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mail, compose);
        welcome.findViewById(R.id.feedback_button).performClick();
        Intent mailIntent = AppHost.nextIntent();
        assertEquals(mail, mailIntent.getComponent());
        assertEquals(context.getString(R.string.app_name), mailIntent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void backAsksToExitAndTheExitScreenClosesBoth() throws Exception {
        Activity welcome = AppHost.start();
        welcome.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative answer closes the question and leaves the welcome screen open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(welcome.isFinishing());

        Activity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        ViewGroup container = exit.findViewById(R.id.relativeLayout);
        // The exit screen places its banner as the last child of its container.
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof AdView);
        exit.findViewById(R.id.no_button).performClick();
        assertTrue(exit.isFinishing());
        assertFalse(welcome.isFinishing());
        exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // Yes finishes the exit screen and also the welcome screen opened earlier, while no
        // finished only the exit screen.
        exit.findViewById(R.id.yes_button).performClick();
        assertTrue(exit.isFinishing());
        assertTrue(welcome.isFinishing());

        Activity another = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // This welcome screen is marked as not the root of its task, and the positive answer still
        // finishes it.
        shadowOf(another).setIsTaskRoot(false);
        another.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(another.isFinishing());
    }

    private void awaitUrlKey(String expected) throws InterruptedException {
        // The loop polls for up to 20 s. Each pass sleeps 10 ms to give the background fetch time,
        // then idles the main looper so work posted to it runs.
        long deadline = System.currentTimeMillis() + 20000;
        while (!expected.equals(PrefsStore.getStringPref(context, "urlKey", ""))) {
            assertTrue("urlKey never became " + expected, System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theDailyConfigStoresThePromoLinkAndIcon() throws Exception {
        File files = new File(web.getRoot(), "www.config-host.example/files");
        files.mkdirs();
        File config = new File(files, "magic.txt");
        // A config of OFF leaves urlKey at "empty" rather than a link.
        Files.write(config.toPath(), "OFF\n".getBytes());
        FolderWebHost.serve(web.getRoot());
        AppHost.start();
        awaitUrlKey("empty");

        Files.write(config.toPath(), "ON\nhttps://promo.example/game\nhttps://www.config-host.example/files/icon.png\n".getBytes());
        Files.copy(Paths.get("src/main/res/drawable-nodpi/joker.png"), new File(files, "icon.png").toPath());
        // Unlike rateFirstLaunch in ResultTest, this time is in seconds. Setting it a day back
        // makes the next welcome screen fetch the ON config.
        long dayAgo = System.currentTimeMillis() / 1000L - 24 * 3600;
        PrefsStore.putLongPref(context, "LAST_GROUP_LOADED_TIME", dayAgo);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        awaitUrlKey("https://promo.example/game");
        // The icon named on the third config line is saved where loadIconFile reads it.
        assertNotNull(IconConfigTask.loadIconFile(context));

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A welcome screen created after the fetch shows the promo button with the icon as its
        // background.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.promo_button).getVisibility());
        assertTrue(welcome.findViewById(R.id.promo_button).getBackground() instanceof BitmapDrawable);
        welcome.findViewById(R.id.promo_button).performClick();
        assertEquals("https://promo.example/game", AppHost.nextIntent().getDataString());
    }
}
