/*
 * Drives one test client through an endless cycle: unless it only views, it comments and praises
 * with random pauses, then leaves and rejoins the live room.
 */
package com.obtetia.chat.im.test;

import java.util.Random;

/**
 * 执行一些命令
 */
class InteractiveTask extends Thread {
	private TestIM im;

	public InteractiveTask(TestIM im) {
		this.im = im;
	}

	private void makeSleep(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		while (true) {
			if (!im.onlyView) {// 不是仅观看直播间的用户才执行下面操作
				// 欣赏一定时间后开始参与交互
				makeSleep(new Random().nextInt(5) * 1000);
				if (im.hasLoginLiveRoom()) {// 只有登录了直播间才能进行评论
					im.sendComment(
							TestUtils.hiList.get(new Random().nextInt(TestUtils.hiList.size())) + "("
									+ System.currentTimeMillis() + ")",
							10);
				}

				makeSleep(new Random().nextInt(5) * 1000);
				if (im.hasLoginLiveRoom()) {// 只有登录了直播间才能进行点赞
					// The praise count is 1 to 8.
					im.sendPraise(new Random().nextInt(8) + 1);
				}
			}

			// 欣赏一定时间后退出直播间
			makeSleep(new Random().nextInt(15) * 1000);
			if (im.hasLoginLiveRoom()) {
				im.logoutLiveRoom();
			}
			// 重新登录直播间
			if (!im.hasLoginLiveRoom()) {
				im.loginLiveRoom();
			}
		}
	}
}
