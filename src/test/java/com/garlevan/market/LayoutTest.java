/*
 * Builds a LayoutMetrics for a surface size and measures each text with the same paints and
 * strings the game draws. It then turns every drawn piece into a bounding Rect: both hands with
 * their fan offset, the pile with its jitter, the pile count, the instruction, both magic-card
 * label grids and both totals blocks. Each Rect must lie inside the surface, and no two may
 * overlap. Native graphics mode makes the text sizes come from real font measuring, so the widths
 * match what the native Paint reports.
 */
package com.garlevan.market;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garlevan.market.utils.AppUtils;
import com.garlevan.market.utils.LayoutMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** What the game draws, placed by LayoutMetrics: all inside the surface, none over another. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutTest {

    @Test
    public void everythingFitsApartOnTheDefaultScreen() {
        // 320 by 470 is Robolectric's default mdpi display, so density is 1 and every dp offset
        // below equals its pixel value.
        check(320, 470);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void everythingFitsApartOnAPhone() {
        // At xxhdpi density is 3, so gap becomes 30 px and fan becomes (int) 7.5 = 7 px.
        check(1080, 1920);
    }

    private void check(int width, int height) {
        Context context = RuntimeEnvironment.getApplication();
        // The context and resources go to AppUtils first, since the layout and paints below are
        // built through it.
        AppUtils.setContext(context);
        AppUtils.setResources(context.getResources());
        LayoutMetrics l = LayoutMetrics.createLayout(width, height);
        Paint numbers = AppUtils.createBlackBoldPaint();
        Paint magic = AppUtils.createDefaultPaint();
        String magicText = context.getString(R.string.magicCardsText);
        String totalText = context.getString(R.string.totalCardsText);
        String instruction = context.getString(R.string.playCard);
        int magicWidth = AppUtils.measureTextWidth(magic, magicText);
        int magicHeight = AppUtils.measureTextHeight(magic, magicText);
        int gap = (int) (10 * l.density);
        // The decks centre their magic cards, two a row, under the label.
        int gridWidth = 2 * l.halfCardWidth + gap;
        // With a 200 px label and a 180 px grid, the grid starts 10 px right of the label. A grid
        // wider than its label starts left of it, which is why the label boxes take the min and
        // max of both.
        int gridX = l.magicCardsX + (magicWidth - gridWidth) / 2;
        int totalWidth = AppUtils.measureTextWidth(numbers, totalText);
        int textHeight = AppUtils.measureTextHeight(numbers, totalText);
        // fan is 2.5 dp truncated, so it is 2 px at density 1.
        int fan = (int) (5 * l.density / 2);
        int jitter = l.cardWidth / 8;
        int instructionWidth = AppUtils.measureTextWidth(AppUtils.createBluePaint(), instruction);
        // The hands grow by fan on the side their stacked cards spread: the computer's to the
        // right, the player's to the left. Text boxes run from baseline minus text height down to
        // the baseline. The pile count box is as wide as "104", the full deck.
        Rect[] parts = {
            new Rect(l.computerHandX, l.computerHandY, l.computerHandX + l.cardWidth + fan, l.computerHandY + l.cardHeight + fan),
            new Rect(l.playerHandX - fan, l.playerHandY, l.playerHandX + l.cardWidth, l.playerHandY + l.cardHeight + fan),
            new Rect(l.pileX - jitter, l.pileY - jitter, l.pileX + l.cardWidth + jitter, l.pileY + l.cardHeight + jitter),
            new Rect(l.pileCountX, l.pileCountY - textHeight, l.pileCountX + AppUtils.measureTextWidth(numbers, "104"), l.pileCountY),
            new Rect((width - instructionWidth) / 2, l.instructionY - textHeight, (width + instructionWidth) / 2, l.instructionY),
            new Rect(Math.min(l.magicCardsX, gridX), l.computerLabelY - magicHeight, Math.max(l.magicCardsX + magicWidth, gridX + gridWidth), l.computerLabelY + 2 * gap + 2 * l.halfCardHeight),
            new Rect(Math.min(l.magicCardsX, gridX), l.playerLabelY - magicHeight, Math.max(l.magicCardsX + magicWidth, gridX + gridWidth), l.playerLabelY + 2 * gap + 2 * l.halfCardHeight),
            new Rect(l.totalCardsX, l.computerLabelY, l.totalCardsX + totalWidth, l.computerLabelY + 2 * textHeight + 2 * l.smallGap),
            new Rect(l.totalCardsX, l.playerLabelY, l.totalCardsX + totalWidth, l.playerLabelY + 2 * textHeight + 2 * l.smallGap),
        };
        // Rect.contains is inclusive, so a piece may touch the surface edge. Rect.intersects needs
        // a real overlap, so pieces that only share an edge pass. j starts after i, so each pair
        // is checked once.
        for (int i = 0; i < parts.length; i++) {
            assertTrue("part " + i + " " + parts[i], new Rect(0, 0, width, height).contains(parts[i]));
            for (int j = i + 1; j < parts.length; j++) {
                assertFalse("parts " + i + " and " + j, Rect.intersects(parts[i], parts[j]));
            }
        }
    }
}
