/*
 * FragmentActivity that routes its lifecycle, content setting, view lookup, key-up handling and
 * menu commands through a SlidingMenuHelper created in onCreate. Every setContentView overload
 * ends in the three-argument form, which sets the content on the activity and also hands it to the
 * helper, while behind views go only to the helper. Each method dereferences the helper, so
 * subclasses must call super.onCreate before using any of them.
 */
package tv.garvoza.professional.ui.view.slideMenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class BaseSlidingFragmentActivity extends FragmentActivity {
	private SlidingMenuHelper mHelper;
	/**
	 * This class never assigns this field, so getSlideMenu returns whatever a subclass stored,
	 * while getSlidingMenu asks the helper for its menu.
	 */
	protected SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mHelper = new SlidingMenuHelper(this);
		this.mHelper.onCreate(savedInstanceState);
	}

	public SlidingMenu getSlideMenu() {
		return this.mSlidingMenu;
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		this.mHelper.onPostCreate(savedInstanceState);
	}

	@Override
	public View findViewById(int id) {
		// The helper is consulted only when the activity's own lookup returns null.
		View v = super.findViewById(id);
		if (v != null) {
			return v;
		}
		return this.mHelper.findViewById(id);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.mHelper.onSaveInstanceState(outState);
	}

	@Override
	public void setContentView(int id) {
		// Inflating with a null parent drops the layout root's parameters; the next overload
		// supplies fill-parent ones.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		super.setContentView(v, params);
		// The helper receives the same view and parameters only after the activity has set them.
		this.mHelper.setContent(v, params);
	}

	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	public void setBehindContentView(View v) {
		setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		this.mHelper.setBehindContent(v, params);
	}

	public SlidingMenu getSlidingMenu() {
		return this.mHelper.getSlidingMenu();
	}

	public void toggle() {
		this.mHelper.toggle();
	}

	public void showContent() {
		this.mHelper.showContent();
	}

	public void showMenu() {
		this.mHelper.showMenu();
	}

	public void showSecondaryMenu() {
		this.mHelper.showSecondaryMenu();
	}

	public void setSlidingActionBarEnabled(boolean b) {
		this.mHelper.setSlidingActionBarEnabled(b);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The helper gets the first chance at the key; only when it returns false does the default
		// activity handling run.
		boolean b = this.mHelper.onKeyUp(keyCode, event);
		if (b) {
			return b;
		}
		return super.onKeyUp(keyCode, event);
	}
}
