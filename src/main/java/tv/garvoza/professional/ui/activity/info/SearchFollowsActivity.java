/*
 * Lets the user pick people for a live session from three sources: an invite-history group and a
 * fans group in one expandable list, and a single search result in a second list. Each pick
 * appears as a head view in a row at the top. Picks are tracked together by the choseList entries,
 * the isChose flags on the User objects in historyUsers, fansUsers and the search results, and the
 * head views in userHeadViews, and every toggle path updates all of them before redrawing the
 * adapters and recoloring the next button. onCreate runs dealIntent before starting the
 * invite-history request and the cached fans read, so mLiveUserList and choseList are set before
 * those callbacks flag their users; the historyLoaded field orders the two loads. When a group
 * with live members is passed in, those members are pre-picked and locked, and confirming sends an
 * invite request and returns the invited users through setResult; otherwise confirming opens
 * WriteInformationActivity with the picks.
 */
package tv.garvoza.professional.ui.activity.info;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.garvoza.professional.R;
import tv.garvoza.professional.WeiboLiveApplication;
import tv.garvoza.professional.model.bean.Group;
import tv.garvoza.professional.model.bean.User;
import tv.garvoza.professional.model.database.provide.UserProvide;
import tv.garvoza.professional.config.ApiUrls;
import tv.garvoza.professional.net.HttpClientHelper;
import tv.garvoza.professional.ui.activity.BaseActivity;
import tv.garvoza.professional.ui.activity.info.adapter.FollowsAdapter;
import tv.garvoza.professional.ui.activity.info.adapter.SearchAdapter;
import tv.garvoza.professional.ui.view.avatar.UserHeadRoundedImageView;
import tv.garvoza.professional.ui.view.dialog.LoadingDialog;
import tv.garvoza.professional.ui.view.dialog.WarnDialog;
import tv.garvoza.professional.ui.view.refreshListview.BasePullToRefresh;
import tv.garvoza.professional.ui.view.refreshListview.PullToRefreshListView;
import tv.garvoza.professional.utils.AppLog;
import tv.garvoza.professional.utils.AppUtils;
import tv.garvoza.professional.utils.JsonUtils;
import tv.garvoza.professional.utils.LoginManager;
import tv.garvoza.professional.utils.ScreenUtils;
import tv.garvoza.professional.utils.ToastUtils;
import tv.garvoza.professional.utils.executor.ExtendedAsyncTask;
import tv.garvoza.professional.utils.executor.PoolManager;
import tv.garvoza.professional.utils.text.StringUtils;

/**
 * Screen for choosing live participants; it either builds a new pick list or adds members to the
 * group passed in under the "living_group" extra.
 */
public class SearchFollowsActivity extends BaseActivity {

    public static final String TAG = "beyond\t" + SearchFollowsActivity.class.getSimpleName();

    private TextView title, nextTv;
    private RelativeLayout searchLayout, userHeadContainer;
    private EditText searchEditText;
    private TextView searchTv;
    private ImageView clearSearch;
    private LinearLayout memberContainer, warnLayout;
    private UserHeadRoundedImageView userHead;
    private ImageView daoboImage, warnPic;
    /**
     * warnOperator carries an Integer tag, 1 after a failed history load and 2 after a failed
     * search, which its click handler uses to pick the retry action.
     */
    private TextView warnDes, warnOperator;

    /**
     * Holds the picked User objects in pick order, including members already live when a group is
     * passed in. That order is the order of ids in the invite request and of the list handed to
     * the next screen.
     */
    private ArrayList<User> choseList = new ArrayList<>();// 选择的列表
    /**
     * Children of the invite-history group, replaced as a whole by each successful history
     * response.
     */
    private ArrayList<User> historyUsers = new ArrayList<>();
    /**
     * Children of the fans group, first filled from the database cache and then from server pages,
     * where page 1 clears the list before appending.
     */
    private ArrayList<User> fansUsers = new ArrayList<>();
    /**
     * Holds at most the single user parsed from the latest search response.
     */
    private ArrayList<User> searchUsers = new ArrayList<>();// 搜索结果展示
    /**
     * Group passed in through the extras or restored from saved state; when it holds live users
     * the screen switches to adding members.
     */
    private Group mItem;
    /**
     * Members already live in the group, empty unless a group is passed in; a user found here
     * through User.equals cannot be toggled, and its head view ignores clicks.
     */
    private ArrayList<User> mLiveUserList = new ArrayList<>();
    /**
     * Maps memberid to the head view added to memberContainer; addUserHead skips ids already
     * present, and each removal path drops both the view and the key.
     */
    private HashMap<String, LinearLayout> userHeadViews = new HashMap<String, LinearLayout>();
    private FollowsAdapter fansAdapter;
    private SearchAdapter searchAdapter;
    private LoadingDialog mLoadingDialog;
    private PullToRefreshListView refreshListView;
    private ListView searchListView;
    private ExpandableListView expandableListView;
    private BroadcastReceiver receiver;
    /**
     * Last key submitted with Enter, reused by the retry button with tag 2.
     */
    private String search_key;
    /**
     * Page number reported by the last fans response; a value of 1 makes that response replace
     * fansUsers instead of appending.
     */
    private int currentPage = 1;
    /**
     * Page number the next getFansRequest sends: reset to 1 by pull-to-refresh, set to 2 after a
     * full cached page, otherwise taken from the server's next_page.
     */
    private int nextPage = 1;
    /**
     * Gates load-more; without it the footer is just closed.
     */
    private boolean haveNextPage = false;

