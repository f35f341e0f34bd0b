/*
 * Backs a two-level expandable list of users, with the invite-history list and the fans list each
 * under its own group title. setUserLists rebuilds the parallel groups and children lists, keeping
 * only non-empty input lists, then expands every group and notifies the view. The group-level and
 * child-level getters both read from those two lists by position. Child rows show a nickname, a
 * selection icon chosen from the user's isChose and isLiving flags, and the avatar.
 */
package tv.garvoza.professional.ui.activity.info.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.garvoza.professional.R;
import tv.garvoza.professional.model.bean.User;
import tv.garvoza.professional.ui.view.avatar.UserHeadRoundedImageView;
import tv.garvoza.professional.utils.AppLog;

public class FollowsAdapter extends BaseExpandableListAdapter {

    public static final String TAG = "beyond\t"+FollowsAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;

    /**
     * Parallel to children: groups.get(i) is the title shown above children.get(i). setUserLists
     * always adds a title and its list together, which keeps the two lists the same length.
     */
    private List<String> groups = new ArrayList<>();
    /**
     * Holds references to the caller's lists, not copies, so later edits to those lists show up
     * here on the next refresh.
     */
    private List<List<User>> children = new ArrayList<>();

    public FollowsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Group indexes depend on which lists are non-empty. For example, with an empty inviteList and
     * five fans, the fans title becomes group 0 and getGroupCount returns 1. A null or empty list
     * is left out entirely.
     */
    public void setUserLists(ExpandableListView follows_exc_lv, ArrayList<User> inviteList, ArrayList<User> fansList){
        AppLog.warnMessage(TAG,"setList");
        groups.clear();
        children.clear();

        if(inviteList != null && inviteList.size() > 0){
            groups.add("历史邀请");
            children.add(inviteList);
        }

        if(fansList != null && fansList.size() > 0){
            groups.add("粉丝列表");
            children.add(fansList);
        }

        // Expands every group so all users are visible without a tap on the titles.
        for(int i = 0; i < groups.size(); i++){
            follows_exc_lv.expandGroup(i);
        }
        notifyDataSetChanged();
    }
    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // groupPosition must be below getGroupCount, or the list lookup throws.
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupTitle(groupPosition);
    }

    public String getGroupTitle(int groupPosition){
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildUser(groupPosition, childPosition);
    }

    public User getChildUser(int groupPosition, int childPosition){
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child IDs are positions inside the group, so the same ID occurs in each group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.search_follows_group_list_item, parent, false);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.groupText.setText(getGroupTitle(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        FollowViewHolder holder = null;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.search_follows_list_item, parent, false);
            holder = new FollowViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FollowViewHolder) convertView.getTag();
        }

        // The user comes from the same parallel-list lookup used by getChild.
        User user = getChildUser(groupPosition, childPosition);
        holder.nameText.setText(user.nickname);
        // Not chosen shows the unselected icon. Chosen and living shows cannotselect. Chosen and
        // not living shows selected. Every branch sets an icon, so a recycled row never keeps the
        // previous user's icon.
        if(user.isChose){
            if(user.isLiving){
                holder.selectImage.setBackgroundResource(R.mipmap.cannotselect);
            }else {
                holder.selectImage.setBackgroundResource(R.mipmap.selected);
            }
        } else {
            holder.selectImage.setBackgroundResource(R.mipmap.unselected);
        }

        holder.headView.setUser(user);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the ExpandableListView deliver child click callbacks for every user
        // row.
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Group expand and collapse only write a log line; there is no other state to update.
        AppLog.warnMessage(TAG,"onGroupExpanded groupPosition->\t"+groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        AppLog.warnMessage(TAG, "onGroupCollapsed groupPosition->\t"+groupPosition);
    }

    /**
     * Matches the search_follows_list_item layout, the same layout SearchAdapter inflates.
     */
    private class FollowViewHolder {
        TextView typeText;
        ImageView selectImage;
        UserHeadRoundedImageView headView;
        TextView nameText;

        public FollowViewHolder(View view){
            typeText = (TextView) view.findViewById(R.id.type_tv);
            selectImage = (ImageView) view.findViewById(R.id.select_im);
            nameText = (TextView) view.findViewById(R.id.name);
            headView = (UserHeadRoundedImageView) view.findViewById(R.id.user_head);
        }
    }

    private class GroupViewHolder {
        TextView groupText;

        public GroupViewHolder(View view){
            groupText = (TextView) view.findViewById(R.id.group_tv);
        }
    }
}
