/*
 * Runs the interactive session as one JUnit test, so Robolectric supplies the Android environment.
 * main runs that test through JUnitCore, prints any failure traces and exits with 1 on failure.
 * Before each input line is dispatched, the main looper is advanced by the wall time since the
 * previous line. After every command that is understood, the mode, percent and all stream volumes
 * are printed.
 */
package com.welnelor.volume;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the app in Robolectric, its host here, then reads
 * commands from standard input, one a line: a button's id name (bt_max),
 * back, or down/move/up X Y on the dial. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * NAMES labels the STREAMS entry at the same index, so the two arrays must keep the same
	 * length and order.
	 */
	private static final String[] NAMES = { "alarm", "dtmf", "music",
			"notification", "ring", "system", "voice_call" };
	private static final int[] STREAMS = { AudioManager.STREAM_ALARM,
			AudioManager.STREAM_DTMF, AudioManager.STREAM_MUSIC,
			AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_RING,
			AudioManager.STREAM_SYSTEM, AudioManager.STREAM_VOICE_CALL };

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws IOException {
		// Log calls are echoed to standard output, so the ad stub's "show ad" lines appear among
		// the screen prints.
		ShadowLog.stream = System.out;
		// as a phone starts the launcher activity
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		Activity activity = Robolectric.buildActivity(MainActivity.class, launch)
				.setup().get();
		View circleBar = activity.findViewById(R.id.circle_bar);
		// Touch coordinates are in the dial's own pixels, so its size is printed to help choose X
		// and Y.
		System.out.println("circle_bar " + circleBar.getWidth() + "x"
				+ circleBar.getHeight() + " px");
		print(activity);

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// The first command's idle covers the time since launch.
		long last = Instant.now().toEpochMilli();
		String line;
		while ((line = in.readLine()) != null) {
			// the real time that has passed goes to the app's clock
			long now = Instant.now().toEpochMilli();
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;

			// A blank line splits to one empty word, which matches no command and is reported as
			// unknown.
			String[] words = line.trim().split("\\s+");
			// The list order matches MotionEvent ACTION_DOWN 0, ACTION_UP 1 and ACTION_MOVE 2, so
			// the index can serve directly as the action.
			int action = Arrays.asList("down", "up", "move").indexOf(words[0]);
			// getIdentifier returns 0 when the package has no id of that name.
			int id = activity.getResources().getIdentifier(words[0], "id",
					activity.getPackageName());
			if (words[0].equals("back")) {
				activity.onBackPressed();
			} else if (action >= 0 && words.length == 3) {
				circleBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
						Float.parseFloat(words[1]), Float.parseFloat(words[2]), 0));
			} else if (id != 0 && activity.findViewById(id) != null) {
				activity.findViewById(id).performClick();
			} else {
				System.out.println("unknown command: " + line);
				// Unknown commands skip the screen print.
				continue;
			}
			print(activity);
		}
	}

	private void print(Activity activity) {
		TextView tvMode = activity.findViewById(R.id.tv_mode);
		TextView tvValue = activity.findViewById(R.id.tv_value);
		AudioManager audioManager = activity.getSystemService(AudioManager.class);
		StringBuilder screen = new StringBuilder(tvMode.getText() + " "
				+ tvValue.getText() + " |");
		for (int i = 0; i < STREAMS.length; i++) {
			screen.append(" " + NAMES[i] + " "
					+ audioManager.getStreamVolume(STREAMS[i]) + "/"
					+ audioManager.getStreamMaxVolume(STREAMS[i]));
		}
		System.out.println(screen);
		// getNextStartedActivity removes the intent it returns, so each started activity is
		// printed only once.
		Intent started = shadowOf(activity).getNextStartedActivity();
		if (started != null) {
			System.out.println("started " + started);
		}
	}
}
