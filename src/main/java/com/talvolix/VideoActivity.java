/*
 * Plays the video whose path or URL arrives in the VIDEO_PATH extra, in a VideoView with media
 * controls. A loading dialog stays up until the player is prepared or reports an error. onPause
 * stores the position, and when the view prepares again onPrepared seeks back to it. Playback
 * starts by itself only on a prepare with no saved position. Keep-screen-on is set by play and
 * cleared by pause, by stopping and by completion.
 */
package com.talvolix;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.talvolix.utils.loading.CustomProgressDialog;
import com.talvolix.utils.loading.LoadingDialogUtil;
import com.talvolix.utils.loading.LoadingType;

public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_d);

        // Callers start this screen with the VIDEO_PATH constant as the extra key.
        String urlPath = getIntent().getStringExtra(VIDEO_PATH);

        loadingDialog = (CustomProgressDialog) LoadingDialogUtil.getLoadingDialog(this,LoadingType.GENERAL);
        mVideoView = findViewById(R.id.videoview_video);

        findViewById(R.id.ivClose).setOnClickListener(v->{
            mVideoView.stopPlayback();
            finish();
        });

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);
        mVideoView.setVideoPath(urlPath);

        LoadingDialogUtil.showLoading(loadingDialog, true,"加载中");
        mVideoView.setOnPreparedListener(mediaPlayer -> {
            LoadingDialogUtil.hideLoading(loadingDialog);
            mVideoView.requestLayout();
            // A nonzero saved position means the player is coming back after a pause: it seeks
            // there and does not start playing. A position of 0 counts as none, so a pause right
            // at the start plays again from the beginning.
            if (mSavedCurrentPosition != 0) {
                mVideoView.seekTo(mSavedCurrentPosition);
                mSavedCurrentPosition = 0;
            }else {
                play();
            }
        });

        mVideoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            Toast.makeText(VideoActivity.this,"视频播放错误",Toast.LENGTH_SHORT).show();
            if(LoadingDialogUtil.isShowing(loadingDialog)){
                LoadingDialogUtil.hideLoading(loadingDialog);
            }
            // Returning false lets VideoView also run its default error handling after this toast.
            return false;
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mVideoView.setKeepScreenOn(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved before pausing; onPrepared reads it when the view prepares again.
        mSavedCurrentPosition =mVideoView.getCurrentPosition();
        mVideoView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also clears keep-screen-on, which the direct pause in onPause leaves set.
        VideoActivity.this.pause();
    }

    public static final String VIDEO_PATH = "VIDEO_PATH";

    private VideoView mVideoView;

    private int mSavedCurrentPosition;

    private CustomProgressDialog loadingDialog;

    private void play() {
        mVideoView.start();
        mVideoView.setKeepScreenOn(true);
    }

    private void pause() {
        mVideoView.pause();
        mVideoView.setKeepScreenOn(false);
    }
}
