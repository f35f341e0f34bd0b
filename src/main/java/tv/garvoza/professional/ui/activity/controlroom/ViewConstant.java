/*
 * Computes, on the first init call, pixel sizes and rectangles for a control room screen: a full
 * area plus a row of three backup slots along the bottom, all derived from the display metrics and
 * dimension resources. init fills the static size fields in dependency order and then calls
 * initLayouts, which turns those fields into four RectF entries that getActorLayoutInfo hands out
 * by index. Every field is static, so the values are shared by all callers, and init must run
 * before any size or rectangle is read. The remaining helpers convert dp to pixels and query
 * status bar and navigation bar details.
 */
package tv.garvoza.professional.ui.activity.controlroom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;

import tv.garvoza.professional.R;
import tv.garvoza.professional.utils.AppLog;

public class ViewConstant {
    static final String TAG = ViewConstant.class.getSimpleName();

    /**
     * init uses this as its only guard, so a later init with another Context or a changed screen
     * size keeps the first values.
     */
    static boolean isInitiated(){
        return mDisplayMetrics!=null;
    }

    static float mMaxWidth,
            mMaxHeight,
            mControlRoomVerticalMargin,
            mNotificationBarHeight,
            mBackActorBottomMargin,
            mBackActorsLayoutHorizontalMargin,
            mBackActorsItemHorizontalMargin,
            mQuickMsgWidth,
            mActorViewModeBigUserInfoTopMargin,
            mActorViewModeBigTopMargin,
            mActorViewModeBigUserInfoTopMarginPreview,
            mActorViewModeBigUserInfoTopMarginStarted,
            mActorViewModeBigBottomMargin;

    /**
     * These public sizes are read from outside this class and stay zero until init has run.
     */
    public static float mBackupActorItemWidthMargin,
            mBackupActorItemWidth,
            mBackupActorItemHeight,
            mBottomActorsAboveViewBottomMargin,
            mBackupActorTopMargin,
            mBottomActorsAboveViewBottomMarginLess;

    static DisplayMetrics mDisplayMetrics;

    static RectF[] mActorLayoutInfo;

    /**
     * Height-to-width ratio of a backup slot, so each slot is taller than it is wide.
     */
    final static float mHeightWidthP = 16f / 9f;
    final static float ACTOR_VIEW_MODE_BIG_P = 1.75f;

