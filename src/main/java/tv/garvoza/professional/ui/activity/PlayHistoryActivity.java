/*
 * Plays one video from a path given through show(), with a play/pause button, a seek bar, and
 * current and total time texts. onCreate wires the IjkVideoView listeners. Preparation starts
 * playback, and the first rendered frame enables seeking. Completion resets the button, while an
 * error closes the screen. Every info event fetches the underlying IMediaPlayer and attaches seek
 * and size listeners to it. startPlay runs a Timer that posts updateSeek to the UI thread every
 * 500 ms, and cancelTimer stops that timer and releases the wake lock. Both the drag handler and
 * updateSeek treat seek bar progress as parts of 10000 of the duration.
 */
package tv.garvoza.professional.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.garvoza.play.IjkVideoView;
import tv.garvoza.professional.R;
import tv.garvoza.professional.ui.view.dialog.WarnDialog;
import tv.garvoza.professional.utils.AppLog;
import tv.garvoza.professional.utils.ScreenUtils;
import tv.garvoza.professional.utils.TimeFormatter;
import tv.garvoza.professional.utils.ToastUtils;

public class PlayHistoryActivity extends BaseActivity implements View.OnClickListener {

    private IjkVideoView videoView;

    private ImageView controlImage, loadingImage;

    private TextView currentTimeText, totalTimeText;

    private SeekBar seekBar;

    /**
     * Decoded once in onCreate. playIcon shows while paused or finished, stopIcon while playing.
     */
    private Bitmap playIcon, stopIcon;

    /**
     * Null until the first info event. addPlayerListeners must not run before it is set.
     */
    private IMediaPlayer mediaPlayer = null;

    /**
     * Not reference counted, so a single release undoes any number of acquire calls from repeated
     * startPlay.
     */
    private PowerManager.WakeLock wakeLock = null;
    private String defaultVideoUrl = "http://minisite.adsame.com/nodie/v2.mp4";

    /**
     * Decides whether a tap on the control button pauses or starts. startPlay, completion, the
     * pause branch and onPause keep it current.
     */
    private boolean isPlaying = false;

    /**
     * startPlay replaces it with a fresh Timer each time. cancelTimer sets it to null, and a
     * cancelled Timer cannot schedule again.
     */
    private Timer timer = new Timer();

    /**
     * Stays empty unless the "video_path" extra is present. When empty, onCreate shows a warning
     * dialog and attaches no listeners.
     */
    private String videoPath = "";

    int count = 0;

