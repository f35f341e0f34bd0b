/*
 * Groups the request and response types the control room exchanges with the server or with an SDK
 * channel. Each Q-prefixed request names its response class and endpoint, and fills its fields
 * from a Group and a User in its constructor. P-prefixed classes are the matching responses, with
 * fields that mirror the response JSON. QCRRequest stores the group and user before any subclass
 * constructor reads mGroup. QSDKRequest subclasses have no URL; they add a cached key, one
 * callback and a timeout in milliseconds, and their PSDKResponse counterparts report success
 * unconditionally.
 */
package tv.garvoza.professional.ui.activity.controlroom;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import tv.garvoza.professional.config.ApiUrls;
import tv.garvoza.professional.model.bean.Group;
import tv.garvoza.professional.model.bean.User;
import tv.garvoza.professional.ui.activity.SimpleBaseActivity.BaseRequest;
import tv.garvoza.professional.ui.activity.SimpleBaseActivity.BaseResponse;

/**
 * Holds no state of its own; every member is a static nested type, so each can be built without an
 * outer instance.
 */
public class ControlRoomBean {

	/**
	 * Response to create_live_video: data describes the new live session, including its push
	 * address, playback and share texts, watermark, encoding settings and moderation flags, all as
	 * strings.
	 */
	public static class PStartLiving extends BaseResponse {
		public PStartLivingData data;

		public static class PStartLivingData implements Serializable {
			public String scid;
			public String memberid;
			public String nickname;
			/**
			 * 封面url
			 */
			public String cover;
			/**
			 * 头像
			 */
			public String avatar;
			public String m3u8url;
			public String tags;
			/**
			 * 推流地址
			 */
			public String rtmpurl;
			/**
			 * 创建时间
			 */
			public String createtime;
			/**
			 * 访问url
			 */
			public String linkurl;
			/**
			 *经度
			 */
			public String lon;
			/**
			 *纬度
			 */
			public String lat;
			/**
			 * 直播间状态
			 */
			public String status;
			/**
			 * 音频码率
			 */
			public String audiorate;
			public PStartLivingShareText share_txt;
			public String height;
			public String m3u8segnum;
			public String desc;
			public String title;
			public String width;
			public String updatetime;
			public String waterposx;
			/**
			 * 水印高度
			 */
			public String waterheight;
			public String duration;
			public String videofps;
			/**
			 * 水印地址
			 */
			public String waterurl;
			public String waterposy;
			public String videorate;
			public String waterwidth;
			public String videowidth;
			public String videoheight;
			public String videogop;
			public String createip;
			public PStartLivingDataCovers covers;
			/**
			 * 直播时长
			 */
			public String liveduration;
			/**
			 * 禁言
			 */
			public String fobid_comment;
			/**
			 * 禁止送礼
			 */
			public String fobid_gift;
			public static class PStartLivingDataCovers implements Serializable {
				/**
				 * 封面
				 */
				public String m;
				/**
				 * 封面
				 */
				public String b;
				/**
				 * 封面
				 */
				public String s;
			}
			public static class PStartLivingShareText implements Serializable {
				/**
				 * 微博内容
				 */
				public String weibo_content;
				/**
				 * 微信好友
				 */
				public String weixin_friend;
				/**
				 * QQ好友
				 */
				public String qq_friend;
				/**
				 * QQ群
				 */
				public String qq_room;
				/**
				 * QQ群 内容
				 */
				public String qq_room_content;
				/**
				 * 微信好友 内容
				 */
				public String weixin_friend_content;
				/**
				 * 微信群
				 */
				public String weixin_room;
				public String weixin_room_content;
				public String view_url;
				/**
				 * QQ好友 内容
				 */
				public String qq_friend_content;
				public String weibo;
			}
		}
	}


