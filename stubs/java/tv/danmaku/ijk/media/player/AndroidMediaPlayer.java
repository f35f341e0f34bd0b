// Stand-in for ijkplayer (not served by any registry): an IMediaPlayer that hands on to an
// android.media.MediaPlayer, for a video view to return from getMediaPlayer(). The view drives
// playback through getInternalMediaPlayer().
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

public class AndroidMediaPlayer implements IMediaPlayer {
    private final MediaPlayer player;

    public AndroidMediaPlayer(MediaPlayer player) {
        this.player = player;
    }

    public MediaPlayer getInternalMediaPlayer() {
        return player;
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener == null ? null : new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                listener.onSeekComplete(AndroidMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        // MediaPlayer reports sizes in square pixels, so the aspect ratio of a sample is 1:1.
        player.setOnVideoSizeChangedListener(listener == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChanged(AndroidMediaPlayer.this, width, height, 1, 1);
            }
        });
    }
}
