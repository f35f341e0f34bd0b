/*
 * Runs a named service once per start. start() runs it on the calling thread and blocks, while
 * startNoBlocking() runs it on a new thread. Both paths enter run(), which calls the subclass's
 * service() and then finish(). The stopped and finished flags decide whether a start may proceed.
 * stop() sets stopped, interrupts the worker thread and waits on this object's monitor until
 * finish() signals completion.
 */
package com.obtetia.chat.im.server.bootstrap;

import com.obtetia.chat.im.util.IMLog;

public abstract class AbstractServer implements Runnable {

	/**
	 * Assigned only by startNoBlocking(); stays null when start() runs the service on the caller's
	 * thread.
	 */
	private Thread currentThread = null;

	/** 服务监听地址 **/
	protected String host;

	/** 监听端口 **/
	protected int port;

	/** 定义类唯一标识 **/
	protected String name = null;

	/** 服务是否完成 **/
	protected boolean finished = true;

	/** 服务是否停止 **/
	protected boolean stopped = true;

	public AbstractServer(String name) {
		this.name = name;
	}

	public AbstractServer() {
		this(AbstractServer.class.getName());
	}

	/**
	 * 启动服务,在调用线程中运行,阻塞直到服务结束
	 */
	public final void start() {
		// Both flags begin true, so a start made while the service runs, or before it has
		// finished, does nothing.
		if (stopped && finished) {// 满足条件才可以启动服务
			IMLog.debug("start:" + name + " ...");
			stopped = false;
			finished = false;
			this.run();// 请求线程自己运行该方法
		}
	}

	/**
	 * 另起线程启动服务，不会阻塞调用该方法的线程
	 */
	public final void startNoBlocking() {
		if (stopped && finished) {// 满足条件才可以启动服务
			IMLog.debug("start:" + name + " (no blocking) ...");
			stopped = false;
			finished = false;

			currentThread = new Thread(this);
			currentThread.start();
		}
	}

	/**
	 * 停止服务
	 */
	public final synchronized void stop() {
		if (!stopped) {// 如果已经停止运行,则不需要下面操作
			stopped = true;
		}
		try {
			// After start() there is no thread to interrupt, and the exception raised here is
			// ignored.
			currentThread.interrupt();
		} catch (Exception ignore) {
			;
		}
		// 请求调用的线程不一定是启动服务的线程,所以需要等待线程服务结束
		try {
			// wait() inside waitFinish() releases this monitor, so finish() can still enter it and
			// wake this caller.
			waitFinish();// 等待服务结束
		} catch (Exception ignore) {
			;
		}
	}

	/**
	 * 服务运行结束后需要调用finish
	 */
	protected final synchronized void finish() {
		finished = true;
		notifyAll();// 唤醒其它所有线程
	}

	/**
	 * 服务停止需要等待
	 */
	protected final synchronized void waitFinish() throws InterruptedException {
		while (!finished) {
			wait();// 阻塞直到收到通知并再次对condition做判断。
		}
	}

	/**
	 * 定义公有的run方法，在服务中应该调用这个方法来启动服务
	 */
	@Override
	public final void run() {// 声明为final不允许重写
		// finish() is reached only when service() returns; an exception from service() leaves
		// finished false, so waitFinish() keeps waiting.
		stopped = false;
		service();
		IMLog.debug(name + " finished ...");
		finish();
	}

	public abstract void service();// 定义抽象方法，由子类来实现

	/**
	 * 默认写入数据
	 * 
	 * @param msg
	 * @throws Exception
	 */
	public boolean write(Object msg) throws Exception {

		return true;
	}

	/**
	 * @return 返回类唯一标识
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            类唯一标识
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return 返回服务监听地址
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @param host
	 *            服务监听地址
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * @return 返回服务监听端口
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param port
	 *            服务监听端口
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @return 服务是否完成
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * @return 服务是否停止
	 */
	public boolean isStopped() {
		return stopped;
	}

}
