/*
 * Builds a dialog from a fixed inflated layout and theme: the nested builder collects a title, a
 * message and up to three button labels with listeners through chained setters, and create()
 * copies them into the views. Any label, title or message left null has its view set to GONE
 * rather than shown empty. Button clicks are forwarded to the stored
 * DialogInterface.OnClickListener with the dialog and the matching BUTTON_POSITIVE,
 * BUTTON_NEGATIVE or BUTTON_NEUTRAL code, and the forwarding code never calls dismiss() itself.
 */
package tv.garvoza.professional.ui.activity.welcome;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.garvoza.professional.R;

public class CustomAlertDialog extends Dialog {

	/**
	 * The theme id is passed straight to Dialog; create() always uses R.style.ui_alert_view.
	 */
	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Holds mutable configuration that only takes effect when create() runs; each setter returns
	 * the builder for chaining, and calling a setter twice keeps the last value.
	 */
	public static class AlertDialogBuilder {
		private Context	context;
		private String	title;
		private String	message;
		private String	confirmText;
		private String	cancelText;
		private String	neutralText;
		private View	customView;

		/**
		 * 确认按钮的监听事件
		 */
		private android.content.DialogInterface.OnClickListener			confirmListener;
		private android.content.DialogInterface.OnClickListener			cancelListener;
		private android.content.DialogInterface.OnClickListener			neutralListener;

		/**
		 * The context is kept for resolving string resources in the ResId setters and for
		 * inflating the layout in create().
		 */
		public AlertDialogBuilder(Context context) {
			this.context = context;
		}

		/**
		 * 设置消息 一
		 */
		public AlertDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 设置消息 二
		 */
		public AlertDialogBuilder setMessageResId(int message) {
			// The resource text is looked up immediately and stored as a String, so afterwards it
			// behaves just like a value from setMessage.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * 设置标题 一
		 */
		public AlertDialogBuilder setTitleResId(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * 设置标题 二
		 */
		public AlertDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Only a resource id is accepted here, while the neutral button also has a plain String
		 * form.
		 */
		public AlertDialogBuilder setConfirmButton(int confirmText, android.content.DialogInterface.OnClickListener listener) {
			this.confirmText = (String) context.getText(confirmText);
			confirmListener = listener;
			return this;
		}
		
		public AlertDialogBuilder setCancelButton(int cancelText, android.content.DialogInterface.OnClickListener listener) {
			this.cancelText = (String) context.getText(cancelText);
			cancelListener = listener;
			return this;
		}

		public AlertDialogBuilder setNeutralButton(String neutralText, android.content.DialogInterface.OnClickListener listener) {
			this.neutralText = neutralText;
			neutralListener = listener;
			return this;
		}
		
		public AlertDialogBuilder setNeutralButtonResId(int neutralText, android.content.DialogInterface.OnClickListener listener) {
			this.neutralText = (String) context.getText(neutralText);
			neutralListener = listener;
			return this;
		}

		@SuppressLint("WrongViewCast")
		public CustomAlertDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomAlertDialog dialog = new CustomAlertDialog(context, R.style.ui_alert_view);
			// Inflated with no parent, so addContentView below supplies the full-width,
			// wrap-height layout params.
			View layout = inflater.inflate(R.layout.ios_alart_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// A null title hides the title view, but the bold paint below is still applied to it
			// either way.
			if (title != null) {
				((TextView) layout.findViewById(R.id.title)).setText(title);
			} else {
				// 如果没有设置title，则隐藏title的布局
				layout.findViewById(R.id.title).setVisibility(View.GONE);
			}
			
			((TextView) layout.findViewById(R.id.title)).getPaint().setFakeBoldText(true);
			// 设置确认按钮
			if (confirmText != null) {
				((Button) layout.findViewById(R.id.confirm_btn)).setText(confirmText);
				// If text is set but no listener, the button is shown, yet clicks do nothing from
				// this builder.
				if (confirmListener != null) {
					((Button) layout.findViewById(R.id.confirm_btn)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				// With no confirm text the button is removed from the layout, not just blanked.
				layout.findViewById(R.id.confirm_btn).setVisibility(View.GONE);
			}
			// 设置取消按钮
			if (cancelText != null) {
				((Button) layout.findViewById(R.id.cancel_btn)).setText(cancelText);
				// The single_line separator is made visible only when a cancel button exists.
				layout.findViewById(R.id.single_line).setVisibility(View.VISIBLE);
				if (cancelListener != null) {
					((Button) layout.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
			}
			if (neutralText != null) {
				((Button) layout.findViewById(R.id.neutral_btn)).setText(neutralText);
				if (neutralListener != null) {
					((Button) layout.findViewById(R.id.neutral_btn)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						}
					});
				}
			} else {
				// With no neutral text the neutral button is hidden.
				layout.findViewById(R.id.neutral_btn).setVisibility(View.GONE);
			}
			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (customView != null) {
				// no message set: show the custom view in the message area
				((LinearLayout) layout.findViewById(R.id.message)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.message)).addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				// neither message nor custom view set: hide the message area
				layout.findViewById(R.id.message_box).setVisibility(View.GONE);
			}
			dialog.setContentView(layout);
			return dialog;
		}

	}

}