	/**
	 * Asks create_live_video to open a live session for a group; group fields give id, name and
	 * cover, and the user gives inviteid and scid.
	 */
	public static class QStartLiving extends QCRRequest<PStartLiving> {
		public String groupid;
		public String groupname;
		/**
		 * 封面
		 */
		public String cover;
		public String inviteid;
		public String scid;
		/**
		 * 是否同步微博
		 */
		public String is_sync_wb;

		protected Class<PStartLiving> getResponseClassType() {
			return PStartLiving.class;
		}

		@Override
		protected String getUrl() {
			return ApiUrls.defaultBaseUrl + "yidaobo/live_api/create_live_video";
		}

		public QStartLiving(Group group, User user, boolean isSyncWb) {
			super(group, user);
			// mGroup was set by the QCRRequest constructor just above, so this reads the group
			// passed in; a null group or user throws NullPointerException here.
			groupid = mGroup.getGroupid();
			groupname = mGroup.groupname;
			cover = mGroup.cover;
			inviteid = user.inviteid;
			scid = user.scid;
			// The flag goes out as a string: true gives "1", false gives "0".
			is_sync_wb = isSyncWb ? "1" : "0";
		}

	}

	/**
	 * Asks kick_daobo_group to remove a user from a group, identified by the user's inviteid and
	 * memberid plus the group id.
	 */
	public static class QRemoveActor extends QCRRequest<PRemoveActor> {

		private String inviteid;

		private String memberid;

		private String groupid;

		public QRemoveActor(Group group, User user) {
			super(group, user);
			inviteid = user.inviteid;
			memberid = user.memberid;
			groupid = mGroup.getGroupid();
		}

		@Override
		protected Class<PRemoveActor> getResponseClassType() {
			return PRemoveActor.class;
		}

		@Override
		protected String getUrl() {
			return ApiUrls.defaultBaseUrl + "yidaobo/group_api/kick_daobo_group";
		}

	}

	public static class PRemoveActor extends BaseResponse {
	}

	/**
	 * Extends BaseRequest directly, not QCRRequest, so it has no group and its toString adds no
	 * user suffix; invitestatus should be one of the three constants below.
	 */
	public static class QRecordGroupMember extends BaseRequest<BaseResponse> {

		public static final int STATUS_AGREE = 1;
		public static final int STATUS_REJECT = 2;
		public static final int STATUS_TIMEOUT = 3;

		public String inviteid;
		/**
		 * 1 接受邀请 2 拒绝邀请 3 过时
		 */
		public int invitestatus;
		public User mUser;

		public QRecordGroupMember(User user, int invitestatus) {
			super();
			this.mUser = user;
			this.inviteid = user.inviteid;
			this.invitestatus = invitestatus;
		}

		@Override
		protected Class<BaseResponse> getResponseClassType() {
			return BaseResponse.class;
		}

		@Override
		protected String getUrl() {
			return ApiUrls.defaultBaseUrl + "yidaobo/group_api/record_group_member";
		}

	}

	/**
	 * Status query for a group: it sends the group id and the group's mMemberIds string, and the
	 * response carries one item per member.
	 */
	public static class QHeartBeat extends BaseRequest<PHeartBeat> {

		static final String TAG = QHeartBeat.class.getSimpleName();

		public String groupid;
		public String memberids;

		public QHeartBeat(Group group) {
			super();

			this.groupid = group.getGroupid();
			this.memberids = group.mMemberIds;
		}

		/**
		 * Only delegates to super, so the string matches the BaseRequest form.
		 */
		public String toString() {
			return super.toString();
		}

		@Override
		protected Class<PHeartBeat> getResponseClassType() {
			return PHeartBeat.class;
		}

		@Override
		protected String getUrl() {
			return ApiUrls.defaultBaseUrl + "yidaobo/live_api/get_live_video_status";
		}

	}

	public static class PHeartBeat extends BaseResponse {
		/**
		 * The JSON key data maps into mList; if the response has no data array, mList stays null.
		 */
		@SerializedName("data")
		public List<PHeartBeatItem> mList;

		public static class PHeartBeatItem {

