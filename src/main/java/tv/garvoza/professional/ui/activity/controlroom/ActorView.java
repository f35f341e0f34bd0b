/*
 * Shows one participant's live stream tile in the control room and keeps its overlays in step with
 * a packed integer mode. DirectorView drives it through onAdd, onSwitch, onPreviewStart,
 * onPreviewStop and onRemove, which write a requested mode into the bound IData and then call
 * updateView. updateView combines that request with the user's join status and applies it through
 * setViewMode, which sends each bit field to the nested info, control and status views. It then
 * picks the high or low stream to play. Player events come back through onEventCallback, update
 * the network icons, request the streaming or waiting state and are then passed on to any
 * registered delegate.
 */
package tv.garvoza.professional.ui.activity.controlroom;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;

import tv.garvoza.live.media.LivePlayer;
import tv.garvoza.professional.R;
import tv.garvoza.professional.ffmpeg.LiveVideoView;
import tv.garvoza.professional.model.bean.User;
import tv.garvoza.professional.ui.activity.SimpleBaseActivity;
import tv.garvoza.professional.ui.view.avatar.UserHeadRoundedImageView;
import tv.garvoza.professional.utils.AppLog;

/**
 * Tile for one actor, and the LiveVideoView's event delegate. Data must be bound with setData or
 * onAdd before updateView runs, because updateView dereferences mData; stop() unbinds it again.
 */
