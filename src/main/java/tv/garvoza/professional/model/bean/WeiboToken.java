/*
 * Storable copy of a Weibo SDK Oauth2AccessToken. parseFromToken copies the uid, access token,
 * refresh token and expiry value into the fields, then passes the uid to setId so the stored row
 * is keyed by uid. Apart from that factory, the class is plain getters and setters.
 */
package tv.garvoza.professional.model.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * The Weibo sign-in token: uid, access and refresh tokens, and when it expires.
 */
@DatabaseTable
public class WeiboToken extends BaseBean {
	private static final long serialVersionUID = -1519471387623380163L;

	@DatabaseField
	private String uid;
	@DatabaseField
	private String access_token;
	@DatabaseField
	private String refresh_token;
	/**
	 * 0 until set.
	 */
	@DatabaseField
	private long expires_in;

	public WeiboToken() {
	}

	/**
	 * accessToken must not be null, since its getters are called directly.
	 */
	public static WeiboToken parseFromToken(Oauth2AccessToken accessToken) {
		WeiboToken token = new WeiboToken();
		token.setUid(accessToken.getUid());
		token.setAccess_token(accessToken.getToken());
		token.setRefresh_token(accessToken.getRefreshToken());
		// Stores the SDK's getExpiresTime value unchanged; no conversion happens here, despite the
		// field's name.
		token.setExpires_in(accessToken.getExpiresTime());
		// Runs after setUid, so the id equals the uid; two tokens for one uid share an id.
		token.setId(token.getUid());
		return token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public long getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(long expires_in) {
		this.expires_in = expires_in;
	}
}
