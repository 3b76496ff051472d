/*
 * Plays one remote audio stream on a screen with play/stop, pause/resume, skip back and forward,
 * and a seek bar that follows the playback position. The URL comes from the launching intent's
 * extras: it is either built from a stored base URL plus an encoded file name, or taken as given.
 * Each press of play creates a new MediaPlayer and attaches the error and seek-complete listeners
 * that onCreate builds and keeps in fields. The isStop flag is set by stop and by onStop and halts
 * progress updates. While playing, a Handler repeats SHOW_PROGRESS once a second, and setProgress
 * maps the position onto a 0–1000 seek bar and writes the time labels through a reused Formatter.
 */
package com.ixsavio.goekawasaki.audio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsavio.goekawasaki.AlertMessages;
import com.ixsavio.goekawasaki.BaseActivity;
import com.ixsavio.goekawasaki.R;
import com.ixsavio.goekawasaki.Util;

import java.net.URLEncoder;
import java.util.Formatter;
import java.util.Locale;

public class AudioPlaying extends BaseActivity
{
    TextView txtCurrentTime, txtTotalTime, txtTitle, txtDesc, txtLbTitle;
    Button btnPlay, btnBack, btnForw, btnPause;
    /**
     * Backing buffer for mFormatter; stringForTime clears it before each call so the returned text
     * holds only the latest time.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private SeekBar seekbar;
    String audioUrl = "";
    LinearLayout layoutMain;
    AlertMessages messages;
    private LinearLayout layout;
    /**
     * Replaced on every play press, and set to null by onStop (only when it was playing) and by
     * onDestroy, so every use checks for null first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Kept in fields so that each player created on play gets the same listener instances that
     * were set on the first player in onCreate.
     */
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    SharedPreferences applicationPreferences;
    /**
     * True after a stop press or onStop; while it is set, setProgress returns at once and the
     * SHOW_PROGRESS loop does not re-post, and a play press clears it.
     */
    private boolean isStop = false;

