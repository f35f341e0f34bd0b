/*
 * Runs the director's control room for one Group. onCreate takes the group from the intent or,
 * when none was passed, from a serialized record in the app's files. It then wires each
 * DirectorView child as an ActorView and binds the heartbeat service, whose responses fill in the
 * members' stream URLs. Every request goes through doGetData, and its outcome returns to
 * onResponseSuccess, onResponseFailed or onResponseError, which branch on the request class. Group
 * changes come back through onDataChanged, which rebuilds or redraws the tiles and rewrites the
 * record; the record is deleted when the room closes or the live stops.
 */
package tv.garvoza.professional.ui.activity.controlroom;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.garvoza.professional.R;
import tv.garvoza.professional.config.ApiUrls;
import tv.garvoza.professional.model.bean.Group;
import tv.garvoza.professional.model.bean.User;
import tv.garvoza.professional.net.HttpClientHelper;
import tv.garvoza.professional.ui.activity.PlayFinishActivity;
import tv.garvoza.professional.ui.activity.SimpleBaseActivity;
import tv.garvoza.professional.ui.activity.info.SearchFollowsActivity;
import tv.garvoza.professional.utils.AppLog;

/**
 * The director's control room. The group's members are the tiles of DirectorView (slot 0 is the
 * main picture), their status comes from the heartbeat service, and the live is started, switched
 * and stopped through ControlRoomMode's requests. The group is recorded in a file while the room is
 * open, so jumpToThis(activity, null, false) can resume it after the app went away.
 */
