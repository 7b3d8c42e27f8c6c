/*
 * Holds a player's cards in three places: an ordered hand, stacks keyed by card value, and face-up
 * special cards. Subclasses decide how a card is picked and where cards are drawn. The find
 * methods let them look up a special card among the face-up ones.
 */
package com.garlevan.market.decks;

import com.garlevan.market.cards.Card;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class Deck implements CardPicker {

    /**
     * Ordered hand; ComputerDeck plays index 0 as the top card.
     */
    List<Card> hand;
    /**
     * One list per card value, created with the first card of that value and never removed
     * afterwards.
     */
    Map<Integer, List<Card>> stacks;
    List<Card> faceUpCards;

    public Deck() {
        this.hand = new ArrayList<>();
        this.stacks = new HashMap<>();
        this.faceUpCards = new ArrayList<>();
    }

    // Hand size plus every stacked card counted by the value of its stack.
    public int weightedSize(){
        int size = hand.size();
        // Five hand cards plus three cards in stack 2 give 5 + 2 * 3 = 11.
        for(Map.Entry<Integer, List<Card>> entry: stacks.entrySet()){
            size += entry.getKey() * entry.getValue().size();
        }
        return size;
    }

    public Card takeFromStack(int i) {
        Card card = null;

        // Null only when no stack exists for that value; a stack that exists but is empty makes
        // LinkedList.remove(0) throw.
        if (this.stacks.containsKey(i))
            card = this.stacks.get(i).remove(0);

        return card;
    }

    public void addToHand(Card card) {
        this.hand.add(card);
    }

    public void addAllToHand(List<Card> cards) {
        this.hand.addAll(cards);
    }

    public int stackSize(int w) {
        int value = 0;

        if (this.stacks.containsKey(w))
            value = this.stacks.get(w).size();

        return value;
    }

    public List<Card> getFaceUpCards(){
        return  this.faceUpCards;
    }

    public void addFaceUp(Card card){
        this.faceUpCards.add(card);
    }

    /**
     * Cards go into their value stacks through addToStack; a null list is ignored.
     */
    public void addAllToStacks(List<Card> cards){
        if(cards != null) {
            for (Card card : cards) {
                addToStack(card);
            }
        }
    }

    /**
     * Counts stacked cards without weighting, unlike weightedSize.
     */
    public int stackedCount(){
        int stackedCount = 0;

        for(Map.Entry<Integer, List<Card>> entry: this.stacks.entrySet()){
            stackedCount += entry.getValue().size();
        }

        return stackedCount;
    }

    public void addToStack(Card card) {
        List<Card> stack = this.stacks.get(card.getValue());

        if (stack == null) {
            stack = new LinkedList<>();
            this.stacks.put(card.getValue(), stack);
        }

        stack.add(card);
    }

    /**
     * Returns the field itself, so a caller's changes alter the deck.
     */
    public List<Card> getHand() {
        return hand;
    }

    abstract public void layoutCards();

    public void shuffleHand() {
        Collections.shuffle(hand);
    }

    /**
     * Each find method returns the first face-up card of its kind in insertion order, or null; the
     * card stays in faceUpCards.
     */
    public Card findJoker() {
        Card kindCard = null;

        for (Card card : faceUpCards) {
            if (card.getValue() == Card.JOKER) {
                kindCard = card;
                break;
            }
        }

        return kindCard;
    }

    public Card findNoMatch() {
        Card kindCard = null;

        for (Card card : faceUpCards) {
            if (card.getValue() == Card.NO_MATCH) {
                kindCard = card;
                break;
            }
        }

        return kindCard;
    }

    public Card findPlus10() {
        Card kindCard = null;

        for (Card card : faceUpCards) {
            if (card.getValue() == Card.PLUS10) {
                kindCard = card;
                break;
            }
        }

        return kindCard;
    }

    public Card findDoubleOrNothing() {
        Card kindCard = null;

        for (Card card : faceUpCards) {
            if (card.getValue() == Card.DOUBLE_OR_NOTHING) {
                kindCard = card;
                break;
            }
        }

        return kindCard;
    }
}
