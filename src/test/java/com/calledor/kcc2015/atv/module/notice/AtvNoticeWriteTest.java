/*
 * Edits an existing notice end to end. The detail's edit button starts the write screen for a
 * result, and the fields are changed within the byte limit. A gallery photo passes through the
 * crop screen, and the notice is saved. The test then checks the server copy and that the detail
 * reloads once the result is handed back.
 */
package com.calledor.kcc2015.atv.module.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.calledor.cropcamera.CropImage;
import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AtvNoticeWriteTest
{
	@Test
	public void editWithGalleryPhotoIsStoredAndDetailReloads() throws Exception
	{
		StartFlow.launch();
		final Activity detail = AtvNoticeDetailTest.open("{\"id\":605,\"module_id\":2991}");
		detail.findViewById(R.id.btnEdit).performClick();
		Intent edit = shadowOf(detail).getNextStartedActivity();
		// The edit screen is started for a result with request code 1004, which the detail relies
		// on to reload.
		assertEquals(1004, shadowOf(detail).getNextStartedActivityForResult().requestCode);
		final Activity write = Robolectric.buildActivity(AtvNoticeWrite.class, edit).setup().get();

		EditText contents = (EditText) write.findViewById(R.id.edtContent);
		assertEquals("교재는 강의실 앞에서 나누어 드립니다.", contents.getText().toString());
		contents.setText("교재는 301호 앞에서 나누어 드립니다.");
		TextView counter = (TextView) write.findViewById(R.id.txtTitleCounts);
		// The counter ends with "(N/2,000 bytes)", where N is the UTF-8 byte length of the text.
		// Korean syllables take 3 bytes each.
		assertTrue(counter.getText().toString().endsWith("(" + "교재는 301호 앞에서 나누어 드립니다.".getBytes("UTF-8").length + "/2,000 bytes)"));
		// 667 × 3 = 2001 bytes is one over the 2000 limit, so the change is rejected and the
		// earlier text stays.
		contents.setText(new String(new char[667]).replace('\0', '가'));
		assertEquals("교재는 301호 앞에서 나누어 드립니다.", contents.getText().toString());
		((EditText) write.findViewById(R.id.edtContent1)).setText("튜토리얼 교재 배포 안내");

		// 사진: 앨범 → 자르기 대체 화면
		write.findViewById(R.id.imgPhoto1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(write).getNextStartedActivity();
		// A real 80×60 JPEG is written to a temporary file so the code that reads the picked image
		// has actual image data.
		File picked = File.createTempFile("picked", ".jpg");
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", picked);
		shadowOf(write).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The gallery result leads to the crop screen. It is built from its intent, and its own
		// result code and data are passed back to the write screen.
		Intent crop = shadowOf(write).getNextStartedActivity();
		Activity cropped = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		shadowOf(write).receiveResult(crop, shadowOf(cropped).getResultCode(), shadowOf(cropped).getResultIntent());

		write.findViewById(R.id.btnWrite).performClick();
		// Saving runs asynchronously; the screen finishes only after the server accepts the
		// notice.
		StartFlow.run(() -> write.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
		JSONObject saved = new JSONObject(StartFlow.get("/api/v1/notice/605"));
		assertEquals("튜토리얼 교재 배포 안내", saved.getString("title"));
		assertEquals("교재는 301호 앞에서 나누어 드립니다.", saved.getString("contents"));
		// The uploaded photo is stored under a path starting with /uploads/.
		assertTrue(saved.getString("photo_1").startsWith("/uploads/"));

		// Only after RESULT_OK is handed back for the edit intent does the detail load the new
		// title.
		shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, null);
		final TextView title = (TextView) detail.findViewById(R.id.txtTitle);
		StartFlow.run(() -> "튜토리얼 교재 배포 안내".equals(title.getText().toString()));
		assertEquals("튜토리얼 교재 배포 안내", title.getText().toString());
	}
}
