/*
 * Turns the surface's width and height and the screen density into pixel sizes and positions,
 * which drawing code reads straight from public fields. createLayout first sizes a card, then
 * fixes the three columns. It then places the top band and the bottom band, and fits the middle
 * between them. It also picks the animation speed from the saved setting. It reads
 * AppUtils.getContext, so AppUtils.setContext must have run first.
 */
package com.garlevan.market.utils;

import android.content.Context;

import com.garlevan.market.R;
import com.garlevan.market.activities.SettingsActivity;

/**
 * Sizes and positions on the game surface, in pixels: the computer's hand and magic cards along the
 * top, the pile in the middle, the player's hand and magic cards along the bottom.
 */
public class LayoutMetrics {

    /** Frames of one card move at each animation speed. */
    private static final int NORMAL_SPEED = 16;
    /**
     * Half the frames of NORMAL_SPEED, so a card move takes half as many frames.
     */
    private static final int FAST_SPEED = 8;

    public float density;
    /**
     * Frames per card move: NORMAL_SPEED or FAST_SPEED, as set by setAnimationSpeed.
     */
    public int speed;

    // A card is cardWidth wide and cardHeight tall; a magic card shown in a grid is half that.
    public int cardWidth;
    public int cardHeight;
    public int halfCardWidth;
    public int halfCardHeight;

    // The computer's hand, the player's hand, the pile and the pile's count.
    public int computerHandX;
    public int computerHandY;
    public int playerHandX;
    public int playerHandY;
    public int pileX;
    public int pileY;
    public int pileCountX;
    public int pileCountY;

    // The "magic cards" labels and their grids, and the "total cards" texts.
    public int magicCardsX;
    public int computerLabelY;
    public int playerLabelY;
    public int totalCardsX;
    public int smallGap;

    // A played magic card, and the text baselines.
    public int playedCardX;
    public int playedCardY;
    public int instructionY;
    public int robotBuyingY;

    // The four stack cards of GameResources (values 11 to 14) and their counts.
    public int firstCardX;
    public int firstCardY;
    public int secondCardX;
    public int secondCardY;
    public int thirdCardX;
    public int thirdCardY;
    public int fourthCardX;
    public int fourthCardY;
    public int firstCountX;
    public int firstCountY;
    public int secondCountX;
    public int secondCountY;
    public int thirdCountX;
    public int thirdCountY;
    public int fourthCountX;
    public int fourthCountY;

