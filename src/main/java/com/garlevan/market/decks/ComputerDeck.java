/*
 * Picks cards for a player without input: pickCard plays one of the special face-up cards when the
 * center score, the deck's weighted size and the moves remaining allow it, and otherwise takes the
 * top card of the hand. Each face-up card played is removed from faceUpCards and raises moveCount.
 * That count also rises through incrementMoveCount, and special plays stop once it reaches
 * GameView.maxHeldCards. layoutCards places the hand, the stacks and the face-up grid from the
 * shared screen layout.
 */
package com.garlevan.market.decks;

import com.garlevan.market.cards.Card;
import com.garlevan.market.utils.LayoutMetrics;
import com.garlevan.market.views.GameView;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class ComputerDeck extends Deck {

    private GameView gameView;
    private int moveCount = 0;
    private Random random;

    public ComputerDeck(GameView gameView) {
        this.gameView = gameView;
        // Seeded from the clock, so the run of chances differs between games.
        this.random = new Random(System.currentTimeMillis());
    }

    // Plays a special face-up card when it suits the table, otherwise the top card of the hand.
    @Override
    public Card pickCard(int centerScore, Card currentCard, int movesRemaining) {
        Card kindCard;
        // Drawn on every call, before any branch; values 0 to 2, three in ten, open the second
        // pass below.
        int chance = random.nextInt(10);

        // First pass, only when at most 15 moves remain and currentCard is null: tries Double or
        // Nothing, then Plus10, then Joker.
        if(movesRemaining <= 15 && currentCard == null) {
            if (moveCount < GameView.maxHeldCards) {
                // For example, centerScore 20 + weightedSize 10 + 15 moves remaining = 45, under
                // 52, so Double or Nothing is allowed.
                if (centerScore >= 20 && weightedSize() + centerScore + movesRemaining < 52) {
                    kindCard = findDoubleOrNothing();

                    if (kindCard != null) {
                        ++moveCount;
                        faceUpCards.remove(kindCard);
                        return kindCard;
                    }
                }
                if (weightedSize() + centerScore + movesRemaining < 52) {
                    kindCard = findPlus10();

                    if (kindCard != null) {
                        ++moveCount;
                        faceUpCards.remove(kindCard);
                        return kindCard;
                    }
                }

                if (centerScore >= 20) {
                    kindCard = findJoker();
                    if (kindCard != null) {
                        ++moveCount;
                        faceUpCards.remove(kindCard);
                        return kindCard;
                    }
                }
            }
        }

        // Second pass. Each guard short-circuits, so a find method runs only when its guard allows
        // it, and the first card found is kept. When none fits, the top of the hand is played
        // without raising moveCount; the hand must then be non-empty, because ArrayList.remove(0)
        // throws on an empty list.
        if (currentCard == null && moveCount < GameView.maxHeldCards && chance < 3 ) {
            // NoMatch is tried first, and only with a centerScore of at least 20.
            if (centerScore < 20 || (kindCard = findNoMatch()) == null) {
                // Joker here needs weightedSize under 30 and a centerScore over 20.
                if (weightedSize() >= 30 || centerScore <= 20 || (kindCard = findJoker()) == null) {
                    // Same limit of 52 as in the first pass: weightedSize 12 + centerScore 25 + 15
                    // moves = 52 rules Double or Nothing out.
                    if (centerScore < 20 || weightedSize() + centerScore + movesRemaining >= 52 || (kindCard = findDoubleOrNothing()) == null) {
                        if (weightedSize() + centerScore + movesRemaining >= 52 || (kindCard = findPlus10()) == null) {
                            // Joker again when at most 10 moves remain and centerScore is at
                            // least 10.
                            if (movesRemaining > 10 || centerScore < 10 || (kindCard = findJoker()) == null) {
                                kindCard = hand.remove(0);
                            } else {
                                ++moveCount;
                                faceUpCards.remove(kindCard);
                            }
                        } else {
                            ++moveCount;
                            faceUpCards.remove(kindCard);
                        }
                    } else {
                        ++moveCount;
                        faceUpCards.remove(kindCard);
                    }
                } else {
                    ++moveCount;
                    faceUpCards.remove(kindCard);
                }
            } else {
                ++moveCount;
                faceUpCards.remove(kindCard);
            }
        }
        else {
            // Reached when a current card is set, the cap is reached or the chance missed.
            kindCard = hand.remove(0);
        }

        return kindCard;
    }

    @Override
    public void layoutCards() {
        LayoutMetrics layout = GameView.getGameHolder().getScreenLayout();
        int i = 0;

        // Each hand card moves half a density unit right and down from the one before: with
        // density 2, card 3 sits 3 pixels right and 3 pixels down.
        for (Card card : hand) {
            card.setX(GameView.getGameHolder().getScreenLayout().computerHandX + (int) (i * GameView.getGameHolder().getScreenLayout().density / 2.0f));
            card.setY(GameView.getGameHolder().getScreenLayout().computerHandY + (int) (i * GameView.getGameHolder().getScreenLayout().density / 2.0f));
            ++i;
        }

        // All stacked cards share the hand's origin point.
        for (Map.Entry<Integer, List<Card>> integerListEntry : this.stacks.entrySet()) {
            for (Card card: integerListEntry.getValue()) {
                card.setX(GameView.getGameHolder().getScreenLayout().computerHandX);
                card.setY(GameView.getGameHolder().getScreenLayout().computerHandY);
            }
        }

        int magicWidth = gameView.getMagicTextWidth();
        // Centres a two-column grid in the magic text width, e.g. width 300, halfCardWidth 100,
        // density 2: (300 - (200 + 20)) / 2 = 40.
        int gridOffset = (int) ((magicWidth - (2 * layout.halfCardWidth + layout.density * 10.0f)) / 2.0f);
        int gridX = layout.magicCardsX + gridOffset;
        int gridY = layout.computerLabelY + (int) (10 * layout.density);

        // Fills the grid row by row, two cards per row: index 3 lands in column 1, row 1.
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
