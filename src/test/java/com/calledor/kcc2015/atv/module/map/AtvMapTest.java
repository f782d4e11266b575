/*
 * Opens the map screen as the event-info place row does, then reads the text that the map
 * placeholder shows. The text has a camera line (coordinates and zoom) and a marker line
 * (coordinates and address). An event with coordinates is centred on them; an event with only an
 * address uses a default position instead.
 */
package com.calledor.kcc2015.atv.module.map;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calledor.kcc2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvMapTest
{
	@Test
	public void cameraAndMarkerAtTheEventOrTheDefaultPlace() throws Exception
	{
		// The longitude arrives as a JSON string and the latitude as a number; both must be shown
		// with the same value.
		assertEquals("33.2424, 126.4105 (zoom 14.0)\n● 33.2424, 126.4105 제주특별자치도 서귀포시 중문관광로 224",
				map("{\"id\":143,\"latitude\":33.2424,\"longitude\":\"126.4105\",\"address\":\"제주특별자치도 서귀포시 중문관광로 224\"}"));
		// No latitude or longitude is given, so camera and marker fall back to 37.564263,
		// 126.974676, while the address still comes from the event.
		assertEquals("37.564263, 126.974676 (zoom 14.0)\n● 37.564263, 126.974676 서울", map("{\"id\":143,\"address\":\"서울\"}"));
	}

	/** AtvModuleEventInfo 의 장소 줄이 여는 대로 열고 지도(대체물)에 보이는 글 */
	private static String map(String event)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvMap.class).putExtra("EXTRAS_EVENT_ID", 143)
				.putExtra("EXTRAS_MODULE_ID_MAP", 2974).putExtra("EXTRAS_JSON_STRING", event);
		FragmentActivity atv = Robolectric.buildActivity(AtvMap.class, intent).setup().get();
		// 레이아웃의 fragment 는 support 라이브러리가 FrameLayout 으로 감싼다
		return ((TextView) ((ViewGroup) atv.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0)).getText().toString();
	}
}