public class ControlRoomActivity extends SimpleBaseActivity<ControlRoomMode> implements
        DirectorView.IOnActorRoleChange, DirectorView.ICallback, Group.IOnDataChangedListener,
        QuickMsgView.IOnMessageSelectedListener, View.OnClickListener {

    /**
     * Request code used by jumpToThis, so the caller's onActivityResult can tell this room's
     * result apart.
     */
    public static final int REQUEST_CODE = 7;
    public static final int RESULT_INVITE_FAILED = 213;
    public static final int RESULT_RESTORE_FAILED = 214;
    /**
     * Request code for the follower search opened by a tile's add button; onActivityResult reads
     * the picked users back under it.
     */
    static final int REQUEST_CODE_INVITE = 1;
    /**
     * Name of the record file inside the app's files directory; see recordFile.
     */
    static final String RECORD_FILE = "control_room_group";

    /**
     * When this is still null in onCreate, the recorded group is read instead.
     */
    @IntentDataAnnotation(key = "group")
    private Group mGroup;
    @IntentDataAnnotation(key = "share_to_weibo")
    private boolean mShareToWeibo;

    private DirectorView mDirectorView;
    private ChatMsgView mChatMsgView;
    private QuickMsgView mQuickMsgView;
    private View mStartLivingBtn;
    /**
     * Toggled by the clear mode button: true sets both VIEW_MODE_CLEAR_BACKUP and
     * VIEW_MODE_CLEAR_MAIN on DirectorView, false goes back to VIEW_MODE_NORMAL.
     */
    private boolean mClearMode;
    /** set when every invitee of a room not yet live refused or timed out */
    private boolean mInviteFailed;
    /**
     * Set right after binding, so onDestroy unbinds only what was bound; the early finish for a
     * missing record leaves it false.
     */
    private boolean mBound;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; onDestroy stops the
     * service when it is set.
     */
    private ControlRoomHeartBeatService mHeartBeatService;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is given this activity and started only once the connection exists, so
            // heartbeats never begin before binding completes.
            mHeartBeatService = ((ControlRoomHeartBeatService.LocalBinder) service).getService();
            mHeartBeatService.setActivity(ControlRoomActivity.this);
            mHeartBeatService.start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mHeartBeatService = null;
        }
    };

    /**
     * A null group resumes the recorded room; the caller gets RESULT_RESTORE_FAILED if there is
     * none. RESULT_INVITE_FAILED comes back when every invitee of a new room refused or timed out.
     */
    public static void jumpToThis(Activity activity, Group group, boolean shareToWeibo) {
        // The group extra is put even when null, which onCreate then treats as a request to
        // resume.
        Intent intent = new Intent(activity, ControlRoomActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("share_to_weibo", shareToWeibo);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Closes the recorded room on the server (record_close_group) and drops the record.
     */
    public static void doCancelRestore(Activity activity) {
        // The record is read before its file is deleted; without a readable record, the close
        // request goes out with no groupid.
        Group group = readRecord(activity);
        recordFile(activity).delete();
        RequestParams params = new RequestParams();
        if (group != null) {
            params.put("groupid", group.getGroupid());
        }
        // The reply is only logged, so the caller neither waits for nor learns of the server's
        // answer.
        HttpClientHelper.get(activity, ApiUrls.defaultBaseUrl + "yidaobo/group_api/record_close_group", params, true,
                new HttpClientHelper.StringResultCallback() {
                    @Override
                    public void onStringResult(int stateCode, int httpStatusCode, String str) {
                        AppLog.verbose("ControlRoomActivity", "doCancelRestore -> " + str);
                    }

                    @Override
                    public void onResult(int stateCode, int httpStatusCode, String str) {
                        AppLog.error("ControlRoomActivity", "doCancelRestore failed -> " + httpStatusCode + " " + str);
                    }
                });
    }

    /**
     * One fixed path is shared by readRecord, saveRecord and every delete, so at most one room is
     * recorded at a time.
     */
    static File recordFile(Context context) {
        return new File(context.getFilesDir(), RECORD_FILE);
    }

    static Group readRecord(Context context) {
        File file = recordFile(context);
        if (!file.exists()) {
            return null;
        }
        // Java serialization of the whole Group. Any failure, such as a truncated file or a
        // changed class, is logged and yields null, just as a missing record does.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (Group) in.readObject();
        } catch (Exception e) {
            AppLog.warn("ControlRoomActivity", e);
            return null;
        }
    }

    private void saveRecord() {
        // Overwrites the file with the current group on each call; a failed write is only logged.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(recordFile(this)))) {
            out.writeObject(mGroup);
        } catch (Exception e) {
            AppLog.warn(TAG, e);
        }
    }

    @Override
    protected ControlRoomMode createMode() {
        return new ControlRoomMode(this);
    }

    public boolean isInClearMode() {
        return mClearMode;
    }

    /**
     * The live counts as started once a start response is saved in the group, either by
     * QStartLiving here or inside a restored record.
     */
    private boolean isLiving() {
        return mGroup.getStartLivingResp() != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No group was passed, so the recorded one is resumed; without one, the caller gets
        // RESULT_RESTORE_FAILED and the screen leaves before any view or service is set up.
        if (mGroup == null) {
            mGroup = readRecord(this);
            if (mGroup == null) {
                setResult(RESULT_RESTORE_FAILED);
                finish();
                return;
            }
        }
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The tiles' geometry must be known before DirectorView builds them.
        ViewConstant.init(this);
        setContentView(R.layout.activity_control_room);
        mDirectorView = (DirectorView) findViewById(R.id.director_view);
        mChatMsgView = (ChatMsgView) findViewById(R.id.chat_msg_view);
        mQuickMsgView = (QuickMsgView) findViewById(R.id.quick_msg_view);
        mStartLivingBtn = findViewById(R.id.start_living_btn);
        mStartLivingBtn.setOnClickListener(this);
        findViewById(R.id.stop_living_btn).setOnClickListener(this);
        findViewById(R.id.quick_msg_btn).setOnClickListener(this);
        findViewById(R.id.clear_mode_btn).setOnClickListener(this);

        // The chat list sits just above the backup row.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mChatMsgView.getLayoutParams();
        p.bottomMargin = (int) ViewConstant.mBottomActorsAboveViewBottomMargin;
        mChatMsgView.setLayoutParams(p);

        // Each child of DirectorView is treated as an ActorView. Its listeners are attached once
        // here and read the tile's current data when clicked.
        for (int i = 0; i < mDirectorView.getChildCount(); i++) {
            bindActorView((ActorView) mDirectorView.getChildAt(i));
        }
        mDirectorView.setActorRoleChangeListener(this);
        mDirectorView.setCallback(this);
        mQuickMsgView.setOnMessageSelectedListener(this);

        // The mode is set up before the group's first onDataChanged, which hands it the members
        // through setParams.
        getMode().init();
        mGroup.setOnDataChangeListener(this);
        // Fires onDataChanged with membersChanged true, so the tiles are built and the record is
        // written at once.
        mGroup.onDataChanged(true);
        // A restored room that was already live gets its live state back.
        if (isLiving()) {
            onLiveStarted();
        }
        // Invitees that have not answered yet are waited for over IM.
        for (User user : mGroup.getUserList()) {
            if (mGroup.getActorViewData(user).getUserStatus() == ActorView.IData.STATUS_JOIN_WAITING) {
                doGetData(new ControlRoomBean.QInviteActorSDK(mGroup, user));
            }
        }
        // The heartbeat starts only in onServiceConnected, not here.
        ControlRoomHeartBeatService.doBindToThis(this, mConnection);
        mBound = true;
    }

    /**
     * Wires the add button, the control view's switch/cancel/remove buttons and the unpreview
     * button of one tile.
     */
    private void bindActorView(final ActorView actorView) {
        actorView.getAddButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen gets the current group; the picked users come back in
                // onActivityResult under REQUEST_CODE_INVITE.
                Intent intent = new Intent(ControlRoomActivity.this, SearchFollowsActivity.class);
                intent.setAction("intent_action_append");
                intent.putExtra("living_group", mGroup);
                startActivityForResult(intent, REQUEST_CODE_INVITE);
            }
        });
        final ActorView.ActorControlView controlView = actorView.getControlView();
        controlView.setSwitchActorListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button stays up until the streamer's answer comes back.
                controlView.setVisibility(View.VISIBLE);
                controlView.setViewMode(ActorView.ActorControlView.VIEW_MASK_CANCEL_SWITCH_MODE);
                // Asks this tile's streamer to take the main picture; the answer arrives as a
                // QSwitchActorSDK response.
                doGetData(new ControlRoomBean.QSwitchActorSDK(mGroup, actorView.getData().getUser()));
            }
        });
        controlView.setCancelSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the control view; the QSwitchActorSDK request already sent is not
                // withdrawn here.
                controlView.dismiss(false);
            }
        });
        controlView.setRemoveActorListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGetData(new ControlRoomBean.QRemoveActor(mGroup, actorView.getData().getUser()));
            }
        });
        actorView.mExtraInfoBig.getUnzoomBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the tile being previewed can be unzoomed; a click on any other tile's
                // button does nothing.
                if (mDirectorView.getPreviewingActorView() == actorView) {
                    mDirectorView.stopPreview(actorView);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_living_btn:
                // Starts the live with the first member, the main picture in slot 0;
                // updateStartButton enables this button only while that member's stream plays.
                doGetData(new ControlRoomBean.QStartLiving(mGroup, mGroup.getUserList().get(0), mShareToWeibo));
                break;
            case R.id.stop_living_btn:
                stopLiving();
                break;
            case R.id.quick_msg_btn:
                mQuickMsgView.updateUsers(mGroup.getUserList(), true);
                mQuickMsgView.show();
                break;
            case R.id.clear_mode_btn:
                // Each click flips between clear and normal mode.
                mClearMode = !mClearMode;
                mDirectorView.setViewMode(mClearMode ? DirectorView.VIEW_MODE_CLEAR_BACKUP | DirectorView.VIEW_MODE_CLEAR_MAIN
                        : DirectorView.VIEW_MODE_NORMAL);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it asks the server to stop or close the room, and
        // BaseActivity's edge fling lands here too. The screen finishes only when that request
        // succeeds, or when a failed close follows failed invites.
        stopLiving();
    }

    private void stopLiving() {
        if (isLiving()) {
            // A live room is stopped with its scid; a room that never started is closed without
            // one.
            doGetData(new ControlRoomBean.QStopLiving(mGroup, null, mGroup.getStartLivingResp().scid));
        } else {
            doGetData(new ControlRoomBean.QStopLivingWithoutStart(mGroup, null));
        }
    }

    /**
     * Joins the live's IM room and marks the tiles as live.
     */
    private void onLiveStarted() {
        mStartLivingBtn.setVisibility(View.GONE);
        // The scid from the start response names the IM room to join.
        doGetData(new ControlRoomBean.QJoinLiveSDK(mGroup.getStartLivingResp().scid));
        int topMargin = (int) ViewConstant.mActorViewModeBigUserInfoTopMarginStarted;
        for (int i = 0; i < mDirectorView.getChildCount(); i++) {
            ((ActorView) mDirectorView.getChildAt(i)).setLiveStarted(topMargin);
        }
        // Slot 0's member is the main picture and gets the main logo; an empty group has no main
        // tile.
        ActorView main = getActorView(mGroup.getUserList().isEmpty() ? null : mGroup.getUserList().get(0));
        if (main != null) {
            main.setExtraInfoBigUserInfoTopMargin(topMargin);
            main.showMainLogo(true);
        }
    }

    private ActorView getActorView(User user) {
        ActorView.IData data = user == null ? null : mGroup.getActorViewData(user);
        return data == null ? null : mDirectorView.getActorView(data);
    }

    /**
     * The live can start once the main picture plays.
     */
    private void updateStartButton() {
        List<ActorView.IData> datas = mGroup.getActorsDataList();
        // Example: with members A and B and A first, the button is enabled only while A's data is
        // among DirectorView's living actors; with no members it stays disabled.
        mStartLivingBtn.setEnabled(!datas.isEmpty() && mDirectorView.getLivingActors().contains(datas.get(0)));
    }

    private void showSystemMsg(int formatResId, User user) {
        mChatMsgView.showMsg(ChatMsgView.Message.TYPE_SYSTEM, getString(formatResId, user.nickname));
    }

    /**
     * Ignored when the user has already left the group, so a refusal and a timeout for the same
     * invitee are not both handled.
     */
    private void onInviteFailed(User user, int status, int formatResId) {
        if (!mGroup.getUserList().contains(user)) {
            return;
        }
        // The refusal or timeout is recorded on the server before the user is dropped locally.
        doGetData(new ControlRoomBean.QRecordGroupMember(user, status));
        mGroup.removeUser(user);
        showSystemMsg(formatResId, user);
        // When the last invitee goes before the live has started, the room is closed and the
        // caller later gets RESULT_INVITE_FAILED.
        if (mGroup.getUserList().isEmpty() && !isLiving()) {
            mInviteFailed = true;
            doGetData(new ControlRoomBean.QStopLivingWithoutStart(mGroup, null));
        }
    }

    /**
     * Leaves the room once the server has closed it.
     */
    private void onRoomClosed() {
        // The room is over, so it must no longer be offered for resuming.
        recordFile(this).delete();
        if (mInviteFailed) {
            setResult(RESULT_INVITE_FAILED);
        }
        finish();
    }

    @Override
    public void onResponseSuccess(SimpleRequestParams request, JSONObject json) {
        super.onResponseSuccess(request, json);
        // Each heartbeat item with the living status gives a member's streams. The first URL
        // passed is s_m3u8url, or m3u8url when that is empty. Items with other statuses leave the
        // group unchanged.
        if (request instanceof ControlRoomBean.QHeartBeat) {
            ControlRoomBean.PHeartBeat resp = ((ControlRoomBean.QHeartBeat) request).getResponse();
            if (resp == null || resp.getList() == null) {
                return;
            }
            String living = String.valueOf(ControlRoomBean.QSDKLiveInfoRequest.LIVE_STATUS_LIVING);
            for (ControlRoomBean.PHeartBeat.PHeartBeatItem item : resp.getList()) {
                if (living.equals(item.status)) {
                    String low = TextUtils.isEmpty(item.s_m3u8url) ? item.m3u8url : item.s_m3u8url;
                    mGroup.setLiveInfo(item.memberid, low, item.m3u8url, item.scid);
                }
            }
        } else if (request instanceof ControlRoomBean.QStartLiving) {
            // Saving the start response into the group makes isLiving true from now on.
            mGroup.saveStartLivingResp(((ControlRoomBean.QStartLiving) request).getResponse().data);
            onLiveStarted();
        } else if (request instanceof ControlRoomBean.QInviteActorSDK) {
            User user = ((ControlRoomBean.QInviteActorSDK) request).mUser;
            // A refusal removes the invitee. An agreement counts only while the user is still a
            // member, for example not already dropped by a timeout.
            if (!((ControlRoomBean.QInviteActorSDK) request).getResponse().agreed()) {
                onInviteFailed(user, ControlRoomBean.QRecordGroupMember.STATUS_REJECT, R.string.format_c_invite_rejected);
            } else if (mGroup.getUserList().contains(user)) {
                doGetData(new ControlRoomBean.QRecordGroupMember(user, ControlRoomBean.QRecordGroupMember.STATUS_AGREE));
                mGroup.setUserStatus(user, ActorView.IData.STATUS_JOIN_AGREED);
                showSystemMsg(R.string.format_c_invite_agreed, user);
            }
        } else if (request instanceof ControlRoomBean.QSwitchActorSDK) {
            ControlRoomBean.QSwitchActorSDK switchSDK = (ControlRoomBean.QSwitchActorSDK) request;
            ActorView view = getActorView(switchSDK.mUser);
            // A cancelled switch, or a streamer gone meanwhile, drops the answer.
            if (view == null || view.getControlView().isAbortSwitch()) {
                return;
            }
            view.getControlView().dismiss(false);
            if (switchSDK.getResponse().isAgree()) {
                // Once live, the switch also goes to the server along with the current main
                // member; before the live, it is only applied locally.
                if (isLiving()) {
                    doGetData(new ControlRoomBean.QSwitchActor(mGroup, switchSDK.mUser, mGroup.getUserList().get(0)));
                } else {
                    mGroup.switchUser(switchSDK.mUser);
                }
            }
        } else if (request instanceof ControlRoomBean.QSwitchActor) {
            // The group changes only after the server has accepted the switch.
            mGroup.switchUser(((ControlRoomBean.QSwitchActor) request).mUser);
        } else if (request instanceof ControlRoomBean.QRemoveActor) {
            mGroup.removeUser(((ControlRoomBean.QRemoveActor) request).mUser);
        } else if (request instanceof ControlRoomBean.QSendBroadCastMsg) {
            mChatMsgView.showMsg(((ControlRoomBean.QSendBroadCastMsg) request).mMessage);
        } else if (request instanceof ControlRoomBean.QStopLiving) {
            // A stopped live needs no resuming; the finish screen gets the group and the stop
            // response.
            recordFile(this).delete();
            PlayFinishActivity.show(this, mGroup, ((ControlRoomBean.QStopLiving) request).getResponse());
            finish();
        } else if (request instanceof ControlRoomBean.QStopLivingWithoutStart) {
            onRoomClosed();
        }
    }

    @Override
    public void onResponseFailed(SimpleRequestParams request, JSONObject json) {
        // A failed heartbeat is simply repeated by the next one.
        if (request instanceof ControlRoomBean.QHeartBeat) {
            return;
        }
        super.onResponseFailed(request, json);
        // Failures and errors share onRequestEnded for the cleanup the screen still needs.
        onRequestEnded(request);
    }

    @Override
    public void onResponseError(SimpleRequestParams request, int responseCode, String responseBody) {
        if (request instanceof ControlRoomBean.QHeartBeat) {
            return;
        }
        // The only error an invite gets is the 60 s timeout.
        if (request instanceof ControlRoomBean.QInviteActorSDK) {
            onInviteFailed(((ControlRoomBean.QInviteActorSDK) request).mUser,
                    ControlRoomBean.QRecordGroupMember.STATUS_TIMEOUT, R.string.format_c_invite_timeout);
            return;
        }
        super.onResponseError(request, responseCode, responseBody);
        onRequestEnded(request);
    }

    /**
     * What a failed request leaves behind: a switch's cancel button, or a room whose invitees all
     * failed, which is left even if the server could not close it.
     */
    private void onRequestEnded(SimpleRequestParams request) {
        if (request instanceof ControlRoomBean.QSwitchActorSDK) {
            ActorView view = getActorView(((ControlRoomBean.QSwitchActorSDK) request).mUser);
            if (view != null) {
                view.getControlView().dismiss(false);
            }
        } else if (request instanceof ControlRoomBean.QStopLivingWithoutStart && mInviteFailed) {
            // Without failed invites, a failed close keeps the room open so the director can try
            // again.
            onRoomClosed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_INVITE && resultCode == RESULT_OK && data != null) {
            // Unchecked cast; the extra is expected to hold an ArrayList of User.
            ArrayList<User> users = (ArrayList<User>) data.getSerializableExtra("living_members_result");
            if (users == null) {
                return;
            }
            // Only the new invitees join; they wait for their answer over IM.
            for (User user : users) {
                if (!mGroup.getUserList().contains(user)) {
                    mGroup.addUser(user);
                    doGetData(new ControlRoomBean.QInviteActorSDK(mGroup, user));
                }
            }
        }
    }

    @Override
    public void onDataChanged(Group group, boolean membersChanged) {
        // A member change rebuilds the tiles from a fresh copy of the list and updates the
        // heartbeat params; any other change only redraws them. Both paths rewrite the record.
        if (membersChanged) {
            // The heartbeat asks for the current members.
            getMode().setParams(group);
            mDirectorView.setData(new ArrayList<ActorView.IData>(group.getActorsDataList()));
            updateStartButton();
        } else {
            mDirectorView.notifyDataSetChanged();
        }
        saveRecord();
    }

    @Override
    public void onActorRoleChange(DirectorView.Action action, int time) {
        // Only after the animation, once the new main tile is in place, is the start button
        // checked again.
        if (time == DirectorView.TIME_AFTER_ANIMATION) {
            updateStartButton();
            // The quick messages leave out the main actor, who may have changed.
            if (mQuickMsgView.isShowing()) {
                mQuickMsgView.updateUsers(true);
            }
        }
    }

    @Override
    public void onLivingActorsChange(List<ActorView.IData> livings) {
        updateStartButton();
    }

    @Override
    public void onMessageSelected(ChatMsgView.Message message) {
        // The selected message goes out as a broadcast and appears in the chat only when the
        // QSendBroadCastMsg request succeeds.
        doGetData(new ControlRoomBean.QSendBroadCastMsg(mGroup, message.mUser, message));
    }

    /**
     * A touch outside the quick message list closes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a down event outside the list is forwarded, and the event still reaches the views
        // below through super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mQuickMsgView != null && mQuickMsgView.isShowing()) {
            Rect rect = new Rect();
            mQuickMsgView.getGlobalVisibleRect(rect);
            if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                mQuickMsgView.onTouchEventFromActivity(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // The null checks cover the early finish after a failed restore, when no view, service or
        // group was set up.
        if (mHeartBeatService != null) {
            mHeartBeatService.stop();
        }
        if (mBound) {
            ControlRoomHeartBeatService.doUnbindThis(this, mConnection);
        }
        if (mChatMsgView != null) {
            mChatMsgView.onDestroy();
        }
        if (mGroup != null) {
            // Clearing the listener stops later group changes from reaching this destroyed
            // activity.
            mGroup.setOnDataChangeListener(null);
        }
        super.onDestroy();
    }
}
