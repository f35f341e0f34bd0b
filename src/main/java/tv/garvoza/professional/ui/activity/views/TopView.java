/*
 * Header bar that inflates top_view into itself and registers itself as the click listener on the
 * back image, title, right image and right text. Each of those clicks is forwarded unchanged to
 * the single listener given to setClickListener, which tells them apart by view id. The right slot
 * shows either an image or a text: each right-side setter makes its own view visible and hides the
 * other.
 */
package tv.garvoza.professional.ui.activity.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.garvoza.professional.R;

public class TopView extends LinearLayout implements View.OnClickListener {
	private ImageView backImg;
	private TextView appTitle;
	private ImageView rightImg;
	private TextView rightText;
	private OnClickListener clickListener;

	public TopView(Context context) {
		super(context);
		init(context);
	}

	public TopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		// Inflating with this as the root attaches the layout and returns this view, so the
		// lookups below search the TopView itself.
		View view = LayoutInflater.from(context).inflate(R.layout.top_view, this);
		backImg = (ImageView) view.findViewById(R.id.back_img);
		backImg.setOnClickListener(this);
		appTitle = (TextView) view.findViewById(R.id.app_title);
		appTitle.setOnClickListener(this);
		rightImg = (ImageView) view.findViewById(R.id.right_img);
		rightImg.setOnClickListener(this);
		rightText = (TextView) view.findViewById(R.id.right_text);
		rightText.setOnClickListener(this);
	}
	
	/**
	 * Replaces any earlier listener; passing null makes clicks on the four child views do nothing.
	 */
	public void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * 设置标题
	 * @param appTitle
	 */
	public void setAppTitle(String appTitle) {
		this.appTitle.setText(appTitle);
	}
	
	/**
	 * 获取标题
	 */
	public TextView getAppTitle(){
		return appTitle;
	}

	public ImageView getBackImg() {
		return backImg;
	}
	
	public ImageView getRightImg() {
		return rightImg;
	}
	
	public TextView getRightText() {
		return rightText;
	}
	
	/**
	 * 右上角文字
	 * @param text
	 */
	public void setRightText(String text) {
		this.rightImg.setVisibility(View.GONE);
		this.rightText.setVisibility(View.VISIBLE);
		this.rightText.setText(text);
	}
	
	/**
	 * 右上角图片
	 */
	public void setRightImg(Drawable drawable){
		this.rightImg.setVisibility(View.VISIBLE);
		this.rightText.setVisibility(View.GONE);
		this.rightImg.setImageDrawable(drawable);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks that arrive before a listener is set are dropped.
		if (clickListener != null) {
			clickListener.onClick(v);
		}
	}
}
