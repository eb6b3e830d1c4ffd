/*
 * Robolectric tests that build MainActivity afresh for each test and check the mode text, percent
 * text, stream volumes and button colours after clicks, dial drags, back presses and idle time.
 * setUp looks up the views and audio service that the helpers share. touch and drag turn angles
 * around the dial's centre into MotionEvents. adsShown counts the log lines the InterstitialAd
 * stub writes. idle advances the main looper's clock so that rules based on time can be checked.
 */
package com.welnelor.volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * assertScreen expects each of these seven streams to sit at the same percent of its own
	 * maximum.
	 */
	private static final int[] STREAMS = { AudioManager.STREAM_ALARM,
			AudioManager.STREAM_DTMF, AudioManager.STREAM_MUSIC,
			AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_RING,
			AudioManager.STREAM_SYSTEM, AudioManager.STREAM_VOICE_CALL };

	private MainActivity mActivity;
	private AudioManager mAudioManager;
	private CircleBar circleBar;
	private TextView tvValue, tvMode;
	private Button btSilent, btNormal, btMax;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		circleBar = mActivity.findViewById(R.id.circle_bar);
		tvValue = mActivity.findViewById(R.id.tv_value);
		tvMode = mActivity.findViewById(R.id.tv_mode);
		btSilent = mActivity.findViewById(R.id.bt_silent);
		btNormal = mActivity.findViewById(R.id.bt_normal);
		btMax = mActivity.findViewById(R.id.bt_max);
	}

	private void assertScreen(String mode, int percent, Button active) {
		assertEquals(mode, tvMode.getText().toString());
		assertEquals(percent + "%", tvValue.getText().toString());
		for (int stream : STREAMS) {
			int max = mAudioManager.getStreamMaxVolume(stream);
			// Truncation mirrors an int cast: a stream with maximum 7 at 51% expects (int) 3.57,
			// which is 3.
			assertEquals((int) (max * percent / 100f), mAudioManager.getStreamVolume(stream));
		}
		int textColor = mActivity.getResources().getColor(R.color.text_color);
		for (Button bt : new Button[] { btSilent, btNormal, btMax }) {
			// Only the active button is white; the other two must show the normal text colour.
			assertEquals(bt == active ? Color.WHITE : textColor, bt.getCurrentTextColor());
		}
	}

	// touch the dial at the given screen angle, r pixels from its centre
	private void touch(int action, double degrees, double r) {
		double radians = Math.toRadians(degrees);
		// Angle 0 points right, and because screen y grows downward, 90 points down. On a 200 px
		// square view, touch(MOVE, 280, 75) lands near (113, 26).
		float x = (float) (circleBar.getWidth() / 2 + r * Math.cos(radians));
		float y = (float) (circleBar.getHeight() / 2 + r * Math.sin(radians));
		// The event goes straight to the dial, so the activity's own touch dispatch is skipped.
		circleBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void drag(double... degrees) {
		// Each drag starts with a fresh down at the centre and moves on a radius of 75 px. These
		// tests treat that radius as inside the ring and 145 px as outside it.
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		for (double d : degrees) {
			touch(MotionEvent.ACTION_MOVE, d, 75);
		}
	}

	private int adsShown() {
		// The stub logs one line under this tag for each ad it actually shows, so the count equals
		// the number of shows.
		return ShadowLog.getLogsForTag("InterstitialAd").size();
	}

	private void idle(int seconds) {
		// idleFor moves the paused main looper's clock forward and runs every task that falls due
		// in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void launchShowsNormalAndAds() {
		Intent launch = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName());
		// The launcher intent must resolve to MainActivity, as the manifest declares.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		assertScreen("Normal", 50, btNormal);
		assertEquals("Volume", mActivity.getActionBar().getTitle());
		LinearLayout container = mActivity.findViewById(R.id.container);
		// The ad banner is expected to be the container's last child.
		assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof AdView);
	}

	@Test
	public void dragSetsPercentFromAngle() {
		// the knob stands at 145 of 290 degrees, screen angle 275
		drag(280);
		// 280 is 5 degrees past 275, so the position is 150 of 290 degrees, or 51.7%, which shows
		// as 51%.
		assertScreen("Normal", 51, btNormal);
		drag(310, 340, 10, 40, 60);
		// Steps of 30 or 40 degrees stay under the jump limit. The arc ends at 275 + 145 = 420,
		// which is 60 degrees on screen, so 60 gives 100%.
		assertScreen("Max", 100, btMax);
		touch(MotionEvent.ACTION_UP, 60, 75);
		btSilent.performClick();
		drag(140);
		// Silent puts the knob at 130 degrees on screen, the arc's start. 140 is 10 of 290
		// degrees, or 3.4%, so 3%.
		assertScreen("Silent", 3, btSilent);
	}

	@Test
	public void dragRules() {
		// a jump of more than 60 degrees is ignored
		drag(10);
		// From 275 to 10 degrees is a jump of 95 degrees.
		assertEquals("50%", tvValue.getText().toString());
		// lifting the finger ends the drag
		touch(MotionEvent.ACTION_UP, 10, 75);
		touch(MotionEvent.ACTION_MOVE, 280, 75);
		assertEquals("50%", tvValue.getText().toString());
		// a move outside the ring ends the drag
		drag(280);
		touch(MotionEvent.ACTION_MOVE, 280, 145);
		touch(MotionEvent.ACTION_MOVE, 300, 75);
		// The value is still the 51% from the move to 280, so the later move to 300 was ignored.
		assertEquals("51%", tvValue.getText().toString());
		// a touch outside the ring starts no drag
		touch(MotionEvent.ACTION_DOWN, 300, 145);
		touch(MotionEvent.ACTION_MOVE, 300, 75);
		assertEquals("51%", tvValue.getText().toString());
	}

	@Test
	public void progressValueIsClamped() {
		circleBar.setProgressValue(5);
		drag(50);
		// The test expects 5 to pin the knob at the arc's end. 50 degrees is 10 short of it: 280
		// of 290 is 96.5%, shown as 96%.
		assertEquals("96%", tvValue.getText().toString());
		circleBar.setProgressValue(-1);
		drag(140);
		// The test expects -1 to pin the knob at the start, so 140 degrees again gives 3%.
		assertEquals("3%", tvValue.getText().toString());
	}

	@Test
	public void silentButton() {
		btSilent.performClick();
		assertScreen("Silent", 0, btSilent);
	}

	// without notification policy access, silencing the ringer streams throws
	@Implements(AudioManager.class)
	public static class ShadowNoPolicyAudioManager extends ShadowAudioManager {
		@Implementation
		protected void setStreamVolume(int streamType, int index, int flags) {
			// Zero on any stream other than alarm, music or voice call throws. Nonzero values and
			// those three streams pass through to the standard shadow, which stores them.
			if (index == 0 && streamType != AudioManager.STREAM_ALARM
					&& streamType != AudioManager.STREAM_MUSIC
					&& streamType != AudioManager.STREAM_VOICE_CALL) {
				throw new SecurityException("Not allowed to change Do Not Disturb state");
			}
			super.setStreamVolume(streamType, index, flags);
		}
	}

	@Test
	@Config(shadows = ShadowNoPolicyAudioManager.class)
	public void silentWithoutPolicyAccessKeepsRinger() {
		btSilent.performClick();
		assertEquals("0%", tvValue.getText().toString());
		assertEquals(0, mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		// The text reads 0% while the ring stream keeps the 3 it already had.
		assertEquals(3, mAudioManager.getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void normalButton() {
		btMax.performClick();
		btNormal.performClick();
		assertScreen("Normal", 50, btNormal);
	}

	@Test
	public void maxButton() {
		btMax.performClick();
		assertScreen("Max", 100, btMax);
	}

	@Test
	public void backTwiceGoesHome() {
		mActivity.onBackPressed();
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		// After six seconds, the first press no longer counts toward a double press.
		idle(6);
		mActivity.onBackPressed();
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		mActivity.onBackPressed();
		// Two presses in quick succession start the home screen. Its flags must be exactly
		// CLEAR_TOP.
		Intent home = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
	}

	@Test
	public void interstitialAtMostOnceIn10Seconds() {
		btMax.performClick();
		// A click at launch time shows no ad.
		assertEquals(0, adsShown());
		idle(11);
		btMax.performClick();
		btSilent.performClick();
		// After 11 seconds one click shows an ad; the click right after it shows none.
		assertEquals(1, adsShown());
		idle(11);
		// loaded again when it closed
		btMax.performClick();
		assertEquals(2, adsShown());
	}
}
