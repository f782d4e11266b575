package com.calledor.kcc2015;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 시작 명령 (README): mvn -B test -Dtest=AppStart — 앱을 시작해 도착한 화면과 그 타일을 찍는다. */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		// No assertions: whatever screen is reached after at most 60 seconds is printed, with
		// possibly no tiles.
		Activity screen = StartFlow.launch();
		System.out.println("Screen reached: " + screen.getClass().getSimpleName());
		System.out.println("Tiles: " + StartFlow.tiles(screen));
	}
}
