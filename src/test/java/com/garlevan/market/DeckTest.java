/*
 * Tests the computer's deck directly, with no game behind it. The tests check which magic card it
 * picks for a given pile, when it plays from its hand instead, and how stacked cards are counted,
 * weighed and taken back. The computer helper builds a deck with a hand of the given size and all
 * four magic cards face up.
 */
package com.garlevan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.garlevan.market.cards.Card;
import com.garlevan.market.decks.ComputerDeck;
import com.garlevan.market.decks.Deck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeckTest {

    private ComputerDeck computer(int handSize) {
        ComputerDeck deck = new ComputerDeck(null);
        for (int i = 0; i < handSize; i++) {
            // Values run from 102 upwards and wrap after 13 cards, so five cards give 102 to 106.
            deck.addToHand(new Card(102 + i % 13));
        }
        for (int id : new int[] {Card.JOKER, Card.NO_MATCH, Card.PLUS10, Card.DOUBLE_OR_NOTHING}) {
            deck.addFaceUp(new Card(id));
        }
        return deck;
    }

    @Test
    public void computerChoosesItsMagicCardsByThePile() {
        // A big pile and small hands: double or nothing.
        ComputerDeck deck = computer(5);
        assertEquals(Card.DOUBLE_OR_NOTHING, deck.pickCard(20, null, 10).getValue());
        // Playing the magic card counts as a move and takes the card off the face-up row.
        assertEquals(1, deck.getMoveCount());
        assertEquals(3, deck.getFaceUpCards().size());
        // A small pile: plus 10.
        assertEquals(Card.PLUS10, computer(5).pickCard(5, null, 10).getValue());
        // A big pile but too many cards about: the joker.
        assertEquals(Card.JOKER, computer(30).pickCard(25, null, 10).getValue());
    }

    @Test
    public void computerPlaysItsHandWhileAMagicCardShowsOrAfterTwo() {
        ComputerDeck deck = computer(5);
        Card top = deck.getHand().get(0);
        // When a card is passed as the second argument, the top hand card comes back instead of a
        // magic one.
        assertSame(top, deck.pickCard(20, new Card(Card.NO_MATCH), 10));
        deck.incrementMoveCount();
        deck.incrementMoveCount();
        // After the one pick and two counted moves, four more picks leave every magic card face up
        // and use up the five-card hand.
        for (int i = 0; i < 4; i++) {
            assertEquals(4, deck.getFaceUpCards().size());
            deck.pickCard(20, null, 10);
        }
        assertEquals(0, deck.getHand().size());
    }

    @Test
    public void stacksWeighCardsByTheirValue() {
        Deck deck = computer(5);
        Card first = new Card(203);
        deck.addAllToStacks(Arrays.asList(first, new Card(303), new Card(111)));
        assertEquals(4, deck.getFaceUpCards().size());
        // Five hand cards, plus 2 * 3 and 11 for the stacked cards, give 22. Cards 203 and 303
        // both land in stack 3.
        assertEquals(5 + 2 * 3 + 11, deck.weightedSize());
        assertEquals(3, deck.stackedCount());
        assertEquals(2, deck.stackSize(3));
        assertEquals(0, deck.stackSize(4));
        // The card stacked first comes back first, and an empty stack gives null.
        assertSame(first, deck.takeFromStack(3));
        assertEquals(1, deck.stackSize(3));
        assertNull(deck.takeFromStack(4));
    }
}
