/*
 * Plays one voice file at a time through a lazily created singleton that owns at most one
 * MediaPlayer and one listener. play releases any current player, requests transient audio focus,
 * then prepares synchronously and starts, reporting start or error to the listener. Completion,
 * error and stop all go through releasePlayer, which nulls the player, so a later stop finds
 * nothing and stays silent. The class never gives audio focus back itself; callers use
 * reStartOtherAppMusic for that.
 */
package com.dy.sdk.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 语音播放: one shared MediaPlayer that plays one file at a time. Starting another file stops the
 * one playing.
 */
public class VoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static volatile VoicePlayer instance;

    private MediaPlayer mPlayer;
    private OnPlayListener mListener;

    private VoicePlayer() {
    }

    public static VoicePlayer getInstance() {
        if (instance == null) {
            synchronized (VoicePlayer.class) {
                if (instance == null) {
                    instance = new VoicePlayer();
                }
            }
        }
        return instance;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.mListener = listener;
    }

    /**
     * The voice playing before is dropped without a callback; the caller clears its state.
     */
    public void play(Context context, String path) {
        // Releasing first keeps at most one player alive; mPlayer is null before the new one is
        // built.
        releasePlayer();
        try {
            pauseOtherAppMusic(context);
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setDataSource(path);
            // prepare blocks the calling thread until the source is ready, so a slow remote path
            // stalls the caller.
            mPlayer.prepare();
            mPlayer.start();
            if (mListener != null)
                mListener.onStartPlayVoice();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure at any step, such as a bad path, frees the half-built player before
            // onPlayError is reported.
            releasePlayer();
            if (mListener != null)
                mListener.onPlayError();
        }
    }

    /**
     * Stops the voice playing; the listener hears it as finished.
     */
    public void stop() {
        if (mPlayer != null) {
            // Only an existing player produces a callback, so calling stop twice reports
            // completion once.
            releasePlayer();
            if (mListener != null)
                mListener.onCompletionPlayVoice();
        }
    }

    /**
     * Stops playing and drops the listener.
     */
    public void release() {
        releasePlayer();
        mListener = null;
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            try {
                // stop throws IllegalStateException when the player is not in a stoppable state;
                // the exception is swallowed so release still runs.
                mPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        releasePlayer();
        if (mListener != null)
            mListener.onCompletionPlayVoice();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releasePlayer();
        if (mListener != null)
            mListener.onPlayError();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion
        // and the listener hears only onPlayError.
        return true;
    }

    /**
     * 暂停其他应用的音乐: takes the audio focus.
     */
    public static void pauseOtherAppMusic(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // With a null focus listener the app is never told if another app later takes the focus
        // back.
        if (am != null)
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * 恢复其他应用的音乐: gives the audio focus back.
     */
    public static void reStartOtherAppMusic(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null)
            am.abandonAudioFocus(null);
    }

    public interface OnPlayListener {
        void onStartPlayVoice();

        void onCompletionPlayVoice();

        void onPlayError();
    }
}
