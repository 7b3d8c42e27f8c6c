/*
 * Runs a two-player card game on a transparent surface: the human deck at index 0 and the computer
 * deck at index 1 take turns playing cards onto a central pile, and a card equal in value to the
 * opponent's last card wins the pile for its player. onLoopStart drives the whole match with
 * blocking animations and pauses, and calls renderFrame so that onDrawFrame repaints from the
 * shared fields (pile, stacked cards, selected special card, countdowns) after each step. Touches
 * reach the game through two CardPlayResponse objects that onTouchUp fills and notifies. When
 * moves run out or a hand empties, endGame scores both decks, plays a circling card animation and
 * opens the stats screen. The static GameResources must exist before any view is built.
 */
package com.garlevan.market.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import com.garlevan.market.R;
import com.garlevan.market.activities.GameActivity;
import com.garlevan.market.activities.GameStatsActivity;
import com.garlevan.market.activities.SettingsActivity;
import com.garlevan.market.cards.Card;
import com.garlevan.market.decks.ComputerDeck;
import com.garlevan.market.decks.Deck;
import com.garlevan.market.decks.HumanDeck;
import com.garlevan.market.model.CardPlayResponse;
import com.garlevan.market.utils.AppUtils;
import com.garlevan.market.utils.CardPosition;
import com.garlevan.market.utils.GameLoopView;
import com.garlevan.market.utils.GameResources;
import com.garlevan.market.utils.LayoutMetrics;
import com.garlevan.market.utils.MoveAnimator;
import com.garlevan.market.utils.PrefsStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class GameView extends GameLoopView {

	/**
	 * Shared card images, sounds, layout and the four power-card buttons. It is static, so
	 * initGameHolder must run before a view is constructed, because initSurface already reads it.
	 */
	public static GameResources gameHolder = null;
	private Paint numberPaint;
	private Paint magicTextPaint;
	private Paint titlePaint;
	private Paint textPaint;
	private Card centerCard;
	private List<Card> centerCards;
	private List<Card> stackedCards;
	public Context context; 

	/**
	 * Cap on face-up cards the human may take. findCardAt stops returning them once the deck's
	 * move count reaches it, and onDrawFrame covers face-up cards with the cancel image at that
	 * count.
	 */
	public static int maxHeldCards = 2;
	private Paint glowPaint;
	static boolean debugMode;

	/**
	 * Replaced in initSurface from the rounds preference (50, 70 or 100); any other stored value
	 * keeps 50.
	 */
	public int initialMoves = 50;
	
	private String statusText;
	/**
	 * Index 0 is the human deck and index 1 the computer deck; every method here relies on that
	 * order.
	 */
	private List<Deck> players;
	private Boolean active = true;
	/**
	 * onLoopStart copies this into a local and changes only the local, so the field keeps 0 and
	 * the human opens the match.
	 */
	private int currentPlayer = 0;
	private Random random = new Random(System.currentTimeMillis());
	/**
	 * Handshake objects: onTouchUp sets the touched card on one, marks it not ready and calls
	 * notifyAll, so a thread waiting on that object wakes up with the choice.
	 */
	private CardPlayResponse cardPlayResponse;
	private CardPlayResponse buyCardResponse;
	private String instructionText;

	List<Card> highlightedCards = null;
	Card floatingCard = null;
	/**
	 * When true, onDrawFrame shows the four power-card buttons with the human's stack counts
	 * instead of the human's face-up cards and the card totals.
	 */
	private boolean showMagicCounts = false;
	private boolean gameOver = false;
	/**
	 * Non-null only after collectAndDeal; most of onDrawFrame's table drawing is skipped while it
	 * is set.
	 */
	private List<Card> endCards = null;
	private boolean pendingReset = false;
	/**
	 * Counts down only on the human's ordinary plays; PLUS10 adds movesBonus to it.
	 */
	public int movesRemaining = initialMoves; 
	/**
	 * Special card currently shown at the played-card spot. NO_MATCH and DOUBLE_OR_NOTHING keep it
	 * there until their countdown ends.
	 */
	private Card selectedCard = null;
	private int selectedIndex = -1;
	private boolean robotBuying = false;
	/**
	 * While true, plays by the player other than noMatchPlayer cannot match, and noMatchMoves
	 * counts those plays down from noMatchLength.
	 */
	private boolean noMatch = false;
	private int noMatchMoves = 0;
	private int noMatchPlayer = -1;
	private int noMatchLength = 7;

	/**
	 * Set while the pile is dealt away, so all its cards are drawn and its count label is hidden.
	 */
	public boolean hideCenter = false;

    /**
     * While true, a match by the player other than doubleOwner only passes the turn, and a match
     * by doubleOwner also pulls cards from the other hand into the pile. doubleMoves counts down
     * from doubleLength.
     */
    private boolean doubleOrNothing = false;

    private int doubleMoves = 0;

    private int doubleOwner = -1;

    private int doubleLength = 10;

    /**
     * Set by a touch during the end-game animation, so collectAndDeal skips its remaining phases
     * and onDrawFrame draws nothing.
     */
    private boolean drawDisabled = false;

	private boolean animating = false;
	
	private int movesBonus = 10;
	/**
	 * Cards taken from a hand under double-or-nothing. They are drawn on their own while they fly
	 * to the pile, then join centerCards.
	 */
	List<Card> pileBuffer = new ArrayList<>();

	private GameActivity activity;

	public GameView(Context context) {
		super(context);
		initSurface(context);
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSurface(context);
	 

		// A transparent surface placed on top lets whatever is behind the view show through the
		// cleared frames.
		setBackgroundColor(Color.TRANSPARENT);
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		// allocate a large buffer once, log its size and release it again
		try {
			// The size scales with screen density: at density 2 it is 15*2*1024*1024 = 31,457,280
			// bytes. Catching Throwable also covers an OutOfMemoryError from this allocation.
			byte[] waste = new byte[(int) ((15*getGameHolder().screenLayout.density)*1024*1024)];
			Log.e("size", "" + waste.length);
			System.gc();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void initSurface(Context context) {
		this.context = context;
		 
		numberPaint = AppUtils.createBlackBoldPaint(); 
		magicTextPaint = AppUtils.createDefaultPaint();
		titlePaint = AppUtils.createSmallPaint();

		textPaint = AppUtils.createBluePaint();
		players = new ArrayList<Deck>();
		
		players.add(new HumanDeck(this));
		players.add(new ComputerDeck(this));
		
		// Shuffling the shared deck in place gives each new view a different dealing order from
		// the same card list.
		Collections.shuffle(getGameHolder().cardDeck);
		
		// Alternate dealing: even indices go to the human and odd ones to the computer. So 52
		// cards give 26 each, and an odd count gives the human one more.
		for (int i=0; i < getGameHolder().cardDeck.size(); i++) {
			players.get(i%2).addToHand(
					getGameHolder().cardDeck.get(i));
		}
		
		// The first half of kindCards starts face up with the human and the rest with the
		// computer; with 5 cards, 5/2 = 2 go to the human and 3 to the computer.
		for (int i=0; i < getGameHolder().kindCards.size()/2; i++) {
			players.get(0).addFaceUp(
					getGameHolder().kindCards.get(i));
		}
		for (int i=getGameHolder().kindCards.size()/2; i < getGameHolder().kindCards.size(); i++) {
			players.get(1).addFaceUp(
					getGameHolder().kindCards.get(i));
		}
		
		cardPlayResponse = new CardPlayResponse();
		buyCardResponse = new CardPlayResponse();
		centerCards = new ArrayList<Card>();
		stackedCards = new ArrayList<Card>();
		
		String moves50String = context.getString(R.string.moves50);
		String moves100String = context.getString(R.string.moves100);
		String moves70String = context.getString(R.string.moves70);
		// The stored value is compared with the localized strings, so the choice is matched by its
		// display text.
		String rounds = PrefsStore.getStringPref(getContext(),SettingsActivity.roundsKey,moves50String);
		
		if(rounds.equals(moves50String)) {
			initialMoves = 50;
		} else if(rounds.equals(moves100String)) {
			initialMoves = 100;
		} else if(rounds.equals(moves70String)) {
			initialMoves = 70;
		}
		// Needed because the field initializer copied initialMoves before it was replaced above.
		movesRemaining = initialMoves;
	}
	

	/**
	 * Creates the shared resources every view reads through getGameHolder; calling it again
	 * replaces them for all later callers.
	 */
	public static void initGameHolder() {
		gameHolder = new GameResources();
	}
	

	/**
	 * Called once the match loop ends. It scores both decks by weightedSize and picks the message
	 * and the point where the end-game cards gather (the winner's area, or the pile on a tie). It
	 * then starts GameStatsActivity with the status and both scores.
	 */
	private void endGame() {
		LayoutMetrics layout = getGameHolder().getScreenLayout();
		gameOver = true;
		
		int playerScore = players.get(0).weightedSize();
		int robot = players.get(1).weightedSize();
		int startx = 0;
		int starty = 0;
		
		// A tie never sets win to false, so it plays the win sound.
		boolean win = true;
		String stat = null;
		if (playerScore > robot) {
			win = true;
			stat = GameStatsActivity.WIN_STAT;
			startx = layout.playerHandX;
			starty = layout.playerHandY;

			statusText = context.getString(R.string.wonString);
		} else if (robot > playerScore){
			win = false;
			stat = GameStatsActivity.LOSE_STAT;

			startx = layout.computerHandX;
			starty = layout.computerHandY;

			statusText = context.getString(R.string.lostString);
		} else  {
			stat = GameStatsActivity.DRAW_STAT;
			startx = layout.pileX;
			starty = layout.pileY;

			statusText = context.getString(R.string.drawString);
		}
		int soundId = -1;

		if(gameHolder.soundEnabled) {
			if (win) {
				// A loop value of -1 repeats the sound until the stop call after the animation.
				soundId = gameHolder.soundPool.play(getGameHolder().winSoundId, 1, 1, 1, -1, 1f);
			} else {
				soundId = gameHolder.soundPool.play(getGameHolder().loseSoundId, 1, 1, 1, -1, 1f);
			}
		}
		// Blocks until the circling and collecting animation ends or a touch cuts it short.
		collectAndDeal(startx,starty);


		if(soundId != -1) {
			gameHolder.soundPool.stop(soundId);
		}

		Intent intent = new Intent(context, GameStatsActivity.class); 
		 
		intent.putExtra("status", stat);
		intent.putExtra("playerScore", playerScore); 
		intent.putExtra("robotScore", robot); 
		// context must be the GameActivity, because it is cast and finished right after the stats
		// screen starts.
		context.startActivity(intent);
		((GameActivity)context).finish();
		renderFrame();
	}
	
	/**
	 * Maps a touch on one of the four power-card buttons to that button's value and takes one card
	 * of that value from the human's stacks. Returns null when the touch misses every button or
	 * that stack is empty, which leaves buyCardResponse waiting.
	 */
	private Card findPowerCardAt(int x, int y) {
		Deck deck = players.get(0);
		int value = 0;
		if (gameHolder.firstCard.containsPoint(x, y)) {
			value = gameHolder.firstCard.getValue();
			if (deck.stackSize(value) > 0) {
				return deck.takeFromStack(value);
			}
		} else if (gameHolder.secondCard.containsPoint(x, y)) {
			value = gameHolder.secondCard.getValue();
			if (deck.stackSize(value) > 0) {
				return deck.takeFromStack(value);
			}
		} else if (gameHolder.thirdCard.containsPoint(x, y)) {
			value = gameHolder.thirdCard.getValue();
			if (deck.stackSize(value) > 0) {
				return deck.takeFromStack(value);
			}
		} else if (gameHolder.fourthCard.containsPoint(x, y)) {
			value = gameHolder.fourthCard.getValue();
			if (deck.stackSize(value) > 0) {
				return deck.takeFromStack(value);
			}
		}
		
		return null;
	}
	
	/**
	 * A touch on any hand card returns the first card of the hand, so the human always plays from
	 * the front. Face-up cards are offered only while no special card is in play, the human has
	 * taken fewer than maxHeldCards and the pile or stacked cards score above zero. Each face-up
	 * card returned raises the move count.
	 */
	private Card findCardAt(int x, int y) {
		List<Card> hand = players.get(0).getHand();
		for( Card card : hand) {
			if(card.containsPoint(x, y)) {
				return hand.get(0);
			}
		}
		
		hand = players.get(0).getFaceUpCards();
		for( Card card : hand) {
			if(card.containsPoint(x, y) && selectedCard == null && players.get(0).getMoveCount() < maxHeldCards) {
				if(getCenterScore() > 0) {
					players.get(0).incrementMoveCount();
					return card;
				}
			}
		}
		
		return null;
	}

	@Override
	public void onSurfaceSized(int width, int height) {

	}
	
	/**
	 * Sum of the stacked card values plus one per pile card: stacked values 3 and 5 with 4 pile
	 * cards give 12. Passed to pickCard and used to gate face-up picks.
	 */
	private int getCenterScore() {
		int centerScore=0;
		for(Card card:stackedCards) {
			centerScore += card.getValue();
		}
		centerScore += centerCards.size();
		return centerScore;
	}
	
	public static GameResources getGameHolder() {
		return gameHolder;
	}

 
	/**
	 * Repaints everything from the fields each time renderFrame runs. Later draws cover earlier
	 * ones, so the flipping, floating and selected cards sit on top of the pile and hands.
	 */
	@Override
	public void onDrawFrame(Canvas canvas) {
        if (drawDisabled) return;

        LayoutMetrics layout = getGameHolder().getScreenLayout();
		 
		// Clearing to transparent rather than filling keeps the surface see-through between
		// frames.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		if (instructionText != null) {
			int textw = AppUtils.measureTextWidth(textPaint, instructionText);
			// Centers the text: on a 1080-pixel screen with text 300 wide, it starts at x = 390.
			int textx = (getScreenW()  - textw)/2;
			canvas.drawText(instructionText, textx, getGameHolder().getScreenLayout().instructionY, textPaint);
		}


		if (highlightedCards != null) {
			for (Card card : highlightedCards) {
				card.draw(canvas);
			}
		}
		for (Card card :stackedCards) {
				card.draw(canvas);
		}
		 
		int i=0;

         // only the last ten pile cards are drawn unless the pile is being dealt
         for (Card card : centerCards) {
             if (i >= centerCards.size() - 10 || hideCenter) {
                 card.draw(canvas);
             }
             i++;
         }
        for (Card card : pileBuffer) {
            card.draw(canvas);
        }
		if (endCards != null) {

			if (statusText != null) {
				int textw = AppUtils.measureTextWidth(textPaint, statusText);
				int textx = (getScreenW()  - textw)/2;
				canvas.drawText(statusText, textx, getScreenH()/2, textPaint);
			}
			 for (Card card :endCards) {
				 card.draw(canvas);
			 }

		}
		
		// Positions are recomputed every frame before the card backs are drawn at them.
		players.get(0).layoutCards();
		players.get(1).layoutCards();
		i = 0;
		// Only the first five cards of each hand get a back drawn, so at most five backs appear
		// per hand whatever its size.
		for (Card card : players.get(0).getHand()) {
			if (i < 5) {
				canvas.drawBitmap(getGameHolder().cardBackBitmap, card.getX(), card.getY(),null);
				i++;
			}
		}
		i = 0;
		for (Card card : players.get(1).getHand()) {
			if (i < 5) {

				canvas.drawBitmap(getGameHolder().cardBackBitmap, card.getX(), card.getY(),null);
				i++;
			}
		}
		if (endCards == null) {
			if (centerCards.size() > 0 && !hideCenter) {
					canvas.drawText(""+centerCards.size(), layout.pileCountX, layout.pileCountY, numberPaint);

			}		
		}

        if (endCards == null) {
            // The computer label is always drawn. The human's label and face-up cards give way to
            // the power-card buttons when showMagicCounts is on.
            canvas.drawText(context.getString(R.string.magicCardsText), layout.magicCardsX, layout.computerLabelY, magicTextPaint);
            if (!showMagicCounts) {
                canvas.drawText(context.getString(R.string.magicCardsText), layout.magicCardsX, layout.playerLabelY, magicTextPaint);
            }
            if (!showMagicCounts) {
                for (Card card : players.get(0).getFaceUpCards()) {
                    int x = card.getX();
                    int y = card.getY();
                    // Face-up cards are shown at half size; the cancel image over them marks that
                    // none can be taken now.
                    RectF destRect = new RectF(x, y, x + layout.halfCardWidth, y + layout.halfCardHeight);
                    canvas.drawBitmap(card.getBitmap(), null, destRect, null);
                    if (selectedCard != null || players.get(0).getMoveCount() == maxHeldCards) {
                        canvas.drawBitmap(getGameHolder().cancelBitmap, null, destRect, null);
                    }
                }
            }
            for (Card card : players.get(1).getFaceUpCards()) {
                int x = card.getX();
                int y = card.getY();
                RectF destRect = new RectF(x, y, x + layout.halfCardWidth, y + layout.halfCardHeight);
                canvas.drawBitmap(card.getBitmap(), null, destRect, null);
                if (selectedCard != null || players.get(1).getMoveCount() == maxHeldCards) {
                    canvas.drawBitmap(getGameHolder().cancelBitmap, null, destRect, null);
                }
            }
        }
		 
		// Flip effect: the back is drawn until flips passes speed/2, and the width shrinks to zero
		// at speed/2 and then grows again. With speed 20 and cardWidth 100, flips 0 gives width
		// 100, flips 10 gives 0 and flips 15 gives 50 showing the face. speed must be at least 2,
		// or the division by speed/2 throws.
		if (centerCard != null) {
			
			int flips = centerCard.getFlips();
			Bitmap currentBitmap = getGameHolder().cardBackBitmap;
			if (flips > getGameHolder().screenLayout.speed/2) {


				currentBitmap = centerCard.getBitmap();
			}
			
			int distance = Math.abs(getGameHolder().screenLayout.speed/2-flips);
			int width = (distance*getGameHolder().screenLayout.cardWidth)/(getGameHolder().screenLayout.speed/2);
 
			int cx = centerCard.getX()+getGameHolder().screenLayout.cardWidth/2;
			int cy = centerCard.getY();
			
			RectF destRect = new RectF(cx - width/2, cy , cx + width/2 , cy+getGameHolder().screenLayout.cardHeight);
			canvas.drawBitmap(currentBitmap , null, destRect, null);
		} 
		
		if (floatingCard != null) {
			floatingCard.draw(canvas);
		}
		if (selectedCard != null && endCards == null) {
				// The selected card grows from half size to full as flips rises to speed. With
				// cardWidth 100, halfCardWidth 50, speed 20 and flips 10, the width is 75.
				int framesLeft = Math.min(selectedCard.getFlips(),layout.speed);
			 
				Bitmap currentBitmap = selectedCard.getBitmap();

				int width = (int) (((double) (layout.cardWidth-layout.halfCardWidth)*framesLeft)/layout.speed+layout.halfCardWidth);
				int height = (int) (((double) (layout.cardHeight-layout.halfCardHeight)*framesLeft)/layout.speed+layout.halfCardHeight);
				

				int cx = selectedCard.getX();
				int cy = selectedCard.getY();
				

				RectF destRect = new RectF(cx, cy  , cx + width , cy + height);
				// glowPaint is non-null only during pulseGlow, so the blur appears only while it
				// runs.
				canvas.drawBitmap(currentBitmap , null, destRect, glowPaint);
		}
		
		if (endCards == null) {
			// Shows the countdown above the played-card spot; noMatch and doubleOrNothing use the
			// same spot.
			if (noMatch) { 
                int yNoMatch = (int) (layout.playedCardY - (10 * layout.density));
		        String matchString = "" + noMatchMoves;
			    int textw = AppUtils.measureTextWidth(numberPaint, matchString);
			    float xNoMatch = layout.playedCardX+(layout.cardWidth-textw)/2;

				canvas.drawText(matchString, xNoMatch, yNoMatch, numberPaint);
			}
            if (doubleOrNothing) {
                int yNoMatch = (int) (layout.playedCardY - (10 * layout.density));
                String matchString = "" + doubleMoves;
                int textw = AppUtils.measureTextWidth(numberPaint, matchString);
                float xNoMatch = layout.playedCardX + (layout.cardWidth - textw) / 2;

                canvas.drawText(matchString, xNoMatch, yNoMatch, numberPaint);
            }
		}
		
		if (showMagicCounts) {
			getGameHolder().firstCard.draw(canvas);
			getGameHolder().secondCard.draw(canvas);
			getGameHolder().thirdCard.draw(canvas);
			getGameHolder().fourthCard.draw(canvas);
			
			Paint paint = AppUtils.createHeadingPaint();
			 
			Deck hdeck = players.get(0);
			// The counts beside the buttons are the human's stack sizes for values 11 to 14.
			String text = "x " + hdeck.stackSize(11);
			canvas.drawText(text, getGameHolder().screenLayout.firstCountX, getGameHolder().screenLayout.firstCountY, paint);
			
			text = "x " + hdeck.stackSize(12);
			canvas.drawText(text, getGameHolder().screenLayout.secondCountX, getGameHolder().screenLayout.secondCountY, paint);
		
			text = "x " + hdeck.stackSize(13);
			canvas.drawText(text, getGameHolder().screenLayout.thirdCountX, getGameHolder().screenLayout.thirdCountY, paint);
			
			text = "x " + hdeck.stackSize(14);
			canvas.drawText(text, getGameHolder().screenLayout.fourthCountX, getGameHolder().screenLayout.fourthCountY, paint);

		} else {
			if (endCards == null) {
				String tcText = context.getString(R.string.totalCardsText);
					
				int th = AppUtils.measureTextHeight(numberPaint, tcText);
					
					String ht = String.valueOf(players.get(0).getHand().size()); 
					String ct = String.valueOf(players.get(1).getHand().size()); 

					int ht2 = AppUtils.measureTextHeight(numberPaint, ht);
					int tw = AppUtils.measureTextWidth(numberPaint, tcText);

					int w2 = AppUtils.measureTextWidth(numberPaint, ht);
					
				  canvas.drawText(tcText, getGameHolder().screenLayout.totalCardsX, getGameHolder().screenLayout.computerLabelY+th+ getGameHolder().screenLayout.smallGap, numberPaint);
				  
				  // Both counts are offset under the label using the width of the human's count
				  // string.
				  canvas.drawText(ct, getGameHolder().screenLayout.totalCardsX+(tw-w2)/2, getGameHolder().screenLayout.computerLabelY + ht2+th+ getGameHolder().screenLayout.smallGap*2, numberPaint);
				
					canvas.drawText(tcText, getGameHolder().screenLayout.totalCardsX, getGameHolder().screenLayout.playerLabelY+th+ getGameHolder().screenLayout.smallGap, numberPaint);
					canvas.drawText(ht, getGameHolder().screenLayout.totalCardsX+(tw-w2)/2, ht2 + getGameHolder().screenLayout.playerLabelY+th+ getGameHolder().screenLayout.smallGap*2, numberPaint);
			}
		}
		
		if (robotBuying) {

			String string = context.getString(R.string.robotBuyingText);
			int width = AppUtils.measureTextWidth(textPaint,string);

			canvas.drawText(string,(getScreenW() - width)/2,  getGameHolder().getScreenLayout().robotBuyingY, textPaint);
		}
		
	}

	/**
	 * Piles under 12 cards fly out in a straight line and back; larger ones get one of three
	 * random flourishes before landing at x,y. Every path blocks until the cards arrive.
	 */
	public void dealCards(List<Card> cards,final int x,final int y) {
		if (cards.size() < 12) {
			arrangeCards(cards,x,y);
			return;
		}
		final int phase = random.nextInt(3);
		if (phase == 0) {
			dealCardsSpread(cards,x,y);
		} else if (phase == 1) {
			fanOutCards(cards,x,y);
		} else {
			circleCards(cards,x,y);
		}
		 
	}

 	/**
 	 * Blocks the calling thread: the cards spread along pileY, pause, then gather at x,y. For
 	 * a single card the interval is infinite, but only i = 0 is used; 0 times infinity is NaN and
 	 * the int cast gives 0.
 	 */
 	public void animateCards(final List<Card> cards,final int x,final int y,final int speed) {
		// With a 1080-pixel screen, cardWidth 120 and 5 cards, interval is 960/4 = 240, so the
		// cards sit at x = 0, 240, 480, 720 and 960. An empty list gives a negative interval and
		// no moves.
		int hInterval = (getScreenW() - getGameHolder().screenLayout.cardWidth);
		double interval = ((double)hInterval)/(cards.size()-1);

		List<CardPosition> positions = new ArrayList<CardPosition>();
		for (int i=0; i < cards.size(); i++) {
			positions.add(new CardPosition(cards.get(i),(int)(i*interval),getGameHolder().screenLayout.pileY));
		}
		MoveAnimator.animateMoves(positions,speed, this);

		// The pause keeps the spread on screen before the gather.
		AppUtils.pause(400);
		
		positions = new ArrayList<CardPosition>();
		
		for (Card card: cards) {
			positions.add(new CardPosition(card,x,y));
		}
		
		MoveAnimator.animateMoves(positions,speed, this);
	}
	
	/**
	 * Plays the whole match on the calling thread, one card per pass of the inner loop, using
	 * blocking animations and pauses. GameActivity's handler gets message 1 or 2 on a match, 4
	 * after each human move, 5 for the last five moves and 6 after PLUS10. Any exception is
	 * printed and ends the loop without endGame.
	 */
	@Override
	public void onLoopStart() {
		try {
			// The local Random here, not the field, supplies the pile jitter.
			Random random =new Random(System.currentTimeMillis());
			int currentPlayer = this.currentPlayer;
			// The previous player's ordinary card. A match needs the new card to equal it, and it
			// resets to null after each collection.
			Card lastCard = null; 
			while (movesRemaining > 0 && (players.get(0).getHand().size() > 0 || 
					players.get(0).stackedCount() > 0) && (players.get(1).getHand().size() > 0|| 
							players.get(1).stackedCount() > 0)) {
				
				while (movesRemaining > 0 && 
						players.get(0).getHand().size() > 0 && players.get(1).getHand().size() > 0) {


					Deck deck = players.get(currentPlayer);
					
					// pickCard receives the pile score, the special card in play and the moves
					// left, and returns the card this player plays.
					Card card = deck.pickCard(getCenterScore(),selectedCard,movesRemaining);
					if(gameHolder.soundEnabled) {
						gameHolder.soundPool.play(getGameHolder().playSoundId, 1, 1, 1, 0, 1f);
					}
 
					if (!card.isSpecial()) {
						// Sent for ordinary cards by either player once five or fewer moves
						// remain, and before the human's decrement below. So with 3 left, message
						// 5 carries 3 and message 4 then carries 2.
						if(movesRemaining <= 5) {
								((GameActivity)context).handler.obtainMessage(5,String.valueOf(movesRemaining)).sendToTarget();

							
						}
						// Only the human's ordinary plays use up moves; the computer's plays and
						// all special cards do not.
						if(currentPlayer == 0) {
							movesRemaining--;
							((GameActivity)context).handler.obtainMessage(4,String.valueOf(movesRemaining)).sendToTarget();

						}
						
						boolean doMatch=true;
						 
						this.centerCard = card;
						// Jitter for the pile: with cardWidth 80, nextInt(40)-20 gives -20 to 19,
						// and halving that gives -10 to 9. cardWidth must be at least 2, or nextInt
						// throws.
						int dx = random.nextInt(getGameHolder().screenLayout.cardWidth/2)-getGameHolder().screenLayout.cardWidth/4;
						int dy = random.nextInt(getGameHolder().screenLayout.cardWidth/2)-getGameHolder().screenLayout.cardWidth/4;

						MoveAnimator.animateMove(card,getGameHolder().screenLayout.pileX+dx/2,getGameHolder().screenLayout.pileY+dy/2, 
								getGameHolder().screenLayout.speed,this);

						 
						// centerCard is drawn with the flip effect during the move. The card is
						// then added to the pile and centerCard is cleared so it is not drawn
						// twice.
						centerCards.add(centerCard);
						centerCard = null;

						renderFrame();
						// While noMatch is on, a play by the player other than noMatchPlayer
						// cannot match.
						if (noMatch && currentPlayer != noMatchPlayer) {
                            doMatch = false;
                        }
						// a blocked match still glows
						if (lastCard != null && lastCard.getValue() == card.getValue() && 
								!doMatch) {
                            pulseGlow();
						}
						// Each blocked play uses one of noMatchMoves. At zero the effect ends and
						// the NO_MATCH card leaves the played-card spot.
						if (noMatch && currentPlayer != noMatchPlayer) {
	                        noMatchMoves--;
	                        if (noMatchMoves == 0) {
	                            noMatch = false;
							    selectedCard = null;
	                        }
	                        doMatch = false;
	                    }
						
						if (lastCard != null && lastCard.getValue() == card.getValue() && 
								doMatch) {

                            // Under double-or-nothing, a match by the other player does not
                            // collect. It passes the turn and leaves lastCard and the pile in
                            // place.
                            if (doubleOrNothing && currentPlayer != doubleOwner) {

                                pulseGlow();

                                currentPlayer = 1 - currentPlayer;

						    } else {
                                if (doubleOrNothing) {

                                    // the other player gives cards from the hand to the pile
                                    pulseGlow();
                                    // The owner's opponent gives up half the pile size from the
                                    // front of their hand, capped by the hand: a pile of 9 with a
                                    // hand of 3 moves 9/2 = 4, capped to 3. These cards join the
                                    // pile before the owner collects it, and the effect ends.
                                    int otherOwner = 1 - doubleOwner;
                                    List<Card> hand = players.get(otherOwner).getHand();
                                    int number = centerCards.size() / 2;
                                    number = Math.min(number, hand.size());
                                    for (int i = 0; i < number; i++) {
                                        pileBuffer.add(hand.remove(0));
                                    }
                                    arrangeCards(pileBuffer, getGameHolder().getScreenLayout().pileX, getGameHolder().getScreenLayout().pileY);
                                    centerCards.addAll(pileBuffer);
                                    pileBuffer.clear();
                                    renderFrame();

                                    doubleOrNothing = false;
                                    selectedCard = null;
                                }

						    	// matched success
						        if(gameHolder.soundEnabled) {
									gameHolder.soundPool.play(getGameHolder().matchSoundId, 1, 1, 1, 0, 1f);
								}

						    	((GameActivity)context).handler.obtainMessage(currentPlayer+1,((GameActivity)context).getString(R.string.matched)).sendToTarget();
							 

							AppUtils.pause(400);
							
							// Collected cards go to the human's area at playerHandX/playerHandY or to
							// the computer's at computerHandX/computerHandY.
							int x = getGameHolder().screenLayout.playerHandX;
							int y = getGameHolder().screenLayout.playerHandY;

							
							if (currentPlayer == 1) {
								x = getGameHolder().screenLayout.computerHandX;
								y = getGameHolder().screenLayout.computerHandY;

							}
							// hideCenter makes onDrawFrame draw all pile cards, not only the last
							// ten, while they fly away.
							hideCenter = true;
							dealCards(centerCards, x, y);
							hideCenter = false;
							
							// The pile goes into the collector's hand and the stacked cards into
							// the collector's stacks; both hands are then shuffled.
							players.get(currentPlayer).addAllToHand(centerCards);
							centerCards.clear();
					
							renderFrame();

							if (stackedCards.size() > 0) {
								moveCards(stackedCards,x,y,getGameHolder().screenLayout.speed);
							}
							players.get(currentPlayer).addAllToStacks(stackedCards);
							players.get(0).shuffleHand();
							players.get(1).shuffleHand();
							 
							stackedCards.clear();
							
							renderFrame();

							// The collector keeps the turn and starts a fresh run, since lastCard
							// is cleared and currentPlayer is not switched.
							lastCard = null;
							
							}
						} else {
							// No match: the turn passes, and this card becomes the one the next
							// player must equal.
							currentPlayer++;
							currentPlayer %= 2;
							lastCard = card;
						}
						// The countdown runs after the turn switch, so it counts turns that pass
						// to the player other than doubleOwner. At zero that player takes the pile
						// without the stacked cards, both hands are shuffled and the run restarts.
						if (doubleOrNothing && currentPlayer != doubleOwner) {
                            doubleMoves--;
                            if (doubleMoves == 0) {

                                doubleOrNothing = false;

                                int x = getGameHolder().screenLayout.playerHandX;
                                int y = getGameHolder().screenLayout.playerHandY;


                                if (currentPlayer == 1) {
                                    x = getGameHolder().screenLayout.computerHandX;
                                    y = getGameHolder().screenLayout.computerHandY;

                                }
                                hideCenter = true;
                                dealCards(centerCards, x, y);
                                hideCenter = false;

                                players.get(currentPlayer).addAllToHand(centerCards);
                                centerCards.clear();

                                renderFrame();

                                players.get(0).shuffleHand();
                                players.get(1).shuffleHand();

                                renderFrame();
                                selectedCard = null;
                                renderFrame();
                                lastCard = null;

                            } 

                        }
					} else {
						// Special cards are held in selectedCard, so onDrawFrame shows them
						// growing at their spot.
						selectedCard = card;

						// With nothing on the table, a special card has no effect. It goes to the
						// player's face-up cards, and the same player plays again.
						if (centerCards.size() == 0
								&& stackedCards.size() == 0) {
							players.get(currentPlayer).addFaceUp(card);
							selectedCard = null;
							
						} else {

                            // Moves at double speed to the played-card spot, where the countdown
                            // numbers are drawn.
                            MoveAnimator.animateMove(selectedCard, getGameHolder().getScreenLayout().playedCardX, getGameHolder().getScreenLayout().playedCardY, getGameHolder().getScreenLayout().speed * 2, this);
						
						
							AppUtils.pause(400);
							String name = "";
							// JOKER collects the pile and stacked cards for its player at once,
							// like a match, and that player keeps the turn.
							if (card.getValue() == Card.JOKER) {
								name = "any";
                                pulseGlow();
                                int x = getGameHolder().screenLayout.playerHandX;
                                int y = getGameHolder().screenLayout.playerHandY;
								
								
								if (currentPlayer == 1) {
									x = getGameHolder().screenLayout.computerHandX;
									y = getGameHolder().screenLayout.computerHandY;

								}
								hideCenter = true;
								dealCards(centerCards, x, y);
								hideCenter = false;
								
								players.get(currentPlayer).addAllToHand(centerCards);
								centerCards.clear();
						
								renderFrame();

								if (stackedCards.size() > 0) {
									moveCards(stackedCards,x,y,getGameHolder().screenLayout.speed);
								}
								players.get(currentPlayer).addAllToStacks(stackedCards);
								players.get(0).shuffleHand();
								players.get(1).shuffleHand();
								 
								stackedCards.clear();
								
								
								
								renderFrame();
								
								AppUtils.pause(200);
								lastCard = null;
								selectedCard = null;
							} else if (card.getValue() == Card.NO_MATCH) {
								name = "no match";
								noMatch = true;
								noMatchMoves = noMatchLength;
								noMatchPlayer = currentPlayer;
								
								currentPlayer++;
								currentPlayer %= 2;
							}
							else if(card.getValue() == Card.PLUS10) {
								name = "increase moves";
								// Adds movesBonus to the shared count, so 3 moves left become 13,
								// then passes the turn.
								movesRemaining+=movesBonus;
								((GameActivity)context).handler.obtainMessage(6,String.valueOf(movesRemaining)).sendToTarget();
								pulseGlow();
								renderFrame();
								currentPlayer++;
								currentPlayer %= 2;
								selectedCard = null;
							}
							else if(card.getValue() == Card.DOUBLE_OR_NOTHING) {
								name = "double or nothing";
								// Passes the turn. The card stays shown until doubleMoves reaches
								// zero or the owner matches.
								doubleOrNothing = true;
								doubleMoves = doubleLength;
								doubleOwner = currentPlayer;

								currentPlayer++;
								currentPlayer %= 2;
							}
							// Checked after the turn switch. So for the three cards that pass the
							// turn this fires when the computer played them, and for JOKER when
							// the human did.
							if (currentPlayer == 0) {
								AppUtils.trackAction(activity,name);
							}
						}
					}
				}
				// Nothing moves stacked cards back into an empty hand, so the match ends with the inner
				// loop instead of spinning here while a player with an empty hand holds stacked cards.
				break;
			}
			endGame();
			
	 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cards scatter inside the band between the two button rows, then gather at x,y. bottom must
	 * exceed top and the screen must be wider than cardWidth, or nextInt throws.
	 */
	public void dealCardsSpread(List<Card> cards,final int x,final int y) {
		// The band runs from the bottom of the computer's hand row to one card height above the
		// human's. With computerHandY 100, playerHandY 1600 and cardHeight 160, y falls between
		// 260 and 1439.
		int top = getGameHolder().screenLayout.computerHandY+getGameHolder().screenLayout.cardHeight;
		int right = (getScreenW() - getGameHolder().screenLayout.cardWidth);
		int bottom = getGameHolder().screenLayout.playerHandY - getGameHolder().screenLayout.cardHeight;
		int left = 0;
			
		Random random =new Random(System.currentTimeMillis());
		List<CardPosition> positions = new ArrayList<CardPosition>();
		for (int i=0; i < cards.size(); i++) {
			int cx = random.nextInt(right - left)+left;
			int cy = random.nextInt(bottom - top)+top;
			positions.add(new CardPosition(cards.get(i),cx,cy));
		}
		MoveAnimator.animateMoves(positions,getGameHolder().screenLayout.speed, this);
		
		
		AppUtils.pause(400);
		
		positions = new ArrayList<CardPosition>();
		
		for (int i = 0; i < cards.size(); i++) {
			positions.add(new CardPosition(cards.get(i),x,y));
		}
		
		MoveAnimator.animateMoves(positions,getGameHolder().screenLayout.speed, this);
		
	}
	
	/**
	 * A single gather with no spread or pause; onLoopStart uses it to bring stacked cards to the
	 * collector.
	 */
	public void moveCards(List<Card> cards,final int x,final int y,final int speed) {
		
		
		List<CardPosition> positions = new ArrayList<CardPosition>();
		
		for (Card card: cards) {
			positions.add(new CardPosition(card,x,y));
		}
		MoveAnimator.animateMoves(positions,speed, this);
		
	}
	
	/**
	 * Straight-line spread and gather at the standard speed.
	 */
	public void arrangeCards(List<Card> cards,int x,int y) {
		animateCards(cards,x,y,getGameHolder().screenLayout.speed);
	}
	
	@Override
	public boolean onTouchUp(final int x, final int y) {
        // A touch during the end-game animation passes 1 to setWaitingOnStop and blanks drawing,
        // which makes collectAndDeal skip its remaining phases.
        if (animating) {
            setWaitingOnStop(1);
            drawDisabled = true;
        }
		// Checked once without the lock and again inside it, so a touch only claims a response
		// that is still waiting. Setting ready to false first keeps a second touch from replacing
		// the card.
		if (cardPlayResponse.isReady()) {
			synchronized (cardPlayResponse) {
				if (cardPlayResponse.isReady()) {
					Card touchedCard = findCardAt(x,y);
					if (touchedCard != null) {
						cardPlayResponse.setReady(false);
						cardPlayResponse.setCard(touchedCard);
						cardPlayResponse.notifyAll();
					}
					 
					
				}
			}
		}
		
		// The same touch may also answer a power-card purchase if that response is waiting.
		if (buyCardResponse.isReady()) {
			synchronized (buyCardResponse) {
				if (buyCardResponse.isReady()) {
					Card touchedCard = findPowerCardAt(x,y);
					if (touchedCard != null) {
						buyCardResponse.setReady(false);
						buyCardResponse.setCard(touchedCard);
						buyCardResponse.notifyAll();
					}
					
					

				}
			}
		}
		
		 
		return true;
	}
	
	public void fanOutCards(List<Card> cards,final int x,final int y) {
		// Needs at least two cards, or the integer division throws. Even cards line up across
		// pileY, and odd cards stack down a column at pileX starting from vdelta.
		int hdelta = (getScreenW() - getGameHolder().screenLayout.cardWidth)/(cards.size()-1);
		int totalh = hdelta * (cards.size()-1) + getGameHolder().screenLayout.cardHeight;
		// vdelta centers the column between the hand rows. With playerHandY 1600, computerHandY
		// 100, cardHeight 160, hdelta 120 and 9 cards, totalh is 1120 and vdelta is
		// (1600-100-160-1120)/2+260 = 370.
		int vdelta = (getGameHolder().screenLayout.playerHandY - getGameHolder().screenLayout.computerHandY-getGameHolder().screenLayout.cardHeight-totalh)/2+getGameHolder().screenLayout.computerHandY+getGameHolder().screenLayout.cardHeight;
				
		List<CardPosition> positions = new ArrayList<CardPosition>();
		for (int i = 0; i < cards.size(); i++) {
			if (i % 2 == 0) {
				positions.add(new CardPosition(cards.get(i),i*hdelta,getGameHolder().screenLayout.pileY));
			} else {
				positions.add(new CardPosition(cards.get(i),getGameHolder().screenLayout.pileX,vdelta+i*hdelta));
			}
		}
		
		MoveAnimator.animateMoves(positions,getGameHolder().screenLayout.speed, this);
		
		AppUtils.pause(400);

		positions = new ArrayList<CardPosition>();
		
		for (Card card : cards) {
			positions.add(new CardPosition(card,x,y));
		}
		
		MoveAnimator.animateMoves(positions,getGameHolder().screenLayout.speed, this);
		
	}

	/**
	 * Blocks for 60 frames: the blur radius grows 1, 3 ... 59 and shrinks 60, 58 ... 2, each times
	 * density, with a redraw after each step. glowPaint is reset to null afterwards, also on
	 * failure, so the selected card stops glowing.
	 */
	public void pulseGlow() {
        try {
            float density = getGameHolder().screenLayout.density;
            for (int i = 1; i < 60; i+=2) {
                BlurMaskFilter filter = new BlurMaskFilter(i * density, BlurMaskFilter.Blur.NORMAL);
                if (glowPaint == null) {
                    glowPaint = new Paint();


                }
                glowPaint.setMaskFilter(filter);
                glowPaint.setColor(Color.WHITE);
                renderFrame();

            }
            for (int i = 60; i >= 1; i-=2) {
                BlurMaskFilter filter = new BlurMaskFilter(i * density, BlurMaskFilter.Blur.NORMAL);
                if (glowPaint == null) {
                    glowPaint = new Paint();


                }
                glowPaint.setMaskFilter(filter);
                glowPaint.setColor(Color.WHITE);
                renderFrame();

            }
            glowPaint = null;
        } catch (Exception ex) {
            ex.printStackTrace();
            glowPaint = null;
        }
	}
	
	/**
	 * Gathers the remaining cards for the end screen. The phases are a move onto a circle, a spin
	 * and a collect at x,y, and each is skipped once a touch has set drawDisabled.
	 */
	public void collectAndDeal(int x,int y) {
        animating = true;
		List<CardPosition> positions = new ArrayList<>();
		LayoutMetrics layout = getGameHolder().getScreenLayout();
		endCards = new ArrayList<Card>();
		endCards.addAll(players.get(0).getHand());
		endCards.addAll(players.get(1).getHand());
		// The bound shrinks as cards are removed, since the size is read on each pass: from 20
		// cards the loop removes 9 and keeps 11.
		for (int i = 0; i < endCards.size()*.7; i++) {
			endCards.remove(0);
		}
		endCards.addAll(centerCards);
		endCards.addAll(stackedCards);
		
		// From here on, the cards left on the table exist only in endCards.
		players.get(0).getHand().clear();
		players.get(1).getHand().clear();
		centerCards.clear();
		stackedCards.clear();

		 
		// The angle is close to a full turn of 2*pi radians, split evenly: with 12 cards they are
		// about 0.52 radians apart. Angle 0 points straight down from the center, since sin gives
		// x and cos gives y.
		double angle = 6.28;
		double interval = angle / endCards.size();
 		int cx = getScreenW()/2;
		int cy = getScreenH()/2;
		
		// With a 1080-pixel screen and cardWidth 120, the radius is 480, so the circle spans the
		// width.
		int radius = cx - getGameHolder().screenLayout.cardWidth/2;
		// Spin
		for (int i=0; i < endCards.size(); i++) {
			double a = (i+1) * interval;
			 
			positions.add(new CardPosition(endCards.get(i),
					(int)(radius * Math.sin(a)) + 
					cx-getGameHolder().screenLayout.cardWidth/2,
					cy + (int)(radius * Math.cos(a)) - getGameHolder().screenLayout.cardHeight/2));
		}
        if (!drawDisabled) {
            MoveAnimator.animateMoves(positions, layout.speed*2, this);
        }

        if (!drawDisabled) {
            // About 200 frames, each turning the whole ring by the step reached so far, about 2
            // radians in total.
            for (double i = 0; i < 2.0; i+=.01) {
                for (int j=0; j < endCards.size(); j++) {
                    double a = i+(j+1) * interval;
                    endCards.get(j).setX((int) (radius * Math.sin(a)) + cx - getGameHolder().screenLayout.cardWidth / 2);
                    endCards.get(j).setY(cy + (int) (radius * Math.cos(a)) - getGameHolder().screenLayout.cardHeight / 2);

                }
                renderFrame();
            }
        }
 
		// Collect
        if (!drawDisabled) {
            animateCards(endCards,x,y,layout.speed*2);
        }

		// Reset even when phases were skipped, so drawing resumes and setWaitingOnStop gets 0.
		animating = false;
        drawDisabled = false;

        setWaitingOnStop(0);
	}
	
	/**
	 * Lays cards on the same circle as collectAndDeal at normal speed, then pauses and gathers
	 * them at x,y.
	 */
	public void circleCards(List<Card> cards,final int x,final int y) {
 		double interval = 6.28/cards.size();
 		int cx = getScreenW()/2;
		int cy = getScreenH()/2;
		int radius = cx - getGameHolder().screenLayout.cardWidth/2;
		
		List<CardPosition> positions = new ArrayList<CardPosition>();
		
		for (int i=0; i < cards.size(); i++) {
			double a = (i+1) * interval;
			positions.add(new CardPosition(cards.get(i),
					(int)(radius * Math.sin(a)) + 
					cx-getGameHolder().screenLayout.cardWidth/2,
					(int)(radius * Math.cos(a)) + cy - getGameHolder().screenLayout.cardHeight/2));
		}
		MoveAnimator.animateMoves(positions, getGameHolder().screenLayout.speed, this);
		
		AppUtils.pause(400);
		
		positions = new ArrayList<CardPosition>();
		
		for (Card card: cards) {
			positions.add(new CardPosition(card,x,y));
		}
		
		MoveAnimator.animateMoves(positions,getGameHolder().screenLayout.speed, this);
	}
	
	public CardPlayResponse getBuyCardResponse() {
		return buyCardResponse;
	}

	public String getBuyCardsString() {
		return context.getString(R.string.buyCards);
	}
	
	public CardPlayResponse getCardPlayResponse() {
		return cardPlayResponse;
	}
	
	public String getCardPlayString() {
		return context.getString(R.string.playCard);
	}

	public int getMagicTextWidth() {
		String string = context.getString(R.string.magicCardsText);
		return AppUtils.measureTextWidth(magicTextPaint,string );
	}
	
	public int getMovesRemaining() {
		return movesRemaining;
	}

	public void setGameActivity(GameActivity activity) {
		this.activity = activity;
	}

	/**
	 * Redraws at once so the new text appears without waiting for the loop.
	 */
	public void setInstructionText(String text) {
		instructionText = text;
		renderFrame();
	}
}
