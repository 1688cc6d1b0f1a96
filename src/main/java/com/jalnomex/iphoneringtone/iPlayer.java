/*
 * Keeps a single MediaPlayer and its audio focus objects in static fields, so every caller drives
 * the same playback. The constructor must run first, because it creates the initial player and
 * stores the adapter that is redrawn when a sound finishes. A sound is then started with
 * createPath, requestAudioFocus, startPlayer and a completion listener, in that order.
 */
package com.jalnomex.iphoneringtone;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

public class iPlayer
{
    private static MediaPlayer mediaPlayer;
    private static AudioManager audioManager;
    private static  AudioAttributes mPlaybackAttributes ;
    private static AudioFocusRequest mFocusRequest;
    /**
     * Adapter rebound when a sound completes; each constructor call replaces it.
     */
    private static AdapterRingtone adapterRingtone;

    public iPlayer(AdapterRingtone adapterRingtone)
    {
        mediaPlayer=new MediaPlayer();
        iPlayer.adapterRingtone=adapterRingtone;
    }
    /**
     * Pauses, then stops; a stopped player cannot start again until it is replaced, which is why
     * createPath builds a new one for each sound.
     */
    public static void stopPlaying()
    {
        if(mediaPlayer!=null && mediaPlayer.isPlaying()) {

            mediaPlayer.pause();
            mediaPlayer.stop();

        }
    }

    public static boolean isPlaying()
    {
        return mediaPlayer.isPlaying();
    }

    /**
     * Releases the current player's native resources before replacing it. MediaPlayer.create
     * returns a player that is already prepared, or null if the resource cannot be opened. Also
     * caches the AudioManager that requestAudioFocus uses.
     */
    public static void createPath(Context context,int rawResId)
    {
        stopPlaying();

        mediaPlayer.release();
        mediaPlayer=MediaPlayer.create(context, rawResId);
        audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }
    public static void startPlayer()
    {
        mediaPlayer.start();
    }

    /**
     * MediaPlayer keeps only one completion listener, so this method and
     * notifyOnCompleteChangeSetRingtoneActivity replace each other, and the last call wins.
     */
    public static void notifyDataOnCompletionListener() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                iPlayer.stopPlaying();
                // Rebinds the rows, so the finished one shows the play icon again.
                adapterRingtone.notifyDataSetChanged();
            }
        });
    }

    /**
     * Requests full, lasting focus for media playback; both listeners ignore focus changes, so
     * losing focus does not pause the sound.
     */
    public static void requestAudioFocus() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPlaybackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            mFocusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(mPlaybackAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {

                                @Override
                                public void onAudioFocusChange(int focusChange) {

                                }

                            }, new Handler())
                            .build();
            audioManager.requestAudioFocus(mFocusRequest);
        }else {
            audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {

                }
            }, AudioManager.STREAM_MUSIC
                    , AudioManager.AUDIOFOCUS_GAIN);

        }
    }
    /**
     * Like the adapter version, but resets one given play button instead of redrawing the list.
     */
    public static void notifyOnCompleteChangeSetRingtoneActivity(final ImageView imageView) {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                iPlayer.stopPlaying();
                imageView.setImageResource(R.drawable.ic_play_btn);

            }
        });
    }
}
