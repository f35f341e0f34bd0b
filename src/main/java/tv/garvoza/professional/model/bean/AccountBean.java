package tv.garvoza.professional.model.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * The signed-in account: a User whose row id and owner are its own memberid.
 */
@DatabaseTable
public class AccountBean extends User {
	private static final long serialVersionUID = 5925375617013398514L;

	/**
	 * "1" when the server still holds a control room this account did not close.
	 */
	@DatabaseField
	private String is_recover_daobo_group;

	public AccountBean() {
	}

	/**
	 * Reads the "data" object of the login answer.
	 */
	public static AccountBean parseFromJSON(JSONObject data) {
		AccountBean account = new AccountBean();
		account.memberid = data.optString("memberid");
		account.nickname = data.optString("nickname");
		account.avatar = data.optString("avatar");
		account.is_recover_daobo_group = data.optString("is_recover_daobo_group");
		account.setId(account.memberid);
		account.setCurrentUser(account.memberid);
		return account;
	}

	public String getUsername() {
		return nickname;
	}

	public String getIs_recover_daobo_group() {
		return is_recover_daobo_group;
	}
}
