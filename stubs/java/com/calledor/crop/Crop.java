/* Stand-in for the com.calledor.crop library (not available): takes a photo with the camera or picks one
 * from the gallery, has it cropped square by com.calledor.cropcamera.CropImage, and hands the cropped
 * file to the caller's ICropCallBack with the sample size and size to show it at (at most `size` px). */
package com.calledor.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.calledor.cropcamera.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Crop {

	public interface ICropCallBack {
		void onResult(String path, int sampleSize, int width, int height);
	}

	private static final int REQ_CAMERA = 0x7c01;
	private static final int REQ_GALLERY = 0x7c02;
	private static final int REQ_CROP = 0x7c03;

	private Activity mActivity;
	private int mSize;
	private File mTempFile;

	public Crop(Activity activity, int size) {
		mActivity = activity;
		mSize = size;
	}

	public void takeCamera() {
		mTempFile = newTempFile();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
		mActivity.startActivityForResult(intent, REQ_CAMERA);
	}

	public void takeGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		mActivity.startActivityForResult(intent, REQ_GALLERY);
	}

	/** the caller's onActivityResult hands every result on; only this class's requests are handled */
	public void onActivityResult(int requestCode, int resultCode, Intent data, ICropCallBack callBack) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case REQ_CAMERA:
				startCrop(mTempFile.getPath());
				break;
			case REQ_GALLERY:
				try {
					mTempFile = newTempFile();
					InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
					OutputStream out = new FileOutputStream(mTempFile);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					startCrop(mTempFile.getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REQ_CROP:
				String path = data.getStringExtra("image-path");
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opt);
				int longSide = Math.max(opt.outWidth, opt.outHeight);
				if (longSide <= 0) {
					return;
				}
				int sampleSize = Math.max(1, longSide / mSize);
				float scale = Math.min(1f, (float) mSize / longSide);
				callBack.onResult(path, sampleSize, Math.max(1, Math.round(opt.outWidth * scale)),
						Math.max(1, Math.round(opt.outHeight * scale)));
				break;
		}
	}

	public Bitmap getScaleBitmap(String path, int sampleSize, int width, int height) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	private void startCrop(String path) {
		Intent intent = new Intent(mActivity, CropImage.class);
		intent.putExtra("image-path", path);
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		mActivity.startActivityForResult(intent, REQ_CROP);
	}

	private File newTempFile() {
		File dir = mActivity.getExternalCacheDir();
		return new File(dir != null ? dir : mActivity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
	}

}
