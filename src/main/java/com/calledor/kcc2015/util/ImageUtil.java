package com.calledor.kcc2015.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.calledor.kcc2015.common.Constants;

public class ImageUtil
{
	// 업로드할 파일
	public static File toFile(String path)
	{
		return new File(path);
	}

	public static float dipToPixel(Context context, float dip)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	// {가로, 세로} 픽셀
	public static int[] getDisplaySize(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	// 서버 상대 경로("/...")는 이미지 서버 주소를 붙이고, 절대 URL 은 그대로 둔다.
	// size 는 캐시 파일 이름에만 쓰인다 (서버에 크기 조절 기능이 없다)
	public static String wrapImgUrl(String url, String size)
	{
		return url.startsWith("http://") || url.startsWith("https://") ? url : Constants.SERVER_URL_IMG + url;
	}

	public static void SaveBitmapToFileCache(Bitmap bitmap, String path, Bitmap.CompressFormat format) throws IOException
	{
		FileOutputStream out = new FileOutputStream(path);
		try
		{
			bitmap.compress(format, 100, out);
		}
		finally
		{
			out.close();
		}
	}
}
