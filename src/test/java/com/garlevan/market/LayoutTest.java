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
        check(320, 470);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void everythingFitsApartOnAPhone() {
        check(1080, 1920);
    }

    private void check(int width, int height) {
        Context context = RuntimeEnvironment.getApplication();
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
        int gridWidth = 2 * l.halfItemWidth + gap;
        int gridX = l.secondaryX + (magicWidth - gridWidth) / 2;
        int totalWidth = AppUtils.measureTextWidth(numbers, totalText);
        int textHeight = AppUtils.measureTextHeight(numbers, totalText);
        int fan = (int) (5 * l.density / 2);
        int jitter = l.itemSize / 8;
        int instructionWidth = AppUtils.measureTextWidth(AppUtils.createBluePaint(), instruction);
        Rect[] parts = {
            new Rect(l.columnX, l.rowY, l.columnX + l.itemSize + fan, l.rowY + l.buttonHeight + fan),
            new Rect(l.leftX - fan, l.bottomAreaY, l.leftX + l.itemSize, l.bottomAreaY + l.buttonHeight + fan),
            new Rect(l.firstX - jitter, l.centerRowY - jitter, l.firstX + l.itemSize + jitter, l.centerRowY + l.buttonHeight + jitter),
            new Rect(l.thirdX, l.centerY - textHeight, l.thirdX + AppUtils.measureTextWidth(numbers, "104"), l.centerY),
            new Rect((width - instructionWidth) / 2, l.instructionY - textHeight, (width + instructionWidth) / 2, l.instructionY),
            new Rect(Math.min(l.secondaryX, gridX), l.topRowY - magicHeight, Math.max(l.secondaryX + magicWidth, gridX + gridWidth), l.topRowY + 2 * gap + 2 * l.halfItem),
            new Rect(Math.min(l.secondaryX, gridX), l.rightButtonY - magicHeight, Math.max(l.secondaryX + magicWidth, gridX + gridWidth), l.rightButtonY + 2 * gap + 2 * l.halfItem),
            new Rect(l.paddingTiny, l.topRowY, l.paddingTiny + totalWidth, l.topRowY + 2 * textHeight + 2 * l.smallGap),
            new Rect(l.paddingTiny, l.rightButtonY, l.paddingTiny + totalWidth, l.rightButtonY + 2 * textHeight + 2 * l.smallGap),
        };
        for (int i = 0; i < parts.length; i++) {
            assertTrue("part " + i + " " + parts[i], new Rect(0, 0, width, height).contains(parts[i]));
            for (int j = i + 1; j < parts.length; j++) {
                assertFalse("parts " + i + " and " + j, Rect.intersects(parts[i], parts[j]));
            }
        }
    }
}
