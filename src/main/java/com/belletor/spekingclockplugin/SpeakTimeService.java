/*
 * Repeats a spoken 12-hour time announcement on a countdown timer whose period is summed from
 * static hour, minute and second fields set by MainActivity's pickers. Speech goes through
 * MainActivity.myTTS and is silent while that is null. Each start command replaces the running
 * timer, and the sayt flag decides whether ticks speak or only log.
 */
package com.belletor.spekingclockplugin;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;
import java.util.Timer;

public class SpeakTimeService extends Service
{
  public static int waitSec = 3;
  public static int waitMin = 0;
  public static int waitHr = 0;
  public static Locale locale;
  private Timer myTimer;
  private final int interval = 1000; //1 second
  private final int EVENT1 = 1;
  /**
   * Static so MainActivity.onCreate can cancel it; onStartCommand cancels the previous timer
   * before starting a new one.
   */
  public static CountDownTimer t ;
  public static int total;
  public static TextToSpeech tts;
  public static boolean sayt;
  
  public void speech(String message)
  {
	  if (MainActivity.myTTS != null) {
		  MainActivity.myTTS.speak(message, TextToSpeech.QUEUE_FLUSH, null);
	  }
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }

  private void maketoast()
  {
    Toast.makeText(this, "Event 1", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onCreate()
  {
  }

  public void saytime()
  {
	  Toast.makeText(this, "Called By Timer", Toast.LENGTH_LONG).show();
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {

    Toast.makeText(this, "Speak Time Service Service Started", Toast.LENGTH_LONG).show();
	// Reset first so values from an earlier start don't add up. Example: 1 h, 30 min, 0 s gives
	// 3,600,000 + 1,800,000 = 5,400,000 ms between ticks; the 12-hour picker cap keeps the sum
	// well inside int range.
	total = 0;
    if (t !=null ){
        	t.cancel();
    }
	
    if (waitHr >0){
    	total += waitHr*60*60*1000;
	}
    if (waitMin>0){
        	total += waitMin*60*1000;
	}
	if (waitSec>0){
    	total += waitSec*1000;
	}


	// Long.MAX_VALUE as the duration keeps it ticking for the life of the process, and onFinish
	// restarts it if it ever ends.
	t = new CountDownTimer(Long.MAX_VALUE, total) {

	    public void onTick(long millisUntilFinished) {
	    	if (sayt){
		    	message();
	    	}
	        Log.d("test", "Timer tick");
	    }

	    public void onFinish() {
	        Log.d("test", "Timer last tick");    
	        this.start();
	    }
	 }.start();
    
    // START_STICKY asks the system to restart the service if it is killed, which rebuilds the
    // timer in onStartCommand.
    return Service.START_STICKY;
  }

  
  public void message(){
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
	  // On the hour the minute is left out, so 15:00 is spoken as "3   PM".
	  if (minutes==0){
	      speech(String.valueOf(hours)+"   "+ ampm);   
	      speech(String.valueOf(hours)+"   "+ ampm);
	     }
	     else {
	      speech(String.valueOf(hours)+"        "+minutes+"    "+ ampm);
	      speech(String.valueOf(hours)+"        "+minutes+"    "+ ampm);
	     }
	}
  
  
  
  @Override
  public void onDestroy()
  {
  	super.onDestroy();
	Toast.makeText(this, "Speaking Clock Closed", Toast.LENGTH_LONG).show();
      
  }

  
 
  
}
