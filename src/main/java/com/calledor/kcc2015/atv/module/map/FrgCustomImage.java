package com.calledor.kcc2015.atv.module.map;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.adapter.CustomImageLinkItem;
import com.calledor.kcc2015.util.FileUtil;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.ImageUtil;
import com.calledor.kcc2015.view.GImageView;
import com.calledor.kcc2015.view.ResizableImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

//
//
//Multi-image리스트용 fragment
//
//

public class FrgCustomImage extends Fragment {

	private View mBase = null;
	private ImageView ivImage = null;

	private int[] mDeviceSize = null;

	ImageLoader imageLoader;
	DisplayImageOptions options;

	ResizableImageView rivImage = null;
	ResizableImageView rivImage2 = null;
	ResizableImageView rivImage3 = null;
	PhotoView pvImage = null;

	int image_resource_id = 0;
	int image_resource_id2 = 0;
	int image_resource_id3 = 0;
	ArrayList<CustomImageLinkItem> linkDatas = new ArrayList<CustomImageLinkItem>();

	/**
	 * The framework recreates fragments through this no-argument constructor and restores the
	 * arguments bundle, which is why the other constructors store everything with setArguments
	 * rather than in fields.
	 */
	public FrgCustomImage() {
	}

	public FrgCustomImage(int resource_id, int resource_id2,
			int resource_id3, ArrayList<CustomImageLinkItem> linkDatas) {
		Bundle args = new Bundle();
		args.putInt("resource_id", resource_id);
		args.putInt("resource_id2", resource_id2);
		args.putInt("resource_id3", resource_id3);
		args.putSerializable("linkDatas", linkDatas);
		setArguments(args);
	}

	/**
	 * This variant stores no resource_id2 or resource_id3, so onCreate reads both as 0 through
	 * Bundle.getInt and setData skips the second and third images.
	 */
	public FrgCustomImage(int resource_id,
			ArrayList<CustomImageLinkItem> linkDatas) {
		Bundle args = new Bundle();
		args.putInt("resource_id", resource_id);
		args.putSerializable("linkDatas", linkDatas);
		setArguments(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must not be null here, so the fragment has to be created through one of the
		// constructors that set arguments.
		image_resource_id = getArguments().getInt("resource_id");
		image_resource_id2 = getArguments().getInt("resource_id2");
		image_resource_id3 = getArguments().getInt("resource_id3");
		linkDatas = (ArrayList<CustomImageLinkItem>) getArguments().getSerializable("linkDatas");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("FrgCustomImage", "onCreateView");

		imageLoader = ImageLoader.getInstance();
		// Images are cached on disk and in memory and decoded as RGB_565, which uses two bytes per
		// pixel instead of four for ARGB_8888; resetViewBeforeLoading clears the view before each
		// load.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		mDeviceSize = ImageUtil.getDisplaySize(getActivity());
		mBase = inflater.inflate(R.layout.atv_custom_img, null);
		ivImage = (ImageView) mBase.findViewById(R.id.ivImage);
		rivImage = (ResizableImageView) mBase.findViewById(R.id.rivImage);
		rivImage2 = (ResizableImageView) mBase.findViewById(R.id.rivImage2);
		rivImage3 = (ResizableImageView) mBase.findViewById(R.id.rivImage3);

		pvImage = (PhotoView) mBase.findViewById(R.id.pvImage);

		setData();

		return mBase;
	}

	public void setData() {

		String imageUrl = "drawable://" + image_resource_id;
		imageLoader.displayImage(imageUrl, rivImage, options,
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
						// Turns the loader's failure type into a readable message that is only
						// logged and never shown to the user.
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

		// An id of 0 means no second image was supplied, so that view keeps what the layout gives
		// it.
		if (image_resource_id2 > 0) {
			imageUrl = "drawable://" + image_resource_id2;
			imageLoader.displayImage(imageUrl, rivImage2, options,
					new SimpleImageLoadingListener() {

						// 로딩 시작 시
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						// 로딩 실패 시
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						// 로딩 완료 시
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

						}
					});
		}

		if (image_resource_id3 > 0) {
			imageUrl = "drawable://" + image_resource_id3;
			imageLoader.displayImage(imageUrl, rivImage3, options,
					new SimpleImageLoadingListener() {

						// 로딩 시작 시
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						// 로딩 실패 시
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						// 로딩 완료 시
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

						}
					});
		}

	}

	/*
	 * Image가져오기
	 */
	private void setImaView(final GImageView v, final String path) {
		// A null or empty path leaves the view untouched.
		if (FormatUtil.isNullorEmpty(path))
			return;

		v.setScaleType(ImageView.ScaleType.FIT_XY);

		String fileName = FileUtil.getFileName(path);
		v.setCallback(new GImageView.Callback() {

			@Override
			public void callback(int result, Object tag, Bitmap bm) {
				if (bm != null) {
					// Height comes from the bitmap's aspect ratio times mDeviceSize[0], and the
					// float cast prevents integer division: a 1000 wide, 500 tall bitmap with
					// mDeviceSize[0] of 1080 gives 0.5 * 1080 = 540, where int division would give
					// 0.
					v.getLayoutParams().height = (int) ((float) bm.getHeight()
							/ bm.getWidth() * mDeviceSize[0]);
					v.setImageBitmap(bm);
					// The tag records which path the view now shows.
					v.setTag(path);
				}
			}
		});
		// The path is relative and is joined to the host, and the file name from
		// FileUtil.getFileName is passed along with it.
		v.setImageURLCache("https://quickguide.example" + path, fileName);
	}

}