			public String rtmpurl;
			public String flvurl;
			public String playurl;
			public String scid;
			public String m3u8url;
			public String status;
			public String nickname;
			public String memberid;
			public String avatar;

			public String s_rtmpurl;
			public String s_flvurl;
			public String s_playurl;
			public String s_m3u8url;

			/**
			 * Builds a local item without a server response: member fields come from user, while
			 * scid, status "10" and m3u8url TEST_RTMP are fixed. "10" is the same value as
			 * LIVE_STATUS_LIVING.
			 */
			public static PHeartBeatItem fake(User user, String flurl) {
				PHeartBeatItem pHeartBeatItem = new PHeartBeatItem();
				pHeartBeatItem.memberid = user.memberid;
				pHeartBeatItem.nickname = user.nickname;
				pHeartBeatItem.avatar = user.avatar;
				pHeartBeatItem.scid = "0oLM2d153JfdP7tr";
				pHeartBeatItem.status = "10";

				pHeartBeatItem.m3u8url = TEST_RTMP;
				return pHeartBeatItem;
			}
		}

		public List<PHeartBeatItem> getList() {
			return mList;
		}

		/**
		 * Linear scan that returns the first item whose memberid equals the argument, or null if
		 * none matches; for items with memberids "7" and "9", getItem("9") returns the second.
		 * mList must be non-null, and each item visited must have a non-null memberid or equals
		 * throws.
		 */
		public PHeartBeatItem getItem(String memberid) {
			Iterator<PHeartBeatItem> iterator = mList.iterator();
			while (iterator.hasNext()) {
				PHeartBeatItem pHeartBeatItem = iterator.next();
				if (pHeartBeatItem.memberid.equals(memberid)) {
					return pHeartBeatItem;
				}
			}
			return null;
		}

		public static final String TEST_RTMP = "rtmp://live.hkstv.hk.lxdns.com/live/hks";

	}

	/**
	 * Asks finish_live_video to end a session: daobo_scid is the scid argument, not the user's
	 * scid, and memberids comes from the group.
	 */
	public static class QStopLiving extends QCRRequest<PStopLiving> {

		public String groupid;
		public String daobo_scid;
		public String memberids;

		/**
		 * user is only stored by super and never read here, so passing null is accepted.
		 */
		public QStopLiving(Group group, User user, String scid) {
			super(group, user);
			this.groupid = mGroup.getGroupid();
			daobo_scid = scid;
			this.memberids = mGroup.mMemberIds;
		}

		@Override
		protected String getUrl() {
			return ApiUrls.defaultBaseUrl + "yidaobo/live_api/finish_live_video";
		}

		@Override
		protected Class<PStopLiving> getResponseClassType() {
			return PStopLiving.class;
		}
	}

	/**
	 * Summary of the ended session returned by finish_live_video; counts and totals arrive as
	 * strings and must be parsed by the reader.
	 */
	public static class PStopLiving extends BaseResponse {
		public PStopLivingData data;

		public static class PStopLivingData implements Serializable {
			public String scid;
			public String max_online;
			public String hits;
			public String totaltime;
			public String diamonds;
			public String goldcoins;
			/**
			 * 赞赏|点赞次数
			 */
			public String praises;
			/**
			 * 讲话次数
			 */
			public String comments;
			public String gifts;
			public String incr_fans;
		}
	}
	
	/**
	 * Sends only the group id to record_close_group; unlike QStopLiving it carries no scid or
	 * member ids.
	 */
	public static class QStopLivingWithoutStart extends QCRRequest<PStopLivingWithoutStart> {

		private String groupid;

		public QStopLivingWithoutStart(Group group, User user) {
			super(group, user);
			this.groupid = mGroup.getGroupid();
		}

		@Override
		protected Class<PStopLivingWithoutStart> getResponseClassType() {
			return PStopLivingWithoutStart.class;
		}

		@Override
		protected String getUrl() {
			return ApiUrls.defaultBaseUrl + "yidaobo/group_api/record_close_group";
		}

	}

