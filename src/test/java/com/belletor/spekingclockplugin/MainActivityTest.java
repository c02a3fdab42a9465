/*
 * Drives the app's main screen under Robolectric and checks what each control does to the speech
 * engine, to the shared static settings and to the rest of the system. Each test opens the screen
 * through open(), or through ready(), which also answers the launch-time voice-data check with a
 * pass and reports the engine initialised. Most assertions then read toasts, the engine's shadow,
 * or static fields of MainActivity and SpeakTimeService. Those statics outlive a test, so reset()
 * clears them after every one.
 */
package com.belletor.spekingclockplugin;

import static com.belletor.spekingclockplugin.SpeakTimeServiceTest.lastSpoken;
import static com.belletor.spekingclockplugin.SpeakTimeServiceTest.setTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;

import doc.saulmm.text2spech2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Set by open() and read by every helper below, so a helper works only after open() has run in
	 * the same test.
	 */
	private MainActivity activity;

	@After
	public void reset() {
		// The screen and the service keep their settings, timer and engine in static fields, which
		// would otherwise carry from one test into the next.
		SpeakTimeServiceTest.resetStatics();
	}

	private MainActivity open() {
		// setup() takes the activity from creation to a resumed, visible state. During launch the
		// activity asks for the voice-data check, which voiceData() later answers.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return activity;
	}

	/** The phone's answer to the voice-data check. */
	private void voiceData(int result) {
		// Pops the oldest pending result request, so this must run before any other
		// activity-for-result is started; the check is expected to carry request code 0.
		ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		assertEquals(0, check.requestCode);
		// Hands the result code to the activity's result handler as if the check had returned. A
		// pass leads to the engine being built; the failure code tested below leaves it null.
		shadowOf(activity).receiveResult(check.intent, result, null);
	}

	/** Opens the screen with an engine that has its voice data and reports itself ready. */
	private MainActivity ready() {
		open();
		voiceData(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		// Calls the init listener the activity registered, with SUCCESS, as a ready engine would;
		// the activity applies the language at this point.
		shadowOf(MainActivity.myTTS).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return activity;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void startMakesTheEngineOnceVoiceDataIsPresent() {
		open();
		assertTrue(activity.getActionBar().isShowing());
		assertTrue(activity.findViewById(R.id.adView2) instanceof AdView);
		assertEquals("Text To Speak Here Please!!", ((EditText) activity.findViewById(R.id.input_text)).getText().toString());
		voiceData(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		ShadowTextToSpeech engine = shadowOf(MainActivity.myTTS);
		assertNotNull(engine.getUtteranceProgressListener());
		// The default locale reaches the engine and the service's static locale only after init
		// succeeds.
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Locale.getDefault(), engine.getCurrentLanguage());
		assertEquals(Locale.getDefault(), SpeakTimeService.locale);
	}

	@Test
	public void startWithoutVoiceDataOrAFailedEngine() {
		open();
		voiceData(TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL);
		EditText field = activity.findViewById(R.id.input_text);
		assertEquals("Android text to speech is not working :(", field.getText().toString());
		assertFalse(field.isEnabled());
		assertFalse(activity.findViewById(R.id.speech_button).isEnabled());
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
		// With the check failed no engine is built, so the error branch of onInit is reached by
		// calling it directly.
		assertNull(MainActivity.myTTS);

		activity.onInit(TextToSpeech.ERROR);
		assertEquals("TTS Failed :(", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void speakAppliesTheLanguageThenSpeaksTheField() {
		ready();
		// Registers the default locale as available on the shadow engine, so the language check
		// made on pressing Speak reports it configured.
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		((EditText) activity.findViewById(R.id.input_text)).setText("Hello");
		click(R.id.speech_button);
		assertEquals("The Selected Langugae is Configured!", ShadowToast.getTextOfLatestToast());
		assertEquals("Hello", lastSpoken());
	}

	@Test
	public void speakWithALanguageTheEngineLacksOrNoEngine() {
		ready();
		// radio1 selects Chinese, which the shadow engine was never told is available, so Speak
		// reports it unsupported.
		click(R.id.radio1);
		click(R.id.speech_button);
		assertEquals("The Selected Langugae is not supported in this device!", ShadowToast.getTextOfLatestToast());

		// Clearing the shared engine reaches the branch for a missing engine.
		MainActivity.myTTS = null;
		click(R.id.speech_button);
		assertEquals("TTS error, either language service or speak service not started!", ShadowToast.getTextOfLatestToast());
	}

	/** Presses Say time at this local time and gives what the engine spoke. */
	private String sayTimeAt(int hour, int minute) {
		// Seconds are set to 0. The spoken text is the hour, a run of spaces, the minute, a
		// shorter run, then AM or PM.
		setTime(hour, minute, 0);
		click(R.id.button1);
		return lastSpoken();
	}

	@Test
	public void sayTimeSpeaksTheTimeIn12HourForm() {
		ready();
		// 13:05 is spoken as hour 1, minute 5, PM.
		assertEquals("1        5    PM", sayTimeAt(13, 5));
	}

	@Test
	public void midnightAndNoonAreTwelve() {
		ready();
		// Hour 0 and hour 12 both become 12; only the AM or PM part tells them apart.
		assertEquals("12        30    AM", sayTimeAt(0, 30));
		assertEquals("12        30    PM", sayTimeAt(12, 30));
	}

	@Test
	public void radiosChooseTheLanguageAndArabicLeavesItAsItWas() {
		open();
		Locale[] locales = {Locale.getDefault(), Locale.CHINESE, Locale.FRENCH, Locale.ITALIAN,
				Locale.JAPANESE, Locale.KOREAN, Locale.GERMAN};
		String[] names = {"English", "Chinese", "French", "Italian", "Japanese", "Korean", "German"};
		int[] radios = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6};
		for (int i = 0; i < radios.length; i++) {
			click(radios[i]);
			assertEquals(locales[i], SpeakTimeService.locale);
			assertEquals(names[i] + " Language Selected !", ShadowToast.getTextOfLatestToast());
		}
		// Arabic only shows a toast, so the locale stays the one set by the last loop pass,
		// German.
		click(R.id.radio7);
		assertEquals("Arabic language not yet supported", ShadowToast.getTextOfLatestToast());
		assertEquals(Locale.GERMAN, SpeakTimeService.locale);
	}

	@Test
	public void seekBarsSetRateAndPitch() {
		ready();
		((SeekBar) activity.findViewById(R.id.speech_rate)).setProgress(150);
		((SeekBar) activity.findViewById(R.id.pitch)).setProgress(30);
		// Reads the engine's private parameter bundle by reflection, where the rate and pitch set
		// by the seek bars are stored. The stored values differ from the raw progress numbers.
		Bundle params = ReflectionHelpers.getField(MainActivity.myTTS, "mParams");
		assertEquals(500, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
		assertEquals(200, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
	}

	@Test
	public void pickersSetTheInterval() {
		open();
		int[] pickers = {R.id.numberPicker1, R.id.numberPicker2, R.id.numberPicker3};
		for (int i = 0; i < pickers.length; i++) {
			NumberPicker picker = activity.findViewById(pickers[i]);
			// Calls each picker's listener directly with the new values 7, 8 and 9. The order of
			// the array matches them to seconds, minutes and hours.
			shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 7 + i);
		}
		assertEquals(7, SpeakTimeService.waitSec);
		assertEquals(8, SpeakTimeService.waitMin);
		assertEquals(9, SpeakTimeService.waitHr);
	}

	@Test
	public void startTheSpeakingClock() {
		ready();
		click(R.id.radio2);
		// radio2 chose French beforehand, so starting the clock must also apply French to the
		// engine, besides starting the service and posting the notification.
		click(R.id.button3);
		assertTrue(SpeakTimeService.sayt);
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted with id 0. It must be ongoing and must open MainActivity when
		// tapped.
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("Tap for Speaking Clock Settings", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(SpeakTimeService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(Locale.FRENCH, shadowOf(MainActivity.myTTS).getCurrentLanguage());
		// Starting the clock sends the task to the background instead of finishing the activity.
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void backStopsTheServiceAndReopeningCancelsTheTimer() {
		open();
		// Back stops the service and finishes the screen.
		activity.onBackPressed();
		assertEquals(SpeakTimeService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// Starting the service creates its static timer, which opening the screen again must
		// cancel.
		SpeakTimeServiceTest.start();
		open();
		assertTrue(SpeakTimeServiceTest.cancelled(SpeakTimeService.t));
	}

	@Test
	public void talkShowsTheRecognizersBestMatch() {
		open();
		// Discards the voice-data check started at launch, so the next popped request is the
		// recognizer's.
		shadowOf(activity).getNextStartedActivityForResult();
		click(R.id.talk_to_text_button);
		ShadowActivity.IntentForResult talk = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, talk.intent.getAction());
		// Request code 1 tells the recognizer result apart from the voice-data check, which uses
		// 0.
		assertEquals(1, talk.requestCode);
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList("what time is it", "what time")));
		// The first entry of EXTRA_RESULTS is the best match, and it is the one the dialog shows.
		shadowOf(activity).receiveResult(talk.intent, Activity.RESULT_OK, result);
		assertEquals("what time is it", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void talkWithNoRecognizer() {
		open();
		// Makes starting an activity fail when nothing can handle the intent, as on a device
		// without a recognizer, so the app falls to its toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(R.id.talk_to_text_button);
		assertEquals("Opps! Your device doesn't support Speech to Text", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noInterstitialIsServed() {
		open();
		// The interstitial never loads, so showing it reaches the not-loaded toast.
		activity.displayInterstitial();
		assertEquals("Interstetioan not loaded", ShadowToast.getTextOfLatestToast());
	}
}
