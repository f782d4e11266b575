/*
 * Shows one map image on a pager page and opens it in AtvShowPhoto when tapped. Either a map JSON
 * object or a plain image path arrives through the arguments bundle. setData builds the image URL
 * from the map's photo_1 field when the JSON parsed, and from the path otherwise, then loads it
 * with Universal Image Loader into the resizable view.
 */
package com.calledor.kcc2015.atv.module.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvShowPhoto;
import com.calledor.kcc2015.util.FileUtil;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.ImageUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.view.GImageView;
import com.calledor.kcc2015.view.ResizableImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONObject;

//
//
//약도 이미지 한 장을 보여주는 fragment
//
//

public class FrgSketchMap extends Fragment {

	private JSONObject mMapInfo = null;
	private String imgInfo = null;

	private View mBase = null;
	private GImageView mImg = null;
	ResizableImageView ivImage = null;

	private int[] mDeviceSize = null;

	ImageLoader imageLoader;
	DisplayImageOptions options;

	public FrgSketchMap() {
	}

	public FrgSketchMap(String imgInfo) {
		Bundle args = new Bundle();
		args.putString("imgInfo", imgInfo);
		setArguments(args);
	}

	/**
	 * A JSONObject cannot go into a Bundle directly, so it is stored as its string form and parsed
	 * again in onCreate.
	 */
	public FrgSketchMap(JSONObject mapInfo) {
		Bundle args = new Bundle();
		args.putString("mapInfo", mapInfo.toString());
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each constructor sets only one of the two keys, and getString returns null for the key
		// that is missing.
		imgInfo = getArguments().getString("imgInfo");
		mMapInfo = JSONUtil.createObject(getArguments().getString("mapInfo"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("FrgSketchMap", "onCreateView");

		imageLoader = ImageLoader.getInstance();
		// Unlike FrgCustomImage, the view is not cleared before loading, so an earlier bitmap
		// stays in place until the new one arrives.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false) // default
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		mDeviceSize = ImageUtil.getDisplaySize(getActivity());
		mBase = inflater.inflate(R.layout.atv_img_slide, null);
		mImg = (GImageView) mBase.findViewById(R.id.img);
		ivImage = (ResizableImageView) mBase.findViewById(R.id.ivImage);

		setData();

		return mBase;
	}

	public void setData() {
		String imageUrl = "https://quickguide.example"
				+ (mMapInfo != null ? JSONUtil.getString(mMapInfo, "photo_1",
						"", false) : imgInfo);
		imageLoader.displayImage(imageUrl, ivImage, options,
				new SimpleImageLoadingListener() {

					// 로딩 시작 시
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					// 로딩 실패 시
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						String message = null;
						// Failure reasons become a message that goes to the log only.
						switch (failReason.getType()) {
						case IO_ERROR:
							message = "Input/Output error";
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
						case UNKNOWN:
							message = "Unknown error";
							break;
						}
						Log.i("이미지로딩결과 message", message);
					}

					// 로딩 완료 시
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}
				});
		// 단일 클릭 리스너

		ivImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without map JSON, the viewer starts even when imgInfo is empty, and then it gets
				// an empty list.
				if (mMapInfo == null) {
					ArrayList<String> data = new ArrayList<String>();
					if (!FormatUtil.isNullorEmpty(imgInfo)) {
						data.add("" + imgInfo);
					}
					Intent intent = new Intent(v.getContext(),
							AtvShowPhoto.class);
					intent.putExtra("EXTRAS_DATA", data);
					startActivity(intent);
				} else {
					// With map JSON, the viewer starts only if photo_1 is non-empty, and the list
					// holds the relative value as stored, without the host prefix used for
					// display.
					ArrayList<String> data = new ArrayList<String>();
					String photo_url = JSONUtil.getString(
							mMapInfo,
							"photo_1", "");

					if (FormatUtil.isNullorEmpty(photo_url)) {
						photo_url = JSONUtil.getString(
								mMapInfo,
								"photo_1", "");
					}
					if (!FormatUtil.isNullorEmpty(photo_url)) {
						data.add(photo_url);
					}
					if (data.size() > 0) {
						Intent intent = new Intent(v.getContext(),
								AtvShowPhoto.class);
						intent.putExtra("EXTRAS_DATA", data);
						startActivity(intent);
					}
				}
			}
		});

	}

	/*
	 * Image가져오기
	 */
	private void setImaView(final GImageView v, final String path) {
		if (FormatUtil.isNullorEmpty(path))
			return;

		v.setScaleType(ImageView.ScaleType.FIT_XY);

		String fileName = FileUtil.getFileName(path);
		v.setCallback(new GImageView.Callback() {

			@Override
			public void callback(int result, Object tag, Bitmap bm) {
				if (bm != null) {
					// The float cast keeps the height-to-width ratio fractional, so a 600 wide,
					// 900 tall bitmap with mDeviceSize[0] of 1080 becomes 1620 tall.
					v.getLayoutParams().height = (int) ((float) bm.getHeight()
							/ bm.getWidth() * mDeviceSize[0]);
					v.setImageBitmap(bm);
					v.setTag(path);
				}
			}
		});
		v.setImageURLCache("https://quickguide.example" + path, fileName);
	}
}
