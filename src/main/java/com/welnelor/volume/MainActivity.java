/*
 * Connects a circular volume dial and three preset buttons to the device's audio stream volumes,
 * and shows ads. In onCreate the dial's drawables and arc are set up, and its listener turns each
 * dragged fraction into an integer percent for setViewWithPercent. initView reads each stream's
 * maximum index once and starts the banner and interstitial ads. Presets and drags both end in
 * setStreamVolumeAudio, which scales all seven streams by one percent. Interstitials are
 * rate-limited by two timestamps, and the back button asks for a second press within five seconds.
 */
package com.welnelor.volume;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.welnelor.volume.customs.TypefaceTextView;

public class MainActivity extends Activity implements View.OnClickListener {
	private static final String TAG = MainActivity.class.getSimpleName();

	private AudioManager mAudioManager;

	private CircleBar circleBar;
	private TextView tvValue, tvMode;
	private Button btSilent, btNormal, btMax;
	/**
	 * Percent from 0 to 100; it starts at 50 to match the dial's setProgressValue(0.5f) below.
	 */
	private int percent = 50;
	// Ad
	private static final int TIME_RELOAD_ADS = 10000;
	private InterstitialAd mInterstitialAd;
	/**
	 * Both timestamps start when the activity is constructed, so loadAds neither shows nor
	 * re-requests an interstitial during the first 10 seconds.
	 */
	private long lastTimeAdShown = System.currentTimeMillis();
	private long lastTimeAdFail = System.currentTimeMillis();
	/**
	 * Set by the first back press and cleared by a delayed runnable after 5000 ms.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	// level
	private int maxSystem, maxVoiceCall, maxAlarm, maxMusic, maxRingtone,
			maxNotification, maxDtmf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// init circle bar
		circleBar = (CircleBar) findViewById(R.id.circle_bar);
		// set resource
		circleBar.setProgressRingNormalResId(R.drawable.ic_volume_ring_normal);
		circleBar.setProgressRingActiveResId(R.drawable.ic_volume_ring_active);
		circleBar.setProgressBackgroundResId(R.drawable.ic_volume_bg);
		circleBar.setSelectedNormalIndResId(R.drawable.ic_volume_selected);
		circleBar.setSelectedPressedIndResId(R.drawable.ic_volume_selected);

		// An arc from 130 degrees that sweeps up to 290; with 0.5 the active arc covers 145
		// degrees.
		circleBar.setStartAngle(130);
		circleBar.setMaxSweepAngle(290);
		circleBar.setProgressValue(0.5f);
		// circle bar
		circleBar.setOnCircleBarRotatingListener(new OnCircleBarRotatingListener() {
			@Override
			public void selected(float value) {
				Log.d(TAG, "selected - value=" + value);
				// value is angle / maxSweepAngle in [0, 1], and the cast truncates: 0.996 becomes
				// 99, so 100 appears only when the dial clamps at its maximum sweep.
				percent = (int) (value * 100);
				setViewWithPercent();
			}
		});

		// This must run before setViewWithPercent, which uses the buttons, labels and
		// mAudioManager assigned here.
		initView();

		setViewWithPercent();
		
		onCreateActionBar();
	}

	/**
	 * If an interstitial is loaded, it is shown only when more than TIME_RELOAD_ADS ms have passed
	 * since the last show. Otherwise a new load is requested only when that long has passed since
	 * the last request. Both values of isReload follow the same steps.
	 */
	private void loadAds(boolean isReload) {
		if (!isReload) {
			if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
				long tmp = System.currentTimeMillis();
				// For example, after a show at 1000 ms the next show is allowed only after 11000
				// ms.
				if (tmp > (lastTimeAdShown + TIME_RELOAD_ADS)) {
					mInterstitialAd.show();
					lastTimeAdShown = tmp;
				}
			} else {
				long tmp = System.currentTimeMillis();
				if (tmp > (lastTimeAdFail + TIME_RELOAD_ADS)) {
					AdRequest adRequest = new AdRequest.Builder().build();
					mInterstitialAd.loadAd(adRequest);
					lastTimeAdFail = tmp;
				}
			}
		} else {
			if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
				long tmp = System.currentTimeMillis();
				if (tmp > (lastTimeAdShown + TIME_RELOAD_ADS)) {
					mInterstitialAd.show();
					lastTimeAdShown = tmp;
				}
			} else {
				long tmp = System.currentTimeMillis();
				if (tmp > (lastTimeAdFail + TIME_RELOAD_ADS)) {
					AdRequest adRequest = new AdRequest.Builder().build();
					mInterstitialAd.loadAd(adRequest);
					lastTimeAdFail = tmp;
				}
			}
		}
	}

	/**
	 * The maximum indices are read once and later scaled by setStreamVolumeAudio.
	 */
	private void initAudioManager() {
		// init audio manager
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// set level
		maxAlarm = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		maxDtmf = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF);
		maxMusic = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		maxNotification = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		maxRingtone = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_RING);
		maxSystem = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		maxVoiceCall = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	}

	private void initView() {
		btSilent = (Button) findViewById(R.id.bt_silent);
		btSilent.setOnClickListener(this);
		btNormal = (Button) findViewById(R.id.bt_normal);
		btNormal.setOnClickListener(this);
		btMax = (Button) findViewById(R.id.bt_max);
		btMax.setOnClickListener(this);

		// The casts need these views to be TypefaceTextView in the layout, or a ClassCastException
		// is thrown.
		tvValue = (TypefaceTextView) findViewById(R.id.tv_value);
		tvMode = (TypefaceTextView) findViewById(R.id.tv_mode);

		// init audio manager
		initAudioManager();

		// Create the interstitial.
		mInterstitialAd = new InterstitialAd(this);
		// Id ad on AdMob
		mInterstitialAd.setAdUnitId(getResources().getString(
				R.string.banner_ad_unit_id_full_screen));

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// generate AdView
		AdView mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
		// The banner is added to the layout's container view at runtime.
		LinearLayout layout = (LinearLayout) findViewById(R.id.container);
		layout.addView(mAdView);
		mAdView.loadAd(adRequest);

		// load Interstitial ad
		mInterstitialAd.loadAd(adRequest);
		// event close add
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Load the next ad when close current ad
				AdRequest adRequest = new AdRequest.Builder().build();
				mInterstitialAd.loadAd(adRequest);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				long tmp = System.currentTimeMillis();
				// A retry needs more than 120 s (10000 × 12) since lastTimeAdFail, and this
				// callback does not update that timestamp.
				if (tmp > (lastTimeAdFail + (TIME_RELOAD_ADS * 12))) {
					AdRequest adRequest = new AdRequest.Builder().build();
					mInterstitialAd.loadAd(adRequest);
				}
			}
		});
	}

	/**
	 * The mode label and the button highlight change only at exactly 0, 50 or 100 and above. Other
	 * values keep the previous mode. The preset view also moves the dial to its preset and sets
	 * the volume before the percent is applied again below.
	 */
	private void setViewWithPercent() {
		if (percent <= 0) {
			setSilentView();
		} else if (percent == 50) {
			setNormalView();
		} else if (percent >= 100) {
			setMaxView();
		}

		setStreamVolumeAudio(percent);

		tvValue.setText(percent + "%");
	}
	
	private void onCreateActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#222222")));
	}

	@Override
	public void onClick(View v) {
		// Silent and normal pass true and max passes false, but loadAds takes the same steps for
		// both values.
		switch (v.getId()) {
		case R.id.bt_silent:
			setSilentView();
			loadAds(true);
			break;

		case R.id.bt_normal:
			setNormalView();
			loadAds(true);
			break;

		case R.id.bt_max:
			setMaxView();
			loadAds(false);
			break;
		}
	}

	private void setSilentView() {
		tvMode.setText(R.string.silent);
		tvValue.setText("0%");
		// setProgressValue also resets the dial's lastAngle, so the next drag's 60-degree jump
		// check is measured from this preset.
		circleBar.setProgressValue(0);
		// setStreamVolume
		setStreamVolumeAudio(0);
		btSilent.setBackgroundResource(R.drawable.ic_btn_active);
		btSilent.setTextColor(Color.WHITE);
		btNormal.setBackgroundResource(R.drawable.ic_btn_normal);
		btNormal.setTextColor(getResources().getColor(R.color.text_color));
		btMax.setBackgroundResource(R.drawable.ic_btn_normal);
		btMax.setTextColor(getResources().getColor(R.color.text_color));
	}

	private void setNormalView() {
		tvMode.setText(R.string.normal);
		tvValue.setText("50%");
		circleBar.setProgressValue(0.5f);
		// setStreamVolume
		setStreamVolumeAudio(50);
		btSilent.setBackgroundResource(R.drawable.ic_btn_normal);
		btSilent.setTextColor(getResources().getColor(R.color.text_color));
		btNormal.setBackgroundResource(R.drawable.ic_btn_active);
		btNormal.setTextColor(Color.WHITE);
		btMax.setBackgroundResource(R.drawable.ic_btn_normal);
		btMax.setTextColor(getResources().getColor(R.color.text_color));
	}

	private void setMaxView() {
		tvMode.setText(R.string.max);
		tvValue.setText("100%");
		circleBar.setProgressValue(1);
		// setStreamVolume
		setStreamVolumeAudio(100);
		btSilent.setBackgroundResource(R.drawable.ic_btn_normal);
		btSilent.setTextColor(getResources().getColor(R.color.text_color));
		btNormal.setBackgroundResource(R.drawable.ic_btn_normal);
		btNormal.setTextColor(getResources().getColor(R.color.text_color));
		btMax.setBackgroundResource(R.drawable.ic_btn_active);
		btMax.setTextColor(Color.WHITE);
	}

	// percent = 0-100
	private void setStreamVolumeAudio(int percent) {
		mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM,
				(int) ((maxAlarm * percent) / (float) 100),
				AudioManager.FLAG_VIBRATE);
		// DTMF, notification, ring and system go through setRingerStreamVolume. Alarm, music and
		// voice call are set directly.
		setRingerStreamVolume(AudioManager.STREAM_DTMF,
				(int) ((maxDtmf * percent) / (float) 100),
				AudioManager.FLAG_VIBRATE);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				(int) ((maxMusic * percent) / (float) 100),
				AudioManager.FLAG_VIBRATE);
		setRingerStreamVolume(AudioManager.STREAM_NOTIFICATION,
				(int) ((maxNotification * percent) / (float) 100),
				AudioManager.FLAG_VIBRATE);
		setRingerStreamVolume(AudioManager.STREAM_RING,
				(int) ((maxRingtone * percent) / (float) 100),
				AudioManager.FLAG_VIBRATE);
		// Only the system stream uses FLAG_PLAY_SOUND; the other six use FLAG_VIBRATE.
		setRingerStreamVolume(AudioManager.STREAM_SYSTEM,
				(int) ((maxSystem * percent) / (float) 100),
				AudioManager.FLAG_PLAY_SOUND);
		mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
				(int) ((maxVoiceCall * percent) / (float) 100),
				AudioManager.FLAG_VIBRATE);
	}

	// these streams follow the ringer, and turning it silent or back needs
	// notification policy access on newer Android
	private void setRingerStreamVolume(int streamType, int index, int flags) {
		try {
			mAudioManager.setStreamVolume(streamType, index, flags);
		} catch (SecurityException e) {
			// The failure is only logged, so setStreamVolumeAudio goes on to the remaining
			// streams.
			Log.w(TAG, "setStreamVolume - " + e.getMessage());
		}
	}

	@Override
	public void onBackPressed() {
		// On a second press within the window, the home screen is launched with CLEAR_TOP instead
		// of finishing this activity.
		if (doubleBackToExitPressedOnce) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
			return;
		}
		doubleBackToExitPressedOnce = true;
		// The first press also tries to show or load an interstitial.
		loadAds(true);
		// Display ads

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 5000);

	}
}