	public static class PStopLivingWithoutStart extends BaseResponse {
	}

	/**
	 * 发送聊天信息广播消息请求消息；未指定用户时发给组内所有成员
	 */
	public static class QSendBroadCastMsg extends QCRRequest<PSendBroadCastMsg> {

		private String content;

		private String memberids;

		public ChatMsgView.Message mMessage;

		/**
		 * With a null user the message goes to the group's whole mMemberIds list, so group must
		 * then be non-null; otherwise only the user's memberid is sent. message must be non-null,
		 * and it is kept in mMessage so the caller can match the response to it.
		 */
		public QSendBroadCastMsg(Group group, User user, ChatMsgView.Message message) {
			super(group, user);
			if (user == null) {
				this.memberids = group.mMemberIds;
			} else {
				this.memberids = user.getMemberid();
			}
			this.mMessage = message;
			this.content = message.mMsg;
		}

		@Override
		protected Class<PSendBroadCastMsg> getResponseClassType() {
			return PSendBroadCastMsg.class;
		}

		@Override
		protected String getUrl() {
			return ApiUrls.defaultBaseUrl + "yidaobo/group_api/send_broadcast_message";
		}

	}

	public static class PSendBroadCastMsg extends BaseResponse {
	}

	public static class QSwitchActor extends QCRRequest<PSwitchActor> {
		/**
		 * 当前直播的scid
		 */
		public String daobo_scid;
		public String switch_scid;
		/**
		 * 关闭人inviteid
		 */
		public String main_inviteid;
		public String backup_inviteid;
		/**
		 * 关闭人memberid
		 */
		public String main_memberid;
		/**
		 * 打开人memberid
		 */
		public String backup_memberid;

		@Override
		protected Class<PSwitchActor> getResponseClassType() {
			return PSwitchActor.class;
		}

		/**
		 * super receives the incoming user, so mUser and toString refer to userSwitchedIn. The
		 * group must already hold a start response, because daobo_scid is read from it. Switching
		 * out A and in B gives main_* from A, backup_* and switch_scid from B.
		 */
		public QSwitchActor(Group group, User userSwitchedIn, User userSwitchedOut) {
			super(group, userSwitchedIn);
			daobo_scid = mGroup.getStartLivingResp().scid;
			switch_scid = userSwitchedIn.scid;

			main_inviteid = userSwitchedOut.inviteid;
			backup_inviteid = userSwitchedIn.inviteid;

			main_memberid = userSwitchedOut.memberid;
			backup_memberid = userSwitchedIn.memberid;
		}

		@Override
		protected String getUrl() {
			return ApiUrls.defaultBaseUrl + "yidaobo/live_api/switch_live_video";
		}

	}

	public static class PSwitchActor extends BaseResponse {
	}
	
	/**
	 * SDK responses count as successful regardless of content; getMemberId names the member a
	 * response concerns, and the subclasses here return null when there is none.
	 */
	public static abstract class PSDKResponse extends BaseResponse {

		@Override
		public boolean isSuccess() {
			return true;
		}

		public abstract String getMemberId();

	}
	
	/**
	 * Base for requests sent through the SDK channel instead of HTTP: getUrl returns null, the
	 * default timeout is 0 and the default valid status is 0, and subclasses override these.
	 */
	public static abstract class QSDKRequest<T extends PSDKResponse> extends QCRRequest<T> {

		public static final int ERROR_CODE_TIME_TICKER_OUT = 92213;
		private String mInternalId = null;
		public ICallBack mCallback;

		public QSDKRequest(Group group, User user) {
			super(group, user);
		}

		public int getValidSDKStatus() {
			return 0;
		}

		@Override
		protected String getUrl() {
			return null;
		}

		public long getTimeTickerTime() {
			return 0;
		}

