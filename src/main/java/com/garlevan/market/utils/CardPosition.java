/*
 * Holds three values of any types, set once in the constructor and read afterwards only through
 * the three getters.
 */
package com.garlevan.market.utils;

/**
 * Three values kept together: a card and the x and y it moves to.
 */
public class CardPosition<A, B, C> {

    private A first;
    private B second;
    private C third;

    public CardPosition(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    public C getThird() {
        return third;
    }
}
