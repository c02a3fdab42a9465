/*
 * Runs the speaking-clock service under Robolectric, driving its countdown timer through the main
 * looper against a controlled clock, and supplies helpers that MainActivityTest also imports.
 * setTime fixes the time the service reads, and start() creates and starts the service.
 * lastSpoken() and cancelled() read results from the shared engine and from a timer.
 * resetStatics() restores the shared static state after each test in both classes.
 */
package com.belletor.spekingclockplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.CountDownTimer;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpeakTimeServiceTest {

	/** Moves Robolectric's clock forward to this local time. */
	static void setTime(int hour, int minute, int second) {
		// Converts the local time in the default zone to epoch milliseconds so the service reads
		// this time.
		SystemClock.setCurrentTimeMillis(LocalDateTime.of(2026, 12, 16, hour, minute, second)
				.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
	}

	static String lastSpoken() {
		return shadowOf(MainActivity.myTTS).getLastSpokenText();
	}

	static boolean cancelled(CountDownTimer timer) {
		// Reads the timer's private cancelled flag, which cancel() sets.
		return ReflectionHelpers.getField(timer, "mCancelled");
	}

	@After
	public void reset() {
		resetStatics();
	}

	static void resetStatics() {
		if (SpeakTimeService.t != null) {
			// Cancelled before being dropped, so a running timer cannot keep ticking into a later
			// test.
			SpeakTimeService.t.cancel();
		}
		SpeakTimeService.t = null;
		// Every test starts from three seconds with zero minutes and hours.
		SpeakTimeService.waitSec = 3;
		SpeakTimeService.waitMin = 0;
		SpeakTimeService.waitHr = 0;
		SpeakTimeService.total = 0;
		SpeakTimeService.locale = null;
		SpeakTimeService.sayt = false;
		MainActivity.myTTS = null;
	}

	static ServiceController<SpeakTimeService> start() {
		// Creates the service and delivers one start command, with flags 0 and start id 1. Each
		// call builds a new service instance.
		return Robolectric.buildService(SpeakTimeService.class).create().startCommand(0, 1);
	}

	@Test
	public void ticksSpeakTheTimeAndTheHourAloneAtMinuteZero() {
		SpeakTimeService.sayt = true;
		SpeakTimeService.waitSec = 2;
		// Four seconds before 11:00 with a 2-second interval: the ticks at 10:59:58 and 11:00:00
		// give the two texts checked below.
		setTime(10, 59, 56);
		ServiceController<SpeakTimeService> service = start();
		assertEquals("Speak Time Service Service Started", ShadowToast.getTextOfLatestToast());
		// No engine yet: the first tick passes silently.
		shadowOf(Looper.getMainLooper()).idle();

		// Only from here does a tick find an engine to speak with.
		MainActivity.myTTS = new TextToSpeech(RuntimeEnvironment.getApplication(), null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// At 10:59:58 the seconds are dropped, and the hour and minute are spoken.
		assertEquals("10        59    AM", lastSpoken());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// At 11:00:00 the minute is zero, so only the hour and AM are spoken.
		assertEquals("11   AM", lastSpoken());

		service.destroy();
		assertEquals("Speaking Clock Closed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theIntervalSumsHoursMinutesAndSeconds() {
		SpeakTimeService.waitHr = 1;
		SpeakTimeService.waitMin = 30;
		SpeakTimeService.waitSec = 3;
		start();
		// 1 h + 30 min + 3 s = 3,600,000 + 1,800,000 + 3,000 = 5,403,000 ms, and the timer ticks
		// once per total.
		assertEquals(5403000, SpeakTimeService.total);
		assertEquals(5403000L, (long) ReflectionHelpers.getField(SpeakTimeService.t, "mCountdownInterval"));
	}

	@Test
	public void aRestartCancelsTheEarlierTimer() {
		start();
		CountDownTimer first = SpeakTimeService.t;
		start();
		// Each start replaces the static timer, cancelling the old one first so the two never run
		// together.
		assertTrue(cancelled(first));
		assertNotSame(first, SpeakTimeService.t);
	}
}
