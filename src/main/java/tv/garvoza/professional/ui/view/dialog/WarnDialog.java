/*
 * Short warning dialog with an icon and a message from the dialog_warn layout. The views are found
 * in onInitiateView during base construction, so setMessage and setIcon can be chained right after
 * creation and before show. dismissAfterDelay dismisses the given dialog 1500 ms later, skipped if
 * the context is no longer alive or the dialog is no longer showing.
 */
package tv.garvoza.professional.ui.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.garvoza.professional.R;
import tv.garvoza.professional.utils.AppUtils;

public class WarnDialog extends BaseDialog {
    /**
     * Assigned in onInitiateView during the base constructor; declared without initializers so
     * those assignments survive.
     */
    private ImageView iconView;
    private TextView messageView;
    private Context context;

    public WarnDialog(Context context) {
        super(context, R.style.dialog_style_warn);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The dialog passed in is the one dismissed, while the alive check uses this instance's
     * context.
     */
    public void dismissAfterDelay(final WarnDialog dialog) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppUtils.isActivityAlive(context)) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        }, 1500);
    }

    @Override
    protected View onInitiateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.dialog_warn, null);
        iconView = (ImageView) view.findViewById(R.id.warn_iv);
        messageView = (TextView) view.findViewById(R.id.warn_tv);

        return view;
    }

    public WarnDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public WarnDialog setIcon(int resId) {
        iconView.setImageResource(resId);
        return this;
    }
}
