package tv.garvoza.professional.model.bean;

import java.util.ArrayList;

/**
 * One page of the play history, as the server sends it in "data".
 */
public class PlayHistoryBean {
	private ArrayList<HistoryList> list;
	/**
	 * Passed back with the next page request.
	 */
	private String sinceid;
	/**
	 * "1" when another page follows.
	 */
	private String have_next_page;

	public ArrayList<HistoryList> getList() {
		return list;
	}

	public String getSinceid() {
		return sinceid;
	}

	public String getHave_next_page() {
		return have_next_page;
	}

	/**
	 * One past broadcast of a group.
	 */
	public static class HistoryList {
		private String id;
		private String name;
		private String cover;
		private String videourl;
		private String createtime;
		private String totaltime_hour;
		private String totaltime_minute;
		private String totaltime_second;
		private ArrayList<MemberBean> members;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getCover() {
			return cover;
		}

		public String getVideourl() {
			return videourl;
		}

		public String getCreatetime() {
			return createtime;
		}

		public String getTotaltime_hour() {
			return totaltime_hour;
		}

		public String getTotaltime_minute() {
			return totaltime_minute;
		}

		public String getTotaltime_second() {
			return totaltime_second;
		}

		public ArrayList<MemberBean> getMembers() {
			return members;
		}
	}

	public static class MemberBean {
		private String nickname;

		public String getNickname() {
			return nickname;
		}
	}
}
