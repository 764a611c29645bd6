/*
 * Button that drives an AudioManager from touch events. Recording counts as started only once the
 * manager's state callback sets recording and stamps startTime. Move events set a cancel flag, and
 * up or cancel events end the take by cancelling, discarding it with a toast, or releasing it and
 * reporting seconds and the file path.
 */
package com.talvolix.view;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.talvolix.utils.AudioManager;

import java.io.File;

/**
 * 按住说话：按下开始录音，松开结束并把秒数与文件路径交给监听；
 * 手指移出按钮上方后松开则取消，不足 1 秒的录音丢弃。
 */
public class AudioRecorderButton extends Button {

    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);
    }

    /**
     * In dp; multiplied by display density in the move check.
     */
    private static final int DISTANCE_CANCEL = 50;
    private final AudioManager audioManager;
    private AudioFinishRecorderListener listener;
    private boolean recording;
    private boolean wantCancel;
    private long startTime;

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // getExternalFilesDir gives null when external storage is unavailable, so internal files
        // are used instead; recordings go under a voice subfolder.
        audioManager = AudioManager.getInstance((dir != null ? dir : context.getFilesDir()).getAbsolutePath() + "/voice");
        setText("按住 说话");
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                wantCancel = false;
                // The listener is set before prepareAudio; if the manager invokes it
                // synchronously, the label below already shows the recording text.
                audioManager.setOnAudioStateListener(() -> {
                    recording = true;
                    startTime = SystemClock.elapsedRealtime();
                });
                audioManager.prepareAudio();
                // If the state callback has not fired yet, the label stays on the idle text.
                setText(recording ? "松开 结束" : "按住 说话");
                break;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    // Y is relative to the button's top, so negative means above it; at density 3
                    // the threshold is -150px.
                    wantCancel = event.getY() < -DISTANCE_CANCEL * getResources().getDisplayMetrics().density;
                    setText(wantCancel ? "松开手指，取消发送" : "松开 结束");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (recording) {
                    recording = false;
                    // Elapsed milliseconds to seconds, e.g. 2500ms gives 2.5.
                    float seconds = (SystemClock.elapsedRealtime() - startTime) / 1000f;
                    // A system cancel is handled like sliding away: the recording is dropped and
                    // nothing is reported.
                    if (wantCancel || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        audioManager.cancel();
                    } else if (seconds < 1) {
                        audioManager.cancel();
                        Toast.makeText(getContext(), "录音时间过短", Toast.LENGTH_SHORT).show();
                    } else {
                        audioManager.release();
                        if (listener != null) {
                            listener.onFinish(seconds, audioManager.getCurrentFilePath());
                        }
                    }
                }
                // The label resets even when no recording ever started.
                setText("按住 说话");
                break;
        }
        // Claiming every event keeps move and up events arriving after the down event.
        return true;
    }
}
