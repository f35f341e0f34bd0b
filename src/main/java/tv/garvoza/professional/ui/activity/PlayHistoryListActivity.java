/*
 * Shows the user's play history as a paged list whose rows can be swiped or tapped to delete.
 * onCreate finds the views and wires the adapter, then requests the first page. Each parsed page
 * is appended to historyList, the list the adapter also holds, and moves page and sinceId on for
 * the next request. An idle scroll to the bottom loads the next page, but only outside edit mode,
 * when the server reported more pages and the rows already overfill the screen. Deletion asks the
 * server first and drops the row in the success callback. The "编辑" toggle stays dimmed and inert
 * until the first page parses with at least one entry.
 */
package tv.garvoza.professional.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.garvoza.professional.R;
import tv.garvoza.professional.model.bean.PlayHistoryBean;
import tv.garvoza.professional.config.ApiUrls;
import tv.garvoza.professional.net.HttpClientHelper;
import tv.garvoza.professional.ui.activity.playhistory.PlayHistoryAdapter;
import tv.garvoza.professional.ui.activity.views.PlayHistoryFooterView;
import tv.garvoza.professional.ui.view.swipeListView.SwipeMenu;
import tv.garvoza.professional.ui.view.swipeListView.SwipeMenuItem;
import tv.garvoza.professional.ui.view.swipeListView.SwipeMenuListView;
import tv.garvoza.professional.ui.view.swipeListView.MenuCreator;
import tv.garvoza.professional.utils.AppUtils;
import tv.garvoza.professional.utils.JsonUtils;
import tv.garvoza.professional.utils.ScreenUtils;
import tv.garvoza.professional.utils.ToastUtils;

