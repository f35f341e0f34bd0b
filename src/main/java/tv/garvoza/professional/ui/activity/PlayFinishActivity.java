/*
 * Shows a summary screen after a live broadcast ends. It fills a title, a duration text, a
 * peak-online count, a blurred background and a row of participant avatars from the group and the
 * stop result that show() passes as serializable extras. onCreate reads both extras and builds the
 * views, then runs initValue only when a group arrived. Both the close button and the back key
 * open SlidingMenuHomeActivity. The share button builds a ShareDialog from the share text the
 * group saved when the broadcast started.
 */
package tv.garvoza.professional.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import tv.garvoza.professional.R;
import tv.garvoza.professional.WeiboLiveApplication;
import tv.garvoza.professional.model.bean.Group;
import tv.garvoza.professional.model.bean.User;
import tv.garvoza.professional.share.ShareDialog;
import tv.garvoza.professional.ui.activity.controlroom.ControlRoomBean;
import tv.garvoza.professional.ui.activity.controlroom.DirectorView;
import tv.garvoza.professional.ui.view.avatar.UserHeadRoundedImageView;
import tv.garvoza.professional.utils.AppLog;
import tv.garvoza.professional.utils.ScreenUtils;
import tv.garvoza.professional.utils.ToastUtils;
import tv.garvoza.professional.utils.bitmap.ImageLoaderManager;
import tv.garvoza.professional.utils.bitmap.blur.BitmapBlurrer;

