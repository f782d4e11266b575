/*
 * Shows and hides blocking progress dialogs. Callers keep the returned Dialog and pass it back in,
 * so a dialog already on screen is reused instead of stacked, and dismiss ignores null or hidden
 * ones.
 */
package com.calledor.kcc2015.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

public class ProgressDialogUtil
{
	// 이미 떠 있는 다이얼로그는 그대로 쓴다
	public static Dialog show(Context context, Dialog dialog)
	{
		if (dialog != null && dialog.isShowing())
			return dialog;
		// Indeterminate spinner with no title or message; cancelable is false, so the back key
		// cannot close it and the caller must dismiss it.
		return ProgressDialog.show(context, null, null, true, false);
	}

	// 테두리 없이 돌아가는 원만 보이는 다이얼로그
	public static Dialog showCustom(Context context, Dialog dialog)
	{
		if (dialog != null && dialog.isShowing())
			return dialog;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent window background leaves only the ProgressBar visible; the title feature
		// must be requested before setContentView.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(new ProgressBar(context));
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public static void dismiss(Dialog dialog)
	{
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
