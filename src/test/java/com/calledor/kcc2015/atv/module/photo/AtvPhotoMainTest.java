/*
 * Opens the photo album module, waits for thumbnails and the title, and checks that the add button
 * is shown. Tapping a thumbnail must open the talk detail in photo mode for post 503. Adding a
 * photo goes through the talk write screen. After its result is handed back, the album must reload
 * with exactly one more entry.
 */
package com.calledor.kcc2015.atv.module.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.atv.module.talk.AtvTalkDetail;
import com.calledor.kcc2015.atv.module.talk.AtvTalkWrite;
import com.calledor.kcc2015.atv.module.talk.AtvTalkWriteTest;
import com.calledor.kcc2015.view.GMultiListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvPhotoMainTest
{
	@Test
	public void albumShowsThumbnailsOpensThemAndAddsAPhoto() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		StartFlow.launch();
		Intent intent = new Intent(ctx, AtvPhotoMain.class).putExtra("EXTRAS_EVENT_ID", 143).putExtra("EXTRAS_MODULE_ID", 2975)
				.putExtra("EXTRAS_JSON_STRING", "{\"id\":2975,\"type\":\"board\",\"name\":\"포토 앨범\",\"properties\":{\"type\":1,\"authority\":0}}");
		AtvPhotoMain atv = Robolectric.buildActivity(AtvPhotoMain.class, intent).setup().get();
		GMultiListView list = atv.findViewById(R.id.list);
		TextView title = atv.findViewById(R.id.txtTopTitle);
		// Rows and title load separately, so the test waits for both.
		StartFlow.run(() -> list.getCountAll() > 0 && title.getText().length() > 0);
		assertEquals("포토 앨범", title.getText().toString());
		// With authority 0 in the module properties, the add button is visible.
		assertEquals(View.VISIBLE, atv.findViewById(R.id.baseBtn).getVisibility());
		// The count is stored so the later check does not depend on how many photos the server
		// already has.
		int before = list.getCountAll();

		list.getAdapter().getView(0, null, list).findViewById(R.id.img0).performClick();
		Intent detail = shadowOf(atv).getNextStartedActivity();
		assertEquals(AtvTalkDetail.class.getName(), detail.getComponent().getClassName());
		// EXTRAS_TYPE 1 marks a photo post.
		assertEquals(1, detail.getIntExtra("EXTRAS_TYPE", 0));
		assertEquals(503, new JSONObject(detail.getStringExtra("EXTRAS_JSON_STRING")).getInt("id"));

		atv.findViewById(R.id.baseAdd).performClick();
		Intent add = shadowOf(atv).getNextStartedActivity();
		// The album allows one image per post.
		assertEquals(1, add.getIntExtra("EXTRAS_IMG_COUNT", 0));
		Activity write = Robolectric.buildActivity(AtvTalkWrite.class, add).setup().get();
		// Picks an image into the first photo slot through the shared helper.
		AtvTalkWriteTest.pick(write, R.id.imgPhoto1, 1);
		write.findViewById(R.id.btnWrite).performClick();
		StartFlow.run(() -> write.isFinishing());
		// The write screen's own result code is handed back, and a successful write makes the
		// album reload.
		shadowOf(atv).receiveResult(add, shadowOf(write).getResultCode(), null);
		StartFlow.run(() -> list.getCountAll() == before + 1);

		assertEquals(before + 1, list.getCountAll());
	}
}
