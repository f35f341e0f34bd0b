/*
 * Shows a live stream on a TextureView. startPlayback builds a LivePlayer for the stored data
 * source, gives it a Surface wrapped around the view's SurfaceTexture, and starts it. The
 * SurfaceTextureListener callbacks supply or withdraw that Surface as the texture appears and goes
 * away. If preparing fails because no surface exists yet, a pending flag makes the next surface
 * arrival retry the start. A view can be chained to another through pluggedOutput and
 * pluggedInput; the player then draws to the output view's surface, uses that view's mute setting
 * and forwards player events to it.
 */
package tv.garvoza.professional.ffmpeg;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;

import tv.garvoza.live.media.LivePlayer;

public class LiveVideoView extends TextureView implements
		TextureView.SurfaceTextureListener, LivePlayer.LivePlayerDelegate {
	static final String TAG = LiveVideoView.class.getSimpleName();

	public LiveVideoView(Context context) {
		super(context);
		init(context, null);
	}

	public LiveVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public LiveVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	protected void init(Context context, AttributeSet attrs) {
		// The view registers itself, so the texture callbacks below feed setSurface and
		// onSurfaceTextureDestroyed.
		setSurfaceTextureListener(this);
		setKeepScreenOn(true);
	}

	private SurfaceTexture surfaceTexture;
	private Surface surface;

	private PlayerEngine player;
	private String dataSource;

	/**
	 * Number of upcoming texture destructions for which the player is kept alive instead of
	 * stopped; each such destruction uses up one count.
	 */
	private int skipDestroyCount = 0;
	private boolean muted = false;
	/**
	 * Set when startPlayback fails for lack of a surface. updatePlayerSurface then restarts
	 * playback once a surface is set, clearing the flag first so the retry happens once.
	 */
	private boolean pendingAutoStart = false;

	/**
	 * When set, this view's player renders into this other view and takes its mute setting;
	 * pluggedInput is the reverse link, marking this view as another view's output.
	 */
	private LiveVideoView pluggedOutput;
	private LiveVideoView pluggedInput;

	/**
	 * @功能 设置视频路径
	 * */
	public void setDataSource(String dataSource) {
		assertNotPluggedOutput();
		this.dataSource = dataSource;
	}

	/**
	 * @功能 获取视频路径
	 * */
	public String getCurrentPlayUrl() {
		return dataSource;
	}

	/**
	 * An output view has no player of its own, so setting a source or starting playback on one is
	 * refused with a RuntimeException.
	 */
	private void assertNotPluggedOutput() {
		if (pluggedInput != null) {
			throw new RuntimeException(
					"The view has been plugged as an output !!!");
		}
	}

	private LivePlayer.LivePlayerDelegate eventCallback;

	/**
	 * @功能 设置回调接口
	 * */
	public void setEventCallback(LivePlayer.LivePlayerDelegate eventCallback) {
		this.eventCallback = eventCallback;
	}

	/**
	 * @功能 设置视频播放声音
	 * */
	public void setVolume(boolean muted) {
		this.muted = muted;
		// Without a player the flag is only stored; startPlayback applies it later through
		// updateVolume.
		if (hasPlayer()) {
			updateVolume();
		}
	}

	/**
	 * @功能 开始播放直播流
	 * */
	public boolean startPlayback() {
		assertNotPluggedOutput();
		// Any earlier player is released first, so repeated calls replace playback rather than
		// stack players.
		stopPlayback();
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		player = new LivePlayer(getContext());
		player.setDataSource(dataSource);
		((LivePlayer) player).setDelegate(this);
		// Wraps the current texture only if it is new; before the texture is available
		// getSurfaceTexture() may return null, and surface then stays unset.
		setSurface(getSurfaceTexture());
		updatePlayerSurface();
		updateVolume();
		try {
			player.prepair();
		} catch (IOException e) {
			e.printStackTrace();
			player.reset();
			player = null;
			return false;
		} catch (RuntimeException e) {
			player.reset();
			player = null;
			if (surface == null) {
				pendingAutoStart = true;
				Log.d(TAG, "\t surface is not ready , when ready auto start ...");
			}
			return false;
		}
		player.start();
		return true;
	}

	/**
	 * @功能 停止播放直播流
	 * */
	public void stopPlayback() {
		if (player != null) {
			// The field is copied to a final local so the worker thread resets this player even
			// after the field is cleared or replaced by a new startPlayback.
			final PlayerEngine engine = player;

			// reset may block, so release the old player off the calling thread
			new Thread() {
				@Override
				public void run() {
					engine.reset();
				}
			}.start();

			player = null;
			// Cancels any pending auto-start; this happens only when a player existed.
			pendingAutoStart = false;
		}
	}

	/**
	 * @功能 判断是否播放
	 * */
	public boolean hasPlayer() {
		return player != null;
	}

	/**
	 * @功能 设置视频
	 * */
	public void setSurface(SurfaceTexture st) {
		// A repeated or null texture is ignored, so size changes, which pass the same texture,
		// don't create another Surface.
		if (surfaceTexture == st || st == null) {
			return;
		}
		surfaceTexture = st;
		surface = new Surface(surfaceTexture);
		updatePlayerSurface();
	}

	/**
	 * @功能 更新视频播放时声音
	 * */
	protected void updateVolume() {
		if (pluggedOutput != null) {
			// Muted maps to 0.0 and unmuted to 1.0 for the first argument; the second argument is
			// 0.0 in both branches.
			float volume = pluggedOutput.muted ? 0.f : 1.f;
			player.setVolume(volume, 0.f);
		} else {
			float volume = muted ? 0.f : 1.f;
			player.setVolume(volume, 0.f);
		}
	}

	/**
	 * @功能 更新视频surface
	 * */
	protected void updatePlayerSurface() {
		Log.v(TAG, "setPlayerSurface");
		// An input view points its player at the output view's surface, an output view hands the
		// work to its input view, and a plain view uses its own surface. A view with no player
		// consumes a pending auto-start and starts playback.
		if (pluggedOutput != null) {
			if (player != null) {
				player.setSurface(pluggedOutput.surface);
			} else if (pendingAutoStart) {
				pendingAutoStart = false;
				startPlayback();
			}
		} else if (pluggedInput != null) {
			pluggedInput.updatePlayerSurface();
		} else if (player != null) {
			player.setSurface(surface);
		} else if (pendingAutoStart) {
			pendingAutoStart = false;
			startPlayback();
		}
	}

	public LiveVideoView getPluggedInput() {
		return pluggedInput;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		Log.v(TAG, "onSurfaceTextureAvailable");
		setSurface(surface);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		setSurface(surface);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Log.v(TAG, "onSurfaceTextureDestroyed");
		surfaceTexture = null;
		Surface playerSurface = this.surface;
		this.surface = null;
		// While skip counts remain, the player keeps running and the Surface is not released;
		// returning false tells TextureView not to release the SurfaceTexture itself.
		if (skipDestroyCount > 0) {
			skipDestroyCount--;
			Log.v(TAG,
					"Do not destroyed player for this time ! Remember call stop by yourself !!!");
		} else {
			stopPlayback();
			// With the player gone, the Surface made over the texture is released here and the
			// texture on return; the next texture gets a new Surface.
			if (playerSurface != null) {
				playerSurface.release();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	@Override
	public void onEventCallback(int eventId, String msg) {
		if (eventCallback != null) {
			eventCallback.onEventCallback(eventId, msg);
		}
		if (pluggedOutput != null) {
			pluggedOutput.onEventCallback(eventId, msg);
		}
	}

}
