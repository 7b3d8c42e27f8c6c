/*
 * Checks the settings screen: the default selection, how each click moves the highlight within its
 * group, and how the choices reach the game holder at once and again after a new start. It also
 * checks what the screen shows for stored values that match no option. Button highlights are read
 * as the middle pixel of each button's bitmap background and compared with PLAIN and SELECTED.
 * Grid items show selection through a white or transparent colour background.
 */
package com.garlevan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.GridView;

import com.garlevan.market.activities.GameActivity;
import com.garlevan.market.activities.SettingsActivity;
import com.garlevan.market.utils.PrefsStore;
import com.garlevan.market.views.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    private static final int PLAIN = Color.rgb(215, 215, 215);
    private static final int SELECTED = Color.rgb(255, 200, 60);

    /** The colour in the middle of a placeholder image. */
    private static int color(Drawable drawable) {
        // The cast throws ClassCastException if a background is not a BitmapDrawable.
        android.graphics.Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Arguments come in pairs of view id then expected colour; an odd count would index past the
     * end of the array.
     */
    private static void assertSelection(Activity settings, int... buttonsAndColours) {
        for (int i = 0; i < buttonsAndColours.length; i += 2) {
            assertEquals(buttonsAndColours[i + 1], color(settings.findViewById(buttonsAndColours[i]).getBackground()));
        }
    }

    @Test
    public void eachChoiceIsSavedShownAndUsedByTheGame() throws Exception {
        Activity welcome = AppHost.start();
        // The speed before any choice is the fast one; choosing normal doubles it.
        int fastSpeed = GameView.getGameHolder().getScreenLayout().speed;
        welcome.findViewById(R.id.settings_button).performClick();
        Activity settings = AppHost.next();
        // The defaults are sound on, 50 moves and fast.
        assertSelection(settings, R.id.sound_on, SELECTED, R.id.sound_off, PLAIN, R.id.moves50, SELECTED,
                R.id.moves70, PLAIN, R.id.fastButton, SELECTED, R.id.normalButton, PLAIN);

        settings.findViewById(R.id.sound_off).performClick();
        settings.findViewById(R.id.moves70).performClick();
        settings.findViewById(R.id.normalButton).performClick();
        assertSelection(settings, R.id.sound_on, PLAIN, R.id.sound_off, SELECTED, R.id.moves50, PLAIN,
                R.id.moves70, SELECTED, R.id.fastButton, PLAIN, R.id.normalButton, SELECTED);
        assertEquals(2 * fastSpeed, GameView.getGameHolder().getScreenLayout().speed);

        GridView backs = settings.findViewById(R.id.cardback_gridview);
        // Position 2 is the third card back. Its item turns white and the others stay transparent.
        backs.performItemClick(backs.getChildAt(2), 2, 0);
        assertEquals(Color.WHITE, ((ColorDrawable) backs.getChildAt(2).getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) backs.getChildAt(0).getBackground()).getColor());
        android.graphics.Bitmap back = GameView.getGameHolder().cardBackBitmap;
        // The game holder's card back bitmap changes at once, sampled here at its middle pixel.
        assertEquals(Color.rgb(10, 110, 40), back.getPixel(back.getWidth() / 2, back.getHeight() / 2));

        GridView backgrounds = settings.findViewById(R.id.background_gridview);
        // Position 3 is the fourth background. The settings screen takes it at once, and the
        // welcome screen shows it once returned to.
        backgrounds.performItemClick(backgrounds.getChildAt(3), 3, 0);
        int pink = Color.rgb(250, 205, 220);
        assertEquals(pink, color(settings.findViewById(R.id.scrollParentView).getBackground()));
        AppHost.returnTo(welcome);
        assertEquals(pink, color(welcome.findViewById(R.id.welcomeLayout).getBackground()));

        welcome.findViewById(R.id.play_button).performClick();
        GameActivity game = (GameActivity) AppHost.next();
        GameView view = game.findViewById(R.id.gameViewActivity);
        // The new game reads the moves, sound and background chosen above.
        assertEquals(70, view.getMovesRemaining());
        assertFalse(GameView.getGameHolder().soundEnabled);
        assertEquals(pink, color(game.findViewById(R.id.gameActivityLayout).getBackground()));

        // A later start takes the saved animation speed and card back.
        AppHost.start();
        assertEquals(2 * fastSpeed, GameView.getGameHolder().getScreenLayout().speed);
        back = GameView.getGameHolder().cardBackBitmap;
        assertEquals(Color.rgb(10, 110, 40), back.getPixel(back.getWidth() / 2, back.getHeight() / 2));
    }

    @Test
    public void aSavedValueThatMatchesNoButtonSelectsNoneOfItsGroup() throws Exception {
        AppHost.start();
        // The values are written after start, so the settings screen built below reads them when
        // it is created.
        PrefsStore.putStringPref(RuntimeEnvironment.getApplication(), SettingsActivity.roundsKey, "60");
        PrefsStore.putStringPref(RuntimeEnvironment.getApplication(), SettingsActivity.animationSpeedKey, "Slow");
        PrefsStore.putStringPref(RuntimeEnvironment.getApplication(), SettingsActivity.soundEnableKey, "maybe");
        PrefsStore.putStringPref(RuntimeEnvironment.getApplication(), "card_back", "card_back9");
        Activity settings = org.robolectric.Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Rounds "60" and speed "Slow" leave their groups with nothing highlighted. Sound is the
        // exception: "maybe" is not taken as on, so the off button is highlighted.
        assertSelection(settings, R.id.moves50, PLAIN, R.id.moves70, PLAIN, R.id.moves100, PLAIN,
                R.id.fastButton, PLAIN, R.id.normalButton, PLAIN, R.id.sound_on, PLAIN, R.id.sound_off, SELECTED);
        GridView backs = settings.findViewById(R.id.cardback_gridview);
        // card_back9 matches no item, so every item stays transparent.
        for (int i = 0; i < backs.getChildCount(); i++) {
            assertEquals(Color.TRANSPARENT, ((ColorDrawable) backs.getChildAt(i).getBackground()).getColor());
        }
    }
}
