/*
 * Hosts a game played in a GameView and shows a remaining-moves counter over the stored
 * background. Numbered messages posted to the public handler are turned by its callback into
 * toasts, counter updates, a red blinking warning when few moves remain, or an interstitial ad
 * setup. Lifecycle callbacks pass a waiting state to the view: 2 on pause, stop and destroy unless
 * a stop is already under way, and 0 on resume. Leaving through the back button asks for
 * confirmation and then stops the render thread.
 */
package com.garlevan.market.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevan.market.R;
import com.garlevan.market.utils.AppUtils;
import com.garlevan.market.utils.PrefsStore;
import com.garlevan.market.views.GameView;

public class GameActivity extends Activity {

	private GameView gameView;
	private TextView movesText;
	
	private boolean stopping = false;
	
	public Handler handler;
	
	/**
	 * Plays the blink animation on the counter once, and only when the animation ends rewrites the
	 * counter with the current remaining-moves value.
	 */
	private void blinkMovesText() {
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.blink);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				int remainingMoves = gameView.getMovesRemaining();
				String movesRem = getApplicationContext().
						getString(R.string.maxMovesText) + " " + remainingMoves;
				movesText.setText(movesRem);
			}
		});
		movesText.startAnimation(animation);
	}
	
	/**
	 * Toggles the moves text every second, one step per call, and stops once no moves remain. The
	 * sleep runs off the UI thread, and the view change is posted back through handler. It also
	 * stops once the screen is destroyed, since a step still asleep then posts after onDestroy.
	 */
	private void toggleBlink() {
		
		if(gameView.getMovesRemaining() == 0 || isDestroyed())
			return;
		
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					Thread.sleep(1000);
				}
				catch (Exception e) {}
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
								
						// Once no moves remain the text stays hidden.
						if(gameView.getMovesRemaining() == 0)
							return;
						movesText.setVisibility(movesText.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
						
						toggleBlink();
					}
				});
			}
		});
		
		t.start();
	}

	/**
	 * Stops the render thread in a fixed order. First the stopping flag is set, so the lifecycle
	 * callbacks no longer pass state 2, then the view gets state 1. It then polls every 50 ms
	 * until the thread has ended or is parked in WAITING, interrupting it only in that second
	 * case, and finally sets state 0. Polling runs on the calling thread, which returns only once
	 * one of those two thread states is reached.
	 */
	private void stopGameThread() {
		stopping = true;
		gameView.setWaitingOnStop(1);
		while(gameView.renderThread.getState() != Thread.State.TERMINATED && 
				gameView.renderThread.getState() != Thread.State.WAITING) {
		
			AppUtils.pause(50);
		}
		if(gameView.renderThread.getState() == Thread.State.WAITING)
			gameView.renderThread.interrupt();
		
		gameView.setWaitingOnStop(0);
	}
	
	@Override
	public void onBackPressed() {
		
		// Yes lets the default back handling finish the activity and then stops the render thread.
		// No only dismisses the dialog, and setCancelable(false) keeps the back key from closing
		// it without a choice.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.exitString))
			   .setCancelable(false)
			   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					GameActivity.super.onBackPressed();
					stopGameThread();
				}
			    })
			   .setNegativeButton("No", null).show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_activity);
		
		gameView = (GameView) findViewById(R.id.gameViewActivity);
		gameView.setGameActivity(this);

		movesText = (TextView) findViewById(R.id.movesRemaining);
		FrameLayout layout = (FrameLayout) findViewById(R.id.gameActivityLayout);
		String background = PrefsStore.getStringPref(this,
				"background", "background");
		int resId = getResources().getIdentifier(background, "drawable", getPackageName());
		layout.setBackgroundResource(resId);
		
		int remainingMoves = gameView.getMovesRemaining();
		String movesRem = getApplicationContext().
				getString(R.string.maxMovesText) + " " + remainingMoves;
		movesText.setText(movesRem);
		
		// Codes 1 to 3 show msg.obj, which must be a String, as a short toast, with codes 2 and 3
		// pinned to the top centre. Code 4 refreshes the counter. It turns red and starts
		// toggleBlink only when the count equals initialMoves / 5 exactly (integer division: 42
		// initial moves gives 8), and is hidden with GONE at 0. Code 5 sets up an interstitial ad
		// only when the stored total is at least 10. Code 6 runs blinkMovesText. Every path
		// returns true, unknown codes included.
		Handler.Callback callback = new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				
				if(msg.what == 1 || msg.what == 2 || msg.what == 3) {
					Toast toast = Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT);
					if(msg.what == 2 || msg.what == 3)
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
					
					return true;
				}
				else if(msg.what == 4) {
					
					int remainingMoves = gameView.getMovesRemaining();
					String movesRem = getApplicationContext().
							getString(R.string.maxMovesText) + " " + remainingMoves;
					movesText.setText(movesRem);
					
					if(remainingMoves == gameView.initialMoves / 5) {
						
						movesText.setTextColor(Color.RED);
						toggleBlink();
						
						return true;
					}
					else if(remainingMoves == 0) {
						
						movesText.setVisibility(View.GONE);
						return true;
					}
				}
				else if(msg.what == 5) {
					int totalGames = PrefsStore.getIntPref(GameActivity.this,
							GameStatsActivity.TOTAL_STAT, 0);
					if(totalGames >= 10) {
						AppUtils.setupInterstitialAd(GameActivity.this);
						return true;
					}
				}
				else if(msg.what == 6) {
					blinkMovesText();
					return true;
				}
				
				return true;
			}
		};
		
		// Created last in onCreate, so handler is null until this line, and onDestroy checks it
		// before use.
		handler = new Handler(callback);
		String soundSetting = PrefsStore.getStringPref(this, SettingsActivity.soundEnableKey, "true");
		// The sound setting is stored as a string: any value other than exactly "true" turns sound
		// off, and a missing setting counts as on.
		GameView.getGameHolder().setSoundEnabled(soundSetting.equals("true"));
	}
	@Override
	public void onDestroy() {
		
		if(!stopping && gameView != null)
			gameView.setWaitingOnStop(2);
		
		// Drops pending toggleBlink posts and messages. A blink step still asleep posts once more,
		// and toggleBlink then ends the chain.
		if(handler != null)
			handler.removeCallbacksAndMessages(null);
		
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		
		if(!stopping && gameView != null) {
			gameView.setWaitingOnStop(2);
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		
		// Clears the waiting state and asks the view to render one frame at once.
		if(gameView != null) {	
			gameView.setWaitingOnStop(0);
			gameView.renderFrame();
		}
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		
		if(!stopping && gameView != null)
			gameView.setWaitingOnStop(2);
		
		super.onStop();
	}
	
	public void showHelp(View view) {
		
		final Dialog dialog = new Dialog(this);  
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.helpsection,
		                               (ViewGroup) findViewById(R.id.dialog));

		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		dialog.setContentView(layout);
		
		dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
		dialog.show();
	}
}
