package com.garlevan.market.decks;

import com.garlevan.market.cards.Card;

public interface CardPicker {

    /**
     * Chooses the next card to play and removes it from this deck.
     */
    Card pickCard(int stacked, Card currentCard, int discarded);

    int getMoveCount();

    void incrementMoveCount();
}
