package com.belletor.spekingclockplugin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.speech.tts.TextToSpeech;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app with Robolectric standing in for the phone, and renders its screen to
 * target/screen.png, on a screen tall enough to show every control. Run with: mvn test -Dtest=StartApp
 */
@Config(qualifiers = "w360dp-h1000dp")
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The phone's engine: its voice data is present, then it reports itself ready.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
				TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		shadowOf(MainActivity.myTTS).getOnInitListener().onInit(TextToSpeech.SUCCESS);

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + file.getPath());
	}
}
