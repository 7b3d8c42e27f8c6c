/*
 * End-to-end game tests. Each test opens the game through AppHost and reaches the GameView's
 * private players list by reflection, where 0 is the player and 1 the computer. It arranges the
 * hands with stack, then plays by touching cards on drawn frames. The view's loop thread runs the
 * match while the test thread waits in awaitTurn, which runs the main looper until the view is
 * ready for the player's card. Both hands start with 52 cards.
 */
package com.garlevan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlevan.market.activities.GameActivity;
import com.garlevan.market.activities.GameStatsActivity;
import com.garlevan.market.activities.SettingsActivity;
import com.garlevan.market.cards.Card;
import com.garlevan.market.decks.Deck;
import com.garlevan.market.utils.PrefsStore;
import com.garlevan.market.views.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private GameActivity game;
    private GameView view;
    private List<Deck> players;

    @SuppressWarnings("unchecked")
    private void openGame() throws Exception {
        Activity welcome = AppHost.start();
        welcome.findViewById(R.id.play_button).performClick();
        game = (GameActivity) AppHost.next();
        view = game.findViewById(R.id.gameViewActivity);
        // Reflection reaches the live list the game plays with, so changes made to it reach the
        // game.
        Field field = GameView.class.getDeclaredField("players");
        field.setAccessible(true);
        players = (List<Deck>) field.get(view);
    }

    private List<Card> hand(int player) {
        return players.get(player).getHand();
    }

    /** Puts cards of these values on top of the player's hand, and takes the computer's magic cards away. */
    private void stack(int player, int... values) {
        // Because this clears the computer's row, any face-up card the computer should have must
        // be added after the last stack call.
        players.get(1).getFaceUpCards().clear();
        List<Card> mine = hand(player);
        List<Card> other = hand(1 - player);
        for (int i = 0; i < values.length; i++) {
            // The search starts at i, so cards already placed at positions 0 to i - 1 stay where
            // they are.
            int j = i;
            while (j < mine.size() && mine.get(j).getValue() != values[i]) {
                j++;
            }
            if (j < mine.size()) {
                Collections.swap(mine, i, j);
            } else {
                // Swapped with the other hand's last card of that value, so both hands keep their size.
                int k = other.size() - 1;
                // The value must be in one of the two hands, or k runs below zero.
                while (other.get(k).getValue() != values[i]) {
                    k--;
                }
                // mine.set puts the other hand's card at i and returns the card it replaced, which
                // goes to position k. With mine[i] = 7 and other[k] = 5, the hands end with 5 and
                // 7 in those places.
                other.set(k, mine.set(i, other.get(k)));
            }
        }
    }

    /** Runs the main looper until it is the player's turn; false once the match has ended. */
    private boolean awaitTurn() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        // Each pass runs the main looper, so work the loop thread posted to the UI actually
        // happens.
        while (!view.getCardPlayResponse().isReady()) {
            shadowOf(Looper.getMainLooper()).idle();
            // A finished loop thread means the match is over. One more idle runs whatever it
            // posted last, such as the start of the result screen.
            if (!view.renderThread.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                return false;
            }
            assertTrue("the player's turn never came", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
        // This last idle lets UI updates posted along with the turn land before the test checks
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Draws a frame, which lays the cards out where the player sees them, then touches (x, y). */
    private void touch(Card card) {
        view.onDrawFrame(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Two pixels inside the card's top-left corner, so the point falls on the card itself.
        int x = card.getX() + 2;
        int y = card.getY() + 2;
        // A single ACTION_UP event is enough for the view to take the card.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void playTopCard() throws InterruptedException {
        assertTrue(awaitTurn());
        touch(hand(0).get(0));
    }

    private void playMagic(int value) throws InterruptedException {
        assertTrue(awaitTurn());
        // Magic cards are played from the player's face-up row, not from the hand.
        for (Card card : players.get(0).getFaceUpCards()) {
            if (card.getValue() == value) {
                touch(card);
                return;
            }
        }
        throw new AssertionError("no magic card " + value);
    }

    private TextView movesText() {
        return game.findViewById(R.id.movesRemaining);
    }

    @Test
    public void aWholeGamePlayedByTouchesEndsOnTheResultScreen() throws Exception {
        openGame();
        AppHost.sizeSurface(view);
        while (awaitTurn()) {
            // Each turn, the moves text shows the label and the count, in red once ten or fewer
            // moves remain.
            int moves = view.getMovesRemaining();
            assertEquals(game.getString(R.string.maxMovesText) + " " + moves, movesText().getText().toString());
            assertEquals(moves <= 10 ? Color.RED : Color.BLACK, movesText().getCurrentTextColor());
            touch(hand(0).get(0));
        }
        assertTrue(game.isFinishing());
        // When the moves have run out, the text must be gone.
        if (view.getMovesRemaining() == 0) {
            assertEquals(View.GONE, movesText().getVisibility());
        }
        Activity result = AppHost.next();
        assertTrue(result instanceof GameStatsActivity);
        String status = result.getIntent().getStringExtra("status");
        int player = result.getIntent().getIntExtra("playerScore", -1);
        int robot = result.getIntent().getIntExtra("robotScore", -1);
        // The status must agree with the two scores passed to the result screen.
        assertEquals(player > robot ? "WIN" : player < robot ? "LOSE" : "DRAW", status);
    }

    @Test
    public void aMatchCollectsThePileAndTheMatcherPlaysOn() throws Exception {
        openGame();
        // The player opens with a 5, which the computer matches with its own 5 before playing its
        // 7.
        stack(0, 5);
        stack(1, 5, 7);
        Card played = hand(0).get(0);
        AppHost.sizeSurface(view);
        playTopCard();
        assertTrue(awaitTurn());
        assertEquals(51, hand(0).size());
        assertTrue(hand(1).contains(played));
        // The computer gave its 5 and 7 and took the two-card pile.
        assertEquals(52 - 1 + 2 - 1, hand(1).size());
        assertEquals(game.getString(R.string.matched), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(GameView.getGameHolder().soundPool).wasResourcePlayed(R.raw.match_sound));
    }

    @Test
    public void noSoundPlaysWhenSoundIsOff() throws Exception {
        // Saved before the game opens, so the game reads it at start.
        PrefsStore.putStringPref(RuntimeEnvironment.getApplication(), SettingsActivity.soundEnableKey, "false");
        openGame();
        AppHost.sizeSurface(view);
        playTopCard();
        assertTrue(awaitTurn());
        assertFalse(shadowOf(GameView.getGameHolder().soundPool).wasResourcePlayed(R.raw.play_sound));
    }

    @Test
    public void jokerTakesThePileAndThePlayerGoesOn() throws Exception {
        openGame();
        stack(0, 2);
        stack(1, 3);
        AppHost.sizeSurface(view);
        playTopCard();
        playMagic(Card.JOKER);
        assertTrue(awaitTurn());
        // The joker takes the two-card pile, the player keeps the turn, and the joker leaves the
        // face-up row.
        assertEquals(51 + 2, hand(0).size());
        assertEquals(51, hand(1).size());
        assertEquals(3, players.get(0).getFaceUpCards().size());
    }

    @Test
    public void noMatchBlocksTheOtherPlayersMatches() throws Exception {
        openGame();
        stack(0, 2);
        // The computer holds a second 3, but after NO_MATCH its 3 played on a 3 does not take the
        // pile.
        stack(1, 3, 3);
        AppHost.sizeSurface(view);
        playTopCard();
        playMagic(Card.NO_MATCH);
        assertTrue(awaitTurn());
        assertEquals(52 - 2, hand(1).size());
        assertEquals(51, hand(0).size());
    }

    @Test
    public void plus10AddsTenMovesAndBlinksTheMovesText() throws Exception {
        openGame();
        AppHost.sizeSurface(view);
        playTopCard();
        playMagic(Card.PLUS10);
        assertTrue(awaitTurn());
        // 49 is the count after the first play. PLUS10 adds ten, and the moves text gets one blink
        // animation.
        assertEquals(49 + 10, view.getMovesRemaining());
        assertEquals(1, shadowOf(movesText()).getAnimations().size());
    }

    @Test
    public void doubleOrNothingMakesTheOtherPlayerPayHalfThePile() throws Exception {
        openGame();
        stack(0, 2, 4);
        stack(1, 3, 4);
        AppHost.sizeSurface(view);
        playTopCard();
        playMagic(Card.DOUBLE_OR_NOTHING);
        playTopCard();
        assertTrue(awaitTurn());
        // The player has played two cards and gains the four-card pile plus two more cards, half
        // of that pile. Those two come from the computer, which has also played two cards.
        assertEquals(52 - 2 + 4 + 2, hand(0).size());
        assertEquals(52 - 2 - 2, hand(1).size());
    }

    @Test
    public void aWakeupWithoutATouchKeepsWaitingForThePlayersCard() throws Exception {
        openGame();
        AppHost.sizeSurface(view);
        assertTrue(awaitTurn());
        // notifyAll must be called while holding the monitor. It wakes the waiting loop thread
        // with no card chosen.
        synchronized (view.getCardPlayResponse()) {
            view.getCardPlayResponse().notifyAll();
        }
        Thread.sleep(200);
        // Still ready 200 ms later, so the view went back to waiting instead of playing.
        assertTrue(view.getCardPlayResponse().isReady());
        playTopCard();
        assertTrue(awaitTurn());
        assertEquals(51, hand(0).size());
    }

    @Test
    public void aMagicCardPlayedOnAnEmptyPileLeavesTheOthersPlayable() throws Exception {
        openGame();
        // No two cards in a row match, and the computer keeps twenty cards and only its Plus 10.
        stack(0, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2);
        stack(1, 4, 5, 4, 5, 4, 5, 4, 5, 4, 5, 4);
        // Cuts the computer down to twenty cards. stack(1, ...) has already cleared its face-up
        // row, so the card added next is its only magic card.
        hand(1).subList(20, hand(1).size()).clear();
        players.get(1).addFaceUp(GameView.getGameHolder().kindCards.get(6));
        AppHost.sizeSurface(view);
        playTopCard();
        playMagic(Card.DOUBLE_OR_NOTHING);
        for (int i = 0; i < 9; i++) {
            playTopCard();
        }
        // The tenth card ends the double: the computer takes the pile and, short of cards and
        // moves, plays its Plus 10 on the empty pile.
        view.movesRemaining = 16;
        playTopCard();
        playMagic(Card.JOKER);
        assertTrue(awaitTurn());
        // DOUBLE_OR_NOTHING and JOKER have left the row, so two remain; the joker could still be
        // played after the computer's card on the empty pile.
        assertEquals(2, players.get(0).getFaceUpCards().size());
    }

    @Test
    public void theMovesTextStopsBlinkingOnceTheGameIsClosed() throws Exception {
        openGame();
        // Starts one above a fifth of the initial moves, so the moves text is blinking by the time
        // the game is closed.
        view.movesRemaining = view.initialMoves / 5 + 1;
        AppHost.sizeSurface(view);
        playTopCard();
        assertTrue(awaitTurn());
        AppHost.destroy(game);
        // The blink step that was asleep at the close still runs once; no other may follow it.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // Read after the leftover blink step has run; any later change would mean blinking went on
        // after the close.
        int visibility = movesText().getVisibility();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(visibility, movesText().getVisibility());
    }

    @Test
    public void helpShowsTheFourMagicCards() throws Exception {
        openGame();
        game.findViewById(R.id.help_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The help dialog's table has four children, one for each magic card.
        assertEquals(4, ((ViewGroup) dialog.findViewById(R.id.score_table)).getChildCount());
    }

    @Test
    public void backAsksFirstAndYesEndsTheGame() throws Exception {
        openGame();
        AppHost.sizeSurface(view);
        assertTrue(awaitTurn());
        game.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button dismisses the dialog and leaves the game running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
        game.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        // Ending the game also stops the loop thread within ten seconds.
        view.renderThread.join(10000);
        assertFalse(view.renderThread.isAlive());
    }
}
