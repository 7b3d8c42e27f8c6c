/*
 * Shared between a waiting pick and whatever supplies the card: the object is the lock, and it
 * carries the ready flag and the chosen card.
 */
package com.garlevan.market.model;

import java.util.HashMap;
import java.util.Map;

public class CardPlayResponse {

    private boolean ready;

    private Object card;

    private Map<String, Object> extras;

    public CardPlayResponse() {
        this.extras = new HashMap<>();
    }

    public void setCard(Object card) {
        this.card = card;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public Object getCard() {
        return card;
    }
}
