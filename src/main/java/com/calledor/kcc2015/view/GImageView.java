package com.calledor.kcc2015.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.calledor.kcc2015.net.http.GPClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 주소의 이미지를 Universal Image Loader 로 받아 Callback 에 돌려주는 ImageView.
 * Callback 이 없으면 받은 이미지를 직접 보여준다.
 */
public class GImageView extends ImageView
{
	public interface Callback
	{
		void callback(int result, Object tag, Bitmap bitmap); // result 1: 성공, 0: 실패
	}

	private Callback mCallback = null;
	private String mUrl = null; // 마지막으로 요청한 주소
	private ImageView mTarget = null;

	public GImageView(Context context)
	{
		super(context);
	}

	public GImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	// 빈 칸 그림(img_write_addimg)에는 그 낱말을 쓰고, 사진이 들어오면 지운다
	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
		WordImageButton.setWord(this, resId);
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		// setImageBitmap also lands here, so any picture clears the word drawn in onDraw.
		// setImageResource restores it through setWord.
		setContentDescription(null);
	}

	@Override
	public void setImageURI(Uri uri)
	{
		super.setImageURI(uri);
		setContentDescription(null);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		WordImageButton.drawWord(this, canvas);
	}

	public void setCallback(Callback callback)
	{
		mCallback = callback;
	}

	public void setImageURL(String url)
	{
		load(url, url, null);
	}

	public void setImageURL(String url, String tag)
	{
		load(url, tag, null);
	}

	/**
	 * 캐시 폴더에 fileName 으로 저장해 두고, 이미 있으면 그 파일을 쓴다 (사진 공유가 이 파일을 찾는다).
	 */
	public void setImageURLCache(String url, String fileName)
	{
		File file = new File(getContext().getCacheDir(), fileName);
		if (file.isFile())
		{
			// A cached file is decoded and reported at once. mUrl is still updated so that an
			// older pending load is dropped when it finishes.
			mUrl = url;
			report(fileName, BitmapFactory.decodeFile(file.getAbsolutePath()));
		}
		else
		{
			load(url, fileName, file);
		}
	}

	private void load(final String url, final Object tag, final File saveFile)
	{
		// mUrl is set before the request starts, so completions of earlier requests no longer
		// match.
		mUrl = url;
		// UIL 1.8 은 받을 뷰를 약하게만 잡고, 그 뷰가 GC 되면 받기를 말없이 버린다: 받는 동안 mTarget 이 붙든다
		mTarget = new ImageView(getContext());
		// The server form of the url is only for fetching; the raw url is kept for the mUrl match.
		ImageLoader.getInstance().displayImage(GPClient.serverUri(url), mTarget, new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingComplete(String uri, View view, Bitmap bitmap)
			{
				// The cache file is written even if the view has since asked for another address.
				if (saveFile != null && bitmap != null)
				{
					save(bitmap, saveFile);
				}
				// 그사이 다른 주소를 요청했으면 (재사용된 줄) 버린다
				if (url.equals(mUrl))
				{
					report(tag, bitmap);
				}
			}

			@Override
			public void onLoadingFailed(String uri, View view, FailReason failReason)
			{
				if (url.equals(mUrl))
				{
					report(tag, null);
				}
			}
		});
	}

	private void report(Object tag, Bitmap bitmap)
	{
		if (mCallback != null)
		{
			mCallback.callback(bitmap != null ? 1 : 0, tag, bitmap);
		}
		else if (bitmap != null)
		{
			setImageBitmap(bitmap);
		}
	}

	private static void save(Bitmap bitmap, File file)
	{
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			// The format follows the file extension. The 90 quality only affects JPEG, since PNG
			// is lossless.
			bitmap.compress(file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		catch (Exception e)
		{
			Log.e("GImageView", "cache save failed: " + e);
		}
	}
}
