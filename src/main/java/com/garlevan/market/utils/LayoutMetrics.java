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
    private static final int FAST_SPEED = 8;

    public float density;
    public int speed;

    // A card is itemSize wide and buttonHeight tall; a magic card shown in a grid is half that.
    public int itemSize;
    public int buttonHeight;
    public int halfItemWidth;
    public int halfItem;

    // The computer's hand, the player's hand, the pile and the pile's count.
    public int columnX;
    public int rowY;
    public int leftX;
    public int bottomAreaY;
    public int firstX;
    public int centerRowY;
    public int thirdX;
    public int centerY;

    // The "magic cards" labels and their grids, and the "total cards" texts.
    public int secondaryX;
    public int topRowY;
    public int rightButtonY;
    public int paddingTiny;
    public int smallGap;

    // A played magic card, and the text baselines.
    public int paddingMedium;
    public int topOffsetY;
    public int instructionY;
    public int labelY;

    // The four magic slots and their counts.
    public int leftColumnY;
    public int upperLeftY;
    public int rightX;
    public int upperRightY;
    public int topMargin;
    public int bottomRowY;
    public int rightColumnX;
    public int bottomY;
    public int leftColumnTextX;
    public int leftColumnTextY;
    public int rightTextX;
    public int rightTextY;
    public int topTextX;
    public int bottomRowTextY;
    public int rightColumnTextX;
    public int bottomTextY;

    public static LayoutMetrics createLayout(int width, int height) {
        Context context = AppUtils.getContext();
        LayoutMetrics layout = new LayoutMetrics();
        float d = context.getResources().getDisplayMetrics().density;
        layout.density = d;
        layout.setAnimationSpeed(PrefsStore.getStringPref(context, SettingsActivity.animationSpeedKey,
                context.getString(R.string.fast)));

        layout.itemSize = (int) Math.min(width * 0.2f, height * 0.12f);
        layout.buttonHeight = layout.itemSize * 7 / 5;
        layout.halfItemWidth = layout.itemSize / 2;
        layout.halfItem = layout.buttonHeight / 2;
        int margin = (int) (8 * d);
        layout.paddingTiny = margin;
        layout.smallGap = (int) (4 * d);
        layout.paddingMedium = (int) (10 * d);

        // Columns: "total cards" on the left, the hands in the middle, the magic cards on the right.
        // A magic grid is centred under its label, so it may reach half its width left of the label.
        int gridWidth = layout.itemSize + (int) (10 * d);
        layout.secondaryX = width - margin - (int) Math.max(gridWidth, 90 * d);
        int handsLeft = margin + (int) (110 * d);
        int handsRight = layout.secondaryX - gridWidth / 2 - layout.smallGap;
        layout.columnX = (handsLeft + handsRight - layout.itemSize) / 2;
        layout.leftX = layout.columnX;

        // Top: the computer's hand, and its magic cards below their label.
        layout.rowY = margin;
        layout.topRowY = (int) (24 * d);
        int topEnd = layout.topRowY + (int) (20 * d) + 2 * layout.halfItem;

        // Bottom: the player's hand, and the player's magic cards below their label.
        layout.bottomAreaY = height - margin - layout.buttonHeight - (int) (3 * d);
        layout.rightButtonY = height - margin - (int) (20 * d) - 2 * layout.halfItem;
        int bottomStart = Math.min(layout.bottomAreaY, layout.rightButtonY - (int) (14 * d));

        // Middle: the pile in the centre, its count to its right, a played magic card to its left.
        layout.firstX = (width - layout.itemSize) / 2;
        layout.centerRowY = (height - layout.buttonHeight) / 2;
        layout.thirdX = layout.firstX + layout.itemSize + layout.itemSize / 8 + margin;
        layout.centerY = height / 2 + (int) (6 * d);
        layout.topOffsetY = layout.centerRowY;
        layout.instructionY = bottomStart - margin;
        layout.labelY = topEnd + (int) (20 * d);

        // The four magic slots, two by two at the top left of the middle.
        layout.leftColumnY = layout.paddingMedium;
        layout.topMargin = layout.paddingMedium;
        layout.rightX = layout.paddingMedium + layout.halfItemWidth + (int) (30 * d);
        layout.rightColumnX = layout.rightX;
        layout.upperLeftY = topEnd + margin;
        layout.upperRightY = layout.upperLeftY;
        layout.bottomRowY = layout.upperLeftY + layout.halfItem + margin;
        layout.bottomY = layout.bottomRowY;
        int textGap = layout.halfItemWidth + layout.smallGap;
        layout.leftColumnTextX = layout.leftColumnY + textGap;
        layout.rightTextX = layout.rightX + textGap;
        layout.topTextX = layout.topMargin + textGap;
        layout.rightColumnTextX = layout.rightColumnX + textGap;
        layout.leftColumnTextY = layout.upperLeftY + layout.halfItem / 2;
        layout.rightTextY = layout.leftColumnTextY;
        layout.bottomRowTextY = layout.bottomRowY + layout.halfItem / 2;
        layout.bottomTextY = layout.bottomRowTextY;
        return layout;
    }

    /**
     * Takes a label of the settings screen: Normal is the slower speed, any other label the fast one.
     */
    public void setAnimationSpeed(String label) {
        speed = label.equals(AppUtils.getContext().getString(R.string.normal)) ? NORMAL_SPEED : FAST_SPEED;
    }
}