    /**
     * The key "video_path" must match the one onCreate reads.
     */
    public static void show(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, PlayHistoryActivity.class);
        Bundle extras = new Bundle();
        extras.putString("video_path", videoPath);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_history_layout);
        if (getIntent() != null && getIntent().getExtras() != null) {
            videoPath = getIntent().getExtras().getString("video_path");
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "PlayHistory");
        wakeLock.setReferenceCounted(false);

        playIcon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.play_history_seek_play);
        stopIcon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.play_history_seek_stop);

        findViewById(R.id.close_img).setOnClickListener(this);

        currentTimeText = (TextView) findViewById(R.id.current_time);
        totalTimeText = (TextView) findViewById(R.id.total_time);
        controlImage = (ImageView) findViewById(R.id.control_img);
        // Both controls stay disabled until the player reports it is prepared (control button) or
        // has rendered its first frame (seek bar).
        controlImage.setEnabled(false);
        seekBar = (SeekBar) findViewById(R.id.progress);
        seekBar.setEnabled(false);
        seekBar.setPadding(0, 0, 0, 0);

        loadingImage = (ImageView) findViewById(R.id.loading_image);
        loadingImage.setBackgroundResource(R.drawable.loading);
        final AnimationDrawable loadingDrawable = (AnimationDrawable) loadingImage
                .getDrawable();
        loadingDrawable.start();

        videoView = (IjkVideoView) findViewById(R.id.play_video_view);
        if (TextUtils.isEmpty(videoPath)) {
            WarnDialog warnDialog = new WarnDialog(this);
            warnDialog.setMessage("播放地址有误！");
            warnDialog.show();
        } else {
            AppLog.debugDefault("==================+++++" + videoPath);
            Uri uri = Uri.parse(videoPath);

            videoView.setVideoURI(uri);

            controlImage.setOnClickListener(this);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                // 触发操作，拖动
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Only user drags seek. updateSeek's own setProgress calls arrive with
                    // fromUser false and are ignored here, so they don't trigger seeks. Example:
                    // for a 200000 ms video t is 20, and dragging to progress 2500 seeks to 50000
                    // ms, a quarter of the way in.
                    if (fromUser) {
                        float t = videoView.getDuration() / 10000f;
                        long time = (long) (t * progress);
                        videoView.seekTo((int) time);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(IMediaPlayer mp) {
                    AppLog.debugDefault("setOnCompletionListener: "
                            + mp.getDuration());
                    // Completion calls cancelTimer, which stops the updates and releases the wake
                    // lock. It also leaves the button enabled to replay.
                    isPlaying = false;
                    controlImage.setImageBitmap(playIcon);
                    controlImage.setEnabled(true);

                    cancelTimer();
                }
            });

            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    seekBar.setEnabled(false);
                    loadingImage.setVisibility(View.GONE);

                    // On any error the user gets a toast and the activity finishes.
                    ToastUtils.showToast("播放失败");
                    PlayHistoryActivity.this.finish();
                    AppLog.debugDefault("setOnErrorListener: "
                            + mp.getDuration());
                    return false;
                }
            });

            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(IMediaPlayer mp) {
                    // Playback starts as soon as the player is prepared, without a tap.
                    startPlay();
                    loadingImage.setVisibility(View.GONE);
                    controlImage.setEnabled(true);

                    totalTimeText.setText(TimeFormatter.formatTime(mp
                            .getDuration()));
                }

            });

            videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    switch (what) {
                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            // The first rendered frame is the point where seeking is enabled and
                            // the total time text is set again from the view's duration.
                            seekBar.setEnabled(true);
                            totalTimeText.setText(TimeFormatter
                                    .formatTime(videoView.getDuration()));
                            // 继续执行下一分支
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            AppLog.debugDefault("------缓存结束-----");
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            AppLog.debugDefault("------缓存开始-----");
                            break;
                    }
                    // This runs on every info event. mediaPlayer must be assigned before
                    // addPlayerListeners() registers listeners on it.
                    mediaPlayer = videoView.getMediaPlayer();
                    addPlayerListeners();
                    return false;
                }
            });
        }
    }

    private void startPlay() {
        // startPlay sets the playing state, starts the video, shows the stop icon and acquires the
        // wake lock. It then cancels any running timer and schedules a new one: first tick at
        // once, then every 500 ms.
        isPlaying = true;
        videoView.start();
        controlImage.setImageBitmap(stopIcon);
        wakeLock.acquire();

        cancelTimer();

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so the view updates are posted
                // through runOnUiThread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateSeek();
                    }
                });

            }
        }, 0, 500);
    }

    private void updateSeek() {
        // Progress is the position in parts of 10000 of the duration. Example: a duration of
        // 200000 ms gives t1 = 20, and a position of 50000 ms gives pro = 2500, so the bar sits at
        // 2500.
        float t1 = videoView.getDuration() / 10000f;
        float pro = videoView.getCurrentPosition() / t1;
        AppLog.debugDefault("cur: " + videoView.getCurrentPosition() + " | dur:"
                + videoView.getDuration() + " | t1:" + t1 + " | pro: " + pro);
        seekBar.setProgress((int) pro);

        // The shown time is clamped to the duration, so the current time never reads past the
        // total.
        long cutCurrent = videoView.getCurrentPosition() > videoView
                .getDuration() ? videoView.getDuration() : videoView
                .getCurrentPosition();

        currentTimeText
                .setText(TimeFormatter.formatTime(cutCurrent));
    }

    /**
     * One shared instance whose only effect is to log the position once a seek finishes.
     */
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompletedListener = new IMediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            AppLog.debugDefault("setOnSeekCompleteListener: "
                    + mp.getCurrentPosition());
        }
    };

    private void addPlayerListeners() {
        mediaPlayer.setOnSeekCompleteListener(mOnSeekCompletedListener);
        // A new size listener is built on every call, while the seek listener is the single shared
        // instance above.
        mediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {

            // addPlayerListeners() creates a new listener on each info event. These fields
            // therefore restart at 0, and the first size report after each info event resizes again.
            int lastWidth = 0;
            int lastHeight = 0;

            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width,
                                           int height, int sar_num, int sar_den) {
                AppLog.debugDefault("setOnVideoSizeChangedListener: "
                        + mp.getCurrentPosition() + " | width:" + width
                        + " | height:" + height + " | sarNum:" + sar_num
                        + " | sarDen:" + sar_den);
                // Resizes only when the reported size differs from the last size this listener
                // saw.
                if (lastWidth != width || lastHeight != height) {
                    lastWidth = width;
                    lastHeight = height;
                    resetSize(width, height);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_img:
                PlayHistoryActivity.this.finish();
                break;

            case R.id.control_img:
                // cancelTimer runs first in both branches. Pausing therefore stops progress
                // updates and releases the wake lock, and resuming gets a fresh timer from
                // startPlay.
                cancelTimer();

                if (isPlaying) {
                    isPlaying = false;
                    videoView.pause();
                    controlImage.setImageBitmap(playIcon);
                } else {
                    // After completion the position equals the duration, so playing again restarts
                    // from 0 instead of sitting at the end.
                    if (videoView.getCurrentPosition() == videoView.getDuration()) {
                        videoView.seekTo(0);
                    }
                    startPlay();
                }
                break;
        }
    }

    private void cancelTimer() {
        if (wakeLock != null) {
            wakeLock.release();
        }

        if (timer != null) {
            timer.cancel();
            // Setting the field to null lets later calls skip the cancel. startPlay creates the
            // next timer.
            timer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is not cancelled here. isPlaying is set false, so the next tap on the control
        // button cancels and replaces the timer and starts playback.
        if (wakeLock != null) {
            wakeLock.release();
        }

        videoView.pause();
        isPlaying = false;
        controlImage.setImageBitmap(playIcon);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player, then cancels the timer and releases the wake lock through
        // cancelTimer.
        videoView.release();
        cancelTimer();
    }

    /**
     * Only videos with width >= height are resized, to the full screen width with height scaled
     * to match. For example, 1280x720 on a 1080 px screen gives 1080 x 607, since integer division
     * drops the .5. Portrait videos keep their current layout.
     */
    private void resetSize(int width, int height) {
        if (width >= height) {
            int scrW = ScreenUtils.getScreenWidth(this);
            // Multiplying before dividing keeps integer precision; dividing first would truncate
            // height / width to 0 for any landscape video.
            int h = scrW * height / width;
            // New LayoutParams replace the ones from the XML, so only vertical centring is kept as
            // a rule.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scrW,
                    h);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            videoView.setLayoutParams(lp);

            videoView.refreshLayout();
        }
    }

}
