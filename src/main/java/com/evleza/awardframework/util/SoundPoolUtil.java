/*
 * Plays a short raw-resource sound through a static SoundPool that holds only the most recent
 * sound. release frees the pool, and the next playFiles builds a new one.
 */
package com.evleza.awardframework.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPoolUtil {
    private static SoundPool soundPool;

    /**
     * rawId is a raw resource id. Each call releases the previous pool, builds a new one-stream
     * pool and plays the sound once loading finishes.
     */
    public static void playFiles(Context context, int rawId) {
        release();
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setMaxStreams(1);
        AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
        audioAttributesBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        builder.setAudioAttributes(audioAttributesBuilder.build());
        soundPool = builder.build();

        // load returns the sample id at once while decoding goes on in the background. Playback
        // therefore waits for the listener below, which captures voiceId.
        int voiceId = soundPool.load(context, rawId, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool sp, int sampleId, int status) {
                // Status 0 means the sample loaded, and any other status plays nothing. The
                // arguments give left and right volume 1, priority 1, loop 0 so it plays once, and
                // rate 1 for normal speed.
                if (status == 0) {
                    sp.play(voiceId, 1, 1, 1, 0, 1);
                }
            }
        });
    }


    /**
     * With no pool held, this does nothing.
     */
    public static void release() {
        if (null != soundPool) {
            soundPool.release();
            soundPool = null;
        }
    }
}
