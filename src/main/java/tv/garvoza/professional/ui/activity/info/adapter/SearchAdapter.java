/*
 * Fills search and follow rows from the items held by ItemListAdapter, binding only items that are
 * User instances. A user's list type chooses an optional label above the row: 1 for history
 * invites, 2 for fans, 3 for search results, and any other value hides the label. The name, the
 * selection icon and the avatar follow the same rules FollowsAdapter applies to the same layout.
 */
package tv.garvoza.professional.ui.activity.info.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.garvoza.professional.R;
import tv.garvoza.professional.model.bean.User;
import tv.garvoza.professional.ui.adapter.ItemListAdapter;
import tv.garvoza.professional.ui.view.avatar.UserHeadRoundedImageView;
import tv.garvoza.professional.utils.AppLog;

public class SearchAdapter extends ItemListAdapter {
    private LayoutInflater inflater;

    public SearchAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder;
        if(convertView==null){
            convertView= inflater.inflate(R.layout.search_follows_list_item, parent, false);
            holder = new SearchViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }

        // getItem and context come from ItemListAdapter, the superclass.
        Object obj = getItem(position);
        // A non-User item gets no binding at all, so a recycled view keeps the previous row's
        // label, name and icon.
        if(obj instanceof User){
            User user = (User) obj;

            // The label text is chosen only by the code returned from getListType. For example, a
            // user with list type 3 shows the search-result label.
            if(user.getListType() == 2){
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setText(context.getResources().getText(R.string.search_fans));
                AppLog.warnMessage("SearchAdapter","getView FANS_TYPE position->"+position);
            } else if(user.getListType() == 1){
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setText(context.getResources().getText(R.string.search_history_invite));
                AppLog.warnMessage("SearchAdapter","getView HISTORY_SEARCH_TYPE position->"+position);
            } else if(user.getListType() == 3){
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setText(context.getResources().getText(R.string.search_result));
                AppLog.warnMessage("SearchAdapter","getView HISTORY_SEARCH_TYPE position->"+position);
            } else {
                // GONE rather than INVISIBLE, so rows without a type take no space for the label
                // and a recycled view loses any label it had.
                holder.typeText.setVisibility(View.GONE);
            }

            holder.nameText.setText(user.nickname);

            // Not chosen shows unselected. Chosen and living shows cannotselect. Chosen and not
            // living shows selected.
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
        }

        return convertView;
    }

    /**
     * Holds the four child views found once when a row is inflated, so recycled rows skip those
     * lookups.
     */
    private class SearchViewHolder {
        TextView typeText;
        ImageView selectImage;
        UserHeadRoundedImageView headView;
        TextView nameText;

        public SearchViewHolder(View view){
            typeText = (TextView) view.findViewById(R.id.type_tv);
            selectImage = (ImageView) view.findViewById(R.id.select_im);
            nameText = (TextView) view.findViewById(R.id.name);
            headView = (UserHeadRoundedImageView) view.findViewById(R.id.user_head);
        }
    }
}
