/*
 * Builds and holds the game's shared assets. init must run first: it creates the 104-card deck and
 * the eight special cards, and computes the screen layout from the surface size. It then loads the
 * card-back and cancel bitmaps, four half-size sample cards, the sounds and every card's full-size
 * bitmap. The setters save choices in preferences. setCardBack also reloads its bitmap, so it
 * relies on init having set screenLayout.
 */
package com.garlevan.market.utils;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;

import com.garlevan.market.R;
import com.garlevan.market.cards.Card;

import java.util.ArrayList;
import java.util.List;

public class GameResources {

    public Bitmap cardBackBitmap;
    public Bitmap cancelBitmap;
    public Card firstCard;
    public Card secondCard;
    public Card thirdCard;
    public Card fourthCard;
    public boolean soundEnabled;
    public LayoutMetrics screenLayout;
    public SoundPool soundPool;
    public int matchSoundId;
    public int playSoundId;
    public int winSoundId;
    public int loseSoundId;

    /**
     * Both lists stay null until init builds them.
     */
    public List<Card> cardDeck;
    public List<Card> kindCards;

    /**
     * Sound starts enabled; only setSoundEnabled changes it.
     */
    public GameResources() {
        this.soundEnabled = true;
    }

    public LayoutMetrics getScreenLayout() {
        return  this.screenLayout;
    }

    public void init(int width, int height) {
        // Each loop adds 13 values twice, so the four loops give 104 cards; every call to init
        // builds a new list.
        this.cardDeck = new ArrayList<>();

        for (int i = 102; i <= 114; ++i) {
            this.cardDeck.add(new Card(i));
            this.cardDeck.add(new Card(i));
        }

        for (int i = 202; i <= 214; ++i) {
            this.cardDeck.add(new Card(i));
            this.cardDeck.add(new Card(i));
        }

        for (int i = 302; i <= 314; ++i) {
            this.cardDeck.add(new Card(i));
            this.cardDeck.add(new Card(i));
        }

        for (int i = 402; i <= 414; ++i) {
            this.cardDeck.add(new Card(i));
            this.cardDeck.add(new Card(i));
        }

        // Two copies of each of the four special kinds, eight cards in all.
        this.kindCards = new ArrayList<>();
        this.kindCards.add(new Card(Card.JOKER));
        this.kindCards.add(new Card(Card.NO_MATCH));
        this.kindCards.add(new Card(Card.PLUS10));
        this.kindCards.add(new Card(Card.DOUBLE_OR_NOTHING));
        this.kindCards.add(new Card(Card.JOKER));
        this.kindCards.add(new Card(Card.NO_MATCH));
        this.kindCards.add(new Card(Card.PLUS10));
        this.kindCards.add(new Card(Card.DOUBLE_OR_NOTHING));

        // The layout comes first, because every bitmap size below is taken from it.
        this.screenLayout = LayoutMetrics.createLayout(width, height);
        // Falls back to the default back when no choice has been saved.
        String cardBack = PrefsStore.getStringPref(AppUtils.getContext(), "card_back", "card_back");
        cardBackBitmap = AppUtils.loadScaledBitmap(cardBack,"drawable", screenLayout.cardWidth, screenLayout.cardHeight);
        cancelBitmap = AppUtils.loadScaledBitmap("cancel","drawable", screenLayout.halfCardWidth, screenLayout.halfCardHeight);

        firstCard = new Card(111);
        secondCard = new Card(212);
        thirdCard =  new Card(313);
        fourthCard =  new Card(414);
        // The four sample cards load at half card size, while the deck below loads at full size.
        firstCard.loadBitmap(screenLayout.cardWidth / 2, screenLayout.cardHeight / 2);
        secondCard.loadBitmap(screenLayout.cardWidth / 2, screenLayout.cardHeight / 2);
        thirdCard.loadBitmap(screenLayout.cardWidth / 2, screenLayout.cardHeight / 2);
        fourthCard.loadBitmap(screenLayout.cardWidth / 2, screenLayout.cardHeight / 2);
        firstCard.setX(screenLayout.firstCardX);
        firstCard.setY(screenLayout.firstCardY);
        secondCard.setX(screenLayout.secondCardX);
        secondCard.setY(screenLayout.secondCardY);
        thirdCard.setX(screenLayout.thirdCardX);
        thirdCard.setY(screenLayout.thirdCardY);
        fourthCard.setX(screenLayout.fourthCardX);
        fourthCard.setY(screenLayout.fourthCardY);

        loadSounds();

        // Loads full-size bitmaps for all 104 deck cards and 8 special cards.
        for(Card card: cardDeck) {
            card.loadBitmap(screenLayout.cardWidth, screenLayout.cardHeight);
        }

        for(Card card: kindCards) {
            card.loadBitmap(screenLayout.cardWidth, screenLayout.cardHeight);
        }
    }

    public void setBackground(String name){
        // Only stores the name; nothing here loads the background image.
        PrefsStore.putStringPref(AppUtils.getContext(), "background", name);
    }

    public void setSoundEnabled(boolean enabled){
        this.soundEnabled = enabled;
    }

    public void loadSounds(){
        // Up to five sounds can play at once on the music stream; each load has priority 1 and
        // returns the ID kept in its field.
        this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        this.matchSoundId = soundPool.load(AppUtils.getContext(), R.raw.match_sound, 1);
        this.playSoundId = soundPool.load(AppUtils.getContext(), R.raw.play_sound, 1);
        this.winSoundId = soundPool.load(AppUtils.getContext(), R.raw.game_won_crackers, 1);
        this.loseSoundId = soundPool.load(AppUtils.getContext(), R.raw.game_lose, 1);
    }

    public void setCardBack(String name){
        PrefsStore.putStringPref(AppUtils.getContext(), "card_back", name);
        // Reloaded at full card size so the new back shows at once; screenLayout must already
        // exist.
        cardBackBitmap = AppUtils.loadScaledBitmap(name,"drawable", screenLayout.cardWidth, screenLayout.cardHeight);
    }

    public List<String> getCardBackOptions(){
        // A new list on every call, so callers may change it freely.
        List<String> cardBacks = new ArrayList<>();
        cardBacks.add("card_back");
        cardBacks.add("card_back_1");
        cardBacks.add("card_back2");
        cardBacks.add("card_back3");

        return cardBacks;
    }

    public List<String> getBackgroundOptions(){
        List<String> mBackgrounds = new ArrayList<>();
        mBackgrounds.add("background");
        mBackgrounds.add("background_wood1");
        mBackgrounds.add("background_green");
        mBackgrounds.add("background_pink");

        return  mBackgrounds;
    }
}
