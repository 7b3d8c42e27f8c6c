/*
 * A thing with a settable on-screen position and a count of flips.
 */
package com.garlevan.market.cards;

public interface Placeable {

	public void setX(int x);
	
	public int getX();
	
	public void setY(int y);
	
	public int getY();
	
	public void incrementFlips();
	
	public void resetFlips();
	
	public int getFlips();
}
