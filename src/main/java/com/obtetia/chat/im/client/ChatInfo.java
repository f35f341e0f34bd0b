/*
 * Holds the state of the current IM session: the login credentials, the member id, and whether and
 * which live room the session is in. Every field is a plain getter/setter pair with no checks.
 * Nothing here ties inLiveRoom to currentLiveId, so setting one leaves the other as it was. The
 * strings stay null and inLiveRoom stays false until they are set.
 */
package com.obtetia.chat.im.client;

/**
 * 当前IM会话信息：登录凭证、成员id、所在直播间
 */
public class ChatInfo {
    private String loginMemberIdAndAccessToken;
    private String loginMemberAccessKey;
    private String memberId;
    /**
     * Read back as set by setInLiveRoom; clearing or changing currentLiveId does not reset it.
     */
    private boolean inLiveRoom;
    private String currentLiveId;

    public String getLoginMemberIdAndAccessToken() {
        return loginMemberIdAndAccessToken;
    }

    public void setLoginMemberIdAndAccessToken(String loginMemberIdAndAccessToken) {
        this.loginMemberIdAndAccessToken = loginMemberIdAndAccessToken;
    }

    public String getLoginMemberAccessKey() {
        return loginMemberAccessKey;
    }

    public void setLoginMemberAccessKey(String loginMemberAccessKey) {
        this.loginMemberAccessKey = loginMemberAccessKey;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public boolean isInLiveRoom() {
        return inLiveRoom;
    }

    public void setInLiveRoom(boolean inLiveRoom) {
        this.inLiveRoom = inLiveRoom;
    }

    public String getCurrentLiveId() {
        return currentLiveId;
    }

    public void setCurrentLiveId(String currentLiveId) {
        this.currentLiveId = currentLiveId;
    }
}
