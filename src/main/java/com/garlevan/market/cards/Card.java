/*
 * A playing card identified by an id, placed on screen and drawn as a bitmap scaled to a given
 * size. Four ids mark special cards, which have their own images and a touch area taken from the
 * screen layout's half-card size. Other cards use the loaded size for touches. Cards sort by id.
 */
package com.garlevan.market.cards;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.garlevan.market.utils.AppUtils;
import com.garlevan.market.utils.LayoutMetrics;
import com.garlevan.market.views.GameView;

public class Card implements Placeable, Comparable {

	public static int JOKER = 10;
	public static int NO_MATCH = 20;
	public static int PLUS10 = 30;
	public static int DOUBLE_OR_NOTHING = 40;

	private int suit;
	private int value;

	private int width;
	private int height;

	private int posX;
	private int posY;

	private int cardId;

	private Bitmap bitmap;
	private int flipCount = 0;
	
	/**
	 * The id packs suit and value: 312 gives suit 3 and value 12, while the special ids 10 to 40
	 * give suit 0 and a value equal to the id.
	 */
	public Card(int id) {
		cardId = id;
		suit = id / 100;
		value = (id % 100);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public void setX(int x) {
		posX = x;
	}

	@Override
	public int getX() {
		return posX;
	}

	@Override
	public void setY(int y) {
		posY = y;
	}

	@Override
	public int getY() {
		return posY;
	}

	/**
	 * Must run before draw or hit tests, because it stores both the size used by containsPoint and
	 * the bitmap that draw paints.
	 */
	public void loadBitmap(int w, int h) {
		width = w;
		height = h;

		String cardName = "card" + cardId;
		if (cardId == JOKER)
			cardName = "joker";
		else if (cardId == NO_MATCH)
			cardName = "no_match";
		else if (cardId == PLUS10)
			cardName = "plus10";
		else if (cardId == DOUBLE_OR_NOTHING)
			cardName = "double_or_nothing";

		bitmap = AppUtils.loadScaledBitmap(cardName, "drawable", w, h);
	}
	
	public boolean containsPoint(int x, int y) {
		
		// Special cards use the layout's half-item size instead of their own bitmap size
		if(isSpecial()) {
			LayoutMetrics lm = GameView.getGameHolder().getScreenLayout();
			return (x >= posX && x < (posX + lm.halfCardWidth)) &&
					(y >= posY && y < (posY + lm.halfCardHeight));
		}
		// Bounds are half-open: a card at x 100 with width 80 covers x from 100 to 179.
		return (x >= posX && x < (posX + width)) &&
				(y >= posY && y < (posY + height));
	}

	public void draw(Canvas canvas) {

		canvas.drawBitmap(bitmap, posX, posY, null);
	}

	@Override
	public int compareTo(Object another) {

		// Anything that is not a Card sorts after this one.
		if (!(another instanceof Card))
			return 1;

		Card other = (Card) another;

		if (this.cardId > other.cardId)
			return 1;

		else if (this.cardId == other.cardId)
			return 0;
		else
			return -1;
	}
	
	@Override
	public void incrementFlips() {
		flipCount++;
	}
	
	@Override
	public void resetFlips() {
		flipCount = 0;
	}
	
	@Override
	public int getFlips() {
		return flipCount;
	}
	
	public int getValue() {
		return value;
	}
	
	public boolean isSpecial() {
		return (cardId == JOKER || cardId == NO_MATCH || cardId == PLUS10 || cardId == DOUBLE_OR_NOTHING);
	}
}
