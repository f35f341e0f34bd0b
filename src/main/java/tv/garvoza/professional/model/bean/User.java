package tv.garvoza.professional.model.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A member (fan, invitee, streamer). Parsed from the server's JSON with Gson and cached as a
 * table row. Two users are equal when their memberids are.
 */
@DatabaseTable
public class User extends BaseBean {
	private static final long serialVersionUID = -3342415286414396310L;

	@DatabaseField
	public String memberid;
	@DatabaseField
	public String nickname;
	@DatabaseField
	public String avatar;
	/**
	 * The member's live room id, and the invite id the server gave for this member.
	 */
	public String scid;
	public String inviteid;
	/**
	 * Screen state of the member pickers: chosen, and already living in the room.
	 */
	public boolean isChose;
	public boolean isLiving;
	/**
	 * Which list a row came from: 1 invite history, 2 fans, 3 search result.
	 */
	private int listType;

	public User() {
	}

	public String getMemberid() {
		return memberid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getListType() {
		return listType;
	}

	public void setListType(int listType) {
		this.listType = listType;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof User)) {
			return false;
		}
		String other = ((User) o).memberid;
		return memberid == null ? other == null : memberid.equals(other);
	}

	@Override
	public int hashCode() {
		return memberid == null ? 0 : memberid.hashCode();
	}
}
