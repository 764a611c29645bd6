/*
 * Records microphone audio through one shared instance into a new file inside a fixed directory.
 * prepareAudio creates the file and starts the recorder, then sets isPrepare and notifies the
 * registered listener. getVoiceLevel reads loudness only once that flag is set. release frees the
 * recorder and keeps the file for getCurrentFilePath, while cancel also deletes the file.
 */
package com.talvolix.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class AudioManager {
    private MediaRecorder mMediaRecorder;
    private String mDir;
    private String mCurrentFilePath;

    private static AudioManager mInstance;
    private boolean isPrepare;

    /**
     * 为了拿到dir这个参数 所以单例一般不给予空参有参私有
     *
     * @param dir
     */
    private AudioManager(String dir) {
        this.mDir = dir;
    }

    /**
     * 拿到AudioManager单例对象 在getInstance的时候确定mDir 防止二次调用时发生dir的变化
     *
     * @param dir
     * @return
     */
    public static AudioManager getInstance(String dir) {
        // Only the first call's dir is used; later calls return the same instance and ignore their
        // argument.
        if (mInstance == null) {
            synchronized (AudioManager.class) {
                if (mInstance == null) {
                    mInstance = new AudioManager(dir);
                }
            }
        }
        return mInstance;
    }

    /**
     * 准备好监听后的回调
     * 必须先实现一个回调接口 并且需要一个AudioStateListener成员变量
     * 在mediarecorder准备好后自动调用
     */
    public AudioStateListener mAudioStateListener;

    public interface AudioStateListener {
        void wellPrepared();
    }

    /**
     * 回调方法
     * 需要调用访方法去设置回调
     */
    public void setOnAudioStateListener(AudioStateListener listener) {
        mAudioStateListener = listener;
    }

    /**
     * 在单例创建好之后
     * 准备mediaRecord的必要条件并start
     */
    public void prepareAudio() {
        try {
            //一开始应该是false的
            isPrepare = false;
            //拿到一个目录 包括文件夹和文件
            File dir = new File(mDir);
            if (!dir.exists()) {
                //如果缺失文件夹 调用此方法自动新建
                dir.mkdirs();
            }
            //根据《生成文件名称》方法生成文件名称
            String fileName = generateFileName();
            //拿到完整的文件目录
            File file = new File(dir, fileName);
            // The path is stored before prepare, so cancel can still remove the file if prepare or
            // start throws.
            mCurrentFilePath = file.getAbsolutePath();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOutputFile(file.getAbsolutePath());
            //麦克风
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //AMR宽带格式
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
            //AMR宽带编码
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);

            // The source, format and encoder are set before prepare, and prepare runs before
            // start. On IllegalStateException or IOException only the stack trace is printed,
            // isPrepare stays false and the listener is not called.
            mMediaRecorder.prepare();
            mMediaRecorder.start();

            //准备完毕之后调用回调方法
            isPrepare = true;
            if (mAudioStateListener != null) {
                mAudioStateListener.wellPrepared();
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 生成文件名称
     * 以.mp3为后缀 以uuid方法生成随机码
     */
    private String generateFileName() {

        return UUID.randomUUID().toString() + ".mp3";
    }

    /**
     * 取到录音时候的音量等级
     *
     * @param maxLeval
     * @return
     */
    public int getVoiceLevel(int maxLeval) {
        if (isPrepare) {
            try {
                // Scales the peak amplitude into the range 1..maxLeval. With maxLeval 7, an
                // amplitude of 16384 gives 7*16384/32768+1 = 4, and 32767 gives 7; any exception
                // falls through to 1.
                return maxLeval * mMediaRecorder.getMaxAmplitude() / 32768 + 1;
            } catch (Exception e) {

            }
        }
        return 1;
    }

    public void release() {

        // Requires prepareAudio to have run, since mMediaRecorder is only created there.
        mMediaRecorder.reset();
        mMediaRecorder.release();
        mMediaRecorder = null;
    }

    public void cancel() {
        release();

        // Clears the stored path after deleting the file, so getCurrentFilePath returns null until
        // the next prepareAudio.
        if (mCurrentFilePath != null) {
            File file = new File(mCurrentFilePath);
            file.delete();
            mCurrentFilePath = null;
        }
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }
}
