/*
 * Shows the game's settings screen and keeps each choice in PrefsStore. onCreate reads the stored
 * values for sound, animation speed, move count, card back and background, then marks the matching
 * buttons and grid cells. The layout's click handlers and the two grid listeners write changes
 * back. Button choices are stored as the clicked button's label text, so a stored value only
 * matches a button while the labels and string resources agree. Card back and background choices
 * go to the game holder from GameView, which also supplies the option lists that both grids index.
 */
package com.garlevan.market.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.garlevan.market.R;
import com.garlevan.market.utils.ExpandableGridView;
import com.garlevan.market.utils.PrefsStore;
import com.garlevan.market.views.GameView;

public class SettingsActivity extends Activity {

    /**
     * Preference keys shared by the reads in onCreate and the writes in the click handlers;
     * changing one of these strings leaves values stored under the old key unread.
     */
    public static String soundEnableKey = "soundEnable";
    public static String animationSpeedKey = "animationspeed";
    public static String roundsKey = "rounds";

    private Button soundOffButton;
    private Button soundOnButton;
    private Button moves50Button;
    private Button moves100Button;
    private Button moves70Button;

    private Button normalButton;
    private Button fastButton;
    /**
     * Set in onCreate and repainted later by the background grid listener, so a newly chosen
     * background shows at once.
     */
    private ScrollView parentScrollView = null;
    int defaultCount = 50;
    int defaultDelay = 200;

    /**
     * Resets all three move buttons to the plain drawable, then highlights the one whose label
     * resource equals movesCount; a value that matches none leaves all three plain.
     */
    private void updateMovesSelection(String movesCount) {
        moves50Button.setBackgroundResource(R.drawable.settings);
        moves100Button.setBackgroundResource(R.drawable.settings);
        moves70Button.setBackgroundResource(R.drawable.settings);

        if (movesCount.equals(getString(R.string.moves50))) {
            moves50Button.setBackgroundResource(R.drawable.settings_selected);
        } else if (movesCount.equals(getString(R.string.moves100))) {
            moves100Button.setBackgroundResource(R.drawable.settings_selected);
        } else if (movesCount.equals(getString(R.string.moves70))) {
            moves70Button.setBackgroundResource(R.drawable.settings_selected);
        }
    }

    /**
     * Only the exact string "true" selects the on button; any other value selects off.
     */
    private void updateSoundSelection(String enable) {
        soundOffButton.setBackgroundResource(R.drawable.settings);
        soundOnButton.setBackgroundResource(R.drawable.settings);

        if (enable.equals("true")) {
            soundOnButton.setBackgroundResource(R.drawable.settings_selected);
        } else {
            soundOffButton.setBackgroundResource(R.drawable.settings_selected);
        }
    }

    /**
     * Same reset-then-highlight pattern as the move buttons, comparing against the normal and fast
     * label resources; an unmatched value leaves both plain.
     */
    private void updateAnimationSelection(String selectedAnimation) {
        normalButton.setBackgroundResource(R.drawable.settings);
        fastButton.setBackgroundResource(R.drawable.settings);

        if (selectedAnimation.equals(getString(R.string.normal))) {
            normalButton.setBackgroundResource(R.drawable.settings_selected);
        } else if (selectedAnimation.equals(getString(R.string.fast))) {
            fastButton.setBackgroundResource(R.drawable.settings_selected);
        }
    }

