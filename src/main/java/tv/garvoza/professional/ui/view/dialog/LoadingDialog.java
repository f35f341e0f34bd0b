/*
 * Loading dialog, not closed by outside touches, whose layout image holds a frame animation.
 * onCreate fetches the AnimationDrawable, which then runs from onStart to onStop. show and dismiss
 * act only when AppUtils.isActivityAlive accepts the stored context and the dialog is not already
 * in the requested state, so repeated calls have no effect.
 */
package tv.garvoza.professional.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import tv.garvoza.professional.R;
import tv.garvoza.professional.utils.AppUtils;

public class LoadingDialog extends Dialog {
    private AnimationDrawable animation;
    private Context context;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog_loading);
        this.context = context;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);

        ImageView statusImage = (ImageView) findViewById(R.id.iv_load);
        // The cast requires the iv_load image in dialog_loading to carry an AnimationDrawable.
        animation = (AnimationDrawable) statusImage.getDrawable();

    }

    @Override
    protected void onStart() {
        super.onStart();
        animation.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        animation.stop();
    }

    @Override
    public void show() {
        if (AppUtils.isActivityAlive(context)) {
            if (!isShowing()) {
                super.show();
            }
        }
    }

    @Override
    public void dismiss() {
        if (AppUtils.isActivityAlive(context)) {
            if (isShowing()) {
                super.dismiss();
            }
        }
    }
}