public class ActorView extends RelativeLayoutEnableDoubleClick implements
		LivePlayer.LivePlayerDelegate {
	
	/**
	 * How setVideoView sizes the video child on a resolution event. FIT_CENTER keeps the aspect
	 * ratio inside the padded bounds, FULL_SCREEN uses -1 (MATCH_PARENT) for both sides, and
	 * EXACT, like any other value, uses the video's own pixel size.
	 */
	final static int FIT_TYPE_EXACT = 3;
	final static int FIT_TYPE_FIT_CENTER = 1;
	final static int FIT_TYPE_FULL_SCREEN = 2;

	/**
	 * The creation time in milliseconds is appended, so instances created in different
	 * milliseconds log under different tags.
	 */
	final String TAG = ActorView.class.getSimpleName()+String.valueOf(System.currentTimeMillis());
	
	/**
	 * The mode int holds four fields. Bits 0-3 are the main field (ADD_BUTTON 0x1, PLAY 0x2), bits
	 * 4-15 the second (BIG 0x10, SMALL 0x20, PREVIEW 0x40), bits 16-27 the third (join, stream,
	 * clear and error states) and bits 28-31 the fourth (RESERVED_1). Each setter stores a single
	 * value per field, so the BIG/SMALL/PREVIEW masks belong to the second field even though their
	 * values start at 0x10.
	 */
	public final static int MODE_NONE = 0;
	public final static int MODE_BIG_MASK = 0x10;
	public final static int MODE_SMALL_MASK = 0x20;
	public final static int MODE_PREVIEW_MASK = 0x40;

	public final static int MODE_ADD_BUTTON_MASK = 0x01;
	public final static int MODE_PLAY_MASK = 0x02;
	/** 等待参与者加入 **/
	public final static int MODE_WAITING_JOIN_MASK = 0x10000;
	/** 等待参与者推流 */
	public final static int MODE_WAITING_STREAM_MASK = 0x20000;
	/** 参与者正常直播 */
	public final static int MODE_STREAMING_MASK = 0x40000;
	/** 明亮模式 **/
	public final static int MODE_CLEAR_MASK = 0x80000;
	/** 亮度模式 **/
	public final static int MODE_UNCLEAR_MASK = 0x100000;
	/** 网络错误 */
	public final static int MODE_NET_ERROR_MASK = 0x200000;
	/** 预留 **/
	public final static int MODE_RESERVED_1 = 0x10000000;
	
	/**
	 * The field masks below are used both to split a requested mode and to compare it with
	 * mCurrentMode, so that unchanged fields are skipped.
	 */
	public final static int MODE_MAIN_MASK = 0xF;
	
	public final static int MODE_SECOND_MASK = 0xfff0;
	public final static int MODE_THIRD_MASK = 0xfff0000;
	/**
	 * RESERVED_1 (0x10000000) is positive when masked with this, so the "> 0" checks in
	 * modeToString and setViewMode accept it.
	 */
	public final static int MODE_FOURTH_MASK = 0xf0000000;
	/**
	 * Bound actor data, or null after stop(). Its view mode acts as a one-shot request:
	 * setViewMode resets it to MODE_NONE once applied.
	 */
	private IData mData;
	/**
	 * Only one delegate is held. It receives every player event after this view has handled it,
	 * including events this view ignores.
	 */
	private LivePlayer.LivePlayerDelegate mPlayerCallback;



	/**
	 * For each non-zero field, the exact field value is matched and its name is appended with a
	 * trailing "&". A field holding a value not listed adds nothing, and the binary form is always
	 * appended last. Example: 0x40012 gives
	 * "MODE_PLAY_MASK&MODE_BIG_MASK&MODE_STREAMING_MASK&&1000000000000010010".
	 */
	public final static String modeToString(int mode){
		StringBuilder builder= new StringBuilder();
		if((mode&MODE_MAIN_MASK)>0){
			switch (mode&MODE_MAIN_MASK) {
			case MODE_ADD_BUTTON_MASK:
				builder.append("MODE_ADD_BUTTON_MASK&");
				break;
			case MODE_PLAY_MASK:
				builder.append("MODE_PLAY_MASK&");
				break;
			}
		}
		if((mode&MODE_SECOND_MASK)>0){
			
			switch (mode&MODE_SECOND_MASK) {
			case MODE_BIG_MASK:
				builder.append("MODE_BIG_MASK&");
				break;
			case MODE_SMALL_MASK:
				builder.append("MODE_SMALL_MASK&");
				break;
			case MODE_PREVIEW_MASK:
				builder.append("MODE_PREVIEW_MASK&");
				break;
			}
		}
		if((mode&MODE_THIRD_MASK)>0){
			switch (mode&MODE_THIRD_MASK) {
			case MODE_WAITING_JOIN_MASK:
				builder.append("MODE_PREVIEW_MASK&");
				break;
			case MODE_WAITING_STREAM_MASK:
				builder.append("MODE_WAITING_STREAM_MASK&");
				break;
			case MODE_STREAMING_MASK:
				builder.append("MODE_STREAMING_MASK&");
				break;
			case MODE_CLEAR_MASK:
				builder.append("MODE_CLEAR_MASK&");
				break;
			case MODE_UNCLEAR_MASK:
				builder.append("MODE_UNCLEAR_MASK&");
				break;
			case MODE_NET_ERROR_MASK:
				builder.append("MODE_NET_ERROR_MASK&");
				break;
			}
		}
		if((mode&MODE_FOURTH_MASK)>0){
			switch (mode&MODE_FOURTH_MASK) {
			case MODE_RESERVED_1:
				builder.append("MODE_RESERVED_1&");
				break;
			}
		}
		return builder.append("&"+Integer.toBinaryString(mode)).toString();
	}
	
	
	public ActorControlView getControlView() {
		return mControlView;
	}

	/**
	 * The mode actually applied to the views. Only the setViewXxxMode methods change it, and each
	 * replaces just its own field.
	 */
	protected int mCurrentMode = 0;
	private AddButton mAddButton;
	private View mPlayLayout;
	private LiveVideoView mLiveVideoView;
	/**
	 * Only one of the two info views is visible, chosen by the second field. Both are notified of
	 * every mode change, so the hidden one is already up to date when it is shown.
	 */
	public ActorViewExtraInfoView mExtraInfoBig;
	public ActorViewExtraInfoView mExtraInfoSmall;
	private ActorControlView mControlView;
	private CornerRelativeLayout mCornerLayout;

	public ActorView(Context context) {
		super(context);
		init(context, null);
	}

	public ActorView(Context context, AttributeSet s) {
		super(context, s);
		init(context, s);
	}

	public ActorView(Context context, AttributeSet s, int defStyle) {
		super(context, s, defStyle);
		init(context, s);
	}

	/**
	 * Read from attribute index 2 in init and used when a resolution event arrives.
	 */
	private int mVideoFitType = FIT_TYPE_FULL_SCREEN;

	/**
	 * Field initializers run after the superclass constructor but before init(), so this padding
	 * and mVideoFitType's default are in place before init applies the first mode.
	 */
	final int mBackupActorShadowpadding = (int)getResources().getDimension(R.dimen.c_actor_room_backup_actors_item_horizontal_shadow);
	/**
	 * Reads the attributes, inflates the content layout, wires the child views and applies the
	 * initial mode. With no attributes the tile starts as BIG with corner radius 0.
	 */
	protected void init(Context context, AttributeSet s) {
		float actorViewCornerRadius = 0;
		int mode = MODE_BIG_MASK;
		if (null != s) {
			TypedArray array = this.getContext().obtainStyledAttributes(s,
					R.styleable.ActorView);
			int count = array.getIndexCount();
			for (int i = 0; i < count; i++) {
				int index = array.getIndex(i);
				// Values from getIndex are positions within R.styleable.ActorView, so cases 0, 1
				// and 2 depend on the order of mode, corner radius and fit type in that styleable.
				switch (index) {
				case 0:
					mode = array.getInt(index, MODE_BIG_MASK);
					break;
				case 1:
					actorViewCornerRadius = array.getFloat(index, 0);
					break;
				case 2:
					mVideoFitType = array.getInt(index, FIT_TYPE_FULL_SCREEN);
					break;
				}
			}
			array.recycle();
		}

		LayoutInflater.from(context).inflate(R.layout.actor_view_content_layout, this);
		mLiveVideoView = (LiveVideoView) findViewById(R.id.live_video_view);
		// Routes the player's events to onEventCallback.
		mLiveVideoView.setEventCallback(this);
		
		mExtraInfoBig = (ActorViewExtraInfoView) findViewById(R.id.extra_info_big);
		mExtraInfoSmall = (ActorViewExtraInfoView) findViewById(R.id.extra_info_small);
		mAddButton = (AddButton) findViewById(R.id.actor_add_btn);
		mPlayLayout = findViewById(R.id.play_layout);
		mCornerLayout = (CornerRelativeLayout) findViewById(R.id.corer_layout);
		// setViewMode below rewrites this radius whenever the initial mode carries a second field:
		// BIG and PREVIEW set 0, and SMALL sets a dimension.
		mCornerLayout.setCornerRadius(actorViewCornerRadius);
		mControlView = (ActorControlView) findViewById(R.id.control_view);
		// Back-reference the control view keeps to this tile.
		mControlView.mActorView = this;
		// mCurrentMode is still 0 here, so every non-zero field of the initial mode is applied.
		// mData is null, so no data request is reset.
		setViewMode(mode);
	}

	/**
	 * Replaces any earlier delegate rather than adding another.
	 */
	public void addPlayerCallback(LivePlayer.LivePlayerDelegate listener) {
		mPlayerCallback = listener;
	}

	public AddButton getAddButton() {
		return mAddButton;
	}

	public void setData(IData data) {
		mData = data;
	}

	/**
	 * 初始化view模式
	 * 
	 * @param mode
	 */
	public void setViewMode(int mode) {
		AppLog.verbose(TAG, "setViewMode -> " + modeToString(mode));
		if((mode&MODE_MAIN_MASK)>0){
			setViewMainMode(MODE_MAIN_MASK&mode);
		}
		if((mode&MODE_SECOND_MASK)>0){
			setViewSecondaryMode(MODE_SECOND_MASK&mode);
		}
		if((mode&MODE_THIRD_MASK)>0){
			setViewThirdMode(MODE_THIRD_MASK&mode);
		}
		if((mode&MODE_FOURTH_MASK)>0){
			setViewFourthMode(MODE_FOURTH_MASK&mode);
		}
		if(mData != null){
			mData.setViewMode(MODE_NONE);
		}
	}
	/**
	 * Returns early when the field already matches. ADD_BUTTON shows only the add button, and PLAY
	 * shows only the play layout.
	 */
	private void setViewMainMode(int mode){
		AppLog.verbose(TAG, "setViewMainMode -> " + Integer.toBinaryString(mode));
		if(mode == (mCurrentMode&MODE_MAIN_MASK)){
			AppLog.error(TAG, "\t not changed ");
			return;
		}
		switch (mode) {
		case MODE_ADD_BUTTON_MASK:
			AppLog.verbose(TAG, "MODE_ADD_BUTTON_MASK");
			mAddButton.setVisibility(View.VISIBLE);
			mPlayLayout.setVisibility(View.GONE);
			// 0xfffffff0 keeps the other three fields and replaces the low four bits.
			mCurrentMode = (mCurrentMode&0xfffffff0)|mode;
			break;
		case MODE_PLAY_MASK:
			AppLog.verbose(TAG, "MODE_PLAY_MASK");
			mAddButton.setVisibility(View.GONE);
			mPlayLayout.setVisibility(View.VISIBLE);
			mCurrentMode = (mCurrentMode&0xfffffff0)|mode;
			break;
		default:
			throw new RuntimeException("Can not set to the mode !");
		}
	}
	/**
	 * Each case sets which info view shows, the play layout's background and padding, and the
	 * corner radius. It then notifies the control view and both info views, and stores the new
	 * value with (mCurrentMode & 0xffff000f) | mode, which replaces bits 4-15.
	 */
	private void setViewSecondaryMode(int mode){
		AppLog.verbose(TAG, "setViewSecondaryMode -> " + Integer.toBinaryString(mode));
		if(mode == (mCurrentMode&MODE_SECOND_MASK)){
			AppLog.error(TAG, "\t not changed ");
			return;
		}
		// The params are fetched for every case, but only BIG and PREVIEW change the top margin
		// and write them back.
		RelativeLayout.LayoutParams userInfoPa = (RelativeLayout.LayoutParams) mExtraInfoBig.mUserInfoLayout.getLayoutParams();
		switch (mode) {
		case MODE_BIG_MASK:
			AppLog.verbose(TAG, "MODE_BIG_MASK");
			mExtraInfoBig.setVisibility(View.VISIBLE);
			mExtraInfoSmall.setVisibility(View.GONE);
			mPlayLayout.setBackgroundResource(R.color.black);
			mPlayLayout.setPadding(0, 0, 0, 0);
			// mBigModeTopMargin only takes effect here, on a change into BIG. A later
			// setLiveStarted does not move a tile that is already BIG.
			userInfoPa.topMargin = mBigModeTopMargin;
			mExtraInfoBig.mUserInfoLayout.setLayoutParams(userInfoPa);
			mCornerLayout.setCornerRadius(0);
			mControlView.onActorViewModeChange(mode);
			mExtraInfoBig.onActorViewModeChange(mode);
			mExtraInfoSmall.onActorViewModeChange(mode);
			mCurrentMode = (mCurrentMode&0xffff000f)|mode;
			break;
		case MODE_SMALL_MASK:
			AppLog.verbose(TAG, "MODE_SMALL_MASK");
			mExtraInfoBig.setVisibility(View.GONE);
			mExtraInfoSmall.setVisibility(View.VISIBLE);
			mPlayLayout.setBackgroundResource(R.drawable.c_actor_backup_bg);
			mPlayLayout.setPadding(mBackupActorShadowpadding, mBackupActorShadowpadding, mBackupActorShadowpadding, mBackupActorShadowpadding);
			mCornerLayout.setCornerRadius(getResources().getDimension(R.dimen.c_backup_actor_corner));
			mControlView.onActorViewModeChange(mode);
			mExtraInfoBig.onActorViewModeChange(mode);
			mExtraInfoSmall.onActorViewModeChange(mode);
			mCurrentMode = (mCurrentMode&0xffff000f)|mode;
			break;
		case MODE_PREVIEW_MASK:
			AppLog.verbose(TAG, "MODE_PREVIEW_MASK");
			mExtraInfoBig.setVisibility(View.VISIBLE);
			mExtraInfoSmall.setVisibility(View.GONE);
			mPlayLayout.setBackgroundResource(R.color.black);
			mPlayLayout.setPadding(0, 0, 0, 0);
			userInfoPa.topMargin = (int) ViewConstant.mActorViewModeBigUserInfoTopMarginPreview;
			mExtraInfoBig.mUserInfoLayout.setLayoutParams(userInfoPa);
			mCornerLayout.setCornerRadius(0);
			mControlView.onActorViewModeChange(mode);
			mExtraInfoBig.onActorViewModeChange(mode);
			mExtraInfoSmall.onActorViewModeChange(mode);
			mCurrentMode = (mCurrentMode&0xffff000f)|mode;
			break;
		default:
			throw new RuntimeException("Can not set to the mode !");
		}
	}
	
	/**
	 * JOIN, STREAMING, WAITING_STREAM and NET_ERROR replace bits 16-27 through the 0xf000ffff
	 * mask. CLEAR is ORed on top, so the state flag it hides is kept. UNCLEAR reapplies the
	 * current third field with the CLEAR bit removed.
	 */
	private void setViewThirdMode(int mode){
		AppLog.verbose(TAG, "setViewThirdMode -> " + Integer.toBinaryString(mode));
		if(mode == (mCurrentMode&MODE_THIRD_MASK)){
			AppLog.error(TAG, "\t not changed ");
			return;
		}
		
		switch (mode) {
		case MODE_WAITING_JOIN_MASK:
			AppLog.verbose(TAG, "MODE_WAITING_JOIN_MASK");
			mExtraInfoBig.onActorViewModeChange(mode);
			mExtraInfoSmall.onActorViewModeChange(mode);
			getControlView().onActorViewModeChange(mode);
			mCurrentMode = (mCurrentMode&0xf000ffff)|mode;
			break;
		case MODE_CLEAR_MASK:
			AppLog.verbose(TAG, "MODE_CLEAR_MASK");
			mExtraInfoBig.onActorViewModeChange(mode);
			mExtraInfoSmall.onActorViewModeChange(mode);
			getControlView().onActorViewModeChange(mode);
			// Keeping the old flag lets a later UNCLEAR restore it. Example: 0x40000 becomes
			// 0xC0000.
			mCurrentMode = mCurrentMode | MODE_CLEAR_MASK;
			break;
		case MODE_NET_ERROR_MASK:
			AppLog.verbose(TAG, "MODE_NET_ERROR_MASK");
			mExtraInfoBig.onActorViewModeChange(mode);
			mExtraInfoSmall.onActorViewModeChange(mode);
			getControlView().onActorViewModeChange(mode);
			mCurrentMode = (mCurrentMode&0xf000ffff)|mode;
			break;
		case MODE_UNCLEAR_MASK:
			AppLog.verbose(TAG, "MODE_UNCLEAR_MASK");
			// Worked through: the third field is 0xC0000 (STREAMING | CLEAR). Removing CLEAR
			// leaves 0x40000, which is not equal to the stored 0xC0000, so the STREAMING case runs
			// and stores only 0x40000.
			int temp = mCurrentMode;
			temp = temp&MODE_THIRD_MASK;
			temp = temp & (~MODE_CLEAR_MASK);
			setViewThirdMode(temp);
			break;
		case MODE_STREAMING_MASK:
			AppLog.verbose(TAG, "MODE_STREAMING_MASK");
			mExtraInfoBig.onActorViewModeChange(mode);
			mExtraInfoSmall.onActorViewModeChange(mode);
			getControlView().onActorViewModeChange(mode);
			mCurrentMode = (mCurrentMode&0xf000ffff)|mode;
			break;
		case MODE_WAITING_STREAM_MASK:
			AppLog.verbose(TAG, "MODE_WAITING_STREAM_MASK");
			mExtraInfoBig.onActorViewModeChange(mode);
			mExtraInfoSmall.onActorViewModeChange(mode);
			getControlView().onActorViewModeChange(mode);
			mCurrentMode = (mCurrentMode&0xf000ffff)|mode;
			break;
		default:
			throw new RuntimeException("Can not set to the mode !");
		}
	}
	
	/**
	 * RESERVED_1 only changes the stored bits. No child view reacts to it.
	 */
	private void setViewFourthMode(int mode){
		AppLog.verbose(TAG, "setViewFourthMode -> " + Integer.toBinaryString(mode));
		if(mode == (mCurrentMode&MODE_FOURTH_MASK)){
			AppLog.error(TAG, "\t not changed ");
			return;
		}
		
		switch (mode) {
		case MODE_RESERVED_1:
			AppLog.verbose(TAG, "MODE_RESERVED_1");
			// 0x0fffffff keeps bits 0-27 and replaces the top four bits.
			mCurrentMode = (mCurrentMode&0x0fffffff)|mode;
			break;
		default:
			throw new RuntimeException("Can not set to the mode !");
		}
	}

	/**
	 * Called by DirectorView at each animation phase. Only after the animation does it stop
	 * playback, unbind the data and dismiss the controls.
	 */
	protected void onRemove(DirectorView.Action.ActionItem actionItem,int time) {
		AppLog.verbose(TAG, "onRemove -> "+this);
		if(time == DirectorView.TIME_AFTER_ANIMATION){
			stop();
			getControlView().dismiss(false);
		}
	}

	/**
	 * At TIME_INIT it binds the item's data and requests BIG when the item goes to the main slot,
	 * otherwise SMALL. updateView then adds PLAY to that request and applies it according to the
	 * user's status.
	 */
	protected void onAdd(DirectorView.Action.ActionItem actionItem,int time) {
		AppLog.verbose(TAG, "onAdd");
		if(time == DirectorView.TIME_INIT){
			setData(actionItem.mData);
			actionItem.mData.setViewMode(actionItem.isToMain()?MODE_BIG_MASK:MODE_SMALL_MASK);
			updateView();
		}
	}

	/**
	 * Before the animation it requests CLEAR to hide the user info and controls. Afterwards it
	 * requests BIG for number 0 or SMALL for any other number, together with UNCLEAR unless the
	 * activity is in clear mode. Example: number 2 outside clear mode requests 0x100000 | 0x20 =
	 * 0x100020.
	 */
	protected void onSwitch(DirectorView.Action.ActionItem actionItem,int time) {
		AppLog.verbose(TAG, "onSwitch");
		if(time == DirectorView.TIME_BEFORE_ANIMATION){
			getData().setViewMode(MODE_CLEAR_MASK);
			updateView();
		}
		else if(time == DirectorView.TIME_AFTER_ANIMATION){
			IData data = getData();
			data.setViewMode(getUnclearMaskConsideringActivityMode()|(getData().getNumber() == 0 ? MODE_BIG_MASK : MODE_SMALL_MASK));
			updateView();
		}
	}
	/**返回明亮状态或亮度状态**/
	private int getUnclearMaskConsideringActivityMode(){
		return (((ControlRoomActivity) getContext()).isInClearMode()) ? MODE_NONE : MODE_UNCLEAR_MASK;
	}

	/**
	 * Same two-phase pattern as onSwitch. Content is hidden during the animation and then shown as
	 * PREVIEW, which also makes updateView choose the high stream.
	 */
	protected void onPreviewStart(DirectorView.Action.ActionItem actionItem,
			int time) {
		AppLog.verbose(TAG, "onPreviewStart");
		if(time == DirectorView.TIME_BEFORE_ANIMATION){
			
			getData().setViewMode(MODE_CLEAR_MASK);
			updateView();
		}
		else if(time == DirectorView.TIME_AFTER_ANIMATION){
			getData().setViewMode(MODE_UNCLEAR_MASK|MODE_PREVIEW_MASK);
			updateView();
		}
		
	}
	/**
	 * Hides content during the animation, then returns the tile to SMALL with UNCLEAR.
	 */
	protected void onPreviewStop(DirectorView.Action.ActionItem actionItem,
			int time) {
		AppLog.verbose(TAG, "onPreviewStop");
		if(time == DirectorView.TIME_BEFORE_ANIMATION){
			getData().setViewMode(MODE_CLEAR_MASK);
			updateView();
		}
		else if(time == DirectorView.TIME_AFTER_ANIMATION){
			getData().setViewMode(MODE_UNCLEAR_MASK|MODE_SMALL_MASK);
			updateView();
		}
		
	}

	public IData getData() {
		return mData;
	}

	
	/**
	 * Stores the top margin for the next change into BIG mode and puts both status views into
	 * READY_STOP. In that state a connected big tile with number 0 shows the flashing indicator
	 * instead of the green icon.
	 */
	public void setLiveStarted(int marginTopWhenBigMode){
		mBigModeTopMargin = marginTopWhenBigMode;
		mExtraInfoBig.mNetStatusView.setViewMode(NetStatusView.MODE_SECOND_READY_STOP);
		mExtraInfoSmall.mNetStatusView.setViewMode(NetStatusView.MODE_SECOND_READY_STOP);
	}
	/**
	 * Only the big info view finds a logo when it initialises, so on the small one this has no
	 * effect.
	 */
	public void showMainLogo(boolean show){
		mExtraInfoBig.showMainLogo(show);
		mExtraInfoSmall.showMainLogo(show);
	}

	/**
	 * Per-actor state kept apart from the view. ActorView reads the user, stream URLs, number and
	 * status from it, and writes its requested mode. The status values are compared only with
	 * getUserStatus in updateView, even though they equal the WAITING_JOIN and WAITING_STREAM
	 * masks numerically.
	 */
	public static interface IData extends Serializable {
		
		final static int STATUS_INIT = 0;
		final static int STATUS_JOIN_WAITING = 0x10000;
		final static int STATUS_JOIN_AGREED = 0x20000;
		
		/**
		 * 用于说明当前ActorView显示的模式
		 */
		public int getViewMode();

		/**
		 * 设置当前显示的模式
		 */
		public void setViewMode(int mode);

		public void setUserStatus(int status);

		public int getUserStatus();

		public User getUser();

		public String getRtmpHigh();

		public String getRtmpLow();

		public void setRtmpUrl(String low,String high);
		
		public int getNumber();
		
		public void setNumber(int number);
	}

	/**
	 * Plain holder with no checks. ActorView treats number 0 as the main slot: it gets BIG, the
	 * high stream and the live indicator.
	 */
	public static class ActorViewData implements IData {

		public int mMode;
		private User mUser;
		private int mUserStatus = IData.STATUS_INIT;
		private String mLowUrl;
		private String mHighUrl;
		private int mNumber;

		public ActorViewData(User user) {
			mUser = user;
			mUserStatus = IData.STATUS_INIT;
		}

		@Override
		public int getViewMode(){
			return mMode;
		}
		
		@Override
		public void setViewMode(int mode) {
			mMode = mode;
		}

		@Override
		public void setUserStatus(int status) {
			mUserStatus = status;
		}

		@Override
		public int getUserStatus() {
			return mUserStatus;
		}

		@Override
		public User getUser() {
			return mUser;
		}

		@Override
		public String getRtmpHigh() {
			return mHighUrl;
		}

		@Override
		public String getRtmpLow() {
			return mLowUrl;
		}

		@Override
		public void setRtmpUrl(String low, String high) {
			mLowUrl = low;
			mHighUrl = high;
		}

		@Override
		public int getNumber() {
			return mNumber;
		}

		@Override
		public void setNumber(int number) {
			mNumber = number;
		}

	}

	/**
	 * Unlike setLiveStarted, this moves the big user info at once, whatever the current mode.
	 */
	public void setExtraInfoBigUserInfoTopMargin(int topMargin) {
		RelativeLayout.LayoutParams pa = (RelativeLayout.LayoutParams) mExtraInfoBig.mUserInfoLayout.getLayoutParams();
		pa.topMargin = topMargin;
		mExtraInfoBig.mUserInfoLayout.setLayoutParams(pa);
	}

	/**
	 * mData must be non-null. Any requested mode above 1 gets PLAY as its main field; for example
	 * SMALL 0x20 becomes 0x22. With STATUS_INIT nothing is applied, and the request stays pending
	 * in the data. Waiting users get the join state and their playback is stopped. Agreed users
	 * are moved at least to waiting-stream, then their stream is started, switched or only has its
	 * volume updated.
	 */
	public void updateView() {
		AppLog.verbose(TAG, "updateView");
		// 更新用户信息
		mExtraInfoBig.updateUser(mData.getUser());
		mExtraInfoSmall.updateUser(mData.getUser());

		// 更新view状态
		int viewMode = mData.getViewMode();
		if(viewMode>1){
			viewMode = (viewMode&0xfffffff0)|MODE_PLAY_MASK;
		}
		switch (mData.getUserStatus()) {
		case IData.STATUS_INIT:
			break;
		case IData.STATUS_JOIN_WAITING:
			AppLog.verbose(TAG, "IData.STATUS_JOIN_WAITING");
			/**如果不再IData.STATUS_JOIN_WAITING状态则将它设置成次状态**/
			if((mCurrentMode&ActorView.MODE_WAITING_JOIN_MASK) == 0){
				viewMode = (viewMode&0xf000ffff)|ActorView.MODE_WAITING_JOIN_MASK;
			}
			
			
			getLiveVideoView().stopPlayback();
			setViewMode(viewMode);
			break;
		case IData.STATUS_JOIN_AGREED:
			AppLog.verbose(TAG, "\t IData.STATUS_JOIN_AGREED ");
			/**如果状态在IData.STATUS_JOIN_WAITING之前，即初始化状态之类，则将它设置成等待推流状态，否则保持原有状态**/
			if((mCurrentMode&ActorView.MODE_THIRD_MASK)<=ActorView.MODE_WAITING_JOIN_MASK){
				AppLog.error(TAG, "\t actor is waiting join , set to waiting stream ...");
				viewMode = (viewMode&0xf000ffff)|ActorView.MODE_WAITING_STREAM_MASK;
			}
			
			setViewMode(viewMode);
			
			String url;
			// With neither URL set the tile stays waiting, and a later updateView after setRtmpUrl
			// starts playback.
			if(TextUtils.isEmpty(mData.getRtmpHigh())&&TextUtils.isEmpty(mData.getRtmpLow())){
				AppLog.verbose(TAG, "\t no stream info , waiting ...");
				break;	
			}
			
			// 选择高清流或低清流
			if(mData.getNumber() == 0 || (mCurrentMode&MODE_PREVIEW_MASK) == MODE_PREVIEW_MASK){
				url =	mData.getRtmpHigh();
			}
			else{
				url = mData.getRtmpLow();
			}
			
			// Same URL with no player means a start; same URL with a player only refreshes the
			// volume; a different URL stops playback and starts again.
			if(url.equals(mLiveVideoView.getCurrentPlayUrl())){
				AppLog.verbose(TAG, "\t liveVideoPlayer is using the right rtmpUrl ...");
				if(!mLiveVideoView.hasPlayer()){
					AppLog.verbose(TAG, "\t liveVideoPlayer is not playing ,start it ...");
					start(url);
				}
				else{
					AppLog.verbose(TAG, "\t liveVideoPlayer is playing , update volume ...");
					setPlayerVolume();
				}
			}
			else{
				AppLog.verbose(TAG, "\t live player is not using the right rtmpUrl ,update player ...");
				updateRtmpUrl(url);
			}
			break;
		default:
			break;
		}
	}


	/**
	 * The parent must be a DirectorView. The flag passed is true unless this tile has the preview
	 * flag when the director has a preview tile, or the BIG flag when it does not.
	 */
	private void setPlayerVolume() {
		if (((DirectorView)getParent()).hasPreviewActorView()) {
			getLiveVideoView().setVolume((mCurrentMode & MODE_PREVIEW_MASK) <= 0);
		} else {
			getLiveVideoView().setVolume((mCurrentMode & MODE_BIG_MASK) <= 0);
		}
	}

	/**
	 * Flashing indeterminate progress bar shown as the main-slot logo. show(true) fades it in and
	 * fades it out again after DELAY. A show(true) while mDimRunnable is already set does nothing,
	 * and show(false) hides it at once without animation.
	 */
	public static class ActorMainLogo extends ProgressBar {

		SimpleBaseActivity.CancelableRunnable mDimRunnable;
		/**
		 * 3 * 60 * 1000 = 180000 ms, three minutes.
		 */
		static final long DELAY = 3*60*1000;
		
		public ActorMainLogo(Context context) {
			super(context);
			init(context, null);
		}

		public ActorMainLogo(Context context, AttributeSet s) {
			super(context, s);
			init(context, s);
		}

		public ActorMainLogo(Context context, AttributeSet s, int defStyle) {
			super(context, s, defStyle);
			init(context, s);
		}
		
		private void init(Context context, AttributeSet s){
			setIndeterminate(true);
			setIndeterminateDrawable(getResources().getDrawable(R.drawable.c_main_logo_flash));
			setVisibility(View.GONE);
		}
		
		public void show(boolean show){
			if(show){
				if(mDimRunnable == null){
					mDimRunnable = new SimpleBaseActivity.CancelableRunnable(){

						@Override
						public void run() {
							super.run();
							setVisibilityEnableAnimation(View.GONE);
						}
					};
					
					setVisibilityEnableAnimation(View.VISIBLE);
					postDelayed(mDimRunnable, DELAY);
				}
			}
			else{
				setVisibility(View.GONE);
			}
		}
		
		/**
		 * Does nothing if the view already has that visibility. Otherwise it animates alpha
		 * between 0 and 1.
		 */
		public void setVisibilityEnableAnimation(final int visibility){
			
			if(getVisibility()!=visibility){
				Animator animator = null;
				if(visibility == View.VISIBLE){
					animator = ObjectAnimator.ofFloat(this, "alpha", 0f,1f);
				}
				else{
					animator = ObjectAnimator.ofFloat(this, "alpha", 1f,0f);
				}
				animator.setInterpolator(new AccelerateDecelerateInterpolator());
				animator.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
						// Visible at the start so that the fade-out can be seen.
						setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						// Alpha goes back to 1 at the end, so a later plain setVisibility(VISIBLE)
						// is not left transparent after a fade-out.
						setVisibility(visibility);
						setAlpha(1f);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				animator.start();
			}
		}
		@Override
		public void setVisibility(int visibility) {
			super.setVisibility(visibility);
		}
	}
	
	
	/**
	 * Overlay with the user's head, name, volume icon, waiting text, spinner and a NetStatusView.
	 * The big or small layout is chosen once in init, and views that exist only in the other
	 * layout stay null, which is why the preview button, unpreview button and logo are
	 * null-checked.
	 */
	public static class ActorViewExtraInfoView extends RelativeLayout {
		final public static String TAG = ActorViewExtraInfoView.class.getSimpleName();
		public NetStatusView mNetStatusView;
		public View mUserInfoLayout;
		public View mPreviewBtn;
		/**
		 * mPreviewBtn is found only in the small layout, and mUnpreviewBtn only in the big one, so
		 * each getter returns null on the other variant.
		 */
		public View getZoomBtn() {
			return mPreviewBtn;
		}
		public View getUnzoomBtn() {
			return mUnpreviewBtn;
		}

		public final static int MODE_BIG = 0;
		public final static int MODE_SMALL = 1;

		protected UserHeadRoundedImageView mUserHead;
		protected TextView mUserName;
		private ProgressBar mProgressBar;



		private TextView mDesText;
		private ImageView mVolumeIcon;

		private AnimationDrawable mVolumeAnimation;

		private ActorMainLogo mMainLogo;

		private View mConfigLayout;

		private View mUnpreviewBtn;


		private int mMode;

		private View mBigCenterLayout;
		public ActorViewExtraInfoView(Context context) {
			super(context);
			init(context,null);
		}

		public ActorViewExtraInfoView(Context context, AttributeSet s) {
			super(context,s);
			init(context,s);
		}

		public ActorViewExtraInfoView(Context context, AttributeSet s,
				int defStyle) {
			super(context, s, defStyle);
			init(context,s);
		}


		private void init(Context context,AttributeSet s) {
			if (null != s) {
				TypedArray array = this.getContext().obtainStyledAttributes(s,
						R.styleable.ActorViewExtraInfoView);
				int count = array.getIndexCount();
				for (int i = 0; i < count; i++) {
					int index = array.getIndex(i);
					switch (index) {
					case 0:
						mMode = array.getInt(index, 16);
						break;
					}
				}
				array.recycle();
			}
			// mMode stays 0 (MODE_BIG) when attribute index 0 is absent, so the big layout is the
			// default. Any other value inflates the small one.
			if(mMode == MODE_BIG){
				LayoutInflater.from(context).inflate(R.layout.actor_view_extra_info_layout_big, this);
			}
			else{
				LayoutInflater.from(context).inflate(R.layout.actor_view_extra_info_layout_small, this);
			}
			mUserHead = (UserHeadRoundedImageView) findViewById(R.id.head);
			mUserName = (TextView) findViewById(R.id.name);
			mVolumeIcon = (ImageView) findViewById(R.id.volume_icon);
			
			mDesText = (TextView) findViewById(R.id.description);
			mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
			mNetStatusView = (NetStatusView) findViewById(R.id.connect_status_icon);
			mConfigLayout = findViewById(R.id.config_layout);
			mUserInfoLayout = findViewById(R.id.user_info_layout);
			if(mMode == MODE_BIG){
				mNetStatusView.setViewMode(NetStatusView.MODE_FIRST_BIG);
				
				mBigCenterLayout = findViewById(R.id.big_center_layout);
				LayoutParams pa = (LayoutParams) mBigCenterLayout.getLayoutParams();
				pa.bottomMargin = (int) ViewConstant.mActorViewModeBigBottomMargin;
				pa.topMargin = (int) ViewConstant.mActorViewModeBigTopMargin;
				mBigCenterLayout.setLayoutParams(pa);
				mMainLogo = (ActorMainLogo) findViewById(R.id.main_logo);
				mUnpreviewBtn = findViewById(R.id.unpreview_btn);
			}
			else{
				mNetStatusView.setViewMode(NetStatusView.MODE_FIRST_SMALL);
				mPreviewBtn = findViewById(R.id.preview_btn1);
			}
			// The volume icon in both layouts must hold an AnimationDrawable, or this cast throws.
			mVolumeAnimation = (AnimationDrawable) mVolumeIcon.getDrawable();
		}
		
		public void showMainLogo(boolean show){
			if(mMainLogo != null){
				mMainLogo.show(show);
			}
		}

		protected void startVolumeAnimation() {
			mVolumeAnimation.start();
		}

		protected void stopVolumeAnimation() {
			mVolumeAnimation.stop();
		}

		/**
		 * A null user clears only the name; the head image keeps the last user.
		 */
		public void updateUser(User user) {
			if (user != null) {
				mUserName.setText(user.nickname);
				mUserHead.setUser(user);
			}
			else{
				mUserName.setText("");
			}
		}
		/**
		 * Receives one field value at a time from ActorView's setters. The size values refresh the
		 * net icon and the unpreview button. The state values set which parts are shown: user
		 * info, config layout, volume icon, description, spinner and preview button. Values
		 * without a case, such as NET_ERROR, are only logged.
		 */
		public void onActorViewModeChange(int mode) {
			AppLog.verbose(TAG, "onActorViewModeChange");
			switch (mode) {
			case MODE_BIG_MASK:
				if(mUnpreviewBtn != null){
					mUnpreviewBtn.setVisibility(View.GONE);
				}
				mNetStatusView.setNetIcon();
				break;
			case MODE_PREVIEW_MASK:
				if(mUnpreviewBtn != null){
					mUnpreviewBtn.setVisibility(View.VISIBLE);
				}
				mNetStatusView.setNetIcon();
				break;
			case MODE_SMALL_MASK:
				if(mUnpreviewBtn != null){
					mUnpreviewBtn.setVisibility(View.GONE);
				}
				mNetStatusView.setNetIcon();
				break;
			case  MODE_WAITING_JOIN_MASK:
				AppLog.verbose(TAG, "MODE_WAITING_JOIN_MASK");
				// HIDDEN makes the status view show a transparent image while the user has not
				// joined.
				mNetStatusView.setViewMode(NetStatusView.HIDDEN);
				mConfigLayout.setVisibility(View.VISIBLE);
				mUserInfoLayout.setVisibility(View.VISIBLE);
				mVolumeIcon.setVisibility(View.INVISIBLE);
				mDesText.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				if(mPreviewBtn != null){
					mPreviewBtn.setVisibility(View.GONE);
				}
				break;
			case MODE_WAITING_STREAM_MASK:
				AppLog.verbose(TAG, "MODE_WAITING_STREAM_MASK");
				mConfigLayout.setVisibility(View.VISIBLE);
				mUserInfoLayout.setVisibility(View.VISIBLE);
				mVolumeIcon.setVisibility(View.INVISIBLE);
				mNetStatusView.setNetIcon();
				mDesText.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				if(mPreviewBtn != null){
					mPreviewBtn.setVisibility(View.GONE);
				}
				break;
			case MODE_STREAMING_MASK:
				AppLog.verbose(TAG, "MODE_STREAMING_MASK");
				mConfigLayout.setVisibility(View.GONE);
				mUserInfoLayout.setVisibility(View.VISIBLE);
				mVolumeIcon.setVisibility(View.VISIBLE);
				mNetStatusView.setNetIcon();
				if(mPreviewBtn != null){
					mPreviewBtn.setVisibility(View.VISIBLE);
				}
				break;
			case MODE_CLEAR_MASK:
				AppLog.verbose(TAG, "MODE_CLEAR_MASK");
				mUserInfoLayout.setVisibility(View.GONE);
				if(mUnpreviewBtn != null){
					mUnpreviewBtn.setVisibility(View.GONE);
				}
				if(mPreviewBtn != null){
					mPreviewBtn.setVisibility(View.GONE);
				}
				break;
			case MODE_UNCLEAR_MASK:
				AppLog.verbose(TAG, "MODE_UNCLEAR_MASK");
				mUserInfoLayout.setVisibility(View.VISIBLE);
				mNetStatusView.setNetIcon();
				break;
			default:
				AppLog.verbose(TAG, "others");
				break;
			}
		}
	
	}

	/**
	 * Overlay holding the switch, remove and cancel-switch buttons. Its own mode uses a main field
	 * (BIG 1, SMALL 2) and a second field (SWITCH_STOP 0x10, CANCEL_SWITCH 0x20, CLEAR_BUTTON
	 * 0x40), whose values differ from ActorView's constants. ActorView translates its modes
	 * through onActorViewModeChange.
	 */
	public static class ActorControlView extends RelativeLayout {
		public static final String TAG = ActorControlView.class.getSimpleName();
		public ActorView mActorView;

		public final static int VIEW_MASK_MAIN_MODE = 0xf;
		
		public final static int VIEW_MASK_BIG_MODE = 0x01;
		public final static int VIEW_MASK_SMALL_MODE = 0x02;
		
		public final static int VIEW_MASK_SECOND_MODE = 0xfff0;

		public final static int VIEW_MASK_SWITCH_STOP_MODE = 0x10;
		public final static int VIEW_MASK_CANCEL_SWITCH_MODE = 0x20;
		public static final int VIEW_MASK_CLEAR_BUTTON = 0x40;
	
		public View mSwitchActorBtnSmall;
		private View mRemoveActorBtnSmall;
		public View mCancelSwitchBtnSmall;
		private View mSwitchActorBtnBig;
		private View mCancelSwitchBtnBig;
		private View mCancelSwitchBigDes;
		private View mBackgroundView;
		private int mCurrentMode = 0;

		public ActorControlView(Context context) {
			super(context);
			init(context, null);
		}

		public ActorControlView(Context context, AttributeSet s) {
			super(context, s);
			init(context, s);
		}

		public ActorControlView(Context context, AttributeSet s, int defStyle) {
			super(context, s, defStyle);
			init(context, s);
		}

		private void init(Context context, AttributeSet attrs) {
			LayoutInflater.from(context).inflate(R.layout.control_view_layout,
					this);
			mSwitchActorBtnSmall = findViewById(R.id.switch_actor);
			mRemoveActorBtnSmall = findViewById(R.id.remove_actor);
			mCancelSwitchBtnSmall = findViewById(R.id.cancel_switch);
			
			mSwitchActorBtnBig = findViewById(R.id.switch_actor_big);
			mCancelSwitchBtnBig = findViewById(R.id.cancel_switch_big);
			mCancelSwitchBigDes = findViewById(R.id.cancel_switch_big_des);
			mBackgroundView = findViewById(R.id.background);
			
			
			mSwitchActorBtnSmall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onSwitchActorButtonClick();
				}
			});
			
			mSwitchActorBtnBig.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onSwitchActorButtonClick();
				}
			});
			// Starts hidden with every button cleared: the second field is CLEAR_BUTTON and the
			// main field is still 0.
			dismiss(false);
		}

		/**
		 * Disabling hides the overlay, and show() checks isEnabled, so a disabled control view
		 * cannot be shown.
		 */
		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if(!enabled){
				dismiss(false);
			}
		}
		public void setCancelSwitchListener(OnClickListener listener) {
			mCancelSwitchBtnBig.setOnClickListener(listener);
			mCancelSwitchBtnSmall.setOnClickListener(listener);
		}

		/**
		 * BIG always dismisses. PREVIEW shows the switch button if the second field held
		 * SWITCH_STOP or CLEAR_BUTTON, or keeps a pending cancel. SMALL keeps a pending cancel and
		 * otherwise dismisses. The stream states set the small switch button's tag, which
		 * SWITCH_STOP reads to decide whether that button appears.
		 */
		public void onActorViewModeChange(int mode){
			switch (mode) {
			case ActorView.MODE_BIG_MASK:
				setViewMode(VIEW_MASK_BIG_MODE);
				dismiss(false);
				break;
			case ActorView.MODE_PREVIEW_MASK:
				setViewMode(VIEW_MASK_BIG_MODE);
				switch (mCurrentMode&VIEW_MASK_SECOND_MODE) {
				case VIEW_MASK_SWITCH_STOP_MODE:
				case VIEW_MASK_CLEAR_BUTTON:
					setVisibility(View.VISIBLE);
					setViewMode(VIEW_MASK_SWITCH_STOP_MODE);
					break;
				case VIEW_MASK_CANCEL_SWITCH_MODE:
					setVisibility(View.VISIBLE);
					setViewMode(VIEW_MASK_CANCEL_SWITCH_MODE);
					break;
				}
				break;
			case ActorView.MODE_SMALL_MASK:
				setViewMode(VIEW_MASK_SMALL_MODE);
				switch (mCurrentMode&VIEW_MASK_SECOND_MODE) {
				case VIEW_MASK_SWITCH_STOP_MODE:
				case VIEW_MASK_CLEAR_BUTTON:
					dismiss(false);
					break;
				case VIEW_MASK_CANCEL_SWITCH_MODE:
					setVisibility(View.VISIBLE);
					setViewMode(VIEW_MASK_CANCEL_SWITCH_MODE);
					break;
				}
				break;
			case ActorView.MODE_WAITING_JOIN_MASK:
				mSwitchActorBtnSmall.setTag(null);
				break;
			case ActorView.MODE_WAITING_STREAM_MASK:
				mSwitchActorBtnSmall.setTag(null);
				break;
			case ActorView.MODE_STREAMING_MASK:
				mSwitchActorBtnSmall.setTag(true);
				break;
			case ActorView.MODE_CLEAR_MASK:
				setVisibility(View.GONE);
				break;
			}
		}
		/**
		 * Example: with the main field SMALL this applies 0x12, showing remove and, for a
		 * streaming actor, switch. If the main field is still 0, the second field is stored but no
		 * button changes.
		 */
		public void show() {
			if(isEnabled()){
				setVisibility(View.VISIBLE);
				setViewMode(VIEW_MASK_SWITCH_STOP_MODE|(mCurrentMode&VIEW_MASK_MAIN_MODE));
			}
		}

		/**
		 * 初始化控制view模式
		 *
		 * @param mode 低4位表示第一模式，4到15位表示第二模式
		 */
		public void setViewMode(int mode) {
			AppLog.verbose(TAG, "setViewMode  -> " + Integer.toBinaryString(mode));
			int temp = mode&VIEW_MASK_MAIN_MODE;
			if(temp >0){
				switch (temp) {
				case VIEW_MASK_BIG_MODE:
					AppLog.verbose(TAG, "VIEW_MASK_BIG_MODE");
					mCancelSwitchBtnSmall.setVisibility(View.GONE);
					mRemoveActorBtnSmall.setVisibility(View.GONE);
					mSwitchActorBtnSmall.setVisibility(View.GONE);
					mBackgroundView.setVisibility(View.VISIBLE);
					mBackgroundView.setBackgroundResource(R.drawable.preview_bg);
					break;
				case VIEW_MASK_SMALL_MODE:
					AppLog.verbose(TAG, "VIEW_MASK_SMALL_MODE");
					mCancelSwitchBtnBig.setVisibility(View.GONE);
					mSwitchActorBtnBig.setVisibility(View.GONE);
					mCancelSwitchBigDes.setVisibility(View.GONE);
					mBackgroundView.setVisibility(View.VISIBLE);
					mBackgroundView.setBackgroundResource(R.drawable.zhibo_bg_qiehuan);
					break;
				default:
					throw new RuntimeException("Illegal mode !");
				}
				mCurrentMode = (mCurrentMode&0xfffffff0)|temp;
			}
			
			temp = mode&VIEW_MASK_SECOND_MODE;
			if(temp >0){
				switch (temp) {
				case VIEW_MASK_SWITCH_STOP_MODE:
					AppLog.verbose(TAG, "VIEW_MASK_SWITCH_STOP_MODE");
					switch (mCurrentMode&VIEW_MASK_MAIN_MODE) {
					case VIEW_MASK_BIG_MODE:
						mSwitchActorBtnBig.setVisibility(View.VISIBLE);
						mCancelSwitchBtnBig.setVisibility(View.GONE);
						mCancelSwitchBigDes.setVisibility(View.GONE);
						break;
					case VIEW_MASK_SMALL_MODE:
						// The tag is true only after STREAMING, so actors that have not started
						// streaming get no switch button.
						mSwitchActorBtnSmall.setVisibility(mSwitchActorBtnSmall.getTag() != null ? View.VISIBLE:View.GONE);
						mRemoveActorBtnSmall.setVisibility(View.VISIBLE);
						mCancelSwitchBtnSmall.setVisibility(View.GONE);
						break;

					}
					break;
				case VIEW_MASK_CANCEL_SWITCH_MODE:
					AppLog.verbose(TAG, "VIEW_MASK_CANCEL_SWITCH_MODE");
					switch (mCurrentMode&VIEW_MASK_MAIN_MODE) {
					case VIEW_MASK_BIG_MODE:
						mSwitchActorBtnBig.setVisibility(View.GONE);
						mCancelSwitchBtnBig.setVisibility(View.VISIBLE);
						mCancelSwitchBigDes.setVisibility(View.VISIBLE);
						break;
					case VIEW_MASK_SMALL_MODE:
						mSwitchActorBtnSmall.setVisibility(View.GONE);
						mRemoveActorBtnSmall.setVisibility(View.GONE);
						mCancelSwitchBtnSmall.setVisibility(View.VISIBLE);
						break;
					}
					break;
				case VIEW_MASK_CLEAR_BUTTON:
					AppLog.verbose(TAG, "VIEW_MASK_CLEAR_BUTTON");
					mSwitchActorBtnBig.setVisibility(View.GONE);
					mCancelSwitchBtnBig.setVisibility(View.GONE);
					mCancelSwitchBigDes.setVisibility(View.GONE);
					mBackgroundView.setVisibility(View.GONE);
					mSwitchActorBtnSmall.setVisibility(View.GONE);
					mRemoveActorBtnSmall.setVisibility(View.GONE);
					mCancelSwitchBtnSmall.setVisibility(View.GONE);
					break;
				default:
					throw new RuntimeException("Illegal mode !");
				}
				mCurrentMode = (mCurrentMode&0xffff000f)|temp;
			}
		}

		/**
		 * With confirmByRemoteControl in big mode the overlay stays visible with the big switch
		 * button. Every other call clears all buttons and hides the overlay.
		 */
		public void dismiss(boolean confirmByRemoteControl) {
			if (confirmByRemoteControl && (mCurrentMode &VIEW_MASK_MAIN_MODE) == VIEW_MASK_BIG_MODE) {
				setVisibility(View.VISIBLE);
				setViewMode(VIEW_MASK_SWITCH_STOP_MODE);
			}
			else{
				setViewMode(VIEW_MASK_CLEAR_BUTTON);
				if (getVisibility() != View.GONE) {
					setVisibility(View.GONE);
				}
			}
		}



		private OnClickListener mSwitchListener;

		public void setSwitchActorListener(OnClickListener l) {
			mSwitchListener = l;
		}


		/**
		 * dismiss runs before the listener, so whatever the listener reads, such as isAbortSwitch,
		 * already reflects the dismissed overlay.
		 */
		public void onSwitchActorButtonClick() {
			dismiss(true);
			if (mSwitchListener != null) {
				mSwitchListener.onClick(ActorControlView.this);
			}
		}

		/**
		 * The listener may be null. The overlay is dismissed after it runs.
		 */
		public void setRemoveActorListener(final OnClickListener listener) {
			mRemoveActorBtnSmall.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(v);
					}
					dismiss(false);
				}
			});
		}
		/**
		 * False only when the overlay is visible and one of the cancel-switch buttons is shown.
		 */
		public boolean isAbortSwitch() {
			return getVisibility() != View.VISIBLE || (mCancelSwitchBtnSmall.getVisibility() != View.VISIBLE && mCancelSwitchBtnBig.getVisibility() != View.VISIBLE);
		}
	}

	/**
	 * Add-actor button that is highlighted when shown or touched and dims after DIM_DELAY_MILLI
	 * (5000 ms) without a touch. At most one DimTimerTask is pending, because scheduling cancels
	 * the previous one.
	 */
	public static class AddButton extends FrameLayout {
		private static final long DIM_DELAY_MILLI = 5000;
		static final int MODE_HIGH_LIGHT = 1;
		static final int MODE_DIM = 2;
		static final String TAG = AddButton.class.getSimpleName();
		ImageView mImage1, mImage2;
		private DimTimerTask mTimerRunnable;
		AnimationDrawable drawable1;
		AnimationDrawable drawable2;

		public AddButton(Context context) {
			super(context);
			init(context, null);
		}

		public AddButton(Context context, AttributeSet s) {
			super(context, s);
			init(context, s);
		}

		public AddButton(Context context, AttributeSet s, int defStyle) {
			super(context, s, defStyle);
			init(context, s);
		}

		/**
		 * Highlight and dim timer start only on a change into VISIBLE. Any hidden state cancels
		 * the timer, so a hidden button never dims.
		 */
		@Override
		public void setVisibility(int visibility) {
			if(visibility == View.VISIBLE && getVisibility() != View.VISIBLE){
				setHighLight();
				scheduleDimTask();
			}
			/**add button 不可见时取消dim task**/
			if(visibility != View.VISIBLE){
				cancelDimTask();
			}
			super.setVisibility(visibility);
		}

		private void init(Context context, AttributeSet s) {
			LayoutInflater.from(context).inflate(
					R.layout.actor_add_bg_content_view, this);
			mImage1 = (ImageView) findViewById(R.id.image1);
			cancelDimTask();
			setHighLight();
		}

		private void setHighLight() {
			mImage1.setBackgroundResource(R.drawable.c_add_new_selected);
			mImage1.setImageResource(R.drawable.c_add_actor_icon1_selected);
		}

		private void setDim() {
			mImage1.setBackgroundResource(R.drawable.c_add_new_unselected);
			mImage1.setImageResource(R.drawable.c_add_actor_icon1_unselected);
		}

		protected void cancelDimTask() {
			if (mTimerRunnable != null) {
				mTimerRunnable.cancel();
			}
			mTimerRunnable = null;
		}

		protected void scheduleDimTask() {
			cancelDimTask();
			mTimerRunnable = new DimTimerTask();
			mTimerRunnable.schedule();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				cancelDimTask();
				setHighLight();
				break;
			case MotionEvent.ACTION_UP:
				scheduleDimTask();
				break;
			}
			return super.onTouchEvent(event);
		}

		/**
		 * cancel() removes the posted callback and clears the flag, so a cancelled task that still
		 * runs does not dim.
		 */
		class DimTimerTask implements Runnable {
			boolean active = true;

			@Override
			public void run() {
				if (active) {
					setDim();
				}
			}

			public void schedule() {
				active = true;
				postDelayed(this, DIM_DELAY_MILLI);
			}

			public void cancel() {
				active = false;
				removeCallbacks(this);
			}
		}

	}


	/**
	 * Connection indicator built in code from an image and a flashing spinner. Its mode has three
	 * fields: size (SMALL 1, BIG 2), phase (READY_START 0x10, READY_STOP 0x20) and connection
	 * state in bits 8-15 (CONNECTING 0x100, CONNECTED 0x200, CONNECT_TRYING 0x400, DISCONNECTED
	 * 0x800, HIDDEN 0x1000).
	 */
	public static class NetStatusView extends LinearLayout {
		private ImageView mImageView;
		private ProgressBar mProgressBar;
		private int mCurrentMode = 0;

		public static final int MASK_FIRST = 0xf;
		public static final int MASK_SECOND = 0xf0;
		public static final int MASK_THIRD = 0xff00;

		public final static int MODE_FIRST_SMALL = 0x01;
		public final static int MODE_FIRST_BIG = 0x02;
		
		public final static int MODE_SECOND_READY_START = 0x10;
		public final static int MODE_SECOND_READY_STOP = 0x20;
		
		

		private ActorView mActorView;

		public static final int CONNECT_TRYING = 1<<10;
		public static final int CONNECTED = 1<<9;
		public static final int CONNECTING = 1<<8;
		public static final int DISCONNECTED = 1<<11;
		public static final int HIDDEN = 1<<12;

		public NetStatusView(Context context) {
			super(context);
			init(context, null);
		}

		public NetStatusView(Context context, AttributeSet s) {
			super(context, s);
			init(context, s);
		}

		public NetStatusView(Context context, AttributeSet s, int defStyle) {
			super(context, s, defStyle);
			init(context, s);
		}
		private String TAG = NetStatusView.class.getSimpleName();
		private void init(Context context, AttributeSet attrs) {
			setOrientation(VERTICAL);
			mImageView = new ImageView(context);
			mImageView.setScaleType(ImageView.ScaleType.FIT_START);
			mImageView.setVisibility(View.GONE);
			mProgressBar = new ProgressBar(context);
			int circleSize = (int) getResources().getDimension(R.dimen.c_circle_flash_size);
			android.widget.LinearLayout.LayoutParams pa = new android.widget.LinearLayout.LayoutParams(circleSize, circleSize);
			mProgressBar.setLayoutParams(pa);
			mProgressBar.setIndeterminate(true);
			mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.circle_red_flash));
			mProgressBar.setVisibility(View.GONE);
			addView(mImageView);
			addView(mProgressBar);
		}

		/**
		 * Walks up the parents until it finds an ActorView and caches it. The result is null when
		 * the walk reaches a null parent first.
		 */
		private ActorView getActorView() {
			if (mActorView == null) {
				View parent = this;
				do {
					parent = (View) parent.getParent();
					if (parent instanceof ActorView) {
						mActorView = (ActorView) parent;
						break;
					}
				} while (parent != null);
			}
			return mActorView;
		}

		/**
		 * Re-renders the stored connection state, for example after a mode change that alters what
		 * isLived returns.
		 */
		public void setNetIcon(){
			setViewMode(mCurrentMode&MASK_THIRD);
		}
		/**
		 * The size and phase fields are stored and then trigger a re-render of the stored
		 * connection state. The state field is matched by exact value and then stored. Example:
		 * setViewMode(0x20) while connected stores READY_STOP and calls setViewMode(0x200), which
		 * re-renders CONNECTED. A state field of 0 renders nothing.
		 */
		public void setViewMode(int mode) {
			AppLog.verbose(TAG, "setViewMode -> " + Integer.toBinaryString(mode));
			int temp = mode&MASK_FIRST;
			if(temp>0){
				mCurrentMode = (mCurrentMode&0xfffffff0) | (mode&MASK_FIRST);
				setViewMode(mCurrentMode&MASK_THIRD);
			}
			temp = mode&MASK_SECOND;
			if(temp>0){
				mCurrentMode = (mCurrentMode&0xffffff0f) | (mode&MASK_SECOND);
				setViewMode(mCurrentMode&MASK_THIRD);
			}
			temp = mode&MASK_THIRD;
			if(temp>0){
				switch (mode&MASK_THIRD) {
				case CONNECT_TRYING:
					mImageView.setVisibility(View.VISIBLE);
					mImageView.setImageResource(R.drawable.c_net_grey);
					break;
				case HIDDEN:
					mProgressBar.setVisibility(View.GONE);
					mImageView.setVisibility(View.VISIBLE);
					mImageView.setImageResource(R.drawable.drawable_transparent);
					break;
				case CONNECTED:
					// A live main tile shows the flashing spinner; other connected tiles show the
					// green icon.
					if(isLived()){
						mProgressBar.setVisibility(View.VISIBLE);
						mImageView.setVisibility(View.GONE);
					}
					else{
						mProgressBar.setVisibility(View.GONE);
						mImageView.setVisibility(View.VISIBLE);
						mImageView.setImageResource(R.drawable.c_net_green);
					}
					break;
				case CONNECTING:
					mProgressBar.setVisibility(View.GONE);
					mImageView.setVisibility(View.VISIBLE);
					mImageView.setImageResource(R.drawable.c_net_grey);
					break;
				case DISCONNECTED:
					mProgressBar.setVisibility(View.GONE);
					mImageView.setVisibility(View.VISIBLE);
					mImageView.setImageResource(R.drawable.c_net_grey);
					break;
				default:
					mProgressBar.setVisibility(View.GONE);
					mImageView.setVisibility(View.VISIBLE);
					mImageView.setImageResource(R.drawable.drawable_transparent);
				}
				mCurrentMode = (mCurrentMode&0xffff00ff)|(mode&MASK_THIRD);
			}
		}
		
		/**
		 * True only for a BIG status view in READY_STOP whose ActorView has data with number 0.
		 */
		private boolean isLived(){
			AppLog.verbose(TAG, "isLived -> " + Integer.toBinaryString(mCurrentMode));
			switch (mCurrentMode&MASK_FIRST) {
			case MODE_FIRST_BIG:
				switch (mCurrentMode&MASK_SECOND) {
				case MODE_SECOND_READY_STOP:
					return getActorView().getData() == null ? false : getActorView().getData().getNumber() == 0;
				}
				return false;

			default:
				return false;
			}
		}
	}
	/**
	 * Connecting and retry show grey and stop the volume animation. Success and buffering show
	 * connected, start the animation and request streaming. Failure and network errors only show
	 * disconnected. A finished stream stops playback and requests waiting-stream.
	 */
	@Override
	public void onEventCallback(int event, String message) {
		AppLog.verbose(TAG, "onEventCallback event -> " + LivePlayer.eventIdToString(event)
				+ "\t\t" + "msg -> " + message);
		switch (event) {
		case LivePlayer.YIPLAYER_STATUS_CONNECTING:
		case LivePlayer.YIPLAYER_STATUS_CONNECT_RETRY:
			mExtraInfoBig.mNetStatusView.setViewMode(NetStatusView.CONNECTING);
			mExtraInfoSmall.mNetStatusView.setViewMode(NetStatusView.CONNECTING);
			mExtraInfoBig.stopVolumeAnimation();
			mExtraInfoSmall.stopVolumeAnimation();
			break;
		// These codes request the streaming state, which updateView applies only under
		// STATUS_JOIN_AGREED. A late event after stop() finds no data and requests nothing.
		case LivePlayer.YIPLAYER_STATUS_CONNECT_SUCCESS:
		case LivePlayer.YIPLAYER_STATUS_BUFFERING:
			mExtraInfoBig.mNetStatusView.setViewMode(NetStatusView.CONNECTED);
			mExtraInfoSmall.mNetStatusView.setViewMode(NetStatusView.CONNECTED);
			mExtraInfoBig.startVolumeAnimation();
			mExtraInfoSmall.startVolumeAnimation();
			if(mData != null){
				mData.setViewMode(MODE_STREAMING_MASK);
				updateView();
			}
			break;
		case LivePlayer.YIPLAYER_STATUS_CONNECT_FAILED:
		case LivePlayer.YIPLAYER_STATUS_NETWORK_EXCEPTION:
			mExtraInfoBig.mNetStatusView.setViewMode(NetStatusView.DISCONNECTED);
			mExtraInfoSmall.mNetStatusView.setViewMode(NetStatusView.DISCONNECTED);
			mExtraInfoBig.stopVolumeAnimation();
			mExtraInfoSmall.stopVolumeAnimation();
			break;
		// The message is expected as width "x" height. Example: "1280x720" gives width 1280 and
		// height 720. Parts that are not numbers make parseInt throw.
		case 1104:
			// 改变videoView分辨率
			if (!TextUtils.isEmpty(message) && message.contains("x")) {
				String[] sizes = message.split("x");
				AppLog.error(TAG, "Setting revolution ...");
				if (sizes != null && sizes.length == 2) {
					int videoH = Integer.parseInt(sizes[1]);
					int videoW = Integer.parseInt(sizes[0]);
					AppLog.error(TAG, "height -> " + videoH);
					AppLog.error(TAG, "width -> " + videoW);
					setVideoView(videoW, videoH, mVideoFitType);
				}
			}
			break;
		case LivePlayer.YIPLAYER_STATUS_PLAY_FINISHED:
			mExtraInfoBig.mNetStatusView.setViewMode(NetStatusView.DISCONNECTED);
			mExtraInfoSmall.mNetStatusView.setViewMode(NetStatusView.DISCONNECTED);
			mExtraInfoBig.stopVolumeAnimation();
			mExtraInfoSmall.stopVolumeAnimation();
			
			//stop and then waiting stream
			if(mData != null){
				mLiveVideoView.stopPlayback();
				mData.setViewMode(MODE_WAITING_STREAM_MASK);
				updateView();
			}
			break;
		}
		if (mPlayerCallback != null) {
			mPlayerCallback.onEventCallback(event, message);
		}
	}

	/**
	 * FIT_CENTER example: a padded area of 1000x1000 with 1280x720 video gives a video ratio of
	 * 0.5625, below the area's 1.0, so the height becomes 562 and the size is 1000x562. The layout
	 * params are written back only when a side changes, which avoids needless relayouts.
	 */
	public void setVideoView(int videoWidth, int videoHeight,int fitType) {
		int displayWidth, displayHeight;
		switch (fitType) {
		case FIT_TYPE_FIT_CENTER:
			displayWidth = getWidth() - getPaddingLeft()
					- getPaddingRight();
			displayHeight = getHeight() - getPaddingTop()
					- getPaddingBottom();
			float scale = ((float) videoHeight) / ((float) videoWidth);
			float displayScale = ((float) displayHeight)
					/ ((float) displayWidth);
			if (displayScale > scale) {
				displayHeight = (int) (displayWidth * scale);
			} else {
				displayWidth = (int) (displayHeight / scale);
			}
			break;
		case FIT_TYPE_FULL_SCREEN:
			displayWidth = displayHeight = -1;
			break;
		default:
			displayWidth = videoWidth;
			displayHeight = videoHeight;
		}
		if (displayWidth != mLiveVideoView.getLayoutParams().width
				|| displayHeight != mLiveVideoView.getLayoutParams().height) {
			mLiveVideoView.getLayoutParams().width = displayWidth;
			mLiveVideoView.getLayoutParams().height = displayHeight;
			mLiveVideoView.setLayoutParams(mLiveVideoView.getLayoutParams());
		}
	}

	protected LiveVideoView getLiveVideoView() {
		return mLiveVideoView;
	}

	
	/**
	 * Any queued start is removed first, so a delayed startPlayback cannot run after the stop.
	 * Dropping mData makes later player events skip their mode requests.
	 */
	public void stop(){
		AppLog.verbose(TAG, "stop");
		removeCallbacks(mStartRunnable);
		getLiveVideoView().stopPlayback();
		updateUser(null);
		mData = null;
	}

	protected void updateUser(User user) {
		mExtraInfoSmall.updateUser(user);
		mExtraInfoBig.updateUser(user);
	}
	
	/**
	 * Valid only while the parent is a DirectorView; otherwise the cast throws.
	 */
	public DirectorView getDirectorView(){
		return (DirectorView) getParent();
	}

	/**
	 * The queued start of playback; stop() and a newer start take it back.
	 */
	private final Runnable mStartRunnable = new Runnable() {
		@Override
		public void run() {
			getLiveVideoView().startPlayback();
		}
	};

	/**
	 * Used by updateView and updateRtmpUrl.
	 */
	private void start(final String url) {
		getLiveVideoView().setDataSource(url);
		setPlayerVolume();
		// Source and volume are set now. Playback begins 1000 ms later on this view's message
		// queue, in place of a start still queued.
		removeCallbacks(mStartRunnable);
		postDelayed(mStartRunnable, 1000);
	}

	

	/**
	 * Default top margin for the big user info until setLiveStarted replaces it.
	 */
	private int mBigModeTopMargin = (int) ViewConstant.mActorViewModeBigUserInfoTopMargin;
	/**
	 * -1 leaves measuring unchanged. setHeightWidthPercentage rejects negatives but accepts 0,
	 * which onMeasure also ignores because it checks for a value above 0.
	 */
	private float mHeightWidthPercentage = -1;

	/**
	 * Playback is stopped at once, and the new URL starts through start's 1000 ms delay.
	 */
	public void updateRtmpUrl(String url) {
		AppLog.verbose(TAG, "updateRtmpUrl");
		mLiveVideoView.stopPlayback();
		start(url);
	}

	public void setHeightWidthPercentage(float percentage) {
		if(percentage<0){
			throw new IllegalArgumentException("Invalid percentage -> "+percentage);
		}
		mHeightWidthPercentage = percentage;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Height is the width times mHeightWidthPercentage, capped by the given size under EXACTLY or
	 * AT_MOST, and the original spec mode is kept. Example: width 1080 at 0.5625 gives 607, and
	 * under AT_MOST 500 it becomes 500.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(mHeightWidthPercentage>0 ){
			int widthMeaSpecMode  = MeasureSpec.getMode(widthMeasureSpec);
			int widthMeaSpecSize  = MeasureSpec.getSize(widthMeasureSpec);
			int heightMeaSpecMode = MeasureSpec.getMode(heightMeasureSpec);
			int heightMeaSpecSize = MeasureSpec.getSize(heightMeasureSpec);
			int newHeight = (int) (widthMeaSpecSize* mHeightWidthPercentage);
			switch (heightMeaSpecMode) {
			case MeasureSpec.EXACTLY:
				newHeight = Math.min(newHeight, heightMeaSpecSize);
				break;
			case MeasureSpec.AT_MOST:
				newHeight = Math.min(newHeight, heightMeaSpecSize);
				break;
			case MeasureSpec.UNSPECIFIED:
				
				break;
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight, heightMeaSpecMode);
			
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
