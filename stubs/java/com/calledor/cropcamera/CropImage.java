/* Stand-in for the com.calledor.cropcamera crop screen (not available): without user interaction it cuts the
 * largest centred area of the aspect ratio aspectX:aspectY out of the image at "image-path" (with "scale",
 * first shrunk to at most 1024 px a side), saves it as a new JPEG and returns its "image-path" with RESULT_OK. */
package com.calledor.cropcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;

public class CropImage extends Activity {

	private static final int MAX_SIZE = 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent in = getIntent();
		int aspectX = in.getIntExtra("aspectX", 0);
		int aspectY = in.getIntExtra("aspectY", 0);

		String path = in.getStringExtra("image-path");
		BitmapFactory.Options opt = new BitmapFactory.Options();
		if (in.getBooleanExtra("scale", false)) {
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opt);
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = 1;
			while (Math.max(opt.outWidth, opt.outHeight) / opt.inSampleSize > MAX_SIZE) {
				opt.inSampleSize *= 2;
			}
		}
		Bitmap src = BitmapFactory.decodeFile(path, opt);
		if (src == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		int w = src.getWidth();
		int h = src.getHeight();
		if (aspectX > 0 && aspectY > 0) {
			if (w * aspectY > h * aspectX) {
				w = h * aspectX / aspectY;
			} else {
				h = w * aspectY / aspectX;
			}
		}
		Bitmap cropped = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);

		File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(out);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		setResult(RESULT_OK, new Intent().putExtra("image-path", out.getPath()));
		finish();
	}

}