public class PlayFinishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until onCreate reads the "group" extra. initValue and the share button both depend on
     * it.
     */
    private Group group = null;

    /**
     * Supplies totaltime and max_online for the summary texts. It may stay null, and those two
     * texts then keep their layout values.
     */
    private ControlRoomBean.PStopLiving stopLiving = null;

    /**
     * Radius handed to BitmapBlurrer for both background loads in initValue.
     */
    private int blurRadius = 50;// 模糊值
    private TextView titleText, timeText, countText;

    private LinearLayout peoplesLayout, contentLayout;

    /**
     * The extra keys "data" and "group" must match the keys onCreate reads back.
     */
    public static void show(Activity activity, Group group, ControlRoomBean.PStopLiving stopLiving) {
        Intent intent = new Intent(activity, PlayFinishActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("data", stopLiving);
        extras.putSerializable("group", group);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_finish_layout);
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            group = (Group) extras.getSerializable("group");
            stopLiving = (ControlRoomBean.PStopLiving) extras.getSerializable("data");
        }

        findViewById(R.id.close_img).setOnClickListener(this);
        findViewById(R.id.share_layout).setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.title_text);
        timeText = (TextView) findViewById(R.id.time_text);
        countText = (TextView) findViewById(R.id.count_text);
        peoplesLayout = (LinearLayout) findViewById(R.id.peoples_layout);

        contentLayout = (LinearLayout) findViewById(R.id.layout3);
        // The content area is sized to half the screen height minus 100 dp. For example, a 1920 px
        // screen at 3x density gives 960 - 300 = 660 px. The cast requires layout3's parent to be
        // a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout
                .getLayoutParams();
        lp.height = ScreenUtils.getScreenHeight(this) / 2
                - ScreenUtils.dpToPx(this, 100.0F);
        contentLayout.setLayoutParams(lp);

        // Without a group, the texts, background and avatar row keep only what the layout defines.
        if (group != null) {
            initValue();
        }
    }

    // 初始化数据
    private void initValue() {
        // This load and the cover load below both write a blurred bitmap into bg_image, so
        // whichever finishes last stays on screen.
        ImageLoaderManager.getInstance().loadImage(
                "file://" + group.getEditImagePath(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri,
                                                  View view, Bitmap loadedImage) {
                        ((ImageView) findViewById(R.id.bg_image))
                                .setImageBitmap(new BitmapBlurrer().blur(
                                        loadedImage, blurRadius));
                    }
                });
        if (stopLiving != null) {
            timeText.setText(stopLiving.data.totaltime);
            countText.setText(stopLiving.data.max_online);
        }
        titleText.setText(group.getGroupname());

        // The logged size is taken before addHeadImages adds the current account to this same
        // list.
        AppLog.debugDefault("user.size(): " + group.getUserList().size());
        addHeadImages(group.getUserList());

        ImageLoaderManager.getInstance().loadImage(group.getCover(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        ((ImageView) findViewById(R.id.bg_image))
                                .setImageBitmap(new BitmapBlurrer().blur(loadedImage, blurRadius));
                    }
                });
    }

    /**
     * This puts the current account (the director) first in the group's own list, so the list grows
     * by one on every call. Then it inflates one item per entry into peoplesLayout. Only the first
     * item, the director's, shows the daobo marker.
     */
    private void addHeadImages(DirectorView.ActorArrayList<User> list) {
        // A fresh User that carries only the current account's avatar stands in the list for the
        // director.
        User user = new User();
        user.setAvatar(WeiboLiveApplication.instance.getAccount().avatar);
        list.add(0, user);

        for (int i = 0; i < list.size(); i++) {
            // Each item is inflated with a null parent, so the layout_ attributes on its root
            // element are not applied.
            View view = LayoutInflater.from(this).inflate(
                    R.layout.play_finish_item, null);
            ImageView daoboImage = (ImageView) view
                    .findViewById(R.id.daobo_image);
            UserHeadRoundedImageView userHead = (UserHeadRoundedImageView) view
                    .findViewById(R.id.user_head);
            userHead.setBorderWidth((float) ScreenUtils.dpToPx(this, 1.0F));
            // The logo shows until displayImage has loaded the avatar, and stays if that load
            // fails.
            userHead.setImageResource(R.mipmap.logo);
            ImageLoaderManager.getInstance().displayImage(list.get(i).avatar,
                    userHead);

            daoboImage.setVisibility(i == 0 ? View.VISIBLE : View.GONE);

            peoplesLayout.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        // Closing opens the home screen; this activity itself is not finished here.
        if (v.getId() == R.id.close_img) {
            SlidingMenuHomeActivity.show(this);
        } else if (v.getId() == R.id.share_layout) {// 分享
            if (group != null) {
                ShareDialog shareDialog = new ShareDialog(this);
                // The share text comes from the start-living response stored on the group, and its
                // view_url is also the link passed to the dialog.
                ControlRoomBean.PStartLiving.PStartLivingData.PStartLivingShareText shareText = group.getStartLivingResp().share_txt;
                shareDialog.setShareValues(shareText, group.getCover(),
                        shareText.view_url);
                shareDialog.show();
            } else {
                ToastUtils.showToast("分享失败");
            }
        }
    }

    /**
     * 测试分享
     */
    @SuppressWarnings("unused")
    private void getTestShare() {
        // Builds a group with a one-user list and a hand-filled share text. It saves that text as
        // the start-living response, then opens the same kind of dialog the share button opens.
        ArrayList<User> list = new ArrayList<User>();
        User user = new User();
        user.setAvatar(WeiboLiveApplication.instance.getAccount().avatar);
        list.add(user);

        Group group = new Group("1234u92", list);
        group.cover = "http://img.example/cover.jpg";

        ControlRoomBean.PStartLiving.PStartLivingData.PStartLivingShareText text = new ControlRoomBean.PStartLiving.PStartLivingData.PStartLivingShareText();
        text.view_url = "http://www.baidu.com";
        text.qq_friend = "qq_friend";
        text.qq_friend_content = "qq_friend_content";

        text.qq_room = "qq_room";
        text.qq_room_content = "qq_room_content";

        text.weibo = "weibo";
        text.weibo_content = "weibo_content";

        text.weixin_friend = "weixin_friend";
        text.weixin_friend_content = "weixin_friend_conte";

        text.weixin_room = "weixin_room";
        text.weixin_room_content = "weixin_room_content";

        ControlRoomBean.PStartLiving.PStartLivingData data = new ControlRoomBean.PStartLiving.PStartLivingData();
        data.share_txt = text;

        group.saveStartLivingResp(data);

        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setShareValues(group.getStartLivingResp().share_txt,
                group.getCover(), group.getStartLivingResp().share_txt.view_url);
        shareDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击返回，离开当前界面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back behaves like close_img and opens the home screen. Every other key keeps the
            // default handling.
            SlidingMenuHomeActivity.show(PlayFinishActivity.this);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
