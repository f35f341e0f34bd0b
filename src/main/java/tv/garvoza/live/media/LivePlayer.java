/*
 * Wraps a native player, reached through the handle that jniInit returns, in a small state machine
 * that checks mStatus before each native call. Callers set a URL and a Surface, call prepair, then
 * start, and after that pause, stop, reset or release. Each transition goes through setStatus,
 * which also requests or abandons audio focus. Events passed to onEvent are stored and re-posted
 * through a Handler to the delegate, and audio focus changes call back into pause and start. A
 * call made in the wrong status moves the player to STATUS_ERROR before it throws.
 */
package tv.garvoza.live.media;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import tv.garvoza.professional.ffmpeg.PlayerEngine;

public class LivePlayer implements AudioManager.OnAudioFocusChangeListener, PlayerEngine {

    /**
     * Event ids that onEvent stores and forwards to the delegate: connection events use 1000 to
     * 1007, and buffer and stream events use 1100 to 1104.
     */
    public static final int YIPLAYER_STATUS_CONNECTING = 1000; //正在连接播放url
    public static final int YIPLAYER_STATUS_CONNECT_SUCCESS = 1001; //连接播放url成功
    public static final int YIPLAYER_STATUS_CONNECT_FAILED = 1002; //连接播放url失败
    public static final int YIPLAYER_STATUS_CONNECT_RETRY = 1003; //连接播放url重试
    public static final int YIPLAYER_STATUS_PLAY_FINISHED = 1004; //播放结束(停止)
    public static final int YIPLAYER_STATUS_NETWORK_EXCEPTION = 1005; //网络异常
    public static final int YIPLAYER_STATUS_INIT_ERROR = 1006; //播放器初始化错误
    public static final int YIPLAYER_STATUS_URL_NOT_FOUND = 1007; //未找到播放url
    public static final int YIPLAYER_STATUS_BUFFER_EMPTY = 1100; //缓冲区空
    public static final int YIPLAYER_STATUS_BUFFERING = 1101; //正在缓冲
    public static final int YIPLAYER_STATUS_VIDEO_BUFFER_FULL = 1102; //视频帧缓冲满
    public static final int YIPLAYER_STATUS_AUDIO_BUFFER_FULL = 1103; //音频帧缓冲满
    public static final int YIPLAYER_STATUS_STREAM_EOF = 1104; //输出流结束,没有更多数据了

    static final String TAG = LivePlayer.class.getSimpleName();

    public final static int STATUS_IDLE = 1;
    public final static int STATUS_PREPAIRED = 2;
    public final static int STATUS_PLAYING = 3;
    public final static int STATUS_PAUSED = 4;
    public final static int STATUS_STOPED = 5;
    public final static int STATUS_ERROR = 6;
    /**
     * Indexed directly by status value, so slot 0 is filler and STATUS_IDLE (1) reads index 1. Any
     * new status constant needs a matching entry here, or throwIllegalStateException will index
     * past the end.
     */
    final static String[] STATUS_STR = new String[]{"OFFSET_TAG" ,"STATUS_IDLE" ,"STATUS_PREPAIRED" ,"STATUS_PLAYING" ,"STATUS_PAUSED" ,"STATUS_STOPED" ,"STATUS_ERROR"};

    private int mStatus = STATUS_IDLE;
    /**
     * Set once by jniInit in the constructor and passed to every native call made afterwards.
     */
    private long mPlayerHandle;
    private String mRtmpUrl;
    private Surface mSurface;
    private Context mContext;
    private AudioManager mAudioManager;
    private LivePlayerDelegate mLivePlayerDelegate = null;
    /**
     * Last id given to onEvent, recorded even when no delegate is set.
     */
    private int mCurrentEventId;
    private Handler mHandler;

