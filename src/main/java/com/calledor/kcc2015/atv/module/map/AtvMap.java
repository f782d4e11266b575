/*
 * An activity that shows an event's location on a Google map, with tab machinery to switch among
 * the map and up to two image panels. getBundle parses the event JSON from the intent and rejects
 * the screen when it is missing or empty. findView stores the panels in mBaseList in a fixed order
 * that tab positions index into. init shows only the map panel, adds a single location tab, hides
 * the tab strip and starts loading the map asynchronously. Once the map is ready, it is centred on
 * the event's coordinates, or on defaults, with one marker.
 */
package com.calledor.kcc2015.atv.module.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvFragmentBase;
import com.calledor.kcc2015.atv.AtvShowPhoto;
import com.calledor.kcc2015.common.Constants;
import com.calledor.kcc2015.common.InterfaceSet;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.FileUtil;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.view.GImageView;
import com.calledor.kcc2015.view.SlideTabView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * 일반 맵
 */
public class AtvMap extends AtvFragmentBase{
	/** 슬라이드 탭 */
	private SlideTabView mTab = null;
	/** 이미지 슬라이더, 구글맵 전환보기에 필요 */
	private ArrayList<View> mBaseList = null;
	/** 관리가 단순한 구글맵 */
	private GoogleMap mMap = null;
	/** 주소표시 */
	private MarkerOptions mMarker = null;
	/** 이벤트 아이디 */
	private int mEventID = 0;
	/** 모듈ID */
	private int mModuleID_Map = 0;
	private JSONObject mJsonEvent = null;