    /**
     * headMargin is the left margin given to each added head view, computed once in initView.
     */
    private int screenWidth, headMargin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_follows);
        initView();
        initListView();
        initSearchListView();
        // dealIntent must run before the two loads below, because their callbacks read
        // mLiveUserList and choseList to flag users and add head views.
        dealIntent(savedInstanceState);
        // The history request and the database read run at the same time; whichever finishes
        // second is the one that sees the other's data when drawing the list.
        getInvitedHistoryRequest();
        readFansFromDb();
    }

    /**
     * Set by both history callbacks, success or failure; the fans paths draw the adapter only once
     * it is true, and otherwise leave the drawing to the history callback.
     */
    private boolean historyLoaded = false;

    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        screenWidth = ScreenUtils.getScreenWidth(this);
        AppLog.warnMessage(TAG, "screenWidth->" + screenWidth);
        // add user head marginLeft
        int uesrHeadWidth = 60;
        int screenPadding = 16;
        // Five 60dp heads share the width left after 16dp padding on each side, spread over four
        // gaps. Example at density 3 on a 1080px screen: 1080 - 48*2 - 180*5 = 84, and 84 / 4 =
        // 21px.
        headMargin = (screenWidth - ScreenUtils.dpToPx(this, screenPadding) * 2 - ScreenUtils.dpToPx(this, uesrHeadWidth)
                * 5) / 4;

        title = (TextView) findViewById(R.id.title);
        nextTv = (TextView) findViewById(R.id.next_tv);
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        searchEditText = (EditText) findViewById(R.id.search_edittext);
        searchTv = (TextView) findViewById(R.id.search_tv);
        clearSearch = (ImageView) findViewById(R.id.clear_search);
        // Emptying the text fires afterTextChanged, which swaps the search list back out for the
        // fans list.
        clearSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_listview);
        searchListView = (ListView) findViewById(R.id.search_listview);
        memberContainer = (LinearLayout) findViewById(R.id.member_container);
        userHeadContainer = (RelativeLayout) findViewById(R.id.user_head_container);
        userHead = (UserHeadRoundedImageView) findViewById(R.id.user_head);
        daoboImage = (ImageView) findViewById(R.id.daobo_im);
        userHead.setUser(WeiboLiveApplication.instance.getAccount(), null);
        warnLayout = (LinearLayout) findViewById(R.id.warn_layout);
        warnPic = (ImageView) findViewById(R.id.warn_pic);
        warnDes = (TextView) findViewById(R.id.warn_des);
        warnOperator = (TextView) findViewById(R.id.warn_operator);
        warnOperator.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int tag = (int) v.getTag();
                // Tag 1 retries the history load and tag 2 repeats the last search; both hide the
                // warning first so the list can show again once the reply arrives. Tag 3 asks for
                // confirmation before leaving for another app.
                switch (tag) {
                    case 1:
                        warnLayout.setVisibility(View.GONE);
                        getInvitedHistoryRequest();
                        break;
                    case 2:
                        warnLayout.setVisibility(View.GONE);
                        getSearchRequest(search_key);
                        break;
                    case 3:
                        final AlertDialog.Builder builder = new AlertDialog.Builder(SearchFollowsActivity.this);
                        // The dialog warns that leaving for the other app while directing may
                        // interrupt the live broadcast.
                        builder.setMessage("导播过程中跳往一直播可能会导致直播中断，确定打开一直播吗？").setPositiveButton("去一直播", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If the package is installed, the app is opened through its
                                // custom-scheme link; otherwise, or when no activity handles that
                                // link, a market page opens in the browser.
                                if (AppUtils.isPackageInstalled(SearchFollowsActivity.this, "tv.garvoza.live")) {

                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                                .parse("xktv://jump?type=3&dataStr=16135398"));
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                        // Reached when the package is present but nothing resolves
                                        // the custom-scheme intent, so the market page is opened
                                        // instead.
                                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=tv.garvoza.live"));
                                        startActivity(marketIntent);
                                    }
                                } else {
                                    //用浏览器打开应用市场
                                    Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=tv.garvoza.live"));
                                    startActivity(marketIntent);
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                        break;
                }
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AppLog.warnMessage(TAG, "onFocusChange hasFocus->" + hasFocus);
                // The hint view searchTv hides while the field has focus and returns on focus loss
                // only if the field is empty; losing focus also closes the keyboard.
                if (hasFocus) {
                    searchTv.setVisibility(View.GONE);
                } else {
                    if (searchEditText.getText().length() == 0) {
                        searchTv.setVisibility(View.VISIBLE);
                    }
                    hideKeyBoard(searchEditText);
                }
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter starts a search, so one press sends one request;
                // an empty key is ignored. Returning false lets the EditText handle the key as
                // well.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // 查询  
                    search_key = searchEditText.getText().toString();
                    AppLog.warnMessage(TAG, "\t onKey searchKey->" + search_key);
                    if (!StringUtils.isEmpty(search_key)) {
                        getSearchRequest(search_key);
                    }

                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                AppLog.warnMessage(TAG, "\t afterTextChanged s->" + s.toString());
                // Any edit clears the warning and the previous search results, so a stale result
                // never sits under a new key until Enter is pressed.
                warnLayout.setVisibility(View.GONE);
                searchAdapter.clearItems();
                // Non-empty text shows the search list in place of the fans list; empty text swaps
                // back and restores the hint.
                if (s.length() > 0) {
                    searchTv.setVisibility(View.GONE);
                    clearSearch.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                } else {
                    searchTv.setVisibility(View.VISIBLE);
                    clearSearch.setVisibility(View.GONE);
                    // Moving focus to searchLayout makes the focus listener run, which closes the
                    // keyboard.
                    searchLayout.requestFocus();
                    refreshListView.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * pull to refresh listView
     */
    private void initListView() {
        // The fans adapter shows the invite-history group and the fans group; every change to
        // either list or their flags is pushed in through setUserLists.
        fansAdapter = new FollowsAdapter(SearchFollowsActivity.this);
        expandableListView = (ExpandableListView) refreshListView.getRefreshableView();
        expandableListView.setAdapter(fansAdapter);
        expandableListView.setGroupIndicator(null);

        // Returning true marks the group click as handled, so tapping a group header does not
        // toggle its expansion.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        refreshListView.setOnRefreshListener(new BasePullToRefresh.OnRefreshListener() {

            @Override
            public void onRefresh() {
                AppLog.debug(TAG, "initListView onRefresh start");
                // Asking for page 1 again makes the response clear fansUsers before adding the
                // fresh page.
                nextPage = 1;
                getFansRequest();
            }
        });

        refreshListView.setAutoLoadMore(new PullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                AppLog.debug(TAG, "initListView onLoadMore");
                AppLog.debug(TAG, "onLoadMore haveNextPage->\t" + haveNextPage);
                // With no further page, the footer is closed right away instead of sending a
                // request.
                if (haveNextPage) {
                    getFansRequest();
                } else {
                    refreshListView.onRefreshComplete();
                }
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(final ExpandableListView parent, View v, final int groupPosition,
                                        final int childPosition, long id) {
                AppLog.warnMessage(TAG, "onChildClick groupPosition->" + groupPosition + "\tchildPosition->" + childPosition
                        + "\tid->" + id);
                // The tapped User is the object held in historyUsers or fansUsers, so changing its
                // isChose flag changes the list entry itself.
                final User user = fansAdapter.getChildUser(groupPosition, childPosition);
                // Members already live are locked: a warning is shown and nothing is toggled.
                if (mLiveUserList.contains(user)) {
                    WarnDialog mWarnDialog = new WarnDialog(SearchFollowsActivity.this);
                    mWarnDialog.setMessage("主播已经在导播间");
                    mWarnDialog.setIcon(R.mipmap.alert);
                    mWarnDialog.show();
                    mWarnDialog.dismissAfterDelay(mWarnDialog);
                } else {
                    // At four picks, a new pick is refused, but an already picked user can still
                    // be removed because isChose is true. Example: 4 picked and tapping one of
                    // them passes and removes it.
                    if (choseList.size() == 4 && !(user.isChose)) {
                        WarnDialog mWarnDialog = new WarnDialog(SearchFollowsActivity.this);
                        mWarnDialog.setMessage("参与直播的用户已达上限");
                        mWarnDialog.setIcon(R.mipmap.alert);
                        mWarnDialog.show();
                        mWarnDialog.dismissAfterDelay(mWarnDialog);
                    } else {
                        // The group title decides which other list holds a copy to mirror: a pick
                        // in the history group updates the matching fans entry by memberid, and
                        // the reverse.
                        String type = fansAdapter.getGroupTitle(groupPosition);
                        if ("历史邀请".equals(type)) {
                            // Removing a pick clears the flags, removes the head view and its map
                            // key, then removes the user from choseList through User.equals.
                            if (user.isChose) {
                                user.isChose = false;
                                for (User fansUser : fansUsers) {
                                    if (user.getMemberid().equals(fansUser.getMemberid())) {
                                        fansUser.isChose = false;
                                        break;
                                    }
                                }
                                LinearLayout itemView = userHeadViews.get(user.memberid);
                                memberContainer.removeView(itemView);
                                userHeadViews.remove(user.memberid);
                                choseList.remove(user);
                            } else {
                                user.isChose = true;
                                for (User fansUser : fansUsers) {
                                    if (user.getMemberid().equals(fansUser.getMemberid())) {
                                        fansUser.isChose = true;
                                        break;
                                    }
                                }
                                // fromSearch is false, so the head's remove click later clears
                                // flags only through the two list loops.
                                addUserHead(user, false);
                                choseList.add(user);
                            }
                        } else if ("粉丝列表".equals(type)) {
                            if (user.isChose) {
                                user.isChose = false;
                                for (User user2 : historyUsers) {
                                    if (user.getMemberid().equals(user2.getMemberid())) {
                                        user2.isChose = false;
                                        break;
                                    }
                                }
                                LinearLayout itemView = userHeadViews.get(user.memberid);
                                memberContainer.removeView(itemView);
                                userHeadViews.remove(user.memberid);
                                choseList.remove(user);
                            } else {
                                user.isChose = true;
                                for (User user2 : historyUsers) {
                                    if (user.getMemberid().equals(user2.getMemberid())) {
                                        user2.isChose = true;
                                        break;
                                    }
                                }
                                addUserHead(user, false);
                                choseList.add(user);
                            }
                        }

                        // The adapter is rebuilt from both lists so the mirrored flag in the other
                        // group shows too.
                        fansAdapter.setUserLists(expandableListView, historyUsers, fansUsers);

                        // Full orange marks the next button as usable; the same color with 0x4d
                        // alpha is the faded look used while nothing is picked.
                        if (choseList.size() > 0) {
                            nextTv.setTextColor(Color.parseColor("#f9743a"));
                        } else {
                            nextTv.setTextColor(Color.parseColor("#4df9743a"));
                        }
                        AppLog.warnMessage(TAG, "onChildClick chose name->" + user.getNickname() + "\tmemberid->"
                                + user.getMemberid() + "\tcount->" + choseList.size());
                    }
                }
                // Returning false leaves the child click unconsumed for any default handling.
                return false;
            }
        });
    }

    private void initSearchListView() {
        searchAdapter = new SearchAdapter(this);
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppLog.debug(TAG, "ListView onItemClick");
                // Rows that are not User items are ignored.
                Object object = parent.getAdapter().getItem(position);
                if (object instanceof User) {
                    final User user = (User) object;
                    if (mLiveUserList.contains(user)) {
                        WarnDialog mWarnDialog = new WarnDialog(SearchFollowsActivity.this);
                        mWarnDialog.setMessage("主播已经在导播间");
                        mWarnDialog.setIcon(R.mipmap.alert);
                        mWarnDialog.show();
                        mWarnDialog.dismissAfterDelay(mWarnDialog);
                    } else {
                        // Same rules as the fans list: live members are locked and a fifth pick is
                        // refused, while removal stays allowed at the limit.
                        if (choseList.size() == 4 && !(user.isChose)) {
                            WarnDialog mWarnDialog = new WarnDialog(SearchFollowsActivity.this);
                            mWarnDialog.setMessage("参与直播的用户已达上限");
                            mWarnDialog.setIcon(R.mipmap.alert);
                            mWarnDialog.show();
                            mWarnDialog.dismissAfterDelay(mWarnDialog);
                        } else {
                            // A search result can also be in either group, so both history and
                            // fans entries with the same memberid are updated.
                            if (user.isChose) {
                                user.isChose = false;
                                for (int i = 0; i < historyUsers.size(); i++) {
                                    if (user.memberid.equals(historyUsers.get(i).memberid)) {
                                        historyUsers.get(i).isChose = false;
                                        break;
                                    }
                                }
                                for (int i = 0; i < fansUsers.size(); i++) {
                                    if (user.memberid.equals(fansUsers.get(i).memberid)) {
                                        fansUsers.get(i).isChose = false;
                                        break;
                                    }
                                }
                                LinearLayout itemView = userHeadViews.get(user.memberid);
                                memberContainer.removeView(itemView);
                                userHeadViews.remove(user.memberid);
                                choseList.remove(user);
                            } else {
                                user.isChose = true;
                                for (int i = 0; i < historyUsers.size(); i++) {
                                    if (user.memberid.equals(historyUsers.get(i).memberid)) {
                                        historyUsers.get(i).isChose = true;
                                        break;
                                    }
                                }
                                for (int i = 0; i < fansUsers.size(); i++) {
                                    if (user.memberid.equals(fansUsers.get(i).memberid)) {
                                        fansUsers.get(i).isChose = true;
                                        break;
                                    }
                                }
                                // fromSearch is true, so the head's remove click also clears this
                                // search object's own flag.
                                addUserHead(user, true);
                                choseList.add(user);
                            }

                            fansAdapter.setUserLists(expandableListView, historyUsers, fansUsers);
                            // The search row holds the same object whose flag just changed, so a
                            // redraw is enough to show it.
                            searchAdapter.notifyDataSetChanged();

                            if (choseList.size() > 0) {
                                nextTv.setTextColor(Color.parseColor("#f9743a"));
                            } else {
                                nextTv.setTextColor(Color.parseColor("#4df9743a"));
                            }
                            AppLog.warnMessage(TAG, "search onItemClick chose name->" + user.getNickname()
                                    + "\tmemberid->" + user.getMemberid() + "\tcount->" + choseList.size());
                        }
                    }
                }
            }
        });
    }

    private void dealIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Unless started with the "intent_action_append" action, the application's device id,
        // access token and refresh token are cleared.
        if (!"intent_action_append".equals(action)) {
            WeiboLiveApplication.instance.setDeviceId(null);
            WeiboLiveApplication.instance.setAccessToken(null);
            WeiboLiveApplication.instance.setRefreshToken(null);
        }
        // A fresh start reads the group from the extras; a restore reads the group and choseList
        // from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mItem = (Group) bundle.getSerializable("living_group");
            }
        } else {
            mItem = (Group) savedInstanceState.getSerializable("living_group");
            choseList = (ArrayList<User>) savedInstanceState.getSerializable("list");
            AppLog.warnMessage(TAG, "dealIntent savedInstanceState mGroup->" + mItem);
            AppLog.warnMessage(TAG, "dealIntent savedInstanceState mChoseList->" + choseList.size());
        }
        // With no group, mLiveUserList stays the empty list it was created with and the screen
        // stays in new-pick mode.
        if (mItem != null) {
            mLiveUserList = mItem.getUserList();
            String groupId = mItem.getGroupid();
            String groupName = mItem.getGroupname();
            AppLog.warnMessage(TAG, "dealIntent mLiveUserList size->" + mLiveUserList.size());
            AppLog.warnMessage(TAG, "dealIntent mGroupId->" + groupId);
            AppLog.warnMessage(TAG, "dealIntent mGroupName->" + groupName);
            // Add-members mode: the owner head and tag image are greyed, the title and button text
            // change, and the button starts active because choseList is about to hold the live
            // users.
            if (mLiveUserList != null && mLiveUserList.size() > 0) {
                // 添加新成员时
                userHead.setAlpha(102);
                daoboImage.setImageResource(R.mipmap.tag_daobo_gray);
                title.setText("选择新增人员");
                nextTv.setText("确定");
                nextTv.setTextColor(Color.parseColor("#f9743a"));
                for (User user : mLiveUserList) {
                    // addUserHead gives live members' heads alpha 102, and their remove click is
                    // ignored.
                    addUserHead(user, false);
                }
                if (savedInstanceState == null) { // a restored choseList holds them already
                    choseList.addAll(mLiveUserList);
                }
            }
        }
    }

    /**
     * 获取邀请历史
     */

    private void getInvitedHistoryRequest() {
        // Loads up to 50 previously invited users under the loading dialog; the reply either draws
        // both groups or shows a warning with a retry button.
        AppLog.warnMessage(TAG, "getInvitedHistory start");
        mLoadingDialog.show();
        String urls = ApiUrls.defaultBaseUrl + "yidaobo/group_api/get_invited_list";
        RequestParams params = new RequestParams();
        params.put("limit", 50);
        HttpClientHelper.request(this, urls, params, true, true, new HttpClientHelper.StringResultCallback() {
            @Override
            public void onResult(int taskid, int status, String str) {
                // This is the failure path: the list is hidden and a retry button with tag 1 is
                // shown. historyLoaded is still set, so fans loaded later can draw.
                AppLog.error(TAG, "\t getInvitedHistory onFailed responseCode->" + status + "\t str->\n"
                        + JsonUtils.toPrettyString(str));
                historyLoaded = true;
                mLoadingDialog.dismiss();
                // 网络错误 code
                refreshListView.setVisibility(View.INVISIBLE);
                warnLayout.setVisibility(View.VISIBLE);
                warnDes.setText("网络开小差，请点击按钮重新加载");
                warnPic.setImageResource(R.mipmap.disconnect);
                warnOperator.setVisibility(View.VISIBLE);
                warnOperator.setText("重新加载");
                warnOperator.setTag(1);
            }

            @Override
            public void onStringResult(int taskid, final int status, String str) {
                AppLog.warnMessage(TAG, "\t getInvitedHistory onSuccess responseCode->" + status + "\t str->\n"
                        + JsonUtils.toPrettyString(str));
                // Set before parsing so that any fans load finishing afterwards draws the adapter
                // itself.
                historyLoaded = true;
                // show List
                warnLayout.setVisibility(View.GONE);
                refreshListView.setVisibility(View.VISIBLE);

                mLoadingDialog.dismiss();
                // Only an HTTP 200 body is parsed; other statuses leave the lists as they were but
                // still recolor the button below.
                if (status == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject root = new JSONObject(str);
                        String result = root.optString("result");
                        root.optString("msg");
                        if ("1".equals(result)) {
                            JSONObject data = root.optJSONObject("data");
                            // The list is read as a raw JSON string and converted by Gson, with a
                            // TypeToken giving the generic List<User> type.
                            String list = data.optString("list");
                            Type type = new TypeToken<List<User>>() {
                            }.getType();
                            Gson gson = new Gson();
                            // 获取列表
                            ArrayList<User> userList = gson.fromJson(list, type);
                            if (userList != null && userList.size() > 0) {
                                // Copies each pick's flag onto the matching history entry by
                                // memberid and adds its head view; addUserHead skips ids already
                                // shown, so repeats are harmless.
                                for (int i = 0; i < choseList.size(); i++) {
                                    for (int j = 0; j < userList.size(); j++) {
                                        if (choseList.get(i).memberid.equals(userList.get(j).memberid)) {
                                            userList.get(j).isChose = choseList.get(i).isChose;
                                            addUserHead(userList.get(j), false);
                                        }
                                    }
                                }
                                if (mLiveUserList != null && mLiveUserList.size() > 0) {
                                    // 直播中人员
                                    for (User user : userList) {
                                        // Live members are marked picked and living so the adapter
                                        // can show them as locked.
                                        if (mLiveUserList.contains(user)) {
                                            user.isChose = true;
                                            user.isLiving = true;
                                        }
                                    }
                                }
                                historyUsers.clear();
                                historyUsers.addAll(userList);

                                fansAdapter.setUserLists(expandableListView, historyUsers, fansUsers);
                            } else {
                                //历史列表为空
                                historyUsers.clear();
                                if (fansUsers.size() > 0) {
                                    fansAdapter.setUserLists(expandableListView, historyUsers, fansUsers);
                                } else {
                                    refreshListView.setVisibility(View.INVISIBLE);
                                    warnLayout.setVisibility(View.VISIBLE);
                                    warnDes.setText("还没有粉丝哦～,快让主播关注你吧");
                                    warnPic.setImageResource(R.mipmap.nofans);
                                    warnOperator.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged; the loading dialog was dismissed above.
                        e.printStackTrace();
                    }
                }

                // The button color depends only on choseList, so restored or pre-filled picks show
                // as active even when parsing failed.
                if (choseList.size() > 0) {
                    nextTv.setTextColor(Color.parseColor("#f9743a"));
                } else {
                    nextTv.setTextColor(Color.parseColor("#4df9743a"));
                }
            }
        });
    }

    /**
     * 从数据库读取粉丝列表数据
     */
    private void readFansFromDb() {
        // Reads the cached fans on a background task and processes them on the main thread in
        // onPostExecute.
        AppLog.debug(TAG, "readFansFromDb");
        ExtendedAsyncTask<Void, Void, List<User>> extendedAsyncTask = new ExtendedAsyncTask<Void, Void, List<User>>() {
            @Override
            protected List<User> doInBackground(Void[] params) {
                // Asks for the first 20 cached rows, matching the 20-per-page size used by
                // getFansRequest.
                return UserProvide.getInstance().getAllBeansWithPage(SearchFollowsActivity.this, 20);
            }

            @Override
            protected void onPostExecute(List<User> userList) {
                super.onPostExecute(userList);
                if (userList != null && userList.size() > 0) {
                    // 有缓存数据
                    if (userList.size() >= 20) {
                        haveNextPage = true;
                        nextPage = 2;
                    }
                    AppLog.debug(TAG, "readFansFromDb userList size ->" + userList.size());
                    for (User user : userList) {
                        // Cached flags are reset because they are rebuilt just below from
                        // choseList and mLiveUserList.
                        user.isChose = false;
                        user.isLiving = false;
                    }
                    for (int i = 0; i < choseList.size(); i++) {
                        for (int j = 0; j < userList.size(); j++) {
                            if (choseList.get(i).memberid.equals(userList.get(j).memberid)) {
                                userList.get(j).isChose = true;
                                // Restores the head views of picks that appear in the cache, such
                                // as picks restored from saved state.
                                addUserHead(userList.get(j), false);
                            }
                        }
                    }
                    for (User user : userList) {
                        if (mLiveUserList.contains(user)) {
                            user.isChose = true;
                            user.isLiving = true;
                        }
                    }
                    // Drawn here when the history callback came first; otherwise that callback
                    // draws them.
                    fansUsers.clear();
                    fansUsers.addAll(userList);
                    if (historyLoaded) {
                        warnLayout.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                        fansAdapter.setUserLists(expandableListView, historyUsers, fansUsers);
                    }
                } else {
                    // With no cache, the fans come from the server with the current nextPage,
                    // which is 1 at startup.
                    getFansRequest();
                }
            }
        };
        // PoolManager is given the task to run.
        PoolManager.getInstance().applyPool(extendedAsyncTask);
    }

    private void getFansRequest() {
        String urls = ApiUrls.defaultBaseUrl + "yidaobo/follow_api/get_fans";
        RequestParams params = new RequestParams();
        // Asks for 20 fans of page nextPage; the reply sets the page fields used by the next call.
        params.put("page", nextPage);
        params.put("limit", 20);
        HttpClientHelper.get(this, urls, params, true, new HttpClientHelper.StringResultCallback() {
            @Override
            public void onResult(int responseCode, int statusCode, String responseString) {
                AppLog.error(TAG,
                        "\t getFansRequest onFailed responseCode->" + statusCode + "\t str->\n" + JsonUtils.toPrettyString(responseString));
                // On failure the loading dialog and refresh indicator are closed and the lists
                // stay unchanged.
                mLoadingDialog.dismiss();
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onStringResult(int responseCode, int statusCode, String responseString) {
                AppLog.warnMessage(TAG, "\t getFansRequest onSuccess responseCode->" + statusCode + "\t str->\n"
                        + JsonUtils.toPrettyString(responseString));
                // show List
                warnLayout.setVisibility(View.GONE);
                refreshListView.setVisibility(View.VISIBLE);

                if (statusCode == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject root = new JSONObject(responseString);
                        String result = root.optString("result");
                        String msg = root.optString("msg");
                        if ("1".equals(result)) {
                            JSONObject data = root.optJSONObject("data");

                            // The three page fields come back as strings; a missing or non-numeric
                            // one throws NumberFormatException, which the catch below handles.
                            // Example: page 2, have_next_page 1 and next_page 3 make the next
                            // load-more ask for page 3.
                            currentPage = Integer.parseInt(data.optString("page"));
                            haveNextPage = Integer.parseInt(data.optString("have_next_page")) == 1;
                            nextPage = Integer.parseInt(data.optString("next_page"));

                            // 获取列表
                            List<User> userList = JsonUtils.fromJsonArray(data.optJSONArray("list"), User.class);
                            if (userList != null && userList.size() > 0) {
                                // Page 1 replaces the list and later pages append to it.
                                if (currentPage == 1) {
                                    //清空列表数据
                                    fansUsers.clear();
                                }
                                fansUsers.addAll(userList);
                                // 对选中用户
                                for (int i = 0; i < choseList.size(); i++) {
                                    for (int j = 0; j < fansUsers.size(); j++) {
                                        if (choseList.get(i).memberid.equals(fansUsers.get(j).memberid)) {
                                            fansUsers.get(j).isChose = true;
                                            addUserHead(fansUsers.get(j), false);
                                        }
                                    }
                                }
                                // 处理直播中人员
                                if (mLiveUserList != null && mLiveUserList.size() > 0) {
                                    for (User user : fansUsers) {
                                        if (mLiveUserList.contains(user)) {
                                            user.isChose = true;
                                            user.isLiving = true;
                                        }
                                    }
                                }
                            } else {
                                // An empty page 1 still clears the old fans, and the no-fans
                                // warning only shows once the history is known to be empty too.
                                if (currentPage == 1) {
                                    //清空列表数据
                                    fansUsers.clear();
                                }
                                if (historyLoaded) {
                                    if (historyUsers.size() == 0 && fansUsers.size() == 0) {
                                        refreshListView.setVisibility(View.INVISIBLE);
                                        warnLayout.setVisibility(View.VISIBLE);
                                        warnDes.setText("还没有粉丝哦～,快让主播关注你吧");
                                        warnPic.setImageResource(R.mipmap.nofans);
                                        warnOperator.setVisibility(View.GONE);
                                    }
                                }

                            }
                            // Drawn only when the history is already in; otherwise the history
                            // callback draws with these fans.
                            if (historyLoaded) {
                                fansAdapter.setUserLists(expandableListView, historyUsers, fansUsers);
                            }
                            // The whole current list is saved, which is what readFansFromDb reads
                            // first next time.
                            UserProvide.getInstance().saveUsersToDb(SearchFollowsActivity.this, fansUsers, true);

                        } else if (result.equals("4003")) {
                            // Result "4003" sends the user to log in again.
                            LoginManager.login(SearchFollowsActivity.this, true);
                        } else {
                            // Other results show the server message as a toast when there is one.
                            if (!StringUtils.isEmpty(msg)) {
                                ToastUtils.showToast(msg);
                            }
                            AppLog.error(TAG, "getFansRequest result->" + result);
                        }
                    } catch (Exception e) {
                        // Any parse error, including the number parsing above, dismisses the
                        // loading dialog and leaves the lists as they are.
                        e.printStackTrace();
                        mLoadingDialog.dismiss();
                    }
                }
                // The refresh or load-more indicator is closed after every successful reply,
                // whatever the status.
                refreshListView.onRefreshComplete();
                if (choseList.size() > 0) {
                    nextTv.setTextColor(Color.parseColor("#f9743a"));
                } else {
                    nextTv.setTextColor(Color.parseColor("#4df9743a"));
                }
            }
        });
    }

    private void getSearchRequest(String searchKey) {
        // Searches for one member by key under the loading dialog; the reply fills the search list
        // or shows a warning.
        mLoadingDialog.show();
        String urls = ApiUrls.defaultBaseUrl + "yidaobo/so_api/search_member_byfans";
        RequestParams params = new RequestParams();
        params.put("key", searchKey);
        HttpClientHelper.get(this, urls, params, true, new HttpClientHelper.StringResultCallback() {
            @Override
            public void onResult(int responseCode, int statusCode, String responseString) {
                AppLog.error(TAG, "\t search onFailed responseCode->" + statusCode + "\t str->\n"
                        + JsonUtils.toPrettyString(responseString));
                mLoadingDialog.dismiss();
                // 网络错误 code
                refreshListView.setVisibility(View.INVISIBLE);
                searchListView.setVisibility(View.INVISIBLE);
                warnLayout.setVisibility(View.VISIBLE);
                warnDes.setText("网络开小差，请点击按钮重新加载");
                warnPic.setImageResource(R.mipmap.disconnect);
                warnOperator.setVisibility(View.VISIBLE);
                warnOperator.setText("重新加载");
                warnOperator.setTag(2);
            }

            @Override
            public void onStringResult(int responseCode, int statusCode, String responseString) {
                AppLog.warnMessage(TAG, "\t search onSuccess responseCode->" + statusCode + "\t str->\n"
                        + JsonUtils.toPrettyString(responseString));
                mLoadingDialog.dismiss();
                warnLayout.setVisibility(View.GONE);
                searchListView.setVisibility(View.VISIBLE);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject root = new JSONObject(responseString);
                        String result = root.optString("result");
                        String msg = root.optString("msg");
                        if ("1".equals(result)) {
                            JSONObject data = root.optJSONObject("data");

                            // The data object is read as a single User, not a list.
                            User user = JsonUtils.fromJsonObject(data, User.class);
                            if (user != null) {
                                user.setListType(3);
                                // The parsed user is a new object, so its picked state is taken
                                // from choseList through User.equals, and live members are marked
                                // as locked.
                                if (choseList.contains(user)) {
                                    user.isChose = true;
                                }
                                if (mLiveUserList != null && mLiveUserList.size() > 0) {
                                    // 直播中人员
                                    if (mLiveUserList.contains(user)) {
                                        user.isChose = true;
                                        user.isLiving = true;
                                    }
                                }
                                ArrayList<User> userList = new ArrayList<User>();
                                userList.add(user);
                                // The one user replaces any earlier result in searchUsers and in
                                // the adapter.
                                if (userList != null && userList.size() > 0) {
                                    searchUsers.clear();
                                    searchUsers.addAll(userList);
                                    searchAdapter.clearItems();
                                    searchAdapter.addItems(searchUsers);
                                }

                                if (choseList.size() > 0) {
                                    nextTv.setTextColor(Color.parseColor("#f9743a"));
                                } else {
                                    nextTv.setTextColor(Color.parseColor("#4df9743a"));
                                }
                            }
                        } else if ("503".equals(result)) {
                            searchListView.setVisibility(View.INVISIBLE);
                            warnLayout.setVisibility(View.VISIBLE);
                            warnDes.setText("主播还不是你的粉丝，快让主播关注你吧");
                            warnPic.setImageResource(R.mipmap.choose_empty);
                            warnOperator.setVisibility(View.GONE);
                        } else if ("500".equals(result) || "401".equals(result)) {
                            searchListView.setVisibility(View.INVISIBLE);
                            warnLayout.setVisibility(View.VISIBLE);
                            warnDes.setText("未找到该主播，请确保ID正确");
                            warnPic.setImageResource(R.mipmap.choose_empty);
                            warnOperator.setVisibility(View.GONE);
                        } else {
                            // Any other result shows the server message in the warning; without a
                            // message the view stays as it is.
                            if (!StringUtils.isEmpty(msg)) {
                                searchListView.setVisibility(View.INVISIBLE);
                                warnLayout.setVisibility(View.VISIBLE);
                                warnDes.setText(msg);
                                warnPic.setImageResource(R.mipmap.choose_empty);
                                warnOperator.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void sendInviteMemberRequest() {
        // In this mode choseList starts with all live members, so equal sizes mean nothing new was
        // picked; the live list is returned as it is and the screen closes.
        if (mLiveUserList.size() == choseList.size()) {
            // 邀请人员是空 直接回调传参 结束该页面
            Log.w(TAG, "sendInviteMemberRequest is null");
            Intent data = new Intent();
            data.putExtra("living_members_result", mLiveUserList);
            this.setResult(RESULT_OK, data);
            finish();
        } else {
            // Collects the ids of non-live picks separated by commas. Example: choseList [A, B, C]
            // with A and B live gives "C"; with C and D new at the end it gives "C,D".
            StringBuffer sbMembersIds = new StringBuffer();
            for (int i = 0; i < choseList.size(); i++) {
                if (!mLiveUserList.contains(choseList.get(i))) {
                    sbMembersIds.append(choseList.get(i).getMemberid());
                    if (i < choseList.size() - 1) {
                        sbMembersIds.append(",");
                    }
                }
            }
            AppLog.warnMessage(TAG, "sendInviteMemberRequest memberids->" + sbMembersIds.toString());
            String urls = ApiUrls.defaultBaseUrl + "yidaobo/group_api/send_invite_message";
            RequestParams params = new RequestParams();
            // mItem is not null here, because onBarClick only calls this with a group present.
            params.put("groupid", mItem.getGroupid());
            params.put("groupname", mItem.getGroupname());
            params.put("memberids", sbMembersIds.toString());
            HttpClientHelper.request(this, urls, params, true, true, new HttpClientHelper.StringResultCallback() {
                @Override
                public void onResult(int taskid, int status, String str) {
                    AppLog.error(TAG,
                            "\t sendInviteMemberRequest onFailed responseCode->" + status + "\t str->\n" + JsonUtils.toPrettyString(str));
                    // A failed request keeps the screen open with the picks intact so the user can
                    // try again.
                    ToastUtils.showToast("邀请失败！");
                }

                @Override
                public void onStringResult(int taskid, final int status, String str) {
                    AppLog.warnMessage(TAG,
                            "\t sendInviteMemberRequest onSuccess responseCode->" + status + "\t str->\n" + JsonUtils.toPrettyString(str));

                    try {
                        if (status == HttpURLConnection.HTTP_OK) {
                            JSONObject root = new JSONObject(str);

                            String result = root.optString("result");
                            root.optString("msg");
                            if ("1".equals(result)) {
                                JSONObject data = root.optJSONObject("data");
                                data.optString("groupid");
                                String list = data.optString("list");
                                Type type = new TypeToken<List<User>>() {
                                }.getType();
                                Gson gson = new Gson();
                                // 获取列表
                                ArrayList<User> userList = gson.fromJson(list, type);
                                // Gson gives null for a missing or null list, which is treated as
                                // a failed invite.
                                if (userList == null) {
                                    ToastUtils.showToast("邀请失败！");
                                } else {
                                    // Keeps each pick whose memberid appears in the response,
                                    // copying its inviteid, in choseList order. Example: picks [A,
                                    // B, C] and a response listing only C give [C].
                                    ArrayList<User> completeList = new ArrayList<User>();
                                    //遍历返回列表
                                    for (final User user : choseList) {
                                        for (User newuser : userList) {
                                            if (newuser.memberid.equals(user.memberid)) {
                                                user.inviteid = newuser.inviteid;
                                                completeList.add(user);
                                            }
                                        }
                                    }
                                    AppLog.warnMessage(TAG, "sendInviteMemberRequest completeList->" + completeList);
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra("living_members_result", completeList);
                                    SearchFollowsActivity.this.setResult(RESULT_OK, resultIntent);
                                    finish();
                                }
                            } else if ("501".equals(result)) {
                                ToastUtils.showToast("邀请人不能为空");
                            } else {
                                ToastUtils.showToast("邀请失败！");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast("邀请失败！");
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on each resume and unregistered in onPause, so it only
        // listens while the screen is in front.
        registerReceiver();
        // After a restore, choseList may hold picks whose head views have not yet been added.
        if (null != choseList && choseList.size() > 0) {
            // 获取userHead数量
            AppLog.error(TAG, "onResume:" + choseList.size() + "\tusers who is Chose is recovered");
            // A count mismatch means some heads are missing, so every list entry that choseList
            // contains through User.equals but is not yet flagged is flagged and given a head.
            if (userHeadViews.size() != choseList.size()) {
                AppLog.error(TAG, "onResume:now " + userHeadViews.size() + "\tuserHead is showed");
                for (User user : historyUsers) {
                    if (choseList.contains(user) && !user.isChose) {
                        user.isChose = true;
                        addUserHead(user, false);
                    }
                }
                for (User fansUser : fansUsers) {
                    if (choseList.contains(fansUser) && !(fansUser.isChose)) {
                        fansUser.isChose = true;
                        addUserHead(fansUser, false);
                    }
                }

                fansAdapter.setUserLists(expandableListView, historyUsers, fansUsers);
                if (choseList.size() > 0) {
                    nextTv.setTextColor(Color.parseColor("#f9743a"));
                } else {
                    nextTv.setTextColor(Color.parseColor("#4df9743a"));
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones dealIntent reads back when it gets a non-null
        // savedInstanceState.
        outState.putSerializable("living_group", mItem);
        outState.putSerializable("list", choseList);
        AppLog.warnMessage(TAG, "onSaveInstanceState mGroup->" + mItem);
        AppLog.warnMessage(TAG, "onSaveInstanceState mChoseList.size->" + choseList.size());
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK with no data, unlike cancel, which returns RESULT_CANCELED.
        this.setResult(RESULT_OK);
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_bottom_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The loading dialog is closed whenever the screen leaves the front, so it does not stay
        // up over another activity.
        mLoadingDialog.dismiss();
        // The field is cleared after unregistering, so a second pause skips it; an
        // IllegalArgumentException from a receiver that was not registered is caught.
        if (receiver != null) {
            try {
                AppLog.warnMessage(TAG, "----unregisterreceiver--");
                unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean isOnGestureBack(MotionEvent motionEvent) {
        return false;
    }

    void registerReceiver() {
        // 接受广播
        IntentFilter filter = new IntentFilter();
        // Listens only for the access-token-overdue action; received actions are logged.
        filter.addAction("android.intent.action.access_token_overdue");
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                AppLog.warnMessage(TAG, "receive action->" + action);
                if (action.equals("android.intent.action.access_token_overdue")) {
                }
            }
        };
        registerReceiver(receiver, filter);
    }

    /**
     * 添加用户头像
     */
    private void addUserHead(final User member, final boolean fromSearch) {
        // Head views are unique per memberid, which lets the many callers call this again for the
        // same user without adding a duplicate.
        if (userHeadViews.containsKey(member.getMemberid())) {
            AppLog.error(TAG, "addUserHead is existed");
        } else {
            AppLog.warnMessage(TAG, "addUserHead start");
            // The head view inside the inflated item gets headMargin as its left margin.
            final LinearLayout itemView = (LinearLayout) getLayoutInflater().inflate(R.layout.user_head_view, null);
            final UserHeadRoundedImageView headView = (UserHeadRoundedImageView) itemView.findViewById(R.id.user_head);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headView.getLayoutParams();
            lp.leftMargin = headMargin;
            headView.setLayoutParams(lp);
            // Heads of live members get alpha 102, the same value dealIntent sets on the owner
            // head in add-members mode.
            if (mLiveUserList.contains(member)) {
                // 添加操作
                headView.setAlpha(102);
            }
            headView.setUser(member, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.warnMessage(TAG, "addUserHead onClick");
                    // Tapping a live member's head only logs, so live members cannot be removed
                    // here.
                    if (mLiveUserList.contains(member)) {
                        AppLog.error(TAG, "this userHead is living");
                    } else {
                        // Removing a head undoes the pick: the view, the map key and the choseList
                        // entry go, and the history and fans entries with the same memberid are
                        // unflagged.
                        memberContainer.removeView(itemView);
                        userHeadViews.remove(member.memberid);
                        choseList.remove(member);
                        // The search branch also clears the member's own flag, since that object
                        // is the one the search row shows.
                        if (fromSearch) {
                            member.isChose = false;
                            for (int i = 0; i < historyUsers.size(); i++) {
                                if (member.memberid.equals(historyUsers.get(i).memberid)) {
                                    historyUsers.get(i).isChose = false;
                                    break;
                                }
                            }
                            for (int i = 0; i < fansUsers.size(); i++) {
                                if (member.memberid.equals(fansUsers.get(i).memberid)) {
                                    fansUsers.get(i).isChose = false;
                                    break;
                                }
                            }
                        } else {
                            for (User user2 : historyUsers) {
                                if (member.getMemberid().equals(user2.getMemberid())) {
                                    user2.isChose = false;
                                    break;
                                }
                            }
                            for (User user2 : fansUsers) {
                                if (member.getMemberid().equals(user2.getMemberid())) {
                                    user2.isChose = false;
                                    break;
                                }
                            }
                        }

                        // Both adapters are refreshed, because the removed user may be visible in
                        // the groups and in the search list.
                        fansAdapter.setUserLists(expandableListView, historyUsers, fansUsers);
                        searchAdapter.notifyDataSetChanged();
                        if (choseList.size() > 0) {
                            nextTv.setTextColor(Color.parseColor("#f9743a"));
                        } else {
                            nextTv.setTextColor(Color.parseColor("#4df9743a"));
                        }
                        Log.w(TAG, "addUserHead chose name is ->" + member.getNickname());
                        Log.w(TAG, "addUserHead chose size is ->" + choseList.size());
                    }
                }
            });
            memberContainer.addView(itemView);
            userHeadViews.put(member.memberid, itemView);
        }

    }

    public void onBarClick(View v) {
        // Handles the bar's cancel and next views by their ids.
        switch (v.getId()) {
            case R.id.cancel_text:
                // Cancel returns RESULT_CANCELED and slides the screen out downward.
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(0, R.anim.slide_bottom_out);
                break;

            case R.id.next_tv:
                // With no picks a warning is shown and nothing is sent.
                if (choseList.size() == 0) {
                    WarnDialog mWarnDialog = new WarnDialog(SearchFollowsActivity.this);
                    mWarnDialog.setMessage("请选择直播的用户");
                    mWarnDialog.setIcon(R.mipmap.alert);
                    mWarnDialog.show();
                    mWarnDialog.dismissAfterDelay(mWarnDialog);
                } else if (mLiveUserList.size() > 0 && mItem != null) {
                    sendInviteMemberRequest();
                } else {
                    Intent intent = new Intent(this, WriteInformationActivity.class);
                    intent.putExtra("LIVE_MEMBER", choseList);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, 0);
                }
                break;
            default:
        }
    }

    /**
     * 关闭软键盘
     *
     * @param mEditText 输入框
     * @return 软键盘是否打开
     */
    private boolean hideKeyBoard(EditText mEditText) {
        AppLog.warnMessage(TAG, "hideKeyBoard");
        // Returns false for a null field, an inactive input method manager or any exception;
        // otherwise it returns what hideSoftInputFromWindow reports.
        if (mEditText == null) {
            return false;
        }
        try {
            InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                return imm.hideSoftInputFromWindow(mEditText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch-down asks searchLayout for focus, restores the hint when the field is empty
        // and closes the keyboard before the touch goes on to the views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppLog.warnMessage(TAG, "dispatchTouchEvent");
            searchLayout.requestFocus();
            if (searchEditText.getText().length() == 0) {
                searchTv.setVisibility(View.VISIBLE);
            }
            hideKeyBoard(searchEditText);
        }
        return super.dispatchTouchEvent(ev);
    }
}
