/*
 * Keeps a group's member list and derives from it one cached IData entry per User, those entries
 * in member order, a list of member ids and a comma-joined id string. Every change goes through
 * onDataChanged: membership changes rebuild the derived lists, while status and live-info changes
 * only notify. The registered listener is told after each change, along with whether members
 * changed. Entries are cached by User key, so a user kept across setUserList calls keeps its
 * status and stream URLs.
 */
package tv.garvoza.professional.model.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import tv.garvoza.professional.ui.activity.controlroom.ActorView;
import tv.garvoza.professional.ui.activity.controlroom.ActorView.ActorViewData;
import tv.garvoza.professional.ui.activity.controlroom.ActorView.IData;
import tv.garvoza.professional.ui.activity.controlroom.ControlRoomBean;
import tv.garvoza.professional.ui.activity.controlroom.DirectorView.ActorArrayList;

/**
 * 专业版Actor逻辑实现。
 */
public class Group extends BaseBean {

	/**
	 * Comma-joined member ids rebuilt on each membership change; ids 7 and 9 give "7,9", and an
	 * empty list gives an empty string.
	 */
	public String mMemberIds;

	public String cover;
	public String groupname;
	private String groupid;
	/**
	 * Raw member list held as a field with no setter here; onParsedFromJson copies it into
	 * mUserList.
	 */
	private ArrayList<User> list;
	private String editImagePath;
	private ControlRoomBean.PStartLiving.PStartLivingData mStartLivingResp;

	public ControlRoomBean.PStartLiving.PStartLivingData getStartLivingResp() {
		return mStartLivingResp;
	}

	private ActorArrayList<User> mUserList = new ActorArrayList<User>();
	/**
	 * View data keyed by User, so lookups rely on User's equals and hashCode. Entries outlive list
	 * rebuilds and are dropped only by removeUser and onDestroy.
	 */
	private HashMap<User, IData> mCacheHash = new HashMap<User, IData>();
	private ArrayList<IData> mActorsViewData = new ArrayList<ActorView.IData>();
	private ArrayList<String> mMemberIdArray = new ArrayList<String>();

	public Group(String groupid, ArrayList<User> users) {
		this.groupid = groupid;
		setUserList(users);
	}

	public Group(String groupid, ArrayList<User> users, String groupname,
			String cover) {
		this(groupid, users);
		this.groupname = groupname;
		this.cover = cover;
	}

	/**
	 * A null list is refused. The users are added into mUserList, so later changes to the caller's
	 * list don't reach the group.
	 */
	public void setUserList(ArrayList<User> users) {
		if (users == null) {
			throw new RuntimeException("Can not pass an null list !");
		}
		mUserList.clear();
		mUserList.addAll(users);
		onDataChanged(true);
	}

	public interface IOnDataChangedListener {
		void onDataChanged(Group group, boolean membersChanged);
	}

	/**
	 * transient keeps the listener out of serialization, so copies made by BaseBean.clone come
	 * back without one.
	 */
	private transient IOnDataChangedListener mListener;

	public void setOnDataChangeListener(IOnDataChangedListener l) {
		mListener = l;
	}

	public void onDataChanged(boolean membersChanged) {
		if (membersChanged) {
			mActorsViewData.clear();
			mMemberIdArray.clear();
			StringBuilder sb = new StringBuilder();
			int size = mUserList.size();
			for (int i = 0; i < size; i++) {
				User user = mUserList.get(i);
				// Only users without a cached entry get a new one; existing entries keep the
				// status and URLs set earlier.
				if (!mCacheHash.containsKey(user)) {
					ActorViewData actorViewData = new ActorViewData(user);
					// New entries start at STATUS_JOIN_WAITING until setUserStatus changes it.
					actorViewData.setUserStatus(IData.STATUS_JOIN_WAITING);
					mCacheHash.put(user, actorViewData);
				}
				mActorsViewData.add(mCacheHash.get(user));
				mMemberIdArray.add(user.memberid);
				sb.append(user.getMemberid());
				// No comma follows the last id.
				if (i < size - 1) {
					sb.append(",");
				}
			}
			mMemberIds = sb.toString();
		}
		if (mListener != null) {
			mListener.onDataChanged(this, membersChanged);
		}
	}

	public void onParsedFromJson() {
		// Throws if the list field is still null.
		setUserList(list);
	}

	public ArrayList<String> getUsersIdArray() {
		return mMemberIdArray;
	}

	public ActorArrayList<User> getUserList() {
		return mUserList;
	}

	public ArrayList<IData> getActorsDataList() {
		return mActorsViewData;
	}

	public String getGroupid() {
		return groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public String getCover() {
		return cover;
	}

	public String getEditImagePath() {
		return editImagePath;
	}

	public void setEditImagePath(String editImagePath) {
		this.editImagePath = editImagePath;
	}

	public void removeUser(User user) {
		mUserList.remove(user);
		mCacheHash.remove(user);
		onDataChanged(true);
	}

	public void addUser(User newUser) {
		mUserList.add(newUser);
		onDataChanged(true);
	}

	public void switchUser(User user) {
		if (mUserList.contains(user)) {
			// Passes position 0 and the user's current index to switchActor, then rebuilds so the
			// view-data and id lists follow the new order.
			mUserList.switchActor(0, mUserList.indexOf(user));
			onDataChanged(true);
		}
	}

	public User getUserById(String memberid) {
		if (mUserList.size() > 0) {
			Iterator<User> iterator = mUserList.iterator();
			while (iterator.hasNext()) {
				User user = iterator.next();
				// Matches on the memberid field; the first match wins, and null is returned if
				// none matches.
				if (user.memberid.equals(memberid)) {
					return user;
				}
			}
		}
		return null;
	}

	public IData getActorViewData(User member) {
		if (member == null) {
			throw new RuntimeException("User can not be null !!!");
		}
		return mCacheHash.get(member);
	}

	public void setUserStatus(User user, int status) {
		// Only users already added through the member list have a cache entry; for any other user
		// the entry is null.
		IData actorViewData = getActorViewData(user);
		actorViewData.setUserStatus(status);
		onDataChanged(false);
	}

	/**
	 * Returns whether uid names a member. If it does, scid is stored on the User and both stream
	 * URLs on its view data, then listeners are notified without a rebuild.
	 */
	public boolean setLiveInfo(final String uid, String rtmpPull,
			String rtmlBK, String scid) {
		boolean exsit = false;
		final User user = getUserById(uid);
		if (user != null) {
			exsit = true;
			user.scid = scid;
			IData actorViewData = getActorViewData(user);
			actorViewData.setRtmpUrl(rtmpPull, rtmlBK);
			onDataChanged(false);
		}
		return exsit;
	}

	/**
	 * Works like the method above but stores only scid.
	 */
	public boolean setLiveInfo(final String uid,final String scid) {
		boolean exsit = false;
		final User user = getUserById(uid);
		if (user != null) {
			exsit = true;
			user.scid = scid;
			onDataChanged(false);
		}
		return exsit;
	}
	
	public void saveStartLivingResp(
			ControlRoomBean.PStartLiving.PStartLivingData resp) {
		mStartLivingResp = resp;
		onDataChanged(false);
	}

	/**
	 * Clears the member list, the view-data list and the cache without notifying the listener.
	 */
	public void onDestroy() {
		this.mUserList.clear();
		this.mActorsViewData.clear();
		this.mCacheHash.clear();
	}
}
