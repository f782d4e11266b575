/*
 * Checks AtvShowPhoto with two image paths. The title shows the current page and the count.
 * Sharing copies the current page's image from the cache dir into the external cache dir, under
 * the same file name, and sends it as an image stream. When the copy target already exists as a
 * folder, no share intent is started.
 */
package com.calledor.kcc2015.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvShowPhotoTest
{
	@Test
	public void titleCountsPagesAndShareSendsTheCachedPhoto() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		StartFlow.server();
		Intent intent = new Intent(ctx, AtvShowPhoto.class)
				.putExtra("EXTRAS_DATA", new ArrayList<String>(Arrays.asList("/images/talk501_1.jpg", "/images/talk501_2.jpg")));
		AtvShowPhoto atv = Robolectric.buildActivity(AtvShowPhoto.class, intent).setup().get();
		TextView title = atv.findViewById(R.id.txtTopTitle);
		// The title shows the page index plus one over the number of paths, so the first page
		// reads 1/2.
		assertEquals("사진 보기(1/2)", title.getText().toString());

		((ViewPager) atv.findViewById(R.id.pager)).setCurrentItem(1);
		// The title updates as soon as the page changes, without running the looper.
		assertEquals("사진 보기(2/2)", title.getText().toString());
		// Waits until page 2's image is in the cache dir, because sharing copies from that file.
		StartFlow.run(() -> new File(ctx.getCacheDir(), "talk501_2.jpg").isFile());
		atv.findViewById(R.id.btnTopRightImg).performClick();

		Intent share = shadowOf(atv).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		File sent = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The copy keeps the file name and lands directly in the external cache dir.
		assertEquals(new File(ctx.getExternalCacheDir(), "talk501_2.jpg"), sent);
		assertTrue(sent.isFile());

		// 복사할 자리에 쓸 수 없으면 (같은 이름의 폴더) 공유하지 않는다
		new File(ctx.getExternalCacheDir(), "talk501_1.jpg").mkdir();
		((ViewPager) atv.findViewById(R.id.pager)).setCurrentItem(0);
		// Waits for page 1's image too, so only the blocked copy can stop the share.
		StartFlow.run(() -> new File(ctx.getCacheDir(), "talk501_1.jpg").isFile());
		atv.findViewById(R.id.btnTopRightImg).performClick();
		// A null here means no activity was started at all.
		assertNull(shadowOf(atv).getNextStartedActivity());
	}
}
