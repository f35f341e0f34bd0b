/*
 * Playback interface driven by LiveVideoView: set the source, surface and volume, then call
 * prepair and start; reset ends playback.
 */
package tv.garvoza.professional.ffmpeg;

import android.view.Surface;

import java.io.IOException;

public interface PlayerEngine {
	public void prepair() throws IllegalStateException, IOException;
	public void start() throws IllegalStateException;
	
	public void reset();
	
	public void setDataSource(String dir);
	public void setSurface(Surface surface);
	public void setVolume(float left, float right)throws IllegalStateException;
}
