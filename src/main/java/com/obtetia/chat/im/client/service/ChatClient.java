/*
 * Keeps a blocking Netty client connection to the inherited host and port. service() connects,
 * waits for the channel to close, and retries every five seconds. The loop ends when the client is
 * stopped or when the login id and token on the ChatService listener are empty. The connection
 * status is a byte reported to the listener on every change, and writes are allowed only in state
 * 4.
 */
package com.obtetia.chat.im.client.service;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import com.obtetia.chat.im.client.service.handler.ChatClientChannelHandlerAdapter;
import com.obtetia.chat.im.packet.InPacket;
import com.obtetia.chat.im.packet.OutPacket;
import com.obtetia.chat.im.server.bootstrap.AbstractServer;
import com.obtetia.chat.im.util.IMLog;
import com.obtetia.chat.im.util.IMUtils;

public class ChatClient extends AbstractServer implements ChatClientListener {

    private ChannelFuture channelFuture;
    private EventLoopGroup parentGroup;
    /**
     * Values used here are 0 for a requested stop, 1 for connecting, 2 for connected, -1 for an
     * abnormal close, -3 after five failed rounds, and 4 for writable. A reported 3 is merged with
     * 2.
     */
    private byte status;
    private int keepAliveTimeOut = 1;//心跳超时
    private int beatHeartReadTimeOut = 30;//读超时时间
    private int beatHeartWriteTimeOut = 30;//写超时时间
    private int beatHeartAllTimeOut = 45;//读写超时时间
    private int beatHeartMaxFailCount = 3;//最大失败次数
    /**
     * Counts retry rounds. It is reset after five rounds, when the loop ends, and in
     * stopChatClient.
     */
    private int failCount = 0;//连接失败次数
    private ChatClientListener chatClientListener;

    public ChatClient(ChatClientListener chatClientListener) {
        super(ChatClient.class.getName());
        this.chatClientListener = chatClientListener;
        this.status = 0;
    }

