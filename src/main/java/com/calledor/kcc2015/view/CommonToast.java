/*
 * Shows a toast whose view is inflated from the custom_toast layout, with the message put into
 * that layout's text view and the toast centred vertically.
 */
package com.calledor.kcc2015.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calledor.kcc2015.R;

public class CommonToast extends Toast
{
	Context mContext;

	public CommonToast(Context context) {
		super(context);

		mContext = context;
	}

	public void showToast(String toastMsg, int duration) {
		LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.custom_toast, null);

		TextView text = (TextView)layout.findViewById(R.id.text);
		text.setText(toastMsg);

		// The toast shows itself: gravity, duration and the inflated layout are applied to this
		// instance right before show().
		show(this, layout, duration);
	}

	private void show(final Toast toast, final View v, final int duration) {
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(duration);
		toast.setView(v);
		toast.show();
	}

}
