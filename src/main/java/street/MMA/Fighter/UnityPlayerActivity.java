/*
 * Hosts the Unity player as the activity's whole content view and forwards every lifecycle, focus,
 * configuration, memory, key and motion event it overrides to that player. The public hooks that
 * take an int ignore it and route to one of three ad paths: interstitials through showadsUI, the
 * rewarded video through showrewardadsUI, or the xtad dialog. onCreate must run before any hook,
 * since it assigns the preferences, both interstitials, the rewarded ad and xtad that the hooks
 * use. Results go back to Unity only through UnitySendMessage in sp_ads. The exit path reads a
 * stored rating flag to pick between finishing at once and showing a rating dialog.
 */
package street.MMA.Fighter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.player.UnityPlayer;

import street.MMA.Fighter.game.XTAD;

public class UnityPlayerActivity extends Activity {

	/**
	 * Created in onCreate and set as the content view; every lifecycle and input override below
	 * forwards to this instance.
	 */
	protected UnityPlayer mUnityPlayer;

	/**
	 * Both strings hold the same value and are read only when they are passed to the XTAD
	 * constructor in onCreate.
	 */
	String jfnew = "http://203.0.113.10/app?cid=003001";
	String jfall = "http://203.0.113.10/app?cid=003001";

	/** for xTing AD */
	public XTAD xtad;

	/** for main.xml */
	public final static String SHARED_MAIN = "main";
	public final static String SHARED_MAIN_XML = SHARED_MAIN + ".xml";
	private static Handler mHandler = new Handler();
	/**
	 * Static, but assigned only in onCreate; exit and RateExit read and write KEY_IF_RATING
	 * through it, so they depend on onCreate having run.
	 */
	private static SharedPreferences mShared_kung;

	/**
	 * Boolean preference that defaults to false when absent; only RateExit sets it, to true.
	 */
	public final static String KEY_IF_RATING = "rating";

	public InterstitialAd mInterstitial_video;
	public InterstitialAd mInterstitial01;
	public InterstitialAd mInterstitial02;
	public InterstitialAd mVideo;
	/**
	 * A RewardedAd instance is used for one show only, so sp_ads swaps in a new one after each
	 * show, and load_spads loads whatever instance the field holds at that moment.
	 */
	public RewardedAd rewardedAd;
	private static final String REWARDED_AD_UNIT = "ca-app-pub-0000000000000000/0000000003";

	private static boolean mShowSignInDialog;

	// Activity Event
	public void playVedio(int zero) {
		// playVedio and playVedio2 both go to the rewarded flow; like every int-taking hook here,
		// the argument is never read.
		showrewardadsUI();
	}

	public void playVedio2(int zero) {
		showrewardadsUI();
	}

	public void gameOver(int zero) {
		// gameOver, pause, restart, pass, shop and startbutton all share this interstitial path,
		// while resume does nothing.
		showadsUI();
	}

	public void pause(int zero) {
		showadsUI();
	}

	public void resume(int zero) {
	}

	public void restart(int zero) {
		showadsUI();
	}

	public void pass(int zero) {
		showadsUI();
	}

	public void moreGame(int zero) {
		// moreGame, moreGame2, start and MoreGames call xtad on the caller's thread; showXtadsUI
		// and showmoregameUI post the same call to the UI thread instead.
		xtad.showDialog();

	}

	public void moreGame2(int zero) {
		xtad.showDialog();

	}

	public void start(int zero) {
		xtad.showDialog();
	}

	public void shop(int zero) {
		showadsUI();
	}

	public void startbutton(int zero) {
		showadsUI();
	}

	public void MoreGames() {
		xtad.showDialog();
	}

	public void showxtadsss() {
		xtad.showDialog();
	}

