/*
 * Chooses the next card for a player and keeps a move count.
 */
package com.garlevan.market.decks;

import com.garlevan.market.cards.Card;

public interface CardPicker {

    Card pickCard(int centerScore, Card currentCard, int movesRemaining);

    int getMoveCount();

    void incrementMoveCount();
}
