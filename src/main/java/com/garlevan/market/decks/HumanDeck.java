/*
 * Lets the player pick the card. pickCard sets a ready flag on the game view's CardPlayResponse
 * and waits on that object until the flag is cleared; whatever clears it must call notify or
 * notifyAll on the same object while holding its lock. The card stored in the response is then
 * removed from the hand or the face-up cards. layoutCards places the hand, the stacks and the
 * face-up grid. moveCount rises only through incrementMoveCount.
 */
package com.garlevan.market.decks;

import com.garlevan.market.activities.GameActivity;
import com.garlevan.market.cards.Card;
import com.garlevan.market.model.CardPlayResponse;
import com.garlevan.market.utils.AppRuntimeException;
import com.garlevan.market.utils.LayoutMetrics;
import com.garlevan.market.views.GameView;

import java.util.List;
import java.util.Map;

public class HumanDeck extends Deck {

    private int moveCount = 0;
    private GameView gameView;

    public HumanDeck(GameView gameView) {
        this.gameView = gameView;
    }

    // Blocks until the player has chosen a card through the game view.
    @Override
    public Card pickCard(int centerScore, Card currentCard, int movesRemaining) {
        // The arguments are ignored; the choice comes only from the shared response object.
        CardPlayResponse cardPlayResponse = gameView.getCardPlayResponse();

        // Sends message 0 to the activity handler when getMovesRemaining() is 51, 101, 151 and so
        // on; 1 is excluded.
        if(gameView.getMovesRemaining() != 1 && (gameView.getMovesRemaining() -1) % 50 == 0) {
            ((GameActivity)gameView.context).handler.sendEmptyMessage(0);
        }

        // The prompt stays shown for the whole wait and is cleared once a card arrives.
        gameView.setInstructionText(gameView.getCardPlayString());

        // wait releases this lock, so the other side can store the card and clear ready while this
        // thread sleeps.
        synchronized (cardPlayResponse) {
            cardPlayResponse.setReady(true);

            try {
                // Only a touch that hands over a card clears ready, so any other wakeup waits again.
                while (cardPlayResponse.isReady())
                    cardPlayResponse.wait();
            } catch (InterruptedException e) {
                // An interrupt during the wait ends the pick with an unchecked exception, not a
                // null card.
                throw new AppRuntimeException(e);
            }

            Card card = (Card)cardPlayResponse.getCard();

            // The card came from one of the two lists, and removing it from both covers either
            // case.
            hand.remove(card);
            faceUpCards.remove(card);
            cardPlayResponse.setReady(false);
            gameView.setInstructionText(null);

            return card;
        }
    }

    @Override
    public void layoutCards() {
        LayoutMetrics layout = GameView.getGameHolder().getScreenLayout();
        int i = 0;

        for (Card card : hand) {
            // Mirrors the computer layout, but the hand fans left and down from playerHandX and
            // playerHandY.
            card.setX(GameView.getGameHolder().getScreenLayout().playerHandX - (int) (i * GameView.getGameHolder().getScreenLayout().density / 2.0f));
            card.setY(GameView.getGameHolder().getScreenLayout().playerHandY + (int) (i * GameView.getGameHolder().getScreenLayout().density / 2.0f));
            ++i;
        }

        for (Map.Entry<Integer, List<Card>> integerListEntry : this.stacks.entrySet()) {
            for (Card card: integerListEntry.getValue()) {
                card.setX(GameView.getGameHolder().getScreenLayout().playerHandX);
                card.setY(GameView.getGameHolder().getScreenLayout().playerHandY);
            }
        }

        int magicWidth = gameView.getMagicTextWidth();
        int gridOffset = (int) ((magicWidth - (2 * layout.halfCardWidth + layout.density * 10.0f)) / 2.0f);
        int gridX = layout.magicCardsX + gridOffset;
        // The face-up grid starts 10 density units below playerLabelY.
        int gridY = layout.playerLabelY + (int) (10 * layout.density);

        // Same two-column grid as in ComputerDeck, but it starts below the player label.
        for (i = 0; i < faceUpCards.size(); ++i) {
            int column = i % 2;
            int row = i / 2;
            int x = gridX + (column * (layout.halfCardWidth + (int) (10 * layout.density)));
            int y = gridY + (row * (layout.halfCardHeight + (int) (10 * layout.density)));
            faceUpCards.get(i).setX(x);
            faceUpCards.get(i).setY(y);
        }
    }

    @Override
    public int getMoveCount() {
        return moveCount;
    }

    @Override
    public void incrementMoveCount() {
        this.moveCount++;
    }
}
