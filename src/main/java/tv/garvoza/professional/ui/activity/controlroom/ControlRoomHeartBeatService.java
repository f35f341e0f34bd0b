/*
 * Bound service that repeats a heartbeat for the control room and relays request callbacks from
 * background work to the main thread. A client binds with doBindToThis, gets the instance through
 * LocalBinder, calls setActivity, then start. Each run calls mMode.doHeartBeat with this service
 * as callback and re-posts itself on the activity's async handler after 5000 ms until stop or
 * onDestroy. Callback results are posted to mHandler and dropped once mActivity is null. A success
 * response whose text equals the last forwarded one is skipped.
 */
package tv.garvoza.professional.ui.activity.controlroom;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import org.json.JSONObject;

import tv.garvoza.professional.ui.activity.SimpleBaseActivity.SimpleRequestParams;
import tv.garvoza.professional.ui.activity.SimpleBaseActivity.RequestCallback;
import tv.garvoza.professional.utils.AppLog;

public class ControlRoomHeartBeatService extends Service implements RequestCallback {

	public static final long HEART_BEAT_RATE = 5000;
	private static final String TAG = ControlRoomHeartBeatService.class.getSimpleName();

	public static void doBindToThis(Activity activity, ServiceConnection serviceConnection) {
		activity.bindService(new Intent(activity, ControlRoomHeartBeatService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public static void doUnbindThis(Activity activity, ServiceConnection serviceConnection) {
		activity.unbindService(serviceConnection);
	}

	public class LocalBinder extends Binder {

		ControlRoomHeartBeatService getService() {
			// Return this service instance so clients can call its public methods
			return ControlRoomHeartBeatService.this;
		}
	}

	private LocalBinder mBinder;
	private HeartBeatRunnable mHeartBeatRunnable;
	private ControlRoomActivity mActivity;
	private Handler mHandler;
	private ControlRoomMode mMode;

	@Override
	public void onRequestStart(final SimpleRequestParams request) {
		// Created in onCreate, which a service runs on the main thread, so mMode receives this on
		// the main thread.
		if (mActivity != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mMode.onRequestStart(request);
				}
			});
		}
	}

	@Override
	public void onResponseFailed(final SimpleRequestParams request, final JSONObject response) {
		if (mActivity != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mMode.onResponseFailed(request, response);
				}
			});
		}
	}

	@Override
	public void onResponseSuccess(final SimpleRequestParams request, final JSONObject response) {
		// Only forward responses that differ from the previous one
		if (mActivity != null && (mLastJson == null || !response.toString().equals(mLastJson.toString()))) {
			// Stored before posting, so an identical response arriving next is dropped even before
			// mMode has handled this one.
			mLastJson = response;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mMode.onResponseSuccess(request, response);
				}
			});
		}
	}

	/**
	 * Last forwarded success response, compared by its toString; it is null until the first
	 * success, so the first success is forwarded whenever an activity is set.
	 */
	private JSONObject mLastJson;

	@Override
	public void onResponseError(final SimpleRequestParams request, final int errorCode, final String errorMessage) {
		if (mActivity != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mMode.onResponseError(request, errorCode, errorMessage);
				}
			});
		}
	}

	/**
	 * Read on every run, so the delay between heartbeats comes from here.
	 */
	public long getHeartBeatRate() {
		return HEART_BEAT_RATE;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.verbose(TAG, "onCreate");
		mBinder = new LocalBinder();
		mHeartBeatRunnable = new HeartBeatRunnable();
		mHandler = new Handler();
	}

	/**
	 * Must be called before start, because schedule and run dereference mActivity. The mode is
	 * captured once, here.
	 */
	public void setActivity(ControlRoomActivity controlRoomActivity) {
		mActivity = controlRoomActivity;
		mMode = mActivity.getMode();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLog.verbose(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		AppLog.verbose(TAG, "onBind");
		return mBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.verbose(TAG, "onDestroy");
		// stop uses mActivity's handler, so it must run before mActivity is cleared below;
		// removeCallbacksAndMessages then drops pending relays to mMode.
		stop();
		mHandler.removeCallbacksAndMessages(null);
		mActivity = null;
		mMode = null;
		mHeartBeatRunnable = null;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	class HeartBeatRunnable implements Runnable {
		/**
		 * Read and written only inside blocks synchronized on this runnable.
		 */
		public boolean stopped = false;

		@Override
		public void run() {
			AppLog.verbose(TAG, "HeartBeatRunnable.run");
			// Shares the lock with schedule and cancel. If cancel runs before this check, nothing is
			// re-posted; if it runs after, its removeCallbacks removes the re-post.
			synchronized (this) {
				if (!stopped) {
					{
						mMode.doHeartBeat(ControlRoomHeartBeatService.this);
					}
					// The delay starts after doHeartBeat returns, so the period is 5000 ms plus
					// the time the call takes.
					mActivity.getAsynHandler().postDelayed(this, getHeartBeatRate());
				}
			}
		}

		public synchronized void schedule() {
			stopped = false;
			// Each schedule without a cancel in between adds another posting chain. One cancel removes
			// all of them.
			mActivity.getAsynHandler().post(this);
		}

		public synchronized void cancel() {
			stopped = true;
			mActivity.getAsynHandler().removeCallbacks(this);
		}
	}

	/**
	 * Needs setActivity first; calling it twice without stop starts a second posting chain.
	 */
	public void start() {
		AppLog.verbose(TAG, "start");
		mHeartBeatRunnable.schedule();
	}

	/**
	 * Calling it again just repeats the cancel.
	 */
	public void stop() {
		AppLog.verbose(TAG, "stop");
		mHeartBeatRunnable.cancel();
	}
}
