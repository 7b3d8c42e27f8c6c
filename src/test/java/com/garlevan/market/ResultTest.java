/*
 * Drives the end-of-game result screen and the lifetime stats screen through Robolectric and
 * checks the counters they keep in PrefsStore. result() opens the result screen with a status and
 * fixed scores of 60 and 40; each opening records one game, and the checks read the win, lose and
 * total counters back. The rate prompt is steered by history(), which writes its stored wins,
 * start time and launch count before each result screen. promptAfterAWin() then takes the dialog
 * shown, if any, and answer() clicks one of its buttons.
 */
package com.garlevan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garlevan.market.activities.GameActivity;
import com.garlevan.market.activities.GameStatsActivity;
import com.garlevan.market.utils.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Opens the result screen as the game does when it ends. */
    private ActivityController<GameStatsActivity> result(String status) {
        // setup() runs the screen through create, start and resume, so the result has been
        // recorded when it returns.
        Intent intent = new Intent(context, GameStatsActivity.class)
                .putExtra("status", status).putExtra("playerScore", 60).putExtra("robotScore", 40);
        return Robolectric.buildActivity(GameStatsActivity.class, intent).setup();
    }

    private static String cell(Activity activity, int table, int row, int column) {
        // Rows and columns count from 0; in the score table the player's 60 is in row 1 and the
        // robot's 40 in row 2.
        TableRow tableRow = (TableRow) ((TableLayout) activity.findViewById(table)).getChildAt(row);
        return ((TextView) tableRow.getChildAt(column)).getText().toString();
    }

    @Test
    public void aResultIsRecordedAndShown() throws Exception {
        AppHost.start();
        // A configuration change recreates the screen, and the game still counts once.
        Activity stats = result(GameStatsActivity.WIN_STAT).recreate().get();
        assertEquals(1, PrefsStore.getIntPref(context, GameStatsActivity.WIN_STAT, 0));
        assertEquals(1, PrefsStore.getIntPref(context, GameStatsActivity.TOTAL_STAT, 0));
        assertEquals(stats.getString(R.string.wonString), ((TextView) stats.findViewById(R.id.status_view)).getText().toString());
        assertEquals("60", cell(stats, R.id.score_table, 1, 1));
        assertEquals("40", cell(stats, R.id.score_table, 2, 1));

        stats.findViewById(R.id.newgame_button).performClick();
        assertTrue(stats.isFinishing());
        // The new game button finishes this screen and starts the game screen.
        assertTrue(AppHost.next() instanceof GameActivity);
        Activity lost = result(GameStatsActivity.LOSE_STAT).get();
        assertEquals(1, PrefsStore.getIntPref(context, GameStatsActivity.LOSE_STAT, 0));
        // The loss goes to its own counter and to the shared total, which now holds both games.
        assertEquals(2, PrefsStore.getIntPref(context, GameStatsActivity.TOTAL_STAT, 0));
        lost.findViewById(R.id.mainmenu_button).performClick();
        assertTrue(lost.isFinishing());
    }

    @Test
    public void lifetimeStatsShowTruncatedPercentages() throws Exception {
        Activity welcome = AppHost.start();
        welcome.findViewById(R.id.stats_button).performClick();
        Activity none = AppHost.next();
        // With no games the percentage reads 0.0% instead of failing on a zero total.
        assertEquals("0", cell(none, R.id.stats_table, 0, 1));
        assertEquals("0 (0.0%)", cell(none, R.id.stats_table, 1, 1));

        PrefsStore.putIntPref(context, GameStatsActivity.TOTAL_STAT, 7);
        PrefsStore.putIntPref(context, GameStatsActivity.WIN_STAT, 3);
        PrefsStore.putIntPref(context, GameStatsActivity.LOSE_STAT, 2);
        PrefsStore.putIntPref(context, GameStatsActivity.DRAW_STAT, 2);
        welcome.findViewById(R.id.stats_button).performClick();
        Activity some = AppHost.next();
        assertEquals("7", cell(some, R.id.stats_table, 0, 1));
        // 3 of 7 is 42.857…%, shown as 42.85: the value is cut after two decimals, not rounded to
        // 42.86. 2 of 7 is 28.571…%, giving 28.57.
        assertEquals("3 (42.85%)", cell(some, R.id.stats_table, 1, 1));
        assertEquals("2 (28.57%)", cell(some, R.id.stats_table, 2, 1));
        assertEquals("2 (28.57%)", cell(some, R.id.stats_table, 3, 1));
    }

    /** Wins so far, and the days and launches since the prompt's count began. */
    private void history(int wins, int days, int launches) {
        PrefsStore.putIntPref(context, GameStatsActivity.WIN_STAT, wins);
        // 24L keeps the product long, because 30 days is 2,592,000,000 ms, past the int maximum.
        // The extra second puts the start just over the whole days, so 5 days is never read as
        // slightly less.
        PrefsStore.putLongPref(context, "rateFirstLaunch", System.currentTimeMillis() - days * 24L * 3600 * 1000 - 1000);
        PrefsStore.putIntPref(context, "rateLaunches", launches);
    }

    private AlertDialog promptAfterAWin() {
        result(GameStatsActivity.WIN_STAT);
        // Idling runs the work posted to the main looper, such as showing the prompt.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The reset stops a later call from taking this dialog for a new one.
        ShadowAlertDialog.reset();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRatePromptWaitsForItsThresholdsAndHonoursEachAnswer() throws Exception {
        AppHost.start();
        // The prompt needs at least 10 stored wins, 5 days and 9 stored launches. Each of the
        // three cases below falls one short of a single threshold.
        history(9, 6, 20);
        assertNull("ten wins are not enough", promptAfterAWin());
        history(10, 4, 20);
        assertNull("four days are not enough", promptAfterAWin());
        history(10, 5, 8);
        assertNull("nine launches are not enough", promptAfterAWin());

        history(10, 5, 9);
        // The neutral answer restarts the launch count at 0, so the prompt waits again. history()
        // then restores 9 launches for the next try.
        answer(promptAfterAWin(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, PrefsStore.getIntPref(context, "rateLaunches", -1));
        history(10, 5, 9);
        AlertDialog again = promptAfterAWin();
        answer(again, DialogInterface.BUTTON_POSITIVE);
        // The positive answer opens the app's store page.
        Intent store = AppHost.nextIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(), store.getDataString());
        history(10, 5, 9);
        // Once the store page was opened, the prompt stays away even with every threshold met.
        assertNull("rated", promptAfterAWin());
    }

    @Test
    public void declinedForGoodTheRatePromptNeverReturns() throws Exception {
        AppHost.start();
        history(10, 5, 9);
        answer(promptAfterAWin(), DialogInterface.BUTTON_NEGATIVE);
        // Far past every threshold, a negative answer still keeps the prompt away.
        history(10, 30, 50);
        assertNull(promptAfterAWin());
    }
}