		/**
		 * Builds the key on first call and caches it: class simple name, "&", then the user's
		 * memberid, or the current time in milliseconds when there is no user. A QInviteActorSDK
		 * for member 42 gives "QInviteActorSDK&42". An empty memberid still yields a non-empty key
		 * such as "QInviteActorSDK&", so it is cached too.
		 */
		public String getKey() {
			if (TextUtils.isEmpty(mInternalId)) {
				if (mUser != null) {
					mInternalId = mUser.getMemberid();
				} else {
					mInternalId = String.valueOf(System.currentTimeMillis());
				}
				mInternalId = buildKey(this.getClass(), mInternalId);
			}
			return mInternalId;
		}

		/**
		 * Static so callers can compute the same key that getKey gives for a request with a user,
		 * without holding the request.
		 */
		public static final String buildKey(Class requestClass, String memberid) {
			return requestClass.getSimpleName() + "&" + memberid;
		}

		/**
		 * Holds a single callback; a later call replaces the earlier one.
		 */
		public void registerCallback(ICallBack iCallBack) {
			this.mCallback = iCallBack;
		}

		public interface ICallBack {
			public void onResponseBack(Object pSDKResponse);

			public void onTimeTickerNotified(long time);

			public void onError(int code, String message, boolean isSdkError);
		}

	}

	public static class QSwitchActorSDK extends QSDKRequest<PSwitchActorSDK> {

		public QSwitchActorSDK(Group group, User user) {
			super(group, user);
		}

		@Override
		protected Class<PSwitchActorSDK> getResponseClassType() {
			return PSwitchActorSDK.class;
		}

		public boolean isNeedUserConfirm() {
			return false;
		}

		public static final int TYPE_SWITCH_REQUEST = 1;
		public static final int TYPE_SWITCH_RESPONSE = 2;
		public static final int TYPE_SWITCH_DONE = 3;

		/**
		 * 切换成员时自己的Memberid
		 */
		public long getMemberIdLong() {
			// An empty or null memberid gives 0 and "12345" gives 12345L; a non-numeric memberid
			// throws NumberFormatException, and a null mUser throws NullPointerException.
			return !TextUtils.isEmpty(this.mUser.memberid) ? Long.parseLong(this.mUser.memberid) : 0;
		}

		@Override
		public long getTimeTickerTime() {
			// Timeout of 60000 ms, which is one minute, in place of the base value 0.
			return 60000L;
		}

		@Override
		public int getValidSDKStatus() {
			// Returns STATUS_LOGIN only when confirmation is needed. isNeedUserConfirm is false here,
			// so this is STATUS_INIT unless a subclass overrides it.
			return isNeedUserConfirm() ? ChainSDKHelper.STATUS_LOGIN : ChainSDKHelper.STATUS_INIT;
		}
	}

	/**
	 * getMemberId returns from, the member who answered the switch, as received.
	 */
	public static class PSwitchActorSDK extends PSDKResponse {

		/**
		 * 是否同意切换视频的人的memberid
		 */
		public String from;
		public boolean agree;

		public boolean isAgree() {
			return agree;
		}

		@Override
		public String getMemberId() {
			return from;
		}

	}

	/**
	 * from arrives as a number and is turned into text by getMemberId, for example 42 becomes
	 * "42". agree is an int, so any non-zero value counts as agreed: 2 gives true, 0 gives false.
	 */
	public static class PInviteActor extends PSDKResponse {

		public long from;
		public String to;
		public int agree;

		public boolean agreed() {
			return agree != 0;
		}

		@Override
		public String getMemberId() {
			return String.valueOf(from);
		}
	}
	public static class QInviteActorSDK extends QSDKRequest<PInviteActor> {

		public QInviteActorSDK(Group group, User user) {
			super(group, user);
		}

		@Override
		protected Class getResponseClassType() {
			return PInviteActor.class;
		}

		@Override
		public long getTimeTickerTime() {
			return 60000L;
		}
	}

	@Deprecated
	public static class QStopLivingSDK extends QSDKRequest<PStopLivingSDK> {
		public QStopLivingSDK(Group group, User user) {
			super(group, user);
		}

