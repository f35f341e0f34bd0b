package tv.garvoza.professional.share;

/**
 * 分享的枚举
 */
public enum ShareEnum {
	/**
	 * weibo .
	 */
	SHARE_WEIBO,
	/**
	 * qq.
	 */
	SHARE_QQ,
	/**
	 * qzone.
	 */
	SHARE_QQZONE,
	/**
	 * weixin.
	 */
	SHARE_WEIXIN,
	/**
	 * weixin moments.
	 */
	SHARE_WEIXIN_FRIENDS,
	/**
	 * 默认，清除分享的标示
	 */
	SHARE_DEFAULT

}