    /**
     * mHandler receives FADE_OUT but does nothing with it.
     */
    private static final int FADE_OUT = 1;
    private static final String TAG = "Audio Play";
    private static final int SHOW_PROGRESS = 2;
    private static final int NET_DOWN = 3;
    Bundle b;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioplayer);
        addContentView(ivScreenCapture, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        messages = new AlertMessages(AudioPlaying.this);
        txtTitle = (TextView) findViewById(R.id.txtAudioPlayingTitle);
        txtDesc = (TextView) findViewById(R.id.txtAudioPlayingDesc);
        txtLbTitle = (TextView) findViewById(R.id.txtAudioPlayingLableTitle);
        txtCurrentTime = (TextView) findViewById(R.id.txtAudioCurrentTime);
        txtTotalTime = (TextView) findViewById(R.id.txtAudioTotalDuration);
        layout = (LinearLayout) findViewById(R.id.layoutAudioController);
        btnPlay = (Button) findViewById(R.id.btnPlayAudio);
        btnBack = (Button) findViewById(R.id.btnAudioBack);
        btnForw = (Button) findViewById(R.id.btnAudioForward);
        btnPause = (Button) findViewById(R.id.btnAudioPause);
        seekbar = (SeekBar) findViewById(R.id.sbAudioPosition);
        imgFirst = (ImageView) findViewById(R.id.imgAdAnimFirst);
        imgSecond = (ImageView) findViewById(R.id.imgAdAnimSecond);
        // The seek bar works in thousandths of the track, so progress 500 means halfway whatever
        // the duration is.
        seekbar.setMax(1000);

        layoutMain = (LinearLayout) findViewById(R.id.layoutAudioPlayingMain);

        applicationPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        setTitle("Audio");
        startAnimation();
        // Color.parseColor throws on text that is not a color, so the colour preferences must hold
        // valid colour strings before this screen opens.
        layoutMain.setBackgroundColor(Color.parseColor(applicationPreferences.getString("LightBackgroundColor", "")));
        // Extras are required here: b is used below without a null check.
        b = getIntent().getExtras();
        if (b.containsKey("Type") && b.getString("Type") != null)
        {
            // Type "Audio" (in any case) builds the URL from the BaseUrl preference and the File
            // extra. URLEncoder turns spaces into '+', which are then swapped for %20, so "my
            // song.mp3" becomes "my%20song.mp3". Any other type uses the Url extra as given.
            // Without a Type, audioUrl stays empty and play reports an invalid URL.
            if (b.getString("Type").equalsIgnoreCase("Audio"))
            {
                Util.logMessage(false, TAG, "displaying Audio " + applicationPreferences.getString("BaseUrl", "") + "/assets/shared/" + URLEncoder.encode(b.getString("File")).replace("+", "%20"));
                audioUrl = applicationPreferences.getString("BaseUrl", "") + "/assets/shared/" + URLEncoder.encode(b.getString("File")).replace("+", "%20");
            }
            else
            {
                audioUrl = b.getString("Url");
            }
        }
        logMessage(false, TAG, "The url is :" + audioUrl);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        txtTitle.setText(b.getString("Title"));
        // The description is hidden when the extra is absent, null, or its trimmed text is "null"
        // in any case.
        if (!b.containsKey("Desc") || b.getString("Desc") == null || b.getString("Desc").trim().equalsIgnoreCase("null"))
        {
            txtDesc.setVisibility(View.GONE);
        }
        else
        {
            txtDesc.setText(b.getString("Desc"));
        }
        txtTitle.setTextColor(Color.parseColor(applicationPreferences.getString("GlobalText", "")));
        txtDesc.setTextColor(Color.parseColor(applicationPreferences.getString("GlobalText", "")));
        txtLbTitle.setTextColor(Color.parseColor(applicationPreferences.getString("GlobalText", "")));
        // This first player has no data source and serves only as the target for the listeners set
        // below; play releases it and creates the real one.
        mediaPlayer = new MediaPlayer();

        btnPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // One button toggles play and stop, and its label decides which action runs,
                // matched with endsWith against the play string.
                if (btnPlay.getText().toString()
                        .endsWith(getResources().getString(R.string.BtnPlay)))
                {
                    // When offline, the press posts NET_DOWN so the handler shows the toast.
                    if (Util.isOnline(AudioPlaying.this))
                    {
                        try
                        {
                            // Rejects a null URL, an empty one, and one whose trimmed text is
                            // "null".
                            if (audioUrl != null && !audioUrl.equals("") && !audioUrl.trim().equals("null"))
                            {
                                // The label switches to stop before the player is created, and
                                // switches back to play if create returns null.
                                btnPlay.setText(getResources().getString(R.string.BtnStop));
                                isStop = false;
                                // This replaces the earlier player, which is released, and gets
                                // its listeners. create() can return null, hence the check before
                                // start().
                                if (mediaPlayer != null)
                                {
                                    mediaPlayer.release();
                                }
                                mediaPlayer = MediaPlayer.create(AudioPlaying.this, Uri.parse(audioUrl));
                                logMessage(false, TAG, "The url is :" + audioUrl);
                                if (mediaPlayer != null)
                                {
                                    mediaPlayer.setOnErrorListener(errorListener);
                                    mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
                                    mediaPlayer.start();
                                }
                                else
                                {
                                    btnPlay.setText(getResources().getString(R.string.BtnPlay));
                                    Util.displayMessage(getResources().getString(R.string.AudioErrorMessage), AudioPlaying.this);
                                }
                                // setProgress fills in the bar and labels at once, and the
                                // SHOW_PROGRESS message starts the one-second refresh, which
                                // re-posts only while the player is playing.
                                setProgress();
                                mHandler.sendEmptyMessage(SHOW_PROGRESS);
                            }
                            else
                            {
                                Util.displayMessage("Invalid audio url", AudioPlaying.this);
                            }
                        }
                        catch (Exception e)
                        {
                            // Any exception while creating or starting the player shows the same
                            // error dialog as the error listener, with an OK button that only
                            // dismisses it.
                            Log.e(TAG, "Could not open file " + audioUrl
                                    + " for playback.", e);
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    AudioPlaying.this);
                            builder.setMessage(getResources().getString(
                                    R.string.AudioErrorMessage));
                            builder.setPositiveButton(getResources().getString(R.string.BtnOk),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                        }
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(NET_DOWN);
                    }
                }
                else
                {
                    // Stop halts progress updates through isStop; the player is stopped but kept,
                    // and the next play press releases it.
                    isStop = true;
                    if (mediaPlayer != null)
                    {
                        mediaPlayer.stop();
                    }
                    btnPlay.setText(getResources().getString(R.string.BtnPlay));
                }
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Releasing the thumb always resumes playback and restarts the progress loop, even
                // if the player was paused before the drag.
                if (mediaPlayer != null)
                {
                    mediaPlayer.start();
                    mHandler.sendEmptyMessage(SHOW_PROGRESS);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser)
            {
                long newposition;
                long duration;
                // Only user drags seek, because setProgress updates arrive with fromuser false and
                // so never seek the player. Progress maps to milliseconds: for a 200000 ms track,
                // progress 250 gives 200000*250/1000 = 50000 ms. Multiplying in long avoids int
                // overflow; for example, 3000000 ms times 1000 is past the int range.
                if (fromuser && mediaPlayer != null)
                {
                    duration = mediaPlayer.getDuration();
                    newposition = (duration * progress) / 1000L;
                    mediaPlayer.seekTo((int) newposition);
                    if (txtCurrentTime != null)
                    {
                        txtCurrentTime.setText(stringForTime((int) newposition));
                    }
                }
            }

        });

        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mediaPlayer != null)
                {
                    // Moves 5 seconds back from the current position and resumes playback if
                    // paused; the seek-complete listener also calls start once the seek ends.
                    int pos = mediaPlayer.getCurrentPosition();
                    pos -= 5000;
                    mediaPlayer.seekTo(pos);
                    setProgress();
                    if (!mediaPlayer.isPlaying())
                    {
                        mediaPlayer.start();
                        mHandler.sendEmptyMessage(SHOW_PROGRESS);
                    }
                }
            }
        });

        btnForw.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mediaPlayer != null)
                {
                    // Moves 15 seconds forward, with the same resume and refresh steps as the back
                    // button.
                    int pos = mediaPlayer.getCurrentPosition();
                    pos += 15000;
                    mediaPlayer.seekTo(pos);
                    setProgress();
                    if (!mediaPlayer.isPlaying())
                    {
                        mediaPlayer.start();
                        mHandler.sendEmptyMessage(SHOW_PROGRESS);
                    }
                }
            }
        });

        // The assignment inside the call stores this exact instance for later players. After any
        // seek finishes it starts playback and restarts the progress loop, so a seek made while
        // paused resumes play.
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener = new MediaPlayer.OnSeekCompleteListener()
        {

            @Override
            public void onSeekComplete(MediaPlayer mp)
            {
                if (mediaPlayer != null)
                {
                    mediaPlayer.start();
                    mHandler.sendEmptyMessage(SHOW_PROGRESS);
                }
            }
        });

        btnPause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mediaPlayer != null)
                {
                    // Toggles between pause and resume, swapping the button background between two
                    // drawables to match the new state; resuming also restarts the progress loop.
                    if (mediaPlayer.isPlaying())
                    {
                        btnPause.setBackgroundResource(R.drawable.audio_play);
                        mediaPlayer.pause();
                    }
                    else
                    {
                        mediaPlayer.start();
                        btnPause.setBackgroundResource(R.drawable.audio_paused);
                        mHandler.sendEmptyMessage(SHOW_PROGRESS);
                    }
                }
            }
        });

        // Shows the audio error dialog; returning false tells MediaPlayer that the error was not
        // handled here.
        mediaPlayer.setOnErrorListener(errorListener = new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        AudioPlaying.this);
                builder.setMessage(getResources().getString(
                        R.string.AudioErrorMessage));
                builder.setPositiveButton(getResources().getString(R.string.BtnOk),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                builder.show();
                return false;
            }
        });
    }

    /**
     * Maps the position to thousandths on the seek bar and writes both time labels; a position of
     * 30000 ms in a 120000 ms track gives 1000*0.25 = 250. It does nothing while isStop is set or
     * there is no player. When the duration is not positive, the bar is left unchanged but the
     * labels still update.
     */
    private void setProgress()
    {
        if (isStop || mediaPlayer == null)
        {
            return;
        }
        float position = mediaPlayer.getCurrentPosition();
        float duration = mediaPlayer.getDuration();
        if (seekbar != null)
        {
            if (duration > 0)
            {
                long pos = (long) (1000F * (position / duration));
                seekbar.setProgress((int) pos);
            }
        }
        if (txtTotalTime != null)
        {
            txtTotalTime.setText(stringForTime((int) duration));
        }
        if (txtCurrentTime != null)
        {
            txtCurrentTime.setText(stringForTime((int) position));
        }
    }

    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity, the
     * main thread, and all its UI work runs there.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case FADE_OUT:
                    break;
                // Refreshes the display, then re-posts itself after 1000 ms only while not stopped
                // and still playing; pausing or stopping ends the loop, and each resume sends a
                // new SHOW_PROGRESS.
                case SHOW_PROGRESS:
                    setProgress();
                    if (mediaPlayer != null && !isStop)
                    {
                        if (mediaPlayer.isPlaying())
                        {
                            msg = obtainMessage(SHOW_PROGRESS);
                            sendMessageDelayed(msg, 1000L);
                        }
                    }
                    break;
                // This is the last case, so no break is needed after the toast.
                case NET_DOWN:
                    Toast.makeText(AudioPlaying.this, "Please check your internet connection!", Toast.LENGTH_LONG).show();
            }

        }
    };

    @Override
    protected void onStop()
    {
        super.onStop();
        // isStop is set first so that queued SHOW_PROGRESS messages stop reading the player. The
        // player is stopped and released only if it is playing; a paused or stopped player is kept
        // until onDestroy.
        isStop = true;
        if (mediaPlayer != null)
        {
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases any player still held, including one that onStop kept because it was not
        // playing.
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Converts milliseconds to whole seconds, truncating, and shows hours only from one hour up:
     * 3725400 ms gives 3725 s, shown as 1:02:05, and 65000 ms gives 01:05.
     */
    private String stringForTime(int timeMs)
    {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // The Formatter appends to this buffer, so clearing it first makes toString return only
        // the current time.
        mFormatBuilder.setLength(0);

        if (hours > 0)
        {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        else
        {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }
}