	@Override
	protected boolean getBundle() {
		LogUtil.intent(getIntent());
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID_Map = getIntent().getIntExtra("EXTRAS_MODULE_ID_MAP", 0);
		try {
			// If parsing throws, mJsonEvent stays null and getBundle returns false.
			mJsonEvent = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
		} catch (Exception ex) {
			Log.e("json 데이터 에러", ex.toString());
		}
		Log.i("지도화면 이벤트  mEventID", Integer.toString(mEventID));
		Log.i("지도화면 이벤트  mModuleID_Map", Integer.toString(mModuleID_Map));

		// Only the event JSON decides acceptance; mEventID and mModuleID_Map may still be 0.
		return !(mJsonEvent == null || mJsonEvent.length() <= 0);
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_module_map);
	}

	@Override
	protected void findView() {
		mTab = (SlideTabView) findViewById(R.id.slideTab);
		mBaseList = new ArrayList<View>();
		// Order matters: tab position i shows mBaseList index i, so the map is index 0 and the two
		// image panels are 1 and 2.
		mBaseList.add(findViewById(R.id.baseMap));
		mBaseList.add(findViewById(R.id.baseImage0));
		mBaseList.add(findViewById(R.id.baseImage1));
	}

	@Override
	protected void init() {

		getDisplaySize();

		/* top title setting */
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.event_location));

		// Only the map panel starts visible, matching tab 0 being selected below.
		mBaseList.get(0).setVisibility(View.VISIBLE);
		mBaseList.get(1).setVisibility(View.GONE);
		mBaseList.get(2).setVisibility(View.GONE);

		// The location tab carries an empty JSON object, since the click handler uses only the
		// position.
		mTab.addTab(new JSONObject(), LangUtil.getStringFromRes(getContext(), R.string.event_location));
		mTab.setTabOn(0);

		mTab.setVisibility(View.GONE);
		initMap();
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTab.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener() {

			@Override
			public void onClick(View v, int position, JSONObject json) {
				mTab.setTabOn(position);
				// For example, position 2 shows baseImage1 and hides the map and baseImage0.
				for (int i = 0; i < mBaseList.size(); i++) {
					mBaseList.get(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	/**
	 * Loading is skipped when Play services reports anything other than SUCCESS (only the code is
	 * logged) or when mMap is already set.
	 */
	private void initMap() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
			// Google Play Services is not available.
			LogUtil.e("GooglePlayServicesUtil.isGooglePlayServicesAvailable(this):" + GooglePlayServicesUtil.isGooglePlayServicesAvailable(this));

		} else if (mMap == null) { // Try to obtain the map from the
			// SupportMapFragment.
			SupportMapFragment mapFrag = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
			// Without the map fragment in the layout, mMap stays null and nothing is drawn.
			if(mapFrag == null) {
				LogUtil.e("initMap null");
				return;
			}
			// The map arrives in a callback, so mMap is null until then and addMarker is only
			// called from here.
			mapFrag.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					mMap = googleMap;
					mMap.getUiSettings().setZoomControlsEnabled(true);
					mMap.getUiSettings().setRotateGesturesEnabled(false);
					mMap.getUiSettings().setCompassEnabled(false);
					mMap.getUiSettings().setTiltGesturesEnabled(false);

					// The default constants are divided by 1E6 to get degrees; a stored 37500000
					// would become 37.5.
					double target_latitude = Constants.DEF_LATI / 1E6;
					double target_longitude = Constants.DEF_LONGI / 1E6;
					LogUtil.e("latitude: " + target_latitude + " , longitude: " + target_longitude);
					
					// A missing or empty latitude string keeps the default, and otherwise
					// getDouble parses it, falling back to the same default.
					target_latitude = FormatUtil.isNullorEmpty(JSONUtil.getString(mJsonEvent, "latitude", "")) ? target_latitude
							: JSONUtil.getDouble(mJsonEvent, "latitude", Constants.DEF_LATI / 1E6);
					target_longitude = FormatUtil.isNullorEmpty(JSONUtil.getString(mJsonEvent, "longitude", "")) ? target_longitude
							: JSONUtil.getDouble(mJsonEvent, "longitude", Constants.DEF_LONGI / 1E6);

					LatLng target = new LatLng(target_latitude, target_longitude);

					// Zoom level 14 is applied in the same step as centring, so the map never
					// shows an unzoomed view first.
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 14.0f));
					addMarker(target);

				}
			});
		}
	}

	/**
	 * One MarkerOptions object is reused; clearing the map first means only one marker is ever
	 * shown.
	 */
	private void addMarker(LatLng latLng) {
		if (mMarker == null) {
			mMarker = new MarkerOptions();
		}
		mMap.clear();
		mMarker.position(latLng);
		mMarker.visible(true);
		// The marker title is the event's address, or an empty string when it is missing.
		mMarker.title(JSONUtil.getString(mJsonEvent, "address", ""));
		mMap.addMarker(mMarker);
	}

	private void callApi_getMapInfo() {
		GPClient spc = new GPClient(this, 200);
		spc.setUri("https://quickguide.example/api/v1/map");
		spc.addParameter("_method", "GET");
		spc.addParameter("module_id", mModuleID_Map);
		spc.addProgress();
		spc.setDecoder(new GJSONDecoder(2));
		spc.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

				// Status 401 shows a no-module toast, 400 and 500 are only logged, and any other
				// status shows the generic system alert.
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});

		spc.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean bean) {
				// The decoded entity is cast directly to a JSONArray of map images.
				JSONArray entity = (JSONArray) bean.get("entity");
				int length = entity.length();
				// at most two image tabs; mBaseList index 0 is the map
				for (int i = 0, j = 0; i < length && j < 2; i++) {
					JSONObject json = JSONUtil.getJSONObject(entity, i);
					String title = JSONUtil.getString(json, "name", "");

					mTab.addTab(json, title);
					// j is pre-incremented, so the first item fills mBaseList index 1 and the
					// second index 2; with three items, i=0 gives j=1, i=1 gives j=2, and then the
					// loop stops.
					setImaView((GImageView) mBaseList.get(++j).findViewById(R.id.img), JSONUtil.getString(json, "photo_1", "", false));
				}
				// The first tab is reselected after tabs are appended.
				mTab.setTabOn(0);

				return null;
			}
		});
		GExecutor.getInstance().execute(spc);
	}

	private void setImaView(final GImageView imageView, final String url) {
		// An empty or null URL leaves the view untouched, with no image and no click listener.
		if (!FormatUtil.isNullorEmpty(url)) {
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			String fileName = FileUtil.getFileName(url);
			imageView.setCallback(new GImageView.Callback() {

				@Override
				public void callback(int result, Object tag, Bitmap bitmap) {
					if (bitmap != null) {
						// Height is scaled to keep the aspect ratio against mDeviceSize[0]; an
						// 800x600 bitmap with 1080 gives 600/800*1080 = 810.
						imageView.getLayoutParams().height = (int) ((float) bitmap.getHeight() / bitmap.getWidth() * mDeviceSize[0]);
						imageView.setImageBitmap(bitmap);
						imageView.setTag(url);
					}
				}
			});
			// The relative URL is prefixed with the server base, and the file name taken from it
			// serves as the cache name.
			imageView.setImageURLCache("https://quickguide.example" + url, fileName);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The photo viewer gets a one-item list with the relative URL, not the
					// prefixed one.
					ArrayList<String> data = new ArrayList<String>();
					data.add(url);
					Intent intent = new Intent(v.getContext(), AtvShowPhoto.class);
					intent.putExtra("EXTRAS_DATA", data);
					startActivity(intent);
				}
			});
		}
	}

}
