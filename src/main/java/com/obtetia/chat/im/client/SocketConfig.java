/*
 * Connection settings for the IM client: the server address plus heartbeat, reconnection and
 * SDK-code values. Only host and port have setters in this class, so the other values are read
 * with their field defaults.
 */
package com.obtetia.chat.im.client;

/**
 * IM连接配置：服务地址、心跳超时（秒）、重连次数与间隔（毫秒）
 */
public class SocketConfig {
    /**
     * Null until setHost is called.
     */
    private String host;
    /**
     * 0 until setPort is called.
     */
    private int port;
    /** 读超时（秒），超过即视为断开并重连 */
    private int beatHeartReadTimeOut = 30;
    /** 写空闲（秒），到时发送保活包，须小于读超时 */
    private int beatHeartWriteTimeOut = 10;
    /**
     * Defaults to 3 and has no setter here.
     */
    private int reconnectionMaxTimes = 3;
    /** 重连间隔（毫秒） */
    private long reconnectionDelay = 3000;
    private byte sdkCode = 11;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getBeatHeartReadTimeOut() {
        return beatHeartReadTimeOut;
    }

    public int getBeatHeartWriteTimeOut() {
        return beatHeartWriteTimeOut;
    }

    public int getReconnectionMaxTimes() {
        return reconnectionMaxTimes;
    }

    public long getReconnectionDelay() {
        return reconnectionDelay;
    }

    public byte getSdkCode() {
        return sdkCode;
    }
}
