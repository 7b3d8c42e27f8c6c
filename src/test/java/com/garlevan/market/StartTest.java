/*
 * Checks start-up: AppHost.start() must end on the welcome screen, with the loading screen
 * finished at full progress. The game holder must be built for the loading view's size, checked by
 * comparing its card width with a layout made fresh from that view's width and height. Every deck
 * and kind card bitmap must match the card size, and the four sound ids must all differ.
 */
package com.garlevan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.garlevan.market.activities.WelcomeActivity;
import com.garlevan.market.cards.Card;
import com.garlevan.market.utils.GameResources;
import com.garlevan.market.utils.LayoutMetrics;
import com.garlevan.market.views.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void loadingBuildsTheGameAtTheSurfaceSizeThenOpensWelcome() throws Exception {
        assertTrue(AppHost.start() instanceof WelcomeActivity);
        assertTrue(AppHost.loadingActivity.isFinishing());
        assertEquals(100, AppHost.loadingActivity.getProgressBar().getProgress());

        GameResources resources = GameView.getGameHolder();
        LayoutMetrics layout = resources.getScreenLayout();
        android.view.View surface = AppHost.loadingActivity.findViewById(R.id.loadingview);
        assertEquals(LayoutMetrics.createLayout(surface.getWidth(), surface.getHeight()).cardWidth, layout.cardWidth);
        // There are 104 deck cards and 8 kind cards, 112 bitmaps in all.
        assertEquals(104, resources.cardDeck.size());
        assertEquals(8, resources.kindCards.size());
        List<Card> cards = new ArrayList<>(resources.cardDeck);
        cards.addAll(resources.kindCards);
        for (Card card : cards) {
            assertEquals(layout.cardWidth, card.getBitmap().getWidth());
            assertEquals(layout.cardHeight, card.getBitmap().getHeight());
        }
        List<Integer> sounds = Arrays.asList(resources.matchSoundId, resources.playSoundId, resources.winSoundId, resources.loseSoundId);
        // A set keeps each value once, so size 4 means no two sounds share an id.
        assertEquals(4, new HashSet<>(sounds).size());
        assertNotEquals(0, (int) sounds.get(0));
    }
}
