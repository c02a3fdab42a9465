/*
 * Builds the speaking-clock settings screen: it checks for text-to-speech voice data, creates the
 * shared engine, and lets the user speak typed text or the current time, tune rate and pitch, run
 * speech recognition and pick a language. Picker and radio changes are written straight into
 * static fields of SpeakTimeService, which reads them when started and speaks through this class's
 * static myTTS, so the engine must exist before any announcement is heard. The hide button starts
 * that service, posts an ongoing notification and sends the task to the back, while back press
 * stops the service. A banner and two interstitial ads are requested on creation.
 */
package com.belletor.spekingclockplugin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import doc.saulmm.text2spech2.R;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends Activity implements View.OnClickListener, TextToSpeech.OnInitListener,SeekBar.OnSeekBarChangeListener {
	/**
	 * Set in onStart and handed out by instance(); null before the first onStart.
	 */
	private static MainActivity inst;
	/**
	 * Public and static so SpeakTimeService can speak through the same engine; it stays null until
	 * the voice-data check passes, and each use in this class checks for that.
	 */
	public static TextToSpeech myTTS;
	private TextView alarmTextView;
	private TimePicker alarmTimePicker;
	private RadioGroup rbg;
	private InterstitialAd interstitial,inter2;
	AlarmManager alarmManager;
	private PendingIntent pendingIntent;
	private NumberPicker npS,npM,npH;
	private Button speechButton,Hide,Say;
	private EditText speechEdit;
	private SeekBar speechRateSeekBar,pitchSeekBar;
	/**
	 * Request codes that tell the voice-data check apart from the speech-recognition result in
	 * onActivityResult.
	 */
	private int TTS_DATA_CHECK_CODE = 0;
	private int RESULT_TALK_CODE = 1;
	private ImageButton talkToTextButton;
	private AdRequest adRequest2;
	private UtteranceProgressListener uteranceListener;


	@Override
	public void onBackPressed() {
		// Stops the background announcer along with the screen, so leaving by back ends timed
		// speech, whereas the hide button leaves it running.
		stopService(new Intent(getBaseContext(), SpeakTimeService.class));
		finish();
	}

	/**
	 * Returns the activity recorded by onStart, or null if none has started yet.
	 */
	public static MainActivity instance() {
		return inst;
	}

	@Override
	public void onStart() {
		super.onStart();
		inst = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initUI();
		// Only launches the voice-data check; the engine itself is created later in
		// onActivityResult, so myTTS is still null while the rest of onCreate runs.
		configureTTS();
		//create the interstitial

		interstitial = new InterstitialAd(this);
		inter2 = new InterstitialAd(this);

		// insert the Ad unit ID
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		inter2.setAdUnitId("ca-app-pub-0000000000000000/1111111111");

		AdView adView = this.findViewById(R.id.adView2);


		// request Ad

		AdRequest adRequest = new AdRequest.Builder().build();
		AdRequest adRequest2 = new AdRequest.Builder().build();
		this.adRequest2 = new AdRequest.Builder().build();

		adView.loadAd(adRequest);

		interstitial.loadAd(adRequest);
		inter2.loadAd(adRequest2);


		// Opening this screen halts any periodic announcement timer the service left running; a
		// timer starts again only when the service gets a new start command.
		if (SpeakTimeService.t != null){
			SpeakTimeService.t.cancel();
		}

		npS = findViewById(R.id.numberPicker1);
		npM = findViewById(R.id.numberPicker2);
		npH = findViewById(R.id.numberPicker3);
		
		// Ranges are seconds 1 to 60, minutes 0 to 60 and hours 0 to 12. Values reach the service
		// only through the change listeners below, so an untouched picker leaves the service
		// default of 3 s, 0 min, 0 h.
		npS.setMaxValue(60);
		npS.setMinValue(1);
		npM.setMaxValue(60);
		npM.setMinValue(0);
		npH.setMinValue(0);
		npH.setMaxValue(12);

		rbg = findViewById(R.id.radioGroup1);
		rbg.setOnClickListener(this);

		// Stores the chosen locale in the service's static field, where the buttons here and
		// configureTTSLocale read it; it reaches the engine only on the next button press or
		// engine init. radio7 leaves the previous locale in place.
		rbg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {

				switch(id) {
					case R.id.radio0:
						SpeakTimeService.locale = Locale.getDefault();
						Toast.makeText(getApplicationContext(), "English Language Selected !", Toast.LENGTH_SHORT).show();
						break;
					case R.id.radio1:
						SpeakTimeService.locale = Locale.CHINESE;
						Toast.makeText(getApplicationContext(), "Chinese Language Selected !", Toast.LENGTH_SHORT).show();
						break;
					case R.id.radio2:
						SpeakTimeService.locale = Locale.FRENCH;
						Toast.makeText(getApplicationContext(), "French Language Selected !", Toast.LENGTH_SHORT).show();
						break;
					case R.id.radio3:
						SpeakTimeService.locale = Locale.ITALIAN;
						Toast.makeText(getApplicationContext(), "Italian Language Selected !", Toast.LENGTH_SHORT).show();
						break;
					case R.id.radio4:
						SpeakTimeService.locale = Locale.JAPANESE;
						Toast.makeText(getApplicationContext(), "Japanese Language Selected !", Toast.LENGTH_SHORT).show();
						break;
					case R.id.radio5:
						SpeakTimeService.locale = Locale.KOREAN;
						Toast.makeText(getApplicationContext(), "Korean Language Selected !", Toast.LENGTH_SHORT).show();
						break;
					case R.id.radio6:
						SpeakTimeService.locale = Locale.GERMAN;
						Toast.makeText(getApplicationContext(), "German Language Selected !", Toast.LENGTH_SHORT).show();
						break;
					case R.id.radio7:
						Toast.makeText(getApplicationContext(), "Arabic language not yet supported", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}   
			}
		});




		// Each listener copies the new value into the service; the repeat interval is summed from
		// these only in onStartCommand, so a change takes effect the next time the service is
		// started.
		npS.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				SpeakTimeService.waitSec = newVal;
			}
		});
		npM.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				SpeakTimeService.waitMin = newVal;
			}
		});
		npH.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				SpeakTimeService.waitHr = newVal;
			}
		});

		// Whichever ad finishes loading calls displayInterstitial, which shows both ads only once
		// inter2 reports loaded and otherwise shows a toast.
		inter2.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});



	}

	/**
	 * Gates on inter2 alone: when it is loaded, both interstitials are shown, interstitial first
	 * and then inter2.
	 */
	public void displayInterstitial() {
		if (inter2.isLoaded()) { interstitial.show(); inter2.show(); }
		else{
			Toast.makeText(getApplicationContext(), "Interstetioan not loaded", Toast.LENGTH_LONG).show();
		}
	}

	private void message(){
		Toast.makeText(getApplicationContext(), "timer", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Must run before any findViewById because it sets the content view; the pickers and radio
	 * group looked up later in onCreate depend on that.
	 */
	private void initUI()
	{
		setContentView(R.layout.activity_main);
		this.speechButton = findViewById(R.id.speech_button);
		this.Say = findViewById(R.id.button1);
		Say.setOnClickListener(this);
		this.speechEdit = findViewById(R.id.input_text);
		speechEdit.setText("Text To Speak Here Please!!");
		this.speechButton.setOnClickListener(this);

		this.Hide = findViewById(R.id.button3);
		Hide.setOnClickListener(this);
		this.speechRateSeekBar = findViewById(R.id.speech_rate);
		this.speechRateSeekBar.setOnSeekBarChangeListener(this);

		this.pitchSeekBar = findViewById(R.id.pitch);
		this.pitchSeekBar.setOnSeekBarChangeListener(this);

		this.talkToTextButton = findViewById(R.id.talk_to_text_button);
		this.talkToTextButton.setOnClickListener(this);
	}

	/**
	 * Asks the installed engine whether voice data is present; the answer arrives in
	 * onActivityResult under TTS_DATA_CHECK_CODE.
	 */
	private void configureTTS()
	{
		Intent checkTTSIntent = new Intent();
		checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkTTSIntent, TTS_DATA_CHECK_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("[DEBUG] doc.saulmm.text2spech.MainActivity.onActivityResult ", "Request_code: " + requestCode);

		// Two results come back here: the voice-data check, which decides between building the
		// engine and disabling the UI, and speech recognition, whose text is shown in a dialog.
		if (requestCode == TTS_DATA_CHECK_CODE)
	    {
	        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
	            // Created only after the engine reports voice data present. Otherwise the UI is
	            // disabled and the install screen is opened instead.
	            // An engine left by an earlier screen, e.g. before a rotation, is shut down first.
	            if (myTTS != null) {
	                myTTS.shutdown();
	            }
	            myTTS = new TextToSpeech(this, this);
	            // Must follow the assignment above, because the listener is attached to myTTS.
	            configureTTSCalbacks();
	        }

	        else {
	            // Turns off text entry and the speak button before opening the system screen for
	            // installing voice data; the engine stays null, so later speech calls do nothing.
	            disableUI();
	            Intent installTTSIntent = new Intent();
	            installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	            startActivity(installTTSIntent);
	        }
	    } else if(requestCode == RESULT_TALK_CODE && data != null) {
	    	ArrayList<String> result =  data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	    	// The first entry is the recognizer's best match; the list is taken to be non-empty
	    	// whenever data is present.
	    	showResultDialog(result.get(0));
	    }
	}

	private void showResultDialog(String result) {
		AlertDialog.Builder dBuilder = new AlertDialog.Builder(this);
		dBuilder.setTitle("Speect to text example");
		dBuilder.setMessage(result);
		dBuilder.setPositiveButton("Accept", null);
		dBuilder.create().show();
	}

	@SuppressLint("NewApi")
	private void configureTTSCalbacks()
	{
		// The listener only logs progress; below API 14 no progress listener is attached at all.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{

			this.uteranceListener = new UtteranceProgressListener()
			{

				@Override
				public void onStart(String utteranceId) {
					Log.d("[DEBUG] doc.saaulmm.text2spech.MainActivity.onStart ", "started");
				}

				@Override
				public void onDone(String utteranceId) {
					Log.d("[DEBUG] doc.saulmm.text2spech.MainActivity.onDone ", "done");
				}

				@Override
				public void onError(String utteranceId) {
					Log.d("[DEBUG] doc.saulmm.text2spech.MainActivity.onError ", "error");
				}
			};

			this.myTTS.setOnUtteranceProgressListener(this.uteranceListener);
		} 
	}    

	/**
	 * Only the text field and speak button are turned off; the other buttons stay active and rely
	 * on the null checks around myTTS.
	 */
	private void disableUI()
	{
		this.speechEdit.setText("Android text to speech is not working :(");
		this.speechEdit.setEnabled(false);
		this.speechButton.setEnabled(false);


	}

	@Override
	public void onClick(View v) {

		switch (v.getId())
		{

		case R.id.speech_button:
			// The language is reapplied on each press so a radio change made since init takes
			// effect; the toasts only report the result, and the text is spoken either way.
			if(myTTS != null) {
				int result = myTTS.setLanguage(SpeakTimeService.locale);
				if (result == TextToSpeech.LANG_MISSING_DATA ||
						result == TextToSpeech.LANG_NOT_SUPPORTED) 
				{
					// Language data is missing or the language is not supported.
					Toast.makeText(this, "The Selected Langugae is not supported in this device!", Toast.LENGTH_SHORT).show();
					Log.e("TTS", "Language is not supported");
				} else {
					// Check the documentation for other possible result codes.
					// For example, the language may be available for the locale,
					Toast.makeText(this, "The Selected Langugae is Configured!", Toast.LENGTH_SHORT).show();

					// but not for the specified country and variant.
		
				}
			} else {
				Toast.makeText(this, "TTS error, either language service or speak service not started!", Toast.LENGTH_SHORT).show();

			}
			speech(speechEdit.getText().toString());	
			break;

		case R.id.button1:

			
			// Converts the 24-hour clock to 12-hour: 13:05 gives 1, 5, PM; 00:30 gives 12, 30, AM;
			// 12:00 becomes 0 and then 12, PM.
			Time t = new Time();
			t.setToNow();
			int hours = t.hour; // updates the hours variable
			int minutes = t.minute; // updates the minutes variable
			String ampm;
			if (hours >= 12) {
				ampm = "PM";
				hours = hours - 12;
			} else {
				ampm = "AM";
			}
			// Take care of 0:00
			if (hours == 0) {
				hours = 12;  
			}

			if(myTTS != null) {
				int result = myTTS.setLanguage(SpeakTimeService.locale);
				if (result == TextToSpeech.LANG_MISSING_DATA ||
						result == TextToSpeech.LANG_NOT_SUPPORTED) 
				{
					// Language data is missing or the language is not supported.
					Toast.makeText(this, "The Selected Langugae is not supported in this device!", Toast.LENGTH_SHORT).show();
					Log.e("TTS", "Language is not supported");
				} else {
					// Check the documentation for other possible result codes.
					// For example, the language may be available for the locale,
					Toast.makeText(this, "The Selected Langugae is Configured!", Toast.LENGTH_SHORT).show();

					// but not for the specified country and variant.
		
				}
			} else {
				Toast.makeText(this, "TTS error, either language service or speak service not started!", Toast.LENGTH_SHORT).show();

			}
			
			// The runs of spaces separate hour, minute and marker in the spoken text, e.g. "1
			// 5    PM".
			speech(String.valueOf(hours)+"        "+minutes+"    "+ampm);
		
			break;
		case R.id.button3:

			// Enables speaking in the service's timer ticks before the service is started, so
			// ticks from the new timer announce the time.
			SpeakTimeService.sayt = true;
			Notify();
			StartSpeaker();
			
			if(myTTS != null) {
				int result = myTTS.setLanguage(SpeakTimeService.locale);
				if (result == TextToSpeech.LANG_MISSING_DATA ||
						result == TextToSpeech.LANG_NOT_SUPPORTED) 
				{
					// Language data is missing or the language is not supported.
					Toast.makeText(this, "The Selected Langugae is not supported in this device!", Toast.LENGTH_SHORT).show();
					Log.e("TTS", "Language is not supported");
				} else {
					// Check the documentation for other possible result codes.
					// For example, the language may be available for the locale,
					Toast.makeText(this, "The Selected Langugae is Configured!", Toast.LENGTH_SHORT).show();

					// but not for the specified country and variant.
		
				}
			} else {
				Toast.makeText(this, "TTS error, either language service or speak service not started!", Toast.LENGTH_SHORT).show();

			}
			
			// Sends the whole task to the background instead of finishing, so the service and its
			// timer keep running, with the notification as the way back.
			moveTaskToBack(true);
			break;

		case R.id.talk_to_text_button:
			talkToText();
			break;

		default:
			break;

		}

	}
	
	/**
	 * Posts an ongoing notification under id 0, so each press replaces the earlier one instead of
	 * stacking; tapping it or its action reopens MainActivity with the title and text extras, and
	 * FLAG_UPDATE_CURRENT makes an existing PendingIntent take the new extras.
	 */
	private void Notify(){
		String strtitle = "Notify title";
		String strtext = "Notify Body";

		//Build the notification using Notification.Builder
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("title", strtitle);
		intent.putExtra("text", strtext);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentText("Tap for Speaking Clock Settings")
		.addAction(R.drawable.ic_launcher,
		"Action Button", pIntent)
		.setContentIntent(pIntent)
		.setOngoing(true)
		.setAutoCancel(true);

		//Get the notification manager
		NotificationManager notificationmanager = 
		(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		//Publish the notification
		int notificationId = 0;
		notificationmanager.notify(notificationId, builder.build());
		
	}

	/**
	 * Each call delivers a new start command, which makes the service cancel its old timer and
	 * build one from the current picker values.
	 */
	private void StartSpeaker(){
	    startService(new Intent(getBaseContext(), SpeakTimeService.class));
	}

	
	
	/**
	 * Uses RESULT_TALK_CODE so onActivityResult routes the result to the dialog; a device with no
	 * recognizer activity gets a toast instead of a crash.
	 */
	private void talkToText()
	{
		Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,"en-US");
		i.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech to text example");

		try {
			startActivityForResult(i, RESULT_TALK_CODE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(),
					"Opps! Your device doesn't support Speech to Text",
					Toast.LENGTH_SHORT).show();
		}

	}

	
	public void speech(String message)
	{
		if (myTTS != null) {
			// QUEUE_FLUSH makes each call drop any speech still playing or queued.
			myTTS.speak(message, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	/**
	 * Called by the engine once construction finishes; only SUCCESS applies the locale, and
	 * statuses other than ERROR are ignored.
	 */
	@Override
	public void onInit(int status) {

		switch (status)
		{
		case TextToSpeech.SUCCESS:
			configureTTSLocale();
			break;

		case TextToSpeech.ERROR:
			Toast.makeText(this, "TTS Failed :(", Toast.LENGTH_SHORT).show(); 
			Log.e("[ERROR] doc.saulmm.text2speech.MainActivity.onInit ", "TTS Failed");
			break;

		default:
			break;

		}    
	}

	private void configureTTSLocale()
	{
		// No radio pressed yet: the device default, which radio0 stands for.
		if (SpeakTimeService.locale == null) {
			SpeakTimeService.locale = Locale.getDefault();
		}
		// The result code is ignored here; the buttons check and report it when pressed.
		myTTS.setLanguage(SpeakTimeService.locale);
	}


	/**
	 * Both seek bars report here and the view id picks which setting changes. Changes are dropped
	 * while myTTS is null, so positions set before init are applied only when the bar moves again.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId())
		{
		case R.id.speech_rate:
			manageSpeechRate(progress);
			break;

		case R.id.pitch:
			managePitch(progress);
			break;

		default:
			break;
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}




	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void manageSpeechRate(int progress)
	{
		if (this.myTTS != null) {
			// Progress 150 gives 15 − 10 = 5.0, and progress 110 gives 1.0.
			float value = (float) progress/10 - 10;
			this.myTTS.setSpeechRate(value);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void managePitch(int progress)
	{
		if (this.myTTS != null) {
			// Progress 20 gives 2 − 1 = 1.0, and progress 30 gives 2.0.
			float value = (float) progress/10 - 1;
			this.myTTS.setPitch(value);
		}
	}
}
