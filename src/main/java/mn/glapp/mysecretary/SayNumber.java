/*
 * Speaks a digit string by turning it into a list of raw audio resource names and playing them one
 * after another on a single MediaPlayer, then, if asked, starts Text2SpeechService with extra
 * text. The constructor builds _songs, sets the device music volume and starts the first clip, so
 * playback begins as soon as the object is created. Each clip's completion listener calls
 * nextSong, which either plays the clip at the next _currentPosition or releases the player and
 * hands off to speech.
 */
package mn.glapp.mysecretary;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import java.io.IOException;
import java.util.ArrayList;

public class SayNumber
{

    private final static String TAG = "SayNumber";

    private static TextToSpeech mTts;

    private MediaPlayer _mp;

    private int _currentPosition = 0;

    private ArrayList<String> _songs;

    private int _lang = 0;

    private Boolean _speech;

    private String _speechText;

    float _volume;

    Context _context = null;

    public SayNumber(Context context, String digits, Boolean speech, String speechtxt, int volume, int lang)
    {
        _context = context;

        _lang = lang;

        _speech = speech;

        if (_speech)
        {
            _speechText = speechtxt;
        }

        _mp = new MediaPlayer();

        _currentPosition = 0;

        _songs = new ArrayList<String>();

        // 11 - otrhya
        // n10a n1
        if (_lang != 1)
        {
            // For any language other than 1, digits are read in pairs. A pair ending in '0' gives
            // one tens clip, e.g. "50" gives n50, while "00" gives n0 twice. Any other pair gives
            // a tens clip with an "a" suffix and then the units clip, e.g. "57" gives n50a, n7 and
            // "07" gives n0, n7. A lone last digit gives one clip, so "573" gives n50a, n7, n3.
            for (int i = 0; i < digits.length(); i++)
            {
                if (digits.length() > i + 1)
                {
                    if (digits.charAt(i + 1) == '0')
                    {
                        if (digits.charAt(i) != '0')
                            _songs.add("n" + digits.charAt(i) + "0");
                        else
                        {
                            _songs.add("n0");
                            _songs.add("n0");
                        }

                    }
                    else
                    {
                        if (digits.charAt(i) != '0')
                            _songs.add("n" + digits.charAt(i) + "0a");
                        else
                            _songs.add("n0");

                        _songs.add("n" + digits.charAt(i + 1));

                    }
                    // Skips the second digit of the pair, which the steps above have already used.
                    i++;

                }
                else
                {
                    _songs.add("n" + digits.charAt(i));
                }
            }
        }
        else
        {
            // Language 1 plays one "e" clip per character, e.g. "57" gives e5, e7.
            for (int i = 0; i < digits.length(); i++)
            {
                _songs.add("e" + digits.charAt(i));
            }
        }

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        
        int iMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
        // volume is a percentage of the stream maximum, rounded down by integer division; e.g. a
        // maximum of 15 with volume 66 gives 990 / 100 = 9. This sets the device's music stream,
        // not only this player.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, (iMax * volume) / 100, AudioManager.FLAG_PLAY_SOUND);

        // Empty digits leave _songs empty, and get(0) then throws IndexOutOfBoundsException.
        playSong(_songs.get(_currentPosition));
    }

    private void playSong(String nameOfSong)
    {

        // The resource id is looked up by name at run time, so each clip name built above must
        // match a raw resource; the lookup sits outside the try, so an exception thrown here is
        // not caught below.
        AssetFileDescriptor afd = _context.getResources().openRawResourceFd(
                _context.getResources().getIdentifier(nameOfSong, "raw", _context.getPackageName()));
        try
        {
            // reset returns the shared player to idle so it can take a new data source for each
            // clip in turn.
            _mp.reset();
            _mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            afd.close();
            _mp.prepare();
            _mp.setVolume(1, 1);
            _mp.start();

            // The listener is what chains the clips, because each completion calls nextSong, which
            // calls playSong again.
            _mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {

                @Override
                public void onCompletion(MediaPlayer mp)
                {

                    nextSong();

                }
            });
        }
        catch (IOException e)
        {
            // On IOException the method returns before the listener is set, so no later clip plays
            // and speech is not started.
            return;
        }

    }

    private void nextSong()
    {
        _currentPosition++;

        // After the last clip the player is released and the position goes back to 0; speech
        // follows only when _speech was true at construction.
        if (_currentPosition >= _songs.size())
        {
            // end of mytext
            _mp.release();

            _currentPosition = 0;

            if (_speech)
            {
                if (_context != null)
                {
                    Intent serviceIntent = new Intent(_context, Text2SpeechService.class);

                    // This key must match the one Text2SpeechService.onStart reads.
                    serviceIntent.putExtra("mn.mobisoft.myassistant.speechtext", _speechText);

                    _context.startService(serviceIntent);
                }
            }

        }
        else
        {
            playSong(_songs.get(_currentPosition));
        }
    }

}
