/*
 * Side menu fragment that shows the user's name and a round avatar over a blurred copy of the same
 * bitmap, with rows for play history, cache clearing, feedback and logout. showAvatar is the one
 * place that updates both images and remembers the bitmap; onSaveInstanceState stores that bitmap
 * and onViewStateRestored shows it again. onUpdateInfo, called from outside, reads the account
 * from the application instance, saves the name in preferences and loads the avatar
 * asynchronously. onResume then reads the name back from those preferences.
 */
package tv.garvoza.professional.ui.activity.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import tv.garvoza.professional.R;
import tv.garvoza.professional.WeiboLiveApplication;
import tv.garvoza.professional.ui.activity.FeedBackActivity;
import tv.garvoza.professional.ui.activity.PlayHistoryListActivity;
import tv.garvoza.professional.ui.view.avatar.UserHeadRoundedImageView;
import tv.garvoza.professional.ui.view.dialog.ChooseDialog;
import tv.garvoza.professional.utils.LoginManager;
import tv.garvoza.professional.utils.PrefsUtils;
import tv.garvoza.professional.utils.ToastUtils;
import tv.garvoza.professional.utils.bitmap.ImageLoaderManager;
import tv.garvoza.professional.utils.bitmap.blur.BitmapBlurrer;

public class SlidingLeftFragment extends Fragment implements View.OnClickListener{
	
	private UserHeadRoundedImageView avatarImage;
	private Bitmap avatarBitmap;
	private ImageView bgImage;
	private TextView nameText;
	private TextView cacheText;
	/**
	 * Passed to BitmapBlurrer as the blur radius for the background.
	 */
	private int blurRadius = 55;
	private ProgressBar progressBar;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The views are looked up before showAvatar runs, because it writes to avatarImage and
		// bgImage; the bundled default picture fills both until a real avatar arrives.
		View view = inflater.inflate(R.layout.main_home_sliding_left_view, null);
		view.findViewById(R.id.play_history_layout).setOnClickListener(this);
		view.findViewById(R.id.clean_cache_layout).setOnClickListener(this);
		view.findViewById(R.id.feedback_layout).setOnClickListener(this);
		view.findViewById(R.id.contact_us_layout).setOnClickListener(this);
		view.findViewById(R.id.logout_layout).setOnClickListener(this);

		nameText = (TextView) view.findViewById(R.id.user_nickname);
		cacheText = (TextView) view.findViewById(R.id.cache_text);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		avatarImage = (UserHeadRoundedImageView) view.findViewById(R.id.avatar_image);
		bgImage = (ImageView) view.findViewById(R.id.bg_image);
		showAvatar(BitmapFactory.decodeResource(getResources(), R.mipmap.default_tx));
		return view;
	}
	
	private void showAvatar(Bitmap bm) {
		this.avatarBitmap = bm;
		avatarImage.setImageBitmap(bm);
		// The blurred result is returned directly and set as the background, so the blur runs on
		// the calling thread each time the avatar changes, including on restore.
		bgImage.setImageBitmap(new BitmapBlurrer().blur(bm, blurRadius));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves whatever bitmap showAvatar last received, so a recreated fragment shows it without
		// reloading.
		outState.putParcelable("avatar_bitmap", avatarBitmap);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Runs after onCreateView, so it replaces the default avatar set there with the saved one;
		// the bundle is null on first creation.
		if (savedInstanceState != null) {
			Bitmap bitmap = (Bitmap) savedInstanceState.getParcelable("avatar_bitmap");
			showAvatar(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		// Rows are told apart by view id; the play-history and feedback screens are opened with
		// the hosting context cast to Activity.
		switch (v.getId()) {
		case R.id.play_history_layout:
			PlayHistoryListActivity.show((Activity)this.getContext());
			break;
		case R.id.clean_cache_layout:
			cleanCache();
			break;
		case R.id.feedback_layout:
			FeedBackActivity.show((Activity)this.getContext());
			break;
		case R.id.logout_layout:
			// Declared final so the item listener below can dismiss it.
			final ChooseDialog dialog = new ChooseDialog(getActivity());
			dialog.setTitledList("\u9000\u51fa\u540e\u4e0d\u4f1a\u5220\u9664\u4efb\u4f55\u5386\u53f2\u6570\u636e\uff0c\u4e0b\u6b21\u767b\u5f55\u4ecd\u53ef\u4f7f\u7528\u672c\u8d26\u53f7", new String[]{"\u9000\u51fa\u767b\u5f55"},
					new int[]{getResources().getColor(R.color.color_dialog_red)});
			dialog.setCancelTextColor(getResources().getColor(R.color.color_dialog_title));
			dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, 
						long id) {
					// Only position 1 acts: it logs out, finishes the hosting activity and closes
					// the dialog; other positions do nothing in this listener.
					switch (position) {
					case 1:
						LoginManager.logout(getActivity());
						getActivity().finish();
						dialog.dismiss();
						break;
					}
				}
			});
			dialog.show();
			break;
		}
	}
	
	/**
	 * 清空缓存
	 */
	private void cleanCache(){
		progressBar.setVisibility(View.VISIBLE);
		// The Handler is bound to the calling thread, the UI thread for a click, so the runnable
		// later updates progressBar there; the caches are cleared only after the fixed 2000 ms
		// delay while the spinner shows.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ImageLoaderManager.getInstance().clearMemoryCache();
				ImageLoaderManager.getInstance().clearDiskCache();
				progressBar.setVisibility(View.GONE);
				ToastUtils.showToast("\u7f13\u5b58\u5df2\u6e05\u9664\uff01");
			}
		}, 2000);
	}

	/**
	 * 刷新侧边栏信息
	 */
	public void onUpdateInfo(){
		// Nothing happens when no account is present; the name is saved under app_user_name so
		// onResume can show it without the account.
		if (WeiboLiveApplication.instance.getAccount() != null) {
			nameText.setText(WeiboLiveApplication.instance.getAccount().getUsername());
			PrefsUtils.putString("app_user_name", 
					WeiboLiveApplication.instance.getAccount().getUsername());
			ImageLoaderManager.getInstance().loadImage(WeiboLiveApplication.instance.getAccount().getAvatar(), 
					new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					// The loaded bitmap replaces both the avatar and the blurred background
					// through showAvatar.
					showAvatar(loadedImage);
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the name onUpdateInfo last saved under app_user_name.
		nameText.setText(PrefsUtils.getString("app_user_name"));
	}
}
