/*
 * Base for dialogs whose content view a subclass builds during construction. Each constructor
 * calls initiate, which passes a LayoutInflater to onInitiateView and keeps the result in
 * mRootView; onCreate then sets it as content, so subclass views exist and can be configured
 * before the dialog is shown. Subclass fields assigned after super() in their own constructors are
 * still unset while onInitiateView runs.
 */
package tv.garvoza.professional.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import tv.garvoza.professional.R;

public abstract class BaseDialog extends Dialog {
    protected View mRootView;

    public BaseDialog(Context context) {
        super(context, R.style.CustomDialog);
        initiate(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        initiate(context);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initiate(context);
    }

    private void initiate(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mRootView = onInitiateView(inflater);
    }

    protected abstract View onInitiateView(LayoutInflater inflater);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mRootView);
    }

    /**
     * Sets only the window width, as a fraction of the display width; e.g. 0.9 on a 1080 px
     * display gives 972 px, and height keeps its current attribute.
     */
    protected void setDialogSize(float sizeRatio) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics metrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        params.width = (int) (metrics.widthPixels * sizeRatio);
        window.setAttributes(params);
    }

    @Override
    public void show() {
        // A dialog on a finishing activity is quietly not shown; with a non-activity context it is
        // always shown.
        if (getContext() instanceof Activity) {
            if (!((Activity) getContext()).isFinishing()) {
                super.show();
            }
        } else {
            super.show();
        }
    }
}
