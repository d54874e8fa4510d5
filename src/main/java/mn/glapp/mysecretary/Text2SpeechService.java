/*
 * A started service that speaks the text passed in an intent extra, using one TextToSpeech engine
 * created in onCreate. The text is kept in _strSpeech so that onInit, which runs when the engine
 * is ready, can speak text that arrived before then. Later starts speak at once, and onDestroy
 * stops and shuts down the engine.
 */
package mn.glapp.mysecretary;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class Text2SpeechService extends Service implements TextToSpeech.OnInitListener {

	private final static String TAG = "Text2SpeechService";
	private static TextToSpeech mTts;
	
	private String _strSpeech = null;

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}
	
	@Override
	public void onCreate()
	{
		mTts = new TextToSpeech(this, this);

		// This runs before the engine reports ready; onInit sets the language again once it does.
		int result = mTts.setLanguage(Locale.US);

		if (result == TextToSpeech.LANG_MISSING_DATA
				|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
			Log.e(TAG, "Language is not available.");
		} 
	}
	
	@Override
	public void onDestroy() {
	
		Log.e(TAG, "onDestroy");

		if (mTts != null)
		{
			mTts.stop();
			mTts.shutdown();
		}

	}

	@Override
	public void onStart(Intent intent, int startid)
	{
		if (intent != null)
		{
			Bundle extras = intent.getExtras();
			
			if (extras != null)
			{		
				String strSpeech	= extras.getString("mn.mobisoft.myassistant.speechtext");
				
				// A missing or empty extra keeps the previous text, so a start without new text
				// repeats the last one.
				if (strSpeech != null && strSpeech.length() > 0)
					_strSpeech = strSpeech;
			}
				
			if (_strSpeech == null)
				return;
				
			// QUEUE_FLUSH drops whatever is still queued or speaking, so the newest text always
			// wins.
			mTts.speak(_strSpeech, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS)
		{
			int result = mTts.setLanguage(Locale.US);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e(TAG, "Language is not available.");
			} 			
		} else {
			Log.e(TAG, "Could not initialize TextToSpeech.");
		}
		
		// No text has arrived yet; the next onStart will speak it.
		if (_strSpeech == null)
			return;
			
		mTts.speak(_strSpeech, TextToSpeech.QUEUE_FLUSH, null);
	}
}
