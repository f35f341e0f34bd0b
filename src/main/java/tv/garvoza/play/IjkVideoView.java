/*
 * Wraps one MediaPlayer at a time in an AndroidMediaPlayer. openVideo releases the previous
 * player, routes each MediaPlayer callback to this view's listeners and starts asynchronous
 * preparing. targetState records what the caller last asked for, so onPrepared can honour a start
 * made before preparing ended; seekWhenPrepared likewise holds an early seek. The SurfaceHolder
 * callbacks track the surface and attach it to the current player, whichever of the two appears
 * first. Each callback carries the player it was built for, which lets notifyError drop errors
 * from a player that has since been replaced.
 */
package tv.garvoza.play;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * SurfaceView that plays a video through android.media.MediaPlayer and reports the player's
 * events as IMediaPlayer callbacks. setVideoURI starts preparing at once; the picture shows once
 * the surface exists. The view keeps the video's aspect ratio inside the size it is given.
 */
public class IjkVideoView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * targetState holds one of these, but onPrepared tests only for STATE_PLAYING, so any other
     * value leaves a newly prepared video unstarted.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Uri uri;
    private AndroidMediaPlayer player;
    private SurfaceHolder surfaceHolder;
    /**
     * start sets PLAYING even before preparing ends, and onPrepared then starts playback.
     */
    private int targetState = STATE_IDLE;
    /**
     * Milliseconds, with 0 meaning no pending seek, so seekTo(0) before preparing is not replayed.
     */
    private int seekWhenPrepared;
    /**
     * Both are 0 until the player reports a size; onMeasure and refreshLayout use them only when
     * both are positive.
     */
    private int videoWidth;
    private int videoHeight;

    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    public IjkVideoView(Context context) {
        super(context);
        // Registering the view as its own surface callback is what lets surfaceCreated and
        // surfaceDestroyed track the holder.
        getHolder().addCallback(this);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
    }

    /**
     * With a null uri, openVideo returns at once and the old player stays in place.
     */
    public void setVideoURI(Uri uri) {
        this.uri = uri;
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    /**
     * The player of the video now set, or null before setVideoURI and after release.
     */
    public IMediaPlayer getMediaPlayer() {
        return player;
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        // release resets targetState to IDLE, so start must be called after setVideoURI; a start
        // made before it is lost.
        release();
        final AndroidMediaPlayer newPlayer = new AndroidMediaPlayer();
        // Assigned before any callback can fire, so notifyError's comparison matches this player.
        player = newPlayer;
        MediaPlayer mp = newPlayer.mediaPlayer;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set first, so seekTo and start called below reach MediaPlayer at once instead of
                // being deferred again.
                newPlayer.prepared = true;
                setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                if (seekWhenPrepared != 0) {
                    seekTo(seekWhenPrepared);
                }
                if (onPreparedListener != null) {
                    // The listener runs before the start check, so a pause it calls changes
                    // targetState and stops autoplay.
                    onPreparedListener.onPrepared(newPlayer);
                }
                if (targetState == STATE_PLAYING) {
                    start();
                }
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                setVideoSize(width, height);
                // MediaPlayer reports the size as displayed, so its pixels count as square.
                if (newPlayer.onVideoSizeChangedListener != null) {
                    newPlayer.onVideoSizeChangedListener.onVideoSizeChanged(newPlayer, width, height, 1, 1);
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                targetState = STATE_PLAYBACK_COMPLETED;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(newPlayer);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                notifyError(newPlayer, what, extra);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // its completion listener.
                return true;
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // IMediaPlayer's info codes are MediaPlayer's, so they pass as they are.
                return onInfoListener != null && onInfoListener.onInfo(newPlayer, what, extra);
            }
        });
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (newPlayer.onSeekCompleteListener != null) {
                    newPlayer.onSeekCompleteListener.onSeekComplete(newPlayer);
                }
            }
        });
        try {
            // The display is set only if the surface exists already; otherwise surfaceCreated
            // attaches it later.
            mp.setDataSource(getContext(), uri);
            if (surfaceHolder != null) {
                mp.setDisplay(surfaceHolder);
            }
            // Returns at once; the onPrepared callback above runs once preparing ends.
            mp.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            // Reported after the caller has had the chance to set its listeners.
            post(new Runnable() {
                @Override
                public void run() {
                    // If setVideoURI replaced newPlayer before this runs, notifyError drops the
                    // report.
                    notifyError(newPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    private void notifyError(AndroidMediaPlayer erroredPlayer, int what, int extra) {
        // Ignores errors from a player that release or a newer openVideo has already replaced.
        if (erroredPlayer != player) {
            return;
        }
        targetState = STATE_ERROR;
        // Clearing prepared makes start, pause and seekTo defer again; AndroidMediaPlayer then
        // reports duration -1 and position 0.
        erroredPlayer.prepared = false;
        if (onErrorListener != null) {
            onErrorListener.onError(erroredPlayer, what, extra);
        }
    }

    private void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        refreshLayout();
    }

    /**
     * Lays the view out again, after its layout params changed or the video's size became known.
     */
    public void refreshLayout() {
        if (videoWidth > 0 && videoHeight > 0) {
            // Sizes the surface buffer to the video's pixels; onMeasure decides how large the view
            // shows it.
            getHolder().setFixedSize(videoWidth, videoHeight);
        }
        requestLayout();
        invalidate();
    }

    /** Prepared, and neither failed nor released since. */
    private boolean isInPlaybackState() {
        return player != null && player.prepared;
    }

    public void start() {
        if (isInPlaybackState()) {
            player.mediaPlayer.start();
        }
        // Set even when unprepared, so onPrepared starts playback later.
        targetState = STATE_PLAYING;
    }

    public void pause() {
        // Calls pause only on a prepared player that is playing.
        if (isInPlaybackState() && player.mediaPlayer.isPlaying()) {
            player.mediaPlayer.pause();
        }
        targetState = STATE_PAUSED;
    }

    /**
     * Seeks now when prepared, or else once preparing ends.
     */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            player.mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            // Before preparing, a later seekTo overwrites an earlier one, so only the last is
            // applied.
            seekWhenPrepared = msec;
        }
    }

    public int getDuration() {
        // -1 with no player, and also before preparing, via AndroidMediaPlayer.
        return player != null ? (int) player.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return player != null ? (int) player.getCurrentPosition() : 0;
    }

    /**
     * Stops playing and frees the player; setVideoURI opens a new one.
     */
    public void release() {
        // Calling release with no player still resets targetState.
        if (player != null) {
            player.prepared = false;
            player.mediaPlayer.reset();
            player.mediaPlayer.release();
            player = null;
        }
        targetState = STATE_IDLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the video size under an UNSPECIFIED spec and the spec's size
        // otherwise.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // The picture fits inside the given size, keeping the video's aspect ratio.
            if (videoWidth * height > width * videoHeight) {
                // The video is wider than the box. Example: 1920x1080 video, box 1000x1000, so
                // 1920*1000 > 1000*1080 and height = 1000*1080/1920 = 562.
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                // The video is taller than the box. Example: 1080x1920 video, box 1000x1000, so
                // width = 1000*1080/1920 = 562; if the ratios are equal, both sides stay as given.
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            // Covers a surface created after openVideo already made the player.
            player.mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is not released here; surfaceCreated attaches the next surface to it.
        surfaceHolder = null;
        if (player != null) {
            player.mediaPlayer.setDisplay(null);
        }
    }
}
