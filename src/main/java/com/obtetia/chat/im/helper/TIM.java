/*
 * Defines shared protocol constants: charset, framing bytes, fixed header and tail sizes,
 * keep-alive bodies, response codes and the 16-bit command identifiers the parser switches on.
 */
package com.obtetia.chat.im.helper;

public interface TIM {

    String TIM_CHARSET_DEFAULT = "UTF-8";
    char TIM_PROTOCOL_FAMILY_BASIC = 0x02; // 基础协议包
    byte TIM_PROTOCOL_FAMILY_V1 = 0x01; // 直播协议包
    /**
     * Narrowed from the char 0x02; the parser compares it against the low four bits of a frame's
     * third byte.
     */
    byte TIM_HEADER_BASIC_FAMILY = TIM_PROTOCOL_FAMILY_BASIC;
    byte TIM_TAIL_BASIC_FAMILY = 0x03;
    int TIM_PORT_TCP = 80;
    // 固定长度
    int TIM_LENGTH_BASIC_FAMILY_IN_HEADER = 0x10;
    int TIM_LENGTH_BASIC_FAMILY_TAIL = 0x01;
    int TIM_LENGTH_BASIC_FAMILY_OUT_HEADER = 0x10;
    int TIM_LENGTH_KEY = 0x20;
    int TIM_LENGTH_TOKEN = 0x20;
    /**
     * 0xffff = 65535 is the largest value the 2-byte length field can hold.
     */
    int TIM_MAX_PACKET_SIZE = 0xffff;
    long TIM_INTERVAL_KEEP_ALIVE = 100000; // 保活包间隔
    long TIM_TIMEOUT_SEND = 5000; // 发送超时，5秒
    short TIM_RESPONSE_OK = 0x0001; // 一切OK
    short TIM_RESPONSE_ERROR_SERVER_BUSY = 0x0000; // 服务器繁忙
    short TIM_RESPONSE_LOGIN_FAIL = 0x0900;
    byte TIM_KEEP_ALIVE_REQUEST_BODY = 0x00; // 保活有两个包体，依次表示ping和pong
    byte TIM_KEEP_ALIVE_RESPONSE_BODY = 0x01;
    String EMPTY_STRING = "";
    byte TIM_DIRECTOR_INVITE = 0x00;
    byte TIM_DIRECTOR_INVITE_RESPONSE = 0x01;
    byte TIM_DIRECTOR_SWITCH = 0x02;
    byte TIM_DIRECTOR_SWITCH_RESPONSE = 0x03;
    byte TIM_DIRECTOR_LIVE_STATUS = 0x04;
    short TIM_CMD_UNKNOWN = 0x0000;
    short TIM_CMD_KEEP_ALIVE = 0x000a;
    short TIM_CMD_LOGIN = 0x0064;
    short TIM_CMD_LOGOUT = 0x0065;
    short TIM_CMD_LOGIN_LIVE = 0x0066;
    short TIM_CMD_LOGOUT_LIVE = 0x0067;
    short TIM_CMD_COMMENT = 0x00C8;
    short TIM_CMD_PRAISE = 0x00CA;
    short TIM_CMD_GIFT = 0x00CC;
    short TIM_CMD_LIVE_INFO = 0x012C;
    short TIM_CMD_MESSAGE = 0x0190;
    short TIM_CMD_CHAT = 0x01f4;
    short TIM_CMD_DIRECTOR = 0x0258;

    byte TIM_REPLY_LOGIN_REDIRECT = 0x0a;
    byte TIM_REPLY_REQUEST_LOGIN_TOKEN_OK = 0x00;

    // 协议版本
    byte TIM_CLIENT_VERSION = 0x00;
    byte TIM_SERVER_VERSION = 0x00;


    int TIM_MAX_RESEND = 5; // 最大重发次数
    /**
     * Initial resendCountDown of every new OutPacket, which gives three true results from
     * needResend.
     */
    int TIM_SEND_TIME_NOACK_PACKET = 3;
}