    static void init(Context context){
        AppLog.verbose(TAG, "init");
        if(!isInitiated()){
            mDisplayMetrics = context.getResources().getDisplayMetrics();
            mMaxWidth = mDisplayMetrics.widthPixels;
            mNotificationBarHeight = getStatusBarHeight(context);
            // The status bar height is subtracted here, so the full-area rectangle and the backup
            // row's top are placed within the height left below it; if getStatusBarHeight fails,
            // that height counts as 0.
            mMaxHeight = mDisplayMetrics.heightPixels - mNotificationBarHeight;
            mControlRoomVerticalMargin = context.getResources().getDimension(R.dimen.c_control_act_margin_vertical);
            mBackActorBottomMargin = context.getResources().getDimension(R.dimen.c_bottombar_height) + mControlRoomVerticalMargin * 2;
            mBackActorsLayoutHorizontalMargin = context.getResources().getDimension(R.dimen.c_actor_room_backup_actors_layout_horizontal_margin) - .5f;
            mBackActorsItemHorizontalMargin = context.getResources().getDimension(R.dimen.c_actor_room_backup_actors_item_horizontal_margin) - .5f;
            AppLog.verbose(TAG, "mMaxWidth -> " + mMaxWidth);
            AppLog.verbose(TAG, "mMaxHeight -> " + mMaxHeight);
            AppLog.verbose(TAG, "mControlRoomVerticalMargin -> " + mControlRoomVerticalMargin);
            AppLog.verbose(TAG, "mBackActorBottomMargin -> " + mBackActorBottomMargin);
            AppLog.verbose(TAG, "mBackActorsLayoutHorizontalMargin -> " + mBackActorsLayoutHorizontalMargin);
            AppLog.verbose(TAG, "mBackActorsItemHorizontalMargin -> " + mBackActorsItemHorizontalMargin);
            // Each of the three slots takes an equal share of the width left after both outer
            // margins, then loses its own margin on each side; for example, width 1080, layout
            // margin 20 and item margin 10 give (1080-40)/3 = 346.67, width 326.67 and height
            // about 580.74.
            mBackupActorItemWidthMargin = (mMaxWidth - mBackActorsLayoutHorizontalMargin*2) / 3;
            mBackupActorItemWidth = mBackupActorItemWidthMargin - mBackActorsItemHorizontalMargin*2;
            mBackupActorItemHeight = mBackupActorItemWidth * mHeightWidthP;
            mBottomActorsAboveViewBottomMargin = mBackupActorItemHeight + mControlRoomVerticalMargin*2;
            mBottomActorsAboveViewBottomMarginLess = mControlRoomVerticalMargin;
            mActorViewModeBigUserInfoTopMargin = context.getResources().getDimension(R.dimen.c_actor_mode_big_top_margin)
                    - context.getResources().getDimension(R.dimen.c_actor_mode_big_main_logo_top_overhead);

            // The Started and Preview values use the same two resources, so they end up equal.
            mActorViewModeBigUserInfoTopMarginStarted = context.getResources().getDimension(R.dimen.c_actor_mode_preview_top_margin)
                    - context.getResources().getDimension(R.dimen.c_actor_mode_big_main_logo_top_overhead);
            mActorViewModeBigUserInfoTopMarginPreview = context.getResources().getDimension(R.dimen.c_actor_mode_preview_top_margin)
                    - context.getResources().getDimension(R.dimen.c_actor_mode_big_main_logo_top_overhead);

            mActorViewModeBigBottomMargin = mBackActorBottomMargin + mBackupActorItemHeight ;
            mActorViewModeBigTopMargin = mActorViewModeBigUserInfoTopMargin * 2;

            // The backup row's top is found by going up from the usable height by the bottom
            // margin and one slot height; with height 1860, bottom margin 200 and the slot above,
            // that is 1860-200-580.74 = 1079.26.
            mBackupActorTopMargin = mMaxHeight - mBackActorBottomMargin - mBackupActorItemHeight;

            mQuickMsgWidth = mBackupActorItemWidth * 2 + mBackActorsLayoutHorizontalMargin - dipToPixels(context, 1);

            // initLayouts reads the margins, widths and top computed above, so it must run after
            // them.
            initLayouts();

            int cnt = 0;
            for(RectF rectF:mActorLayoutInfo){
                AppLog.verbose(TAG, "NO." + cnt++ + " -> " + rectF);
            }

        }
    }

    public static float dipToPixels(Context context , float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }


    static void initLayouts(){
        AppLog.verbose(TAG, "initLayouts");
        // Index 0 spans the whole usable area; indices 1 to 3 are filled below with the backup
        // slots from left to right.
        mActorLayoutInfo = new RectF[]{new RectF(0,0,mMaxWidth,mMaxHeight),
                null,
                null,
                null};
        for(int i = 0 ;i<3;i++){
            // Slot i starts after the outer margin plus i full slot spans, then is inset by the
            // item margin; with the example numbers, i = 1 gives left 20+346.67+10 = 376.67 and
            // right 703.33.
            float left = (mBackActorsLayoutHorizontalMargin + mBackupActorItemWidthMargin * i) + mBackActorsItemHorizontalMargin;
            float right = left + mBackupActorItemWidth;
            mActorLayoutInfo[i+1] = new RectF(left, mBackupActorTopMargin, right, mBackupActorTopMargin + mBackupActorItemHeight);
        }

    }

    /**
     * number must be 0 to 3, and init must have run first.
     */
    static RectF getActorLayoutInfo(int number){
        // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException, and a call before init
        // throws NullPointerException because the array is still null.
        return mActorLayoutInfo[number];
    }



    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context){
        int result = 0;
        try {
            // The status bar dimension id is read by reflection from an internal resource class;
            // any exception along the way makes the method return 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    private int getNavigationBarHeight(Context context){
        Resources resources = context.getResources();
        // If the name is not found, getIdentifier returns 0 and getDimensionPixelSize then throws
        // Resources.NotFoundException.
        int resourceId = resources.getIdentifier("navigation_bar_height","dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        AppLog.verbose(TAG, "Navi height:" + height);
        return height;
    }

    /**
     * 判断当前设备是否存在虚拟导航栏（没有物理菜单键和返回键）
     */
    @SuppressLint("NewApi")
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // A navigation bar is assumed only when the device reports neither a permanent menu key
        // nor a back key.
        if (!hasMenuKey && !hasBackKey) {
            return true;
        } else {
            return false;
        }
    }

}