    @Override
    public void service() {
        // Each service() run creates its own event loop group and shuts it down in the finally
        // block.
        parentGroup = new NioEventLoopGroup();
        Bootstrap b = new Bootstrap();
        b.group(parentGroup).channel(NioSocketChannel.class)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .handler(new ChatClientChannelHandlerAdapter(this));
        try {
            while (true) {//失败重试
            	try {
            		onServiceConnectStatusChanged((byte) 1);
                    // sync() blocks until the connection is made and throws on failure; the inner
                    // catch turns that failure into another retry round.
                    channelFuture = b.connect(host, port).sync();
                    onServiceConnectStatusChanged((byte) 2);
                    channelFuture.channel().closeFuture().sync();
                    channelFuture = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
                
                IMLog.println("连接 chat" + (stopped?"正常":"非正常") + "关闭");
                
                // Reports 0 after a requested stop and -1 otherwise, replacing any earlier state,
                // including 4.
                onServiceConnectStatusChanged(stopped ? (byte) 0 : (byte) -1);
                
                // An empty login id and token ends the loop and marks the client stopped. The
                // listener must be a ChatService for this cast.
                if (IMUtils.isEmpty(((ChatService) chatClientListener).loginMemberIdAndAccessToken)) {
                	stopped = true;
                	break;
                }
                
                if (stopped)
                    break;
                
                failCount++;
                
                // After five failed rounds, -3 is reported once and the count starts again from
                // zero; retrying goes on.
                if (failCount >= 5 && !stopped) {
                	
                	IMLog.debug("连接Host:"+host+",Port:"+port+"无效，thread id:"+Thread.currentThread().getId());
                	failCount = 0;
                	
                	onServiceConnectStatusChanged((byte) -3);
                }
                
                try {//5s重试一次
                    Thread.sleep(5000L);
                } catch (Exception ex) {
                }

                // Checked again after the sleep, so a stop set during the five-second wait ends
                // the loop before the next connect.
                if (stopped)
                    break;
            }
            
            failCount = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
        	parentGroup.shutdownGracefully();
        }
    }

    /**
     * Synchronized, so stop requests, including those from writeMessage, run one at a time.
     * Closing the channel ends the closeFuture wait in service(); any error from close is ignored.
     */
    public synchronized void stopChatClient(){

    	if (channelFuture != null) {
    		try {
    			channelFuture.channel().close();
			} catch (Exception e) {

			}
		}
    	
    	failCount = 0;

        stop();
    }


    public boolean canWriteable() {
    	boolean writeable = false;
    	// Read once: service() clears the field when the connection closes.
    	ChannelFuture channelFuture = this.channelFuture;
		// Needs state 4 and a successful connect future. If the channel is also active, the result
		// is Netty's writability, which is false while the outbound buffer is above its high-water
		// mark.
		if (status == 4 && channelFuture != null && channelFuture.isSuccess()) {
			
			Channel chatChannel = channelFuture.channel();
			
			IMLog.debug("check chatChannel status,isSuccess:"+channelFuture.isSuccess()
					+",isActive:"+chatChannel.isActive()
					+",isWritable:"+chatChannel.isWritable());
			
			if (chatChannel.isActive()) {
				writeable = chatChannel.isWritable();
			}
		}
		
		return writeable;
	}

    /**
     * Returns true as soon as the write is queued, not when it completes. With listener set,
     * onSendMessageComplete reports the real outcome later. Each path that cannot send calls
     * onSendMessageComplete(packet, false) at once.
     */
    public boolean writeMessage(final OutPacket packet, boolean listener){

    	boolean result = false;

    	if (canWriteable()) {
			try {
				ChannelFuture f = channelFuture.channel().writeAndFlush(packet);
				
				if (listener) {
					f.addListener(new ChannelFutureListener() {
						
						@Override
						public void operationComplete(ChannelFuture future) throws Exception {
							onSendMessageComplete(packet, future.isSuccess());
						}
					});
				}
				
				result = true;
			} catch (Exception e) {
				IMLog.error("网络连接已中断,发送状态错误,error:"+e.getMessage());
				
				onSendMessageComplete(packet, false);
				
				if (status != 4) {
					IMLog.debug("状态正常，连接中断，直入系统尝试重连");
					if (isStopped()) {
						stopChatClient();
						startNoBlocking();
					}
				}
			}
		} else {
			
			IMLog.error("网络连接已中断,发送状态错误,系统尝试重连");
			
			onSendMessageComplete(packet, false);
			
			// A restart is attempted only when the service has already stopped; stopChatClient
			// first closes any leftover channel and resets the fail count.
			if (isStopped()) {
				stopChatClient();
				startNoBlocking();
			}
		}
    	return result;
    }

    public boolean writeMessage(OutPacket packet) {
    	return writeMessage(packet, false);
    }

    public byte getStatus() {
        return status;
    }

	@Override
	public void onReceivedChatMessage(InPacket packet) {

        if (this.chatClientListener != null) {
        	this.chatClientListener.onReceivedChatMessage(packet);
        }

	}

	@Override
	public void onSendMessageComplete(OutPacket packet, boolean result) {

        if (this.chatClientListener != null) {
        	this.chatClientListener.onSendMessageComplete(packet, result);
        }

	}

	@Override
	public void onServiceConnectStatusChanged(byte status) {

		// 2 and 3 may arrive in either order: with status 2, a reported 3 gives 4, and with status
		// 3, a reported 2 gives 4. Any other report replaces the status, and the listener is
		// always told the resulting value.
		if (status == 3 && getStatus() == 2 || status == 2 && getStatus() == 3) {//状态2与状态3都已到达时合并为可写状态4
			this.status = 4;
		} else {
			this.status = status;
		}

        if (this.chatClientListener != null) {
        	this.chatClientListener.onServiceConnectStatusChanged(this.status);
        }

	}

	@Override
	public void onReceivePing() {

        if (this.chatClientListener != null) {
        	this.chatClientListener.onReceivePing();
        }
	}

	public int getKeepAliveTimeOut() {
		return keepAliveTimeOut;
	}

	public void setKeepAliveTimeOut(int keepAliveTimeOut) {
		this.keepAliveTimeOut = keepAliveTimeOut;
	}

	public int getBeatHeartReadTimeOut() {
		return beatHeartReadTimeOut;
	}

	public void setBeatHeartReadTimeOut(int beatHeartReadTimeOut) {
		this.beatHeartReadTimeOut = beatHeartReadTimeOut;
	}

	public int getBeatHeartWriteTimeOut() {
		return beatHeartWriteTimeOut;
	}

	public void setBeatHeartWriteTimeOut(int beatHeartWriteTimeOut) {
		this.beatHeartWriteTimeOut = beatHeartWriteTimeOut;
	}

	public int getBeatHeartAllTimeOut() {
		return beatHeartAllTimeOut;
	}

	public void setBeatHeartAllTimeOut(int beatHeartAllTimeOut) {
		this.beatHeartAllTimeOut = beatHeartAllTimeOut;
	}

	public int getBeatHeartMaxFailCount() {
		return beatHeartMaxFailCount;
	}

	public void setBeatHeartMaxFailCount(int beatHeartMaxFailCount) {
		this.beatHeartMaxFailCount = beatHeartMaxFailCount;
	}

}
