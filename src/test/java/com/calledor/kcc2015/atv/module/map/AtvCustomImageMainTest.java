/*
 * Robolectric tests that start the custom-image module the way the home tile does. They then
 * recreate several fragments from their saved arguments alone and check that each still shows or
 * opens what it was built with. open() builds and resumes the host activity. rebuilt() sends a
 * fragment's arguments through a Parcel, makes a new instance by class name and attaches it to the
 * host. Several checks pop the next started activity from the application shadow, so each click's
 * intent is read before the next click happens.
 */
package com.calledor.kcc2015.atv.module.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.adapter.CustomImageLinkItem;
import com.calledor.kcc2015.atv.module.booth.FrgBoothImage;
import com.calledor.kcc2015.atv.module.booth.FrgBoothList;
import com.calledor.kcc2015.atv.module.schedule.FrgSchedule;
import com.calledor.kcc2015.view.GListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvCustomImageMainTest
{
	@Test
	public void customTileOpensItsPage() throws Exception
	{
		// The tile passes an empty JSON string, and the screen must still stay open with both its
		// tab strip and its top title visible.
		Activity atv = open();

		assertFalse(atv.isFinishing());
		assertEquals(View.VISIBLE, atv.findViewById(R.id.slideTab).getVisibility());
		assertEquals(View.VISIBLE, atv.findViewById(R.id.imgTopTitle).getVisibility());
	}

	@Test
	public void fragmentsRebuiltByTheSystemShowWhatTheyWereMadeWith() throws Exception
	{
		StartFlow.server();
		FragmentActivity host = (FragmentActivity) open();

		// 약도(AtvSketchMap, AtvImageView)와 부스 이미지: 누르면 같은 그림
		Fragment[] images = { new FrgSketchMap(new JSONObject("{\"id\":801,\"photo_1\":\"/images/map801.png\"}")), new FrgSketchMap("/images/map801.png"),
				new FrgBoothImage(new JSONObject("{\"id\":801,\"photo_1\":\"/images/map801.png\"}")) };
		// Both FrgSketchMap constructors (a JSON row with photo_1, or a bare path) and
		// FrgBoothImage must end up as the same one-element list. The booth fragment keeps its
		// image under R.id.img and the sketch-map fragment under R.id.ivImage, hence the choice of
		// id.
		for (Fragment made : images)
		{
			rebuilt(host, made).getView().findViewById(made instanceof FrgBoothImage ? R.id.img : R.id.ivImage).performClick();
			// getNextStartedActivity removes the intent it returns, so the next pass of the loop
			// sees only the intent from its own click.
			assertEquals(Arrays.asList("/images/map801.png"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringArrayListExtra("EXTRAS_DATA"));
		}

		// The rebuilt web fragment must load exactly the URL given to its constructor, which
		// reaches it only through its arguments.
		WebView web = (WebView) rebuilt(host, new FrgWebView("https://quickguide.example/page")).getView().findViewById(R.id.wvMain);
		assertEquals("https://quickguide.example/page", shadowOf(web).getLastLoadedUrl());
		final ImageView custom = (ImageView) rebuilt(host, new FrgCustomImage(R.drawable.img_module_no1, new ArrayList<CustomImageLinkItem>())).getView().findViewById(R.id.rivImage);
		// The drawable arrives asynchronously, so the test waits for it before asserting.
		StartFlow.run(() -> custom.getDrawable() != null);
		assertNotNull(custom.getDrawable());	// 받은 그림 (drawable://0 이면 없다)

		// 부스 목록의 행 → 그 행사, 그 모듈의 부스 정보
		FrgBoothList booths = (FrgBoothList) rebuilt(host, new FrgBoothList(143, 2973));
		// Puts one row at index 0, so the adapter has a row 0 to inflate below.
		booths.addSortList(0, new JSONArray("[{\"id\":800,\"name\":\"한빛소프트웨어\"}]"), true);
		GListView list = (GListView) booths.getView().findViewById(R.id.list);
		// The row is inflated straight from the adapter and its baseRow clicked. The event id 143
		// and module id 2973 given to the constructor must survive the rebuild and reach the
		// intent.
		list.getAdapter().getView(0, null, list).findViewById(R.id.baseRow).performClick();
		Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// getIntExtra falls back to 0, so an extra that was lost in the rebuild shows up as a
		// mismatch against 0.
		assertEquals(143, info.getIntExtra("EXTRAS_EVENT_ID", 0));
		assertEquals(2973, info.getIntExtra("EXTRAS_MODULE_ID", 0));

		// 일정 하루: 그 날의 최상위 일정만
		Fragment day = rebuilt(host, new FrgSchedule("2015-06-24", 143, 2971, "", 0, "프로그램",
				new JSONArray("[{\"id\":701,\"parent_schedule\":0,\"date\":\"2015-06-24\"},{\"id\":702,\"parent_schedule\":0,\"date\":\"2015-06-25\"}]")));
		list = (GListView) day.getView().findViewById(R.id.list);
		// Of the two schedules passed in, only id 701 shares the fragment's day, so exactly one
		// row remains.
		assertEquals(1, list.getCountAll());
		assertEquals(701, ((JSONObject) list.getAdapter().getItem(0)).getInt("id"));
	}

	/** 홈 그리드의 사용자 타일이 여는 대로 */
	private static Activity open()
	{
		// Event 143 and module 2982 with an empty JSON string, as the custom tile sends them.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvCustomImageMain.class).putExtra("EXTRAS_EVENT_ID", 143)
				.putExtra("EXTRAS_MODULE_ID", 2982).putExtra("EXTRAS_JSON_STRING", "");
		// setup() drives the activity through create, start, resume and making it visible, so its
		// views are ready on return.
		return Robolectric.buildActivity(AtvCustomImageMain.class, intent).setup().get();
	}

	/** 회전이나 프로세스 복원 때 시스템이 하듯: 저장된 인자만으로 다시 만들어 화면에 붙인다 */
	private static Fragment rebuilt(FragmentActivity host, Fragment made)
	{
		// Writing the Bundle to a Parcel and reading it back from position 0 mimics saved state.
		// Anything in the arguments that cannot be parcelled fails here instead of on a device.
		Parcel saved = Parcel.obtain();
		saved.writeBundle(made.getArguments());
		saved.setDataPosition(0);
		// The host's class loader is used so that parcelable classes from the app resolve when the
		// Bundle is read.
		Bundle args = saved.readBundle(host.getClassLoader());
		// instantiate goes through the fragment's no-argument constructor. State kept only in
		// fields set by another constructor is therefore lost, which is what the test catches.
		Fragment frg = Fragment.instantiate(host, made.getClass().getName(), args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, frg).commit();
		// Running the pending transaction at once means getView() is already non-null when the
		// caller uses it.
		host.getSupportFragmentManager().executePendingTransactions();
		return frg;
	}
}
