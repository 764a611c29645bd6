/*
 * Plays one mp3 from the app's assets at a time through a single static MediaPlayer. playFiles
 * releases any earlier player, opens the asset, prepares it in the background, then sets the speed
 * and starts. An optional callback hears about the end of playback or any error. stop halts the
 * sound but keeps the player, while release frees it.
 */
package com.evleza.awardframework.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

public class MediaPlayerUtil {
    private static MediaPlayer mediaPlayer;

    /**
     * Returns false on API levels below 23 or when the player rejects the parameters. The caller
     * ignores the result, so playback then keeps the player's default speed.
     */
    private static boolean setPlaySpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
                playbackParams.setSpeed(speed);
                mediaPlayer.setPlaybackParams(playbackParams);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public static void playFiles(Context context, String fileName, float speed, CompleteCallback callback) {
        // The player of the previous sound is released before a new one takes its place.
        release();
        try {
            mediaPlayer = new MediaPlayer();
            // The extension is added here, so fileName comes without it: "ding" opens ding.mp3.
            AssetFileDescriptor afd = context.getAssets().openFd(String.format("%s.mp3", fileName));
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();

            // prepareAsync below returns at once, so the speed is set and playback started only
            // here, once the player is ready.
            mediaPlayer.setOnPreparedListener(mp -> {
                setPlaySpeed(speed);
                mp.start();
            });
            mediaPlayer.prepareAsync();

            if (null != callback) {
                mediaPlayer.setOnCompletionListener(mp -> callback.onComplete());
                mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    // Handled, so the completion listener does not report it a second time.
                    callback.onComplete();
                    return true;
                });
            }
        } catch (Exception e) {
            // A failure while opening or setting up the file still reports completion, so a caller
            // waiting on the callback goes on.
            if (null != callback) {
                callback.onComplete();
            }
            e.printStackTrace();
        }
    }


    /**
     * playFiles still releases this reset player before building the next one.
     */
    public static void stop() {
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    public static void release() {
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    public interface CompleteCallback {
        void onComplete();
    }
}