	// setup all variable for ads
	public void initial_ads01() {
		// Each interstitial gets its unit id, starts its first load, and gets a listener that
		// starts a new load when the ad is closed.
		mInterstitial01 = new InterstitialAd(this);
		// See your adUnitId on your admob account
		mInterstitial01.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
		mInterstitial01.loadAd(new AdRequest.Builder().build());

		mInterstitial01.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(int i) {

			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Load the next interstitial.
				mInterstitial01.loadAd(new AdRequest.Builder().build());
			}
		});

	}

	public void initial_ads02() {
		mInterstitial02 = new InterstitialAd(this);
		mInterstitial02.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
		mInterstitial02.loadAd(new AdRequest.Builder().build());
		mInterstitial02.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(int i) {

			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Load the next interstitial.
				mInterstitial02.loadAd(new AdRequest.Builder().build());
			}
		});

	}

	// Show ads
	public void showadsUI() {
		try {
			// Ads and dialogs must be shown on the UI thread. The catch only covers failures while
			// posting, because run() executes later, outside this try.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showadmob();
				}
			});
		} catch (Exception e) {
			Log.e("djjd", "error", e);
		}
	}

	// Show ads
	public void showadsUI_map() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showadmob02();
				}
			});
		} catch (Exception e) {
			Log.e("djjd", "error", e);
		}
	}

	public void showadsUI02() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showadmob02();
				}
			});
		} catch (Exception e) {
			Log.e("djjd", "error", e);
		}
	}

	private void showXtadsUI() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showxtadsss();
				}
			});
		} catch (Exception e) {
			Log.e("djjd", "error", e);
		}
	}

	public void showadmob02() {
		// Math.random() is in [0,1), so j is an integer from 1 to 10. Values 1 to 6 pick the
		// interstitial and 7 to 10 pick the xtad dialog: a 6 in 10 versus 4 in 10 split.
		int j = (int) (Math.random() * 10 + 1);
		if (j < 7) {
			showadmob();
		} else {
			xtad.showDialog();
		}
	}

	// Shows the first loaded interstitial only
	public void showadmob() {
		// mInterstitial01 has priority, and mInterstitial02 is tried only when 01 is not ready. If
		// neither is loaded, nothing is shown and no load is started here.
		if (mInterstitial01.isLoaded()) {
			mInterstitial01.show();
			// The load starts right after show, so a later call can find this ad ready again.
			mInterstitial01.loadAd(new AdRequest.Builder().build());
			return;
		}
		if (mInterstitial02.isLoaded()) {
			mInterstitial02.show();
			mInterstitial02.loadAd(new AdRequest.Builder().build());
		}

	}

	public void Test() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(UnityPlayerActivity.this,
							"-----------------", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			Log.e("djjd", "error", e);
		}
	}

	public void Test1111() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(UnityPlayerActivity.this,
							"111111111111111111", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			Log.e("djjd", "error", e);
		}
	}

	public Message message;

	public void exit(int zero) {
		// Once the flag is true the activity finishes with no dialog; until then every exit goes
		// through the rating dialog.
		if (mShared_kung.getBoolean(KEY_IF_RATING, false))
			finish();
		else
			ExitUI();
	}

	/**
	 * Exist Rating UI Run on UI thread
	 */
	public void ExitUI() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RateDialog();
				}
			});
		} catch (Exception e) {
			Log.e("ExitUI", "error", e);
		}
	}

	/**
	 * Rating Alert Dialog
	 */
	public void RateDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("★★★★★");
		alert.setMessage("If this Game inspire you,please rate ★★★★★,thanks!");
		// "Maybe Later" finishes without storing the flag, so the dialog appears again on the next
		// exit. Only "Rate Now" goes through RateExit.
		alert.setPositiveButton("Maybe Later",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		alert.setNegativeButton("Rate Now",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						RateExit();
						finish();
					}
				});
		alert.create().show();
	}

	/**
	 * Save did rate Some true variable and open Google Play
	 */
	public void RateExit() {
		SharedPreferences.Editor editor = mShared_kung.edit();
		editor.putBoolean(KEY_IF_RATING, true);
		// The flag is written synchronously before the store is launched, so it is saved whether
		// or not the launch succeeds.
		editor.commit();

		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// The intent is bound to the Play Store activity by class name; where the device lacks it,
		// the store's web page opens instead, in the store app or a browser.
		goToMarket.setClassName("com.android.vending",
				"com.android.vending.AssetBrowserActivity");
		// The store starts in a task of its own, apart from this activity, which the dialog
		// handler finishes straight after.
		goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			// Clearing the explicit component lets the system pick any handler for the web address
			// set next.
			goToMarket.setComponent(null);
			goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
			startActivity(goToMarket);
		}

	}

	public void showmoregameUI() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MoreGames();
				}
			});
		} catch (Exception e) {

		}
	}

	public void load_spads() {
		RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
			@Override
			public void onRewardedAdLoaded() {
			}

			@Override
			public void onRewardedAdFailedToLoad(int errorCode) {
			}
		};
		// Both load callbacks are empty, so sp_ads learns that an ad is ready only by polling
		// isLoaded.
		rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
	}

	public void sp_ads() {
		// Unity is told the video loaded only when an ad is ready, and is sent the relive message
		// only when the user earns the reward. Otherwise the call only logs and Unity gets no reply.
		if (rewardedAd.isLoaded()) {
			// Sent before show is called, so Unity hears of a ready video even if the show later
			// fails.
			UnityPlayer.UnitySendMessage("ShowVedioWindow",
					"LoadVedioSeccessFromJava", "true");
			RewardedAdCallback adCallback = new RewardedAdCallback() {
				@Override
				public void onRewardedAdOpened() {
				}

				@Override
				public void onRewardedAdClosed() {
				}

				@Override
				public void onUserEarnedReward(@NonNull RewardItem reward) {
					UnityPlayer.UnitySendMessage("ShowVedioWindow",
							"ReliveFromJava", "true");
				}

				@Override
				public void onRewardedAdFailedToShow(int errorCode) {
				}
			};
			// The callback is bound to the instance being shown, so ReliveFromJava still arrives
			// after the field is replaced below.
			rewardedAd.show(this, adCallback);
			// add ads refresh: a shown ad can't load again, so a new one is loaded
			rewardedAd = new RewardedAd(this, REWARDED_AD_UNIT);
			load_spads();
		} else {
			Log.d("TAG", "The rewarded ad wasn't loaded yet.");
		}

	}

	// Show ads
	public void showrewardadsUI() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sp_ads();
				}
			});
		} catch (Exception e) {
			Log.e("djjd", "error", e);
		}
	}

	// Setup activity layout
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		// for main.xml
		mShared_kung = getSharedPreferences(SHARED_MAIN, Context.MODE_PRIVATE);

		// Both interstitials are created and start loading here, so showadmob can dereference them
		// from any hook.
		initial_ads01();
		initial_ads02();

		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

		// The first rewarded instance is created and starts loading before any hook can reach
		// sp_ads.
		rewardedAd = new RewardedAd(this, REWARDED_AD_UNIT);
		// use refresh for load video ads
		load_spads();

		// xtad must exist before any hook that calls showDialog runs.
		xtad = new XTAD(this, jfnew, jfall);
		// 设置广告点击后，是否自动开始下载
		xtad.setDownAllAtStart(false);
		// 启动xtading广告插件
		xtad.start();

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so that later getIntent calls return it instead of the launching
		// intent.
		setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// Unity is shut down before the activity's own teardown runs.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each lifecycle override calls super first and then passes the same transition to Unity.
		mUnityPlayer.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mUnityPlayer.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mUnityPlayer.stop();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only the critical running level counts as low memory for Unity; every other trim level
		// is handled by super alone.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
			mUnityPlayer.lowMemory();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE key events go straight to Unity. All other key events take normal
		// dispatch, from which they can reach onKeyDown and onKeyUp and then Unity.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Whatever injectEvent returns decides whether the activity reports the key as handled.
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch and generic motion events that reach the activity are all handed to Unity, with
		// its result returned as the handled flag.
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
}