    /**
     * The chosen label is saved and also passed straight to the game's layout, not only
     * stored for later.
     */
    public void onAnimationClicked(View v) {
        // The button's visible text is the stored value, so it must equal R.string.normal or
        // R.string.fast for the highlight to reappear on the next visit.
        String animationSpeed = ((Button) v).getText().toString();
        updateAnimationSelection(animationSpeed);
        PrefsStore.putStringPref(this, animationSpeedKey, animationSpeed);
        // Requires the game holder and its screen layout to exist when settings are open.
        GameView.getGameHolder().getScreenLayout().setAnimationSpeed(animationSpeed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // The stored name becomes a drawable id by lookup at run time; a name with no matching
        // drawable gives id 0.
        String background = PrefsStore
                .getStringPref(this, "background", "background");
        parentScrollView = (ScrollView) findViewById(R.id.scrollParentView);
        int backgroundResId = getResources().getIdentifier(background,
                "drawable", getPackageName());
        parentScrollView.setBackgroundResource(backgroundResId);

        soundOffButton = (Button) findViewById(R.id.sound_off);
        soundOnButton = (Button) findViewById(R.id.sound_on);

        moves50Button = (Button) findViewById(R.id.moves50);
        moves100Button = (Button) findViewById(R.id.moves100);
        moves70Button = (Button) findViewById(R.id.moves70);

        normalButton = (Button) findViewById(R.id.normalButton);
        fastButton = (Button) findViewById(R.id.fastButton);

        // Defaults when nothing is stored yet: fast animation, sound on, and the 50-moves label.
        String selectedAnimationSpeed = PrefsStore.getStringPref(this,
                animationSpeedKey, getString(R.string.fast));
        updateAnimationSelection(selectedAnimationSpeed);

        String soundEnabled = PrefsStore.getStringPref(this,
                soundEnableKey, "true");
        updateSoundSelection(soundEnabled);

        String selectedMovesCount = PrefsStore.getStringPref(this,
                roundsKey, getString(R.string.moves50));
        updateMovesSelection(selectedMovesCount);

        ExpandableGridView cardBack = (ExpandableGridView) findViewById(R.id.cardback_gridview);
        // The stored card back name decides which thumbnail the adapter highlights first.
        String backSide = PrefsStore
                .getStringPref(this, "card_back", "card_back");
        // Grid positions index the same getCardBackOptions() list the click handler reads, so both must
        // keep the same order.
        cardBack.setAdapter(new ThumbnailGridAdapter(this, GameView
                .getGameHolder().getCardBackOptions(), backSide));

        // Set a listener for when an item in the GridView is selected.
        cardBack.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // position indexes the option list directly; the chosen name goes to the game
                // holder, and nothing in this class writes it to PrefsStore.
                GameView.getGameHolder().setCardBack(
                        GameView.getGameHolder().getCardBackOptions().get(position));
                // Loop through all the items in the GridView and change the
                // background color of the selected item.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    // Compares view identity and touches only the grid's current child views; the
                    // adapter's own selectedIndex is left unchanged.
                    if (parent.getChildAt(i) == v) {
                        ((ImageView) parent.getChildAt(i)).setBackgroundColor(
                                Color.WHITE);
                    } else {
                        ((ImageView) parent.getChildAt(i))
                                .setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        });

        // Reads the same "background" preference as the top of onCreate.
        String mainBack = PrefsStore.getStringPref(this,
                "background", "background");
        ExpandableGridView bgBack = (ExpandableGridView) findViewById(R.id.background_gridview);
        bgBack.setAdapter(new ThumbnailGridAdapter(this, GameView
                .getGameHolder().getBackgroundOptions(), mainBack));
        bgBack.setVerticalScrollBarEnabled(false);
        cardBack.setVerticalScrollBarEnabled(false);

        cardBack.setExpanded(true);
        bgBack.setExpanded(true);
        // Set a listener for when an item in the GridView is selected.
        bgBack.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // Besides updating the game holder, this listener swaps the screen's own
                // background at once, so the choice is visible without reopening settings.
                GameView.getGameHolder().setBackground(
                        GameView.getGameHolder().getBackgroundOptions().get(position));

                int backgroundResId = getResources().getIdentifier(
                        GameView.getGameHolder().getBackgroundOptions().get(position),
                        "drawable", getPackageName());
                parentScrollView.setBackgroundResource(backgroundResId);

                // Loop through all the items in the GridView and change the
                // background color of the selected item.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (parent.getChildAt(i) == v) {
                        ((ImageView) parent.getChildAt(i)).setBackgroundColor(
                                Color.WHITE);
                    } else {
                        ((ImageView) parent.getChildAt(i))
                                .setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        });
    }

    public void onMoveClicked(View v) {
        // Like the animation buttons, the label text itself is stored, so updateMovesSelection can
        // match it when the screen opens again.
        String moves = ((Button) v).getText().toString();
        updateMovesSelection(moves);
        PrefsStore.putStringPref(this, roundsKey, moves);
    }

    public void onSoundClicked(View v) {
        // Starts as "true", so any button whose label differs from R.string.off counts as on; the
        // stored value is therefore always "true" or "false".
        String enabled = "true";
        String selected = ((Button) v).getText().toString();

        if (selected.equals(getString(R.string.off))) {
            enabled = "false";
        }

        updateSoundSelection(enabled);
        PrefsStore.putStringPref(this, soundEnableKey, enabled);
    }

}