public class PlayHistoryListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private RelativeLayout topbarLayout;
    private ImageView backImg;
    private TextView rightText;
    private TextView cancelText;
    private SwipeMenuListView listView;
    private PlayHistoryAdapter adapter;
    private LinearLayout emptyLayout;
    private PlayHistoryFooterView footerView;

    /**
     * The same instance is handed to the adapter, so appends and removals here are what the list
     * shows; list positions index straight into it, as there is no header view.
     */
    private ArrayList<PlayHistoryBean.HistoryList> historyList = new ArrayList<PlayHistoryBean.HistoryList>();
    private boolean editMode = false;
    /**
     * 1-based page to request next; it advances only after a page parses, so a failed or
     * unparsable response leaves it unchanged and the next trigger retries the same page.
     */
    private int page = 1;
    private int pageSize = 10;

    /**
     * Empty for the first request, then replaced by the since-id the server returns with each page
     * and sent back as "sinceid".
     */
    private String sinceId = "";
    /**
     * True only when the server's have_next_page is exactly "1"; any other value, including null,
     * stops further loads.
     */
    private boolean haveNextPage = false;
    /**
     * Both are refreshed by onScroll; they are equal when the last adapter item, footer included,
     * is on screen.
     */
    private int totalCount;
    private int lastVisibleIndex;
    /**
     * Set just before a load-more request; either callback clears it.
     */
    private boolean loadingMore = false;

    /**
     * 记录listview 的条目是否已超出一屏的高度，只有超出时才去做下一页请求，
     * 避免条目较少时footerView一直显示
     */
    private boolean listFillsScreen = false;

    /**
     * Starts the screen with an empty extras bundle; nothing is read from it.
     */
    public static void show(Activity activity) {
        Intent i = new Intent(activity, PlayHistoryListActivity.class);
        i.putExtras(new Bundle());
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_history_list_layout);
        initUIs();
        initvariables();
    }

    /**
     * The right-hand text starts as translucent white with no listener, so edit mode cannot be
     * entered before any history has loaded.
     */
    private void initUIs() {
        listView = (SwipeMenuListView) findViewById(R.id.listview);
        cancelText = (TextView) findViewById(R.id.cancel_text);
        backImg = (ImageView) findViewById(R.id.back_img);
        topbarLayout = (RelativeLayout) findViewById(R.id.topbar_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        cancelText.setOnClickListener(this);
        backImg.setOnClickListener(this);
        rightText = (TextView) findViewById(R.id.right_text);
        rightText.setTextColor(Color.parseColor("#4CFFFFFF"));
        rightText.setOnClickListener(null);
    }

    /**
     * The first page is requested only after the adapter, menu and listeners are in place, because
     * its callback updates the adapter and the toggle.
     */
    private void initvariables() {
        adapter = new PlayHistoryAdapter(this);
        adapter.setHistoryList(historyList);
        adapter.setEditMode(false);
        adapter.setItemEnabled(true);
        // The adapter's own delete callback and the swipe menu both go through the same server
        // request before any row is removed.
        adapter.setOnDeleteListener(new PlayHistoryAdapter.OnDeleteListener() {
            @Override
            public void onItemDelete(int position) {
                removeHistoryTask(position);
            }
        });
        // create the SwipeMenu
        listView.setMenuCreator(menuCreator());
        listView.setAdapter(adapter);

        // listen for menu item click events
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The swipe menu holds one item, the delete item from menuCreator, so index 0 is
                // delete.
                switch (index) {
                    case 0:
                        removeHistoryTask(position);
                        break;
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps open the history entry's video URL; in edit mode the adapter disables
                // items, so taps are not meant to reach here.
                PlayHistoryActivity.show(PlayHistoryListActivity.this, historyList.get(position).getVideourl());
            }
        });
        listView.setOnScrollListener(this);
        getPlayHistoryTask();
    }

    /**
     * 删除数据
     */
    private void removeData(int position) {
        // position must be a valid index into historyList, otherwise remove throws
        // IndexOutOfBoundsException.
        historyList.remove(position);
        adapter.notifyDataSetChanged();
    }

    private MenuCreator menuCreator() {
        return new MenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // One red delete item, 80dp wide converted to pixels for this display.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(AppUtils.dipToPx(PlayHistoryListActivity.this, 80.0F));
                deleteItem.setTitleSize(18);
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Toggling swaps the back arrow for the cancel text and back, and flips the label between
        // "编辑" and "完成"; rows are enabled exactly when edit mode is off.
        if (v == rightText) {
            // 根据当前是否是编辑模式改变UI
            if (editMode) {
                backImg.setVisibility(View.VISIBLE);
                cancelText.setVisibility(View.GONE);
                rightText.setText("编辑");
                rightText.setTextColor(getResources().getColor(R.color.white));

            } else {
                backImg.setVisibility(View.GONE);
                cancelText.setVisibility(View.VISIBLE);
                rightText.setText("完成");
                rightText.setTextColor(Color.parseColor("#F9743A"));
            }
            editMode = !editMode;
            adapter.setItemEnabled(editMode ? false : true);
            adapter.setEditMode(editMode);

        } else if (v == cancelText) {
            // Cancel always leaves edit mode, whatever state it was in, and restores the same UI
            // as toggling off.
            editMode = false;
            backImg.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.GONE);
            rightText.setText("编辑");
            rightText.setTextColor(getResources().getColor(R.color.white));

            // 更改adapter的编辑模式
            adapter.setEditMode(editMode);
            adapter.setItemEnabled(editMode ? false : true);

        } else if (v == backImg) {
            this.finish();
        }
    }

    /**
     * 用屏幕去掉状态栏和标题栏后的高度除以条目高度，得出一屏能放下的条目数，
     * 条目总数不少于此数时，listFillsScreen 为true
     */
    private void computeListViewItems() {
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        int topBarHeight = topbarLayout.getHeight();
        int headerHeight = statusBarHeight + topBarHeight;

        int itemHeight = adapter.getItemHeight();
        // Example: screen 1920px, status bar 60px, top bar 140px leaves 1720px; with 200px rows
        // that is 8.6, rounded up to 9, so 9 or more rows count as filling the screen.
        int screenHeight = ScreenUtils.getScreenHeight(this) - headerHeight;
        float totalItemCount = (float) screenHeight / itemHeight;
        boolean isOverSceenHeight = false;
        if (adapter.getCount() >= (int) Math.ceil(totalItemCount)) {
            isOverSceenHeight = true;
        }

        listFillsScreen = isOverSceenHeight;
    }

    private void initFooterView() {
        footerView = new PlayHistoryFooterView(this);
        footerView.setVisibility(View.VISIBLE);
        // The footer is added only once, when the first non-empty page arrives; it sits after the
        // last row and, not selectable, opens no row when tapped.
        listView.addFooterView(footerView, null, false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: 12 adapter items with rows 8 to 11 visible gives 8 + 4 = 12, equal to the
        // total, so the bottom has been reached.
        if (totalCount == lastVisibleIndex && scrollState == SCROLL_STATE_IDLE && haveNextPage) {
            if (!editMode) {
                // 通过计算来判断，当前是否listview 所有条目的综合超出一屏幕，再去做加载
                computeListViewItems();

                // loadingMore stops a second request while one is in flight; either callback clears
                // it.
                if (!loadingMore && listFillsScreen) {
                    loadingMore = true;
                    // Shows the footer's loading state before the request goes out; the success
                    // path hides it again.
                    footerView.setLayoutShow(true);
                    listView.setSelection(listView.getBottom());
                    getPlayHistoryTask();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Kept for onScrollStateChanged, which only learns the scroll state and not the positions.
        totalCount = totalItemCount;
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }

    private void getPlayHistoryTask() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", "" + page);
        requestParams.put("limit", "" + pageSize);
        requestParams.put("sinceid", sinceId);
        // page <= 1 is passed to the helper as a flag that is true only for the first request.
        HttpClientHelper.request(this, ApiUrls.defaultBaseUrl + "yidaobo/group_api/get_history_group", requestParams, true, page <= 1,
                                 new HttpClientHelper.StringResultCallback() {
                                     @Override
                                     public void onStringResult(int stateCode, int httpStatusCode, String str) {
                                         try {
                                             JSONObject object = new JSONObject(str);
                                             // Only the "data" field is parsed into the bean; a
                                             // missing field throws and lands in the catch below.
                                             String data = object.getString("data");
                                             PlayHistoryBean bean = JsonUtils.fromJsonString(data, PlayHistoryBean.class);
                                             historyList.addAll(bean.getList());
                                             // An empty first page shows the empty layout and
                                             // returns early, so page stays 1, no footer is
                                             // created and the toggle stays disabled.
                                             if (historyList.size() < 1) {
                                                 if (page == 1) {
                                                     emptyLayout.setVisibility(View.VISIBLE);
                                                     rightText.setTextColor(Color.parseColor("#4CFFFFFF"));
                                                     rightText.setOnClickListener(null);
                                                     return;
                                                 }
                                             } else if (page == 1) {
                                                 // The footer is created on the first non-empty page,
                                                 // and page moves past 1 only after that, so
                                                 // footerView exists whenever the lines below run.
                                                 initFooterView();
                                             }

                                             page++;
                                             loadingMore = false;
                                             footerView.setLayoutShow(false);
                                             sinceId = bean.getSinceid();
                                             haveNextPage = "1".equals(bean.getHave_next_page()) ? true : false;
                                             rightText.setTextColor(getResources().getColor(R.color.white));
                                             rightText.setOnClickListener(PlayHistoryListActivity.this);
                                             emptyLayout.setVisibility(View.GONE);
                                             adapter.setHistoryList(historyList);

                                         } catch (Exception e) {
                                             e.printStackTrace();
                                             loadingMore = false;
                                             if (footerView != null) footerView.setLayoutShow(false);
                                         }
                                     }

                                     @Override
                                     public void onResult(int stateCode, int httpStatusCode, String str) {
                                         // On a failed request only the flag is cleared, so the
                                         // footer stays in its loading state until a later page
                                         // succeeds.
                                         loadingMore = false;
                                         String msg = getString(R.string.net_work_fail);
                                         showResult(msg, str);
                                     }
                                 });
    }

    /**
     * 删除历史播放记录到服务器数据库
     */
    private void removeHistoryTask(final int position) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("ids", historyList.get(position).getId());
        HttpClientHelper.request(this, ApiUrls.defaultBaseUrl + "yidaobo/group_api/del_history_group", requestParams, true, true,
                                 new HttpClientHelper.StringResultCallback() {
                                     @Override
                                     public void onStringResult(int stateCode, int httpStatusCode, String str) {
                                         // The toast uses the server's "msg" when present, with
                                         // "删除成功！" as the fallback.
                                         showResult("删除成功！", str);
                                         // 删除数据,里面会作通知UI刷新的操作
                                         removeData(position);
                                     }

                                     @Override
                                     public void onResult(int stateCode, int httpStatusCode, String str) {
                                         String msg = getString(R.string.net_work_fail);
                                         showResult(msg, str);
                                     }
                                 });
    }

    /**
     * Toasts the "msg" field of a JSON response; if the response is not JSON or lacks "msg",
     * getString throws, msg stays null and defaultMsg is shown. Example: {"msg":"ok"} shows "ok";
     * plain text shows the default.
     */
    private void showResult(String defaultMsg, String result) {
        String msg = null;
        try {
            JSONObject obj = new JSONObject(result);
            msg = obj.getString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (msg == null) msg = defaultMsg;
        ToastUtils.showToast(msg);
    }
}
