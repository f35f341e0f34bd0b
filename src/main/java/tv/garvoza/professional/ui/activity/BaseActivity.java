package tv.garvoza.professional.ui.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import tv.garvoza.professional.utils.AppLog;
import tv.garvoza.professional.utils.KeyboardUtils;

/**
 * Base of the app's plain screens. It hands the start arguments to onParsingBundle (from the data
 * URI through onParsingURIIfExits when there is one), answers an action bar's left button in
 * onActionBarLeftButtonClick, and goes back on a rightward fling that starts at the left edge.
 */
public class BaseActivity extends Activity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Part of the screen width, from the left, where a back fling must start.
     */
    private static final float BACK_EDGE = 0.15f;
    private GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            if (getIntent().getData() != null) {
                onParsingURIIfExits(bundle);
                // Later reads of the intent's extras see what the URI gave.
                getIntent().putExtras(bundle);
            }
        }
        onParsingBundle(bundle);

        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                int width = getResources().getDisplayMetrics().widthPixels;
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (e1.getX() < width * BACK_EDGE && dx > width / 3f && Math.abs(dy) < dx / 2) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Gets the saved state, or else the intent's extras (an empty bundle when there are none).
     */
    protected void onParsingBundle(Bundle bundle) {
        AppLog.verbose(TAG, "onParsingBundle -> " + bundle);
    }

    /**
     * Called before onParsingBundle when the intent has a data URI; by default every query
     * parameter of the URI goes into the bundle as a string.
     */
    protected void onParsingURIIfExits(Bundle bundle) {
        Uri uri = getIntent().getData();
        if (uri.isHierarchical()) {
            for (String key : uri.getQueryParameterNames()) {
                bundle.putString(key, uri.getQueryParameter(key));
            }
        }
    }

    /**
     * The action bar's left button (its layout's onClick); by default it only closes the soft keyboard.
     */
    public void onActionBarLeftButtonClick(View v) {
        KeyboardUtils.hideKeyboard(this);
    }

    /**
     * Whether this touch may take part in the back fling; screens whose content needs such
     * flings return false.
     */
    protected boolean isOnGestureBack(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The views get every event too, so a fling that goes back still ends their touch.
        if (mGestureDetector != null && isOnGestureBack(ev)) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
