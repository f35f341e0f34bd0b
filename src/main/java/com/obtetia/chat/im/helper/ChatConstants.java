/*
 * Holds a log tag and three integer codes for director stream states, each named in its trailing
 * comment.
 */
package com.obtetia.chat.im.helper;

public class ChatConstants {
    public static final String LOG_TAG = "XKTVIMClient";
    public static final int DIRECTOR_SWITCH_TO_BACKUP = 3;//回源
    public static final int DIRECTOR_SWITCH_DONE = 1;//直播间主播导播切流
    public static final int DIRECTOR_LIVE_STATUS_REMOVE = 2;//主播和导播都退出直播导播房间号 观众需要退出原来的导播房间 然后退出直播间房间号
}
