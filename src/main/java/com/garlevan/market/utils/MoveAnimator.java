/*
 * Moves cards in straight lines by stepping their positions and rendering a frame through the
 * given GameLoopView after each step. Both methods run on the calling thread and return only when
 * the cards sit exactly on their destinations.
 */
package com.garlevan.market.utils;

import com.garlevan.market.cards.Placeable;

import java.util.ArrayList;
import java.util.List;

public class MoveAnimator {

    public static void animateMove(Placeable card, int destFinalX, int destFinalY, int totalAnimationSteps, GameLoopView gameLoopView) {

        card.resetFlips();
        // Moving x from 0 to 100 in 4 steps gives xInc 25: frames at 25, 50 and 75, then a last
        // frame snapped to 100.
        float xInc = ((float) (destFinalX - card.getX())) / totalAnimationSteps;
        float yInc = ((float) (destFinalY - card.getY())) / totalAnimationSteps;
        float currentX = card.getX();
        float currentY = card.getY();

        // Positions add up in floats and are truncated only when set, so rounding doesn't drift.
        // With one step or fewer the loop is skipped and only the final frame is drawn; a step
        // count of 0 gives an infinite float increment but no exception.
        for (int i = 1; i < totalAnimationSteps; i++) {
            currentX = currentX + xInc;
            currentY = currentY + yInc;
            card.setX((int) currentX);
            card.setY((int) currentY);
            card.incrementFlips();
            gameLoopView.renderFrame();
        }

        card.setX(destFinalX);
        card.setY(destFinalY);
        card.incrementFlips();
        gameLoopView.renderFrame();
    }

    public static void animateMoves(List<? extends CardPosition> moves, int totalAnimationSteps, GameLoopView gameLoopView) {

        // Per move: x step, y step, current x, current y.
        List<Float[]> increments = new ArrayList<>(moves.size());

        // Each CardPosition holds the card, its destination x and its destination y.
        for (CardPosition<Placeable, Integer, Integer> listEntry: moves) {
            Float[] move = new Float[4];
            move[0] = ((float) (listEntry.getSecond() - listEntry.getFirst().getX())) / totalAnimationSteps ;
            move[1] = ((float) (listEntry.getThird() - listEntry.getFirst().getY())) / totalAnimationSteps ;
            move[2] =  (float) listEntry.getFirst().getX();
            move[3] =  (float) listEntry.getFirst().getY();
            increments.add(move);
        }

        // All cards move together, with one frame per step rather than one per card.
        for (int i = 1; i < totalAnimationSteps; i++) {
            for (int k = 0; k < moves.size(); k++) {
                CardPosition<Placeable, Integer, Integer> listEntry = moves.get(k);
                Float[] positions = increments.get(k);
                positions[2] = positions[2] + positions[0];
                positions[3] = positions[3] + positions[1];
                listEntry.getFirst().setX(positions[2].intValue());
                listEntry.getFirst().setY(positions[3].intValue());
            }

            gameLoopView.renderFrame();
        }

        // Snaps every card to its exact target before the last frame.
        for (CardPosition<Placeable, Integer, Integer> listEntry : moves) {
            listEntry.getFirst().setX(listEntry.getSecond());
            listEntry.getFirst().setY(listEntry.getThird());
        }

        gameLoopView.renderFrame();
    }
}