		@Override
		protected Class<PStopLivingSDK> getResponseClassType() {
			return PStopLivingSDK.class;
		}

	}

	@Deprecated
	public static class PStopLivingSDK extends PSDKResponse {
		/**
		 * Defaults to 1 unless the response sets it.
		 */
		public int success=1;

		@Override
		public String getMemberId() {
			return null;
		}
	}

	public static class QJoinLiveSDK extends QSDKRequest<PJoinLiveSDK> {
		public String mLiveId;

		public QJoinLiveSDK(Group group, User user) {
			super(group, user);
		}

		/**
		 * Passes a null group and user, so getKey falls back to the current time and toString adds
		 * no user suffix.
		 */
		public QJoinLiveSDK(String liveId) {
			this(null, null);
			this.mLiveId = liveId;
		}

		@Override
		protected Class<PJoinLiveSDK> getResponseClassType() {
			return PJoinLiveSDK.class;
		}

	}

	public static class PJoinLiveSDK extends PSDKResponse {
		public int success=1;

		@Override
		public String getMemberId() {
			return null;
		}
	}

	public static class QSDKLiveInfoRequest extends QSDKRequest<PSDKLiveInfoResponse> {

		public QSDKLiveInfoRequest(Group group, User user) {
			super(group, user);
		}

		/**
		 * Same null group and user as QJoinLiveSDK(String); cmd is expected to hold one of the
		 * LIVE_STATUS constants.
		 */
		public QSDKLiveInfoRequest(int cmd) {
			this(null, null);
			this.cmd = cmd;
		}

		public int cmd;

		/**
		 * 直播状态定义
		 */
		public static final int LIVE_STATUS_READY = 0;
		public static final int LIVE_STATUS_FINISHED = 1;
		public static final int LIVE_STATUS_LIVING = 10;

		@Override
		protected Class<PSDKLiveInfoResponse> getResponseClassType() {
			return PSDKLiveInfoResponse.class;
		}

		@Override
		public String toString() {
			// Appends the command name, for example super + "&cmd:LIVE_STATUS_FINISHED" for cmd 1.
			return super.toString() + "&cmd:" + cmdToString(cmd);
		}

		/**
		 * Maps the three status constants to their names and any other value to its decimal text:
		 * 10 gives "LIVE_STATUS_LIVING", 5 gives "5".
		 */
		public static final String cmdToString(int cmd) {
			switch (cmd) {
			case LIVE_STATUS_READY:
				return "LIVE_STATUS_READY";
			case LIVE_STATUS_FINISHED:
				return "LIVE_STATUS_FINISHED";
			case LIVE_STATUS_LIVING:
				return "LIVE_STATUS_LIVING";
			default:
				return String.valueOf(cmd);
			}
		}
	}

	public static class PSDKLiveInfoResponse extends PSDKResponse {

		/**
		 * One shared, mutable instance built by the constructor below, so its result is 1 and
		 * changes to it are seen by every user of it.
		 */
		public static PSDKLiveInfoResponse mEmptyResponse = new PSDKLiveInfoResponse();

		public PSDKLiveInfoResponse() {
			super();
			// Sets the inherited result field to 1 for every instance made with this constructor.
			result = 1;
		}

		@Override
		public String getMemberId() {
			return null;
		}

	}

	/**
	 * Base for requests tied to a group and a user; it accepts null for both, and subclasses that
	 * read mGroup or mUser in their constructors need them non-null.
	 */
	public static abstract class QCRRequest<T extends BaseResponse> extends BaseRequest<T> {

		public Group mGroup;
		public User mUser;

		public QCRRequest(Group group, User user) {
			this.mGroup = group;
			this.mUser = user;
		}

		@Override
		public String toString() {
			// Adds "&" + nickname + "&" + memberid when a user is set, and nothing otherwise.
			return super.toString() + (mUser != null ? "&" + mUser.nickname + "&" + mUser.memberid : "");
		}
	}

}