    public static LayoutMetrics createLayout(int width, int height) {
        Context context = AppUtils.getContext();
        LayoutMetrics layout = new LayoutMetrics();
        float d = context.getResources().getDisplayMetrics().density;
        layout.density = d;
        // With no saved setting, the default is the fast label, so the fast speed applies.
        layout.setAnimationSpeed(PrefsStore.getStringPref(context, SettingsActivity.animationSpeedKey,
                context.getString(R.string.fast)));

        // The card must fit both ways. On a 1080 by 1920 px surface, 20% of the width is 216 and
        // 12% of the height is 230.4, so cards are 216 px wide and 216 * 7 / 5 = 302 px tall.
        layout.cardWidth = (int) Math.min(width * 0.2f, height * 0.12f);
        layout.cardHeight = layout.cardWidth * 7 / 5;
        layout.halfCardWidth = layout.cardWidth / 2;
        layout.halfCardHeight = layout.cardHeight / 2;
        // Gaps scale with density; at 3.0 this margin is 24 px.
        int margin = (int) (8 * d);
        layout.totalCardsX = margin;
        layout.smallGap = (int) (4 * d);
        layout.playedCardX = (int) (10 * d);

        // Columns: "total cards" on the left, the hands in the middle, the magic cards on the right.
        // A magic grid is centred under its label, so it may reach half its width left of the label.
        int gridWidth = layout.cardWidth + (int) (10 * d);
        // Same surface at density 3.0: the grid is 216 + 30 = 246 px wide, which is less than 90
        // dp = 270 px, so the magic column starts at 1080 - 24 - 270 = 786.
        layout.magicCardsX = width - margin - (int) Math.max(gridWidth, 90 * d);
        int handsLeft = margin + (int) (110 * d);
        int handsRight = layout.magicCardsX - gridWidth / 2 - layout.smallGap;
        // The hands are centred between the two columns. handsLeft is 24 + 330 = 354 and
        // handsRight is 786 - 123 - 12 = 651, so x = (354 + 651 - 216) / 2 = 394.
        layout.computerHandX = (handsLeft + handsRight - layout.cardWidth) / 2;
        layout.playerHandX = layout.computerHandX;

        // Top: the computer's hand, and its magic cards below their label.
        layout.computerHandY = margin;
        layout.computerLabelY = (int) (24 * d);
        // Where the top band ends: 72 + 60 + 302 = 434 in the same example.
        int topEnd = layout.computerLabelY + (int) (20 * d) + 2 * layout.halfCardHeight;

        // Bottom: the player's hand, and the player's magic cards below their label.
        layout.playerHandY = height - margin - layout.cardHeight - (int) (3 * d);
        layout.playerLabelY = height - margin - (int) (20 * d) - 2 * layout.halfCardHeight;
        // The bottom band starts at whichever is higher, the player's hand or a point 14 dp above
        // its label. Here that is min(1585, 1534 - 42) = 1492, so the instruction line sits at
        // 1468.
        int bottomStart = Math.min(layout.playerHandY, layout.playerLabelY - (int) (14 * d));

        // Middle: the pile in the centre, its count to its right, a played magic card to its left.
        layout.pileX = (width - layout.cardWidth) / 2;
        layout.pileY = (height - layout.cardHeight) / 2;
        // The count sits an eighth of a card plus the margin to the right of the pile: 432 + 216 +
        // 27 + 24 = 699.
        layout.pileCountX = layout.pileX + layout.cardWidth + layout.cardWidth / 8 + margin;
        layout.pileCountY = height / 2 + (int) (6 * d);
        layout.playedCardY = layout.pileY;
        layout.instructionY = bottomStart - margin;
        layout.robotBuyingY = topEnd + (int) (20 * d);

        // The four magic slots, two by two at the top left of the middle.
        layout.firstCardX = layout.playedCardX;
        layout.thirdCardX = layout.playedCardX;
        // The second slot column is half a card plus 30 dp to the right of the first: 30 + 108 +
        // 90 = 228 px.
        layout.secondCardX = layout.playedCardX + layout.halfCardWidth + (int) (30 * d);
        layout.fourthCardX = layout.secondCardX;
        layout.firstCardY = topEnd + margin;
        layout.secondCardY = layout.firstCardY;
        layout.thirdCardY = layout.firstCardY + layout.halfCardHeight + margin;
        layout.fourthCardY = layout.thirdCardY;
        // Each count's x lies half a card plus the small gap to the right of its slot.
        int textGap = layout.halfCardWidth + layout.smallGap;
        layout.firstCountX = layout.firstCardX + textGap;
        layout.secondCountX = layout.secondCardX + textGap;
        layout.thirdCountX = layout.thirdCardX + textGap;
        layout.fourthCountX = layout.fourthCardX + textGap;
        // Each count's y lies half of a half card below the slot's top, which is the slot's
        // vertical middle.
        layout.firstCountY = layout.firstCardY + layout.halfCardHeight / 2;
        layout.secondCountY = layout.firstCountY;
        layout.thirdCountY = layout.thirdCardY + layout.halfCardHeight / 2;
        layout.fourthCountY = layout.thirdCountY;
        return layout;
    }

    /**
     * Takes a label of the settings screen: Normal is the slower speed, any other label the fast one.
     */
    public void setAnimationSpeed(String label) {
        speed = label.equals(AppUtils.getContext().getString(R.string.normal)) ? NORMAL_SPEED : FAST_SPEED;
    }
}