    /**
     * Maps an event id to its constant's name for logging. Ids outside the switch keep the
     * fallback text, so 1200 gives "Unkown eventId -> 1200".
     */
    public static String eventIdToString(int eventId) {
        String Str = "Unkown eventId -> " + eventId;
        switch (eventId){
            case YIPLAYER_STATUS_CONNECTING:
                Str =  "YIPLAYER_STATUS_CONNECTING";
                break;
            case YIPLAYER_STATUS_BUFFER_EMPTY:
                Str =  "YIPLAYER_STATUS_BUFFER_EMPTY";
                break;
            case YIPLAYER_STATUS_BUFFERING:
                Str = "YIPLAYER_STATUS_BUFFERING";
                break;
            case YIPLAYER_STATUS_CONNECT_FAILED:
                Str = "YIPLAYER_STATUS_CONNECT_FAILED";
                break;
            case YIPLAYER_STATUS_CONNECT_RETRY:
                Str = "YIPLAYER_STATUS_CONNECT_RETRY";
                break;
            case YIPLAYER_STATUS_CONNECT_SUCCESS:
                Str = "YIPLAYER_STATUS_CONNECT_SUCCESS";
                break;
            case YIPLAYER_STATUS_INIT_ERROR:
                Str = "YIPLAYER_STATUS_INIT_ERROR";
                break;
            case YIPLAYER_STATUS_NETWORK_EXCEPTION:
                Str ="YIPLAYER_STATUS_NETWORK_EXCEPTION";
                break;
            case YIPLAYER_STATUS_PLAY_FINISHED:
                Str ="YIPLAYER_STATUS_PLAY_FINISHED";
                break;
            case YIPLAYER_STATUS_STREAM_EOF:
                Str = "YIPLAYER_STATUS_STREAM_EOF";
                break;
            case YIPLAYER_STATUS_URL_NOT_FOUND:
                Str = "YIPLAYER_STATUS_URL_NOT_FOUND";
                break;
            case YIPLAYER_STATUS_VIDEO_BUFFER_FULL:
                Str = "YIPLAYER_STATUS_VIDEO_BUFFER_FULL";
                break;
            case YIPLAYER_STATUS_AUDIO_BUFFER_FULL:
                Str ="YIPLAYER_STATUS_AUDIO_BUFFER_FULL";
                break;
        }
        return Str;
    }

