/*
 * Fragment that shows one booth image from a JSON object passed through its arguments as a string,
 * so it can be rebuilt with the no-argument constructor. Once the bitmap loads, the view's height
 * is set to the bitmap's height-to-width ratio times mDeviceSize[0]. A tap opens the photo viewer
 * with the photo path.
 */
package com.calledor.kcc2015.atv.module.booth;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 부스 이미지
 */
@SuppressLint("ValidFragment")
public class FrgBoothImage extends Fragment{
	
	private JSONObject mMapInfo = null;
	private View mBase = null;
	
	private GImageView mImg = null;
	
	/**
	 * 기기에 맞는 이미지 사이즈
	 */
	private int[] mDeviceSize = null;
	
	public FrgBoothImage() {
	}
	
	public FrgBoothImage(JSONObject mapInfo) {
		Bundle args = new Bundle();
		// Stored as a string in the arguments so the framework can restore it; onCreate parses it
		// back.
		args.putString("mapInfo", mapInfo.toString());
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMapInfo = JSONUtil.createObject(getArguments().getString("mapInfo"));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDeviceSize = ImageUtil.getDisplaySize(getActivity());
		mBase = inflater.inflate(R.layout.atv_img_slide, null);
		
		mImg = (GImageView) mBase.findViewById(R.id.img);
		
		setData();
		
		return mBase;
	}
	
	public void setData() {
		setImaView(mImg, JSONUtil.getString(mMapInfo, "photo_1", "", false));
		
		mImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> selectData = new ArrayList<String>();
				
				String urlImg = JSONUtil.getString(mMapInfo, "photo_1", "");
				
                if(FormatUtil.isNullorEmpty(urlImg)) {
                	urlImg = JSONUtil.getString(mMapInfo, "photo_1", "");
                }
				
                // Only a non-empty path is sent; with no path the tap does nothing.
                if(!FormatUtil.isNullorEmpty(urlImg))
                	selectData.add(urlImg);
                    
				if(selectData.size() > 0) {
					Intent it = new Intent(v.getContext(), AtvShowPhoto.class);
					it.putExtra("EXTRAS_DATA", selectData);
					startActivity(it);
				}
			}
		});
	}
	
	private void setImaView(final GImageView v, final String url) {
		// An empty or absent photo path leaves the view untouched and loads nothing.
		if(!FormatUtil.isNullorEmpty(url)) {
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			String fileName = FileUtil.getFileName(url);
			
			v.setCallback(new GImageView.Callback() {
				@Override
				public void callback(int result, Object tag, Bitmap bitmap) {
					if(bitmap != null) {
						// Example: a bitmap 400 wide and 300 high, with mDeviceSize[0] of 1080,
						// gives 0.75 × 1080 = 810.
						v.getLayoutParams().height = (int) (((float) bitmap.getHeight() / (float) bitmap.getWidth()) * (float) mDeviceSize[0]);
						v.setImageBitmap(bitmap);
						// The relative path is stored as the tag once the bitmap is shown.
						v.setTag(url);
					}
				}
			});
			
			// Loads the host-prefixed URL, passing the path's file name as the second argument.
			v.setImageURLCache("https://server.example" + url, fileName);
		}
	}
	

}
