package tv.garvoza.play;

import android.media.MediaPlayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * IMediaPlayer over android.media.MediaPlayer, the player IjkVideoView plays through. Duration and
 * position are read only once prepared, as MediaPlayer allows.
 */
class AndroidMediaPlayer implements IMediaPlayer {

    final MediaPlayer mediaPlayer = new MediaPlayer();
    boolean prepared;
    OnSeekCompleteListener onSeekCompleteListener;
    OnVideoSizeChangedListener onVideoSizeChangedListener;

    @Override
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }
}
