/*
 * Custom title bar that inflates actionbar_layout into itself, finds its child views and keeps
 * them in public fields, then applies the MyActionBar XML attributes. Those attributes set a title
 * with an optional colour and, for each side, either a text button or an image button. The image
 * ids passed to setLeftBtn and setRightBtn are kept so the getters can return them later. Callers
 * can then change the title, icons and badge views through the setters or the public fields.
 * onSizeChanged stops the bar from ending up shorter than the actionbar_height dimension.
 */
package tv.garvoza.professional.ui.activity.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.garvoza.professional.R;

/**
 * 去除状态栏的actionbar
 * 
 * 
 */
public class ActionBar extends RelativeLayout {
	/**左边按钮*/
	public ImageView leftBtn;
	/**左边文字按钮*/
	public TextView leftBtnText;
	/**右边按钮*/
	public ImageView rightBtn;
	/**右边新消息小红点*/
	public ImageView rightNewDot;
	/**右边文字按钮*/
	public TextView rightBtnText;
	/**左边新消息小红点*/
	public ImageView leftNewDot;
	/**标题*/
	public TextView titleText;
	/**加载圈*/
	public ProgressBar progressBar;
		
	/**
	 * Last resource id given to setLeftBtn or setRightBtn; it stays 0 until a setter runs, and
	 * init passes 0 when the XML has no image attribute.
	 */
	private int leftBtnRes;
	private int rightBtnRes;
	/**新消息标志*/
	public TextView rightNewText;

	
	/**
	 * Each constructor ends in init; this code-only form passes null, so no attributes are read
	 * and the inflated layout's defaults stay as they are.
	 */
	public ActionBar(Context context) {
		super(context);
		init(null);
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	/**
	 * 初始化视图
	 */
	@SuppressLint("InflateParams")
	private void init(AttributeSet attrs)
	{
		LayoutInflater.from(getContext()).inflate(R.layout.actionbar_layout, this);
		leftBtn = (ImageView)findViewById(R.id.actionbar_left_btn);
		leftBtnText = (TextView)findViewById(R.id.actionbar_left_btn_text);
		rightBtn = (ImageView)findViewById(R.id.actionbar_right_btn);
		rightNewDot = (ImageView)findViewById(R.id.actionbar_right_new);
		rightBtnText = (TextView)findViewById(R.id.actionbar_right_btn_text);
		titleText = (TextView)findViewById(R.id.actionbar_title);
		rightNewText = (TextView)findViewById(R.id.action_right_new);
		leftNewDot = (ImageView)findViewById(R.id.action_left_new);
		progressBar = (ProgressBar)findViewById(R.id.actionbar_progress);
		// Attributes are read only when the view came from XML; with null attrs the whole block
		// below is skipped.
		TypedArray array = attrs != null ? getContext().obtainStyledAttributes(attrs, R.styleable.MyActionBar) : null;
		if( array != null )
		{
			int titleColor = getResources().getColor(R.color.color_actionbar_title);
			
			String leftResStr = null;
			String rightResStr = null;
			String titleStr = null;
			int leftIdRes = 0;
			int rightIdRes = 0;
			
			// Only attributes actually set in XML are visited, so the locals keep their defaults
			// (null strings, 0 ids, the default title colour) for anything omitted.
			int attrsCount = array.getIndexCount();
			
			for( int i = 0 ; i < attrsCount ; ++i )
			{
				int attr = array.getIndex(i);
				// The case values are positions in the MyActionBar styleable array, so they must
				// follow the order in which its attributes are declared.
				switch( attr )
				{
					// 标题文字
					case 0:
						titleStr = array.getString(attr);
						break;
					// 标题颜色
					case 1:
						titleColor = array.getColor(attr, getResources().getColor(R.color.color_actionbar_title));
						break;
					// 左边按钮图片
					case 2:
						leftIdRes = array.getResourceId(attr, 0);
						break;
					// 右边按钮图片
					case 3:
						rightIdRes = array.getResourceId(attr, 0);
						break;
					// 右边按钮文字
					case 4:
						rightResStr = array.getString(attr);
						break;
					// 左边按钮文字
					case 5:
						leftResStr = array.getString(attr);
						break;
					default:
						break;
				}
			}
			// The TypedArray is recycled once every value has been copied into locals; nothing
			// reads it after this.
			array.recycle();
			
			// The colour is applied only together with a non-empty title, so a titleColor
			// attribute without a title has no effect.
			if( !TextUtils.isEmpty(titleStr) )
			{
				titleText.setText(titleStr);
				titleText.setTextColor(titleColor);
			}
			
			// On each side text wins over image: a non-empty text hides the icon; otherwise the
			// icon shows with the id read above, and an id of 0 leaves it blank through the
			// setter.
			if( !TextUtils.isEmpty(rightResStr))
			{
				rightBtn.setVisibility(View.GONE);
				rightBtnText.setVisibility(View.VISIBLE);
				rightBtnText.setText(rightResStr);
			}
			else
			{
				rightBtn.setVisibility(View.VISIBLE);
				rightBtnText.setVisibility(View.GONE);
				setRightBtn(rightIdRes);
			}
			
			if( !TextUtils.isEmpty(leftResStr) )
			{
				leftBtn.setVisibility(View.GONE);
				leftBtnText.setVisibility(View.VISIBLE);
				leftBtnText.setText(leftResStr);
				leftBtnText.setTextColor(getResources().getColor(R.color.text_cursor));
			}
			else
			{
				leftBtn.setVisibility(View.VISIBLE);
				leftBtnText.setVisibility(View.GONE);
				setLeftBtn(leftIdRes);
			}
		}
		
		//此处是用来拦截点击事件的，不做也无所谓
		setClickable(true);
	}
	
	/**
	 * If the laid-out height is more than 2 pixels short of actionbar_height, the layout params
	 * are reset to that height. For example, with the dimension at 96 px, h = 90 gives a gap of 6
	 * and forces 96, while h = 95 gives 1 and is left alone. Heights above the dimension are never
	 * reduced.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int height = (int)getResources().getDimension(R.dimen.actionbar_height);
		if(height - h > 2) {
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = height;
			setLayoutParams(params);
		}
	}
	
	/**
	 * 设置左边按钮的资源
	 * @param res
	 */
	public void setLeftBtn( int res )
	{
		leftBtnRes = res;
		// Zero or negative ids clear the image instead of calling setImageResource, so 0 hides the
		// icon; the id is still kept for getLeftBtnRes.
		if( res <= 0 )
			leftBtn.setImageDrawable(null);
		else
			leftBtn.setImageResource(res);
	}
	
	/**
	 * 获得左边按钮的资源id
	 * @return
	 */
	public int getLeftBtnRes()
	{
		return leftBtnRes;
	}
	
	/**
	 * 设右边按钮的资源
	 * @param res
	 */
	public void setRightBtn( int res )
	{
		rightBtnRes = res;
		if( res <= 0 )
			rightBtn.setImageDrawable(null);
		else
			rightBtn.setImageResource(res);
	}
	
	/**
	 * 设置右边按钮是否可见
	 * @param visibility
	 */
	public void setRightBtnState(int visibility){
	 
		// visibility is a View visibility constant such as VISIBLE or GONE.
		rightBtn.setVisibility(visibility);
	}
	
	/**
	 * 获得右边按钮的资源id
	 * @return
	 */
	public int getRightBtnRes()
	{
		return rightBtnRes;
	}
	
	/**
	 * 设置标题文字
	 * @param title
	 */
	public void setTitle( CharSequence title )
	{
		titleText.setText(title);
	}
	
	/**
	 * 获得标题视图，以便于自定义
	 * @return
	 */
	public TextView getTitleView()
	{
		return titleText;
	}
	
	/**
	 * 设置标题文字
	 * @param id
	 */
	public void setTitle( int id )
	{
		titleText.setText(id);
	}
	
	/**
	 * 设置右边新消息数量
	 * @param state
	 */
	public void setRightNewState( int state )
	{
		// A positive count shows the number as text, so 3 displays "3"; zero or negative hides the
		// badge. The null check lets this run when the layout has no such view.
		if( rightNewText != null )
		{
			if( state > 0 )
			{
				rightNewText.setVisibility(View.VISIBLE);
				rightNewText.setText(String.valueOf(state));
			}
			else
			{
				rightNewText.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 设置右边新消息提醒
	 * @param state
	 */
	public void setRightNewDot( int state )
	{
		if( rightBtn != null )
		{
			if( state > 0 )
			{
				rightNewDot.setVisibility(View.VISIBLE);
			}
			else
			{
				rightNewDot.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 显示左边新消息
	 * @param visible
	 */
	public void setLeftNewState( boolean visible )
	{
		if( leftNewDot != null )
		{
			if( visible )
				leftNewDot.setVisibility(View.VISIBLE);
			else
				leftNewDot.setVisibility(View.GONE);
		}
	}
}