    public LivePlayer(Context context) {

        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Must run after mAudioManager is assigned, because the IDLE branch of setStatus abandons
        // audio focus.
        setStatus(STATUS_IDLE);

        // The no-argument Handler binds to the looper of the thread that builds the player, so
        // delegate callbacks run on that thread. msg.obj is passed on only when it is a String;
        // otherwise the delegate receives null.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String errorTip = null;
                if (msg.obj instanceof String) {
                    errorTip = (String) msg.obj;
                }
                mLivePlayerDelegate.onEventCallback(msg.what, errorTip);
            }
        };

        //初始化播放器
        mPlayerHandle = jniInit(context);
        // Buffer times go to the native side right after jniInit, because they need the handle;
        // the values passed are 1000 and 2000.
        setBufferTime(1 * 1000);
        setMaxBufferTime(2 * 1000);
    }

    @Override
    public void setSurface(Surface surface) {
        // Stored so that prepair can require a non-null Surface.
        this.mSurface = surface;
        jniSetUIVIew(this.mSurface, this.mPlayerHandle);
    }

    public int getCurrentEventId() {
        return mCurrentEventId;
    }

    /**
     * Logs and records the id, then posts it only if a delegate is set. Without a delegate the
     * event is not delivered, and no Message is obtained.
     */
    protected void onEvent(int eventId, String msg) {
        Log.d("YiLiveMedia.JAVA","event:" + eventId + "  msg:" + msg);
        mCurrentEventId = eventId;
        if (null != mLivePlayerDelegate) {
            Message message = Message.obtain();
            message.what = eventId;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
    }

    public interface LivePlayerDelegate {
        void onEventCallback(int eventId, String msg);
    }

    public void setDelegate(LivePlayerDelegate delegate) {
        this.mLivePlayerDelegate = delegate;
    }

    public void setDisplay(SurfaceHolder holder) {
        // SurfaceHolder is not accepted; this always throws.
        throw new RuntimeException("Current version does not support SurfaceHolder ,using #setSurface(Surface) instead .");
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        Log.w(TAG , "setVolume is not actually implement yet! leftVolume > 0 <=> unmute audio ;leftVolume <= 0 <=> mute audio ; rightVolume is no use ! ");
        // Only leftVolume is read: any value above 0 unmutes, and 0 or below mutes. rightVolume
        // has no effect.
        if (leftVolume > 0f) {
            jniAudioUnMute(mPlayerHandle);
        } else {
            jniAudioMute(mPlayerHandle);
        }
    }

    /**
     * Side effects run before mStatus changes. PLAYING requests STREAM_MUSIC focus with
     * AUDIOFOCUS_GAIN, while IDLE, PAUSED, STOPED and ERROR abandon focus. IDLE also clears the
     * URL and the Surface, so both must be set again before the next prepair. An unknown value
     * goes to throwIllegalStateException, which re-enters here with STATUS_ERROR and throws, so
     * mStatus never takes the unknown value.
     */
    private void setStatus(int status) {
        switch (status) {
            case STATUS_IDLE:
                mRtmpUrl = null;
                mSurface = null;
                mAudioManager.abandonAudioFocus(this);
                break;
            case STATUS_PREPAIRED:
                break;
            case STATUS_PLAYING:
                mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                break;
            case STATUS_PAUSED:
                mAudioManager.abandonAudioFocus(this);
                break;
            case STATUS_STOPED:
                mAudioManager.abandonAudioFocus(this);
                break;
            case STATUS_ERROR:
                mAudioManager.abandonAudioFocus(this);
                break;
            default:
                throwIllegalStateException();
        }
        this.mStatus = status;
    }

    @Override
    public void setDataSource(String rtmpUrl) {
        // Only stores the URL; prepair is where it gets checked.
        this.mRtmpUrl = rtmpUrl;
    }

    /**
     * Switches the URL on the native side while playing or paused, without changing status.
     * mRtmpUrl keeps its old value, and that old value is what a later start from STOPED passes to
     * jniStartPlay.
     */
    public void updateDataSource (String url) {
        // A null or empty URL throws here without touching the status.
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException("Using am empty rtml url for updating !!! ");
        }

        if (mStatus == STATUS_PLAYING || mStatus == STATUS_PAUSED) {
            jniUpdatePlayUrl(url , mPlayerHandle);
        } else {
            throwIllegalStateException();
        }
    }

    @Override
    public void prepair() {
        // Makes no native call. Each failed check sets STATUS_ERROR before throwing, so a later
        // start throws until reset returns the player to IDLE.
        if (TextUtils.isEmpty(mRtmpUrl)) {
            setStatus(STATUS_ERROR);
            throw new RuntimeException("Invalid mRtmpUrl -> " + mRtmpUrl);
        }

        if (null == mSurface) {
            setStatus(STATUS_ERROR);
            throw new RuntimeException("Invalid Surface !");
        }
        setStatus(STATUS_PREPAIRED);
    }

    @Override
    public void start() {

        // From PREPAIRED or STOPED it starts mRtmpUrl afresh, and from PAUSED it resumes. From
        // IDLE, PLAYING or ERROR it throws.
        if (mStatus == STATUS_PREPAIRED) {
            jniStartPlay(mRtmpUrl, mPlayerHandle);
            setStatus(STATUS_PLAYING);

        } else if (mStatus == STATUS_PAUSED) {

            jniResume(mPlayerHandle);
            setStatus(STATUS_PLAYING);

        } else if (mStatus == STATUS_STOPED) {
            jniStartPlay(mRtmpUrl, mPlayerHandle);
            setStatus(STATUS_PLAYING);
        } else {
            throwIllegalStateException();
        }

    }

    private void throwIllegalStateException () {
        // Copies the status before setStatus(STATUS_ERROR) overwrites it, so the message names the
        // status the bad call came from. For example, pause() while STOPED reports STATUS_STOPED.
        int status = mStatus;
        setStatus(STATUS_ERROR);
        throw new IllegalStateException("Try start play in Illegal status , current status is -> " + STATUS_STR[status]);
    }

    public void pause() {
        if (mStatus == STATUS_PLAYING) {
            jniPause(mPlayerHandle);
            setStatus(STATUS_PAUSED);
        } else {
            throwIllegalStateException();
        }
    }

    public void stop() {
        // Allowed only from PLAYING or PAUSED; afterwards start can play mRtmpUrl again.
        if (mStatus == STATUS_PLAYING || mStatus == STATUS_PAUSED) {
            jniStopPlay(mPlayerHandle);
            setStatus(STATUS_STOPED);
        } else {
            throwIllegalStateException();
        }
    }

    @Override
    public void reset() {
        // From IDLE this does nothing, and from PREPAIRED it returns to IDLE without a native
        // call. From any other status, including ERROR, it calls jniStopPlay and catches any
        // Exception, so the status still reaches IDLE.
        if (mStatus == STATUS_IDLE || mStatus == STATUS_PREPAIRED) {

            if (mStatus == STATUS_PREPAIRED) {
                setStatus(STATUS_IDLE);
            }

        } else {

            try {
                jniStopPlay(mPlayerHandle);
            } catch (Exception e) {
                e.printStackTrace();
            }

            setStatus(STATUS_IDLE);
        }
    }

    public void release() {
        // From PLAYING it stops natively, and from STOPED it only returns to IDLE. PAUSED, IDLE
        // and PREPAIRED throw, so a paused player must first be stopped or reset.
        if (mStatus == STATUS_PLAYING) {
            jniStopPlay(mPlayerHandle);
            setStatus(STATUS_IDLE);
        } else if (mStatus == STATUS_STOPED) {
            setStatus(STATUS_IDLE);
        } else {
            throwIllegalStateException();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        // A transient loss pauses only while playing, and regaining focus restarts only while
        // paused. Other focus changes, such as a full loss, are ignored. Both paths go through
        // pause and start, so a restart requests focus again.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) { //短暂失去焦点
            if (mStatus == STATUS_PLAYING) {
                pause();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) { //获得焦点
            if (mStatus == STATUS_PAUSED) {
                start();
            }
        }
    }

    public int getBufferLength() {
        // Reads straight from the native side, whatever the current status.
        return jniGetBufferLength(mPlayerHandle);
    }

    public void setBufferTime(int time) {
        jniSetBufferTime(time, mPlayerHandle);
    }

    public void setMaxBufferTime(int time) {
        jniSetMaxBufferTime(time, mPlayerHandle);
    }

    /**
     * Each native method after this one takes the handle that this call returns.
     */
    private native long jniInit(Object context);

    private native int jniSetUIVIew(Object view, long playerHandle);

    private native int jniStartPlay(String playUrl, long playerHandle);

    private native int jniStopPlay(long playerHandle);

    private native void jniPause(long playerHandle);

    private native void jniResume(long playerHandle);

    private native void jniAudioMute(long playerHandle);

    private native void jniAudioUnMute(long playerHandle);

    private native byte[] jniCapturePicture(long playerHandle);

    private native int jniSetBufferTime(int bufferTime, long playerHandle);

    private native int jniSetMaxBufferTime(int bufferTime, long playerHandle);

    private native int jniGetVideoWidth(long playerHandle);

    private native int jniGetVideoHeight(long playerHandle);

    private native int jniGetBufferLength(long playerhandle);

    private native int jniUpdatePlayUrl(String url , long playerhandle);

    static {
        // Both libraries load, in this order, when the class is initialised, which happens before
        // any constructor can call jniInit.
        System.loadLibrary("yiffmpeg");
        System.loadLibrary("YXLiveMediaClientPlayer");
    }

}
