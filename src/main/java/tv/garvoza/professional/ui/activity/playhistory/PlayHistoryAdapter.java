/*
 * Adapter for a swipeable play-history list. Each row shows the total play time split into hours,
 * minutes and seconds, along with the entry's name, creation time, cover image and member
 * nicknames. The caller supplies data with setHistoryList, shows per-row delete icons with
 * setEditMode and allows swiping with setItemEnabled, and each of these setters redraws the list.
 * A delete click is passed to OnDeleteListener with the row position, so removing the entry is
 * left to the listener. The measured height of the first bound row is cached for getItemHeight.
 */
package tv.garvoza.professional.ui.activity.playhistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tv.garvoza.professional.R;
import tv.garvoza.professional.model.bean.PlayHistoryBean;
import tv.garvoza.professional.ui.view.avatar.RoundedImageView;
import tv.garvoza.professional.ui.view.swipeListView.SwipeListAdapter;
import tv.garvoza.professional.utils.bitmap.ImageLoaderManager;

public class PlayHistoryAdapter extends SwipeListAdapter {
	private LayoutInflater mInflater;
	private boolean mEditMode = false;
	private boolean mItemEnabled = true;
	private ArrayList<PlayHistoryBean.HistoryList> mHistoryList = new ArrayList<PlayHistoryBean.HistoryList>();
	/**
	 * This stays 0 until the first getView call measures a row, so getItemHeight returns 0 before
	 * then.
	 */
	private int mMeasuredHeight = 0;
	private OnDeleteListener mListener;
	
	public PlayHistoryAdapter(Context con) {
		mInflater = LayoutInflater.from(con);
	}
	
	/**
	 * Keeps the given list itself rather than a copy, and the list must be non-null because
	 * getCount calls size on it.
	 */
	public void setHistoryList(ArrayList<PlayHistoryBean.HistoryList> list) {
		mHistoryList = list;
		notifyDataSetChanged();
	}
	
	public void setEditMode(boolean edit) {
		mEditMode = edit;
		notifyDataSetChanged();
	}
	
	public void setItemEnabled(boolean enabled) {
		mItemEnabled = enabled;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mHistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean isSwipeEnabled(int position) {
		return mItemEnabled;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PlayHistoryBean.HistoryList bean = mHistoryList.get(position);
		ViewHolder vh;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.play_history_list_item, null);
			vh = new ViewHolder();
			vh.lineView = convertView.findViewById(R.id.line);
			vh.deleteImage = (ImageView) convertView.findViewById(R.id.delete_img);
			vh.hourText = (TextView) convertView.findViewById(R.id.hour_text);
			vh.minuteText = (TextView) convertView.findViewById(R.id.minute_text);
			vh.secondText = (TextView) convertView.findViewById(R.id.second_text);
			vh.avatarImage = (RoundedImageView) convertView.findViewById(R.id.image);
			vh.nameText = (TextView) convertView.findViewById(R.id.name_text);
			vh.dateText = (TextView) convertView.findViewById(R.id.date_text);
			vh.memberText = (TextView) convertView.findViewById(R.id.member_text);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder)convertView.getTag();
		}
		// measure(0, 0) passes unspecified specs, so the row reports its natural height, and only
		// the first row bound is measured.
		if (mMeasuredHeight == 0) {
			convertView.measure(0, 0);
			mMeasuredHeight = convertView.getMeasuredHeight();
		}
		// The last row hides its divider line, and every other row sets it visible again because
		// its view may have been recycled from a last row.
		if (position == mHistoryList.size() - 1) {
			vh.lineView.setVisibility(View.GONE);
		} else {
			vh.lineView.setVisibility(View.VISIBLE);
		}
		vh.hourText.setText(bean.getTotaltime_hour());
		vh.minuteText.setText(bean.getTotaltime_minute());
		vh.secondText.setText(bean.getTotaltime_second());
		vh.nameText.setText(bean.getName());
		vh.dateText.setText(bean.getCreatetime());
		vh.memberText.setText(joinMemberNames(bean.getMembers()));
		ImageLoaderManager.getInstance().displayImage(bean.getCover(), vh.avatarImage);
		vh.deleteImage.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
		// A new listener is set on every bind so that a recycled view reports its current position
		// rather than the one it was created for.
		vh.deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemDelete(position);
				}
			}
		});
		return convertView;
	}
	
	public int getItemHeight() {
		return mMeasuredHeight;
	}
	
	public void setOnDeleteListener(OnDeleteListener listener) {
		mListener = listener;
	}
	
	public interface OnDeleteListener {
		public void onItemDelete(int position);
	}
	
	/**
	 * Joins the nicknames with "、" between them, so A, B, C become "A、B、C", one member gives just
	 * that name, and an empty list gives "".
	 */
	private String joinMemberNames(ArrayList<PlayHistoryBean.MemberBean> memberList) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < memberList.size(); i++) {
			sb.append(memberList.get(i).getNickname());
			if (i != memberList.size() - 1) {
				sb.append("、");
			}
		}
		return sb.toString();
	}
	
	public class ViewHolder {
		View lineView;
		ImageView deleteImage;
		TextView hourText;
		TextView minuteText;
		TextView secondText;
		RoundedImageView avatarImage;
		TextView nameText;
		TextView dateText;
		TextView memberText;
	}

}
