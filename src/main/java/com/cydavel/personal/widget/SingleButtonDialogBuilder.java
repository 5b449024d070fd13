/*
 * Collects a title, message, button text and click handler through chained setters. build() then
 * assembles a non-cancelable Dialog around a single layout that was inflated in the constructor.
 * Every setter must run before build(), because build copies the stored values into that layout's
 * views.
 */
package com.cydavel.personal.widget;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydavel.personal.R;

public class SingleButtonDialogBuilder {

	private Context context;
	private View layout;
	private int themeResId;

	private CharSequence title;
	private CharSequence message;
	private CharSequence sureText;

	private View.OnClickListener sureClickListener;

	public SingleButtonDialogBuilder(Context context) {
		this(context, R.style.Dialog);
	}

	public SingleButtonDialogBuilder(Context context, int themeResId) {
		// The layout is inflated without a parent, so its size comes from the params that build
		// passes to addContentView.
		this(context, themeResId, ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.custom_single_button_layout, null));
	}

	public SingleButtonDialogBuilder(Context context, int themeResId, View layout) {
		this.context = context;
		this.themeResId = themeResId;
		this.layout = layout;
	}

	public SingleButtonDialogBuilder title(CharSequence title) {
		this.title = title;
		return this;
	}

	public SingleButtonDialogBuilder message(CharSequence message) {
		this.message = message;
		return this;
	}

	public SingleButtonDialogBuilder sureText(CharSequence sureText) {
		this.sureText = sureText;
		return this;
	}

	public SingleButtonDialogBuilder setSureOnClickListener(View.OnClickListener sureClickListener) {
		this.sureClickListener = sureClickListener;
		return this;
	}

	public Dialog build() {
		final Dialog dialog = new Dialog(context, themeResId);
		dialog.setCancelable(false);
		// ActionBar.LayoutParams is used only as plain margin params: full width and wrap-content
		// height for the content view.
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(layout, layoutParams);
		TextView title_view = (TextView) layout.findViewById(R.id.custom_single_button_dialog_title);
		final TextView message_view = (TextView) layout.findViewById(R.id.custom_single_button_dialog_message);
		TextView sureText_view = (TextView) layout.findViewById(R.id.custom_single_button_dialog_btn);
		title_view.setText(title);
		message_view.setText(message);
		sureText_view.setText(sureText);
		// center single-line messages
		ViewTreeObserver vto2 = message_view.getViewTreeObserver();
		// The line count is only known after layout, so the check runs before each draw. Returning
		// true lets the draw proceed. A message that wraps keeps the gravity set in the layout.
		vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (message_view.getLineCount()==1){
					message_view.setGravity(Gravity.CENTER);
				}
				return true;
			}
		});
		// With no listener set, the button gets no handler and clicking it does nothing.
		if (sureClickListener != null) {
			layout.findViewById(R.id.custom_single_button_dialog_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sureClickListener.onClick(v);
					// The caller's handler runs first, then the dialog closes.
					dialog.dismiss();
				}
			});
		}
		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		// Width is 77.6% of the screen width, cast down to an int; for example, 1080 px gives 838
		// px.
		attributes.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.776);
		dialog.getWindow().setAttributes(attributes);
		return dialog;
	}

}
