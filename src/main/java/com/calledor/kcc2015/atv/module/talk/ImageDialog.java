/*
 * Title-less dialog whose whole content is one ImageView. Tapping the image or outside the dialog
 * closes it, and setImage swaps the drawable resource shown.
 */
package com.calledor.kcc2015.atv.module.talk;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * 이미지 한 장을 보여주는 팝업 (누르면 닫힌다)
 */
public class ImageDialog extends Dialog {

	private ImageView mImg = null;

	public ImageDialog(Context context) {
		super(context);
		// This must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mImg = new ImageView(context);
		// Lets the view take the image's aspect ratio instead of leaving empty bands around it.
		mImg.setAdjustViewBounds(true);
		mImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(mImg);
		setCanceledOnTouchOutside(true);
	}

	public void setImage(int resId) {
		mImg.setImageResource(resId);
	}

}
