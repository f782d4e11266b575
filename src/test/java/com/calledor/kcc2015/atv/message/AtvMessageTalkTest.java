/*
 * Follows a conversation from the inbox into the talk screen. Opening it marks its messages read,
 * both in the local DBHelper store and on the backend. An album photo is picked and passed through
 * the crop activity. Sending text with that photo adds a third message whose served photo bytes
 * must equal the cropped file. Finally the test checks that a destroyed screen no longer starts
 * its periodic refresh.
 */
package com.calledor.kcc2015.atv.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.calledor.cropcamera.CropImage;
import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.util.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AtvMessageTalkTest
{
	@Test
	public void conversationIsMarkedReadAndSendsAPhoto() throws Exception
	{
		// Logs in as the receiving user, opens the one-row inbox and taps that row. The talk
		// screen is built from the intent the application recorded.
		AtvMessageTest.row(AtvMessageTest.openInbox("msg403@company.example", 1), 0).findViewById(R.id.baseBody).performClick();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		ActivityController<AtvMessageTalk> screen = Robolectric.buildActivity(AtvMessageTalk.class, app.getNextStartedActivity()).setup();
		final AtvMessageTalk talk = screen.get();
		final DBHelper db = new DBHelper(talk);
		// Conversation 401 holds two local messages, and none may stay unread once the screen has
		// loaded.
		StartFlow.run(() -> db.getMessageList(401).length() == 2 && db.getMessageUnreadCount() == 0);

		ImageButton refresh = (ImageButton) talk.findViewById(R.id.btnTopRightImg3);
		assertEquals(View.VISIBLE, refresh.getVisibility());
		assertEquals(R.drawable.btn_top_refresh, shadowOf(refresh.getDrawable()).getCreatedFromResId());
		JSONArray mine = new JSONArray(StartFlow.inbox("msg403@company.example", "msg1234"));
		for (int i = 0; i < mine.length(); i++)
			assertEquals(1, mine.getJSONObject(i).getInt("receiver_read"));

		// 사진 칸 → 앨범 (카메라의 file:// EXTRA_OUTPUT 은 Robolectric 의 MediaStore.scanFile 에서 멈춘다) → 크롭
		talk.findViewById(R.id.imgPhoto1).performClick();
		// Item 1 of the picture-source dialog is the album. Its result is answered with a small
		// JPEG written to the cache directory.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File picked = new File(talk.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picked))
		{
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(talk).receiveResult(app.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = app.getNextStartedActivity();
		Activity cropped = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		// The crop activity's own result is handed back to the talk screen, which keeps the
		// cropped file's path as the photo view's tag.
		shadowOf(talk).receiveResult(crop, shadowOf(cropped).getResultCode(), shadowOf(cropped).getResultIntent());
		String photo = (String) talk.findViewById(R.id.imgPhoto1).getTag();

		final EditText input = (EditText) talk.findViewById(R.id.edtInput);
		input.setText("사진 잘 받았습니다.");
		talk.findViewById(R.id.btnSend).performClick();
		StartFlow.run(() -> db.getMessageList(401).length() == 3);

		// A successful send clears the input box.
		assertEquals("", input.getText().toString());
		JSONObject sent = new JSONArray(StartFlow.inbox("msg403@company.example", "msg1234")).getJSONObject(2);
		assertEquals("사진 잘 받았습니다.", sent.getString("contents"));
		assertEquals(401, sent.getInt("receiver_id"));
		// Downloads the stored photo from the API host and compares it byte for byte with the
		// local cropped file.
		byte[] served = new URL(System.getProperty("api.server") + sent.getString("message_photo_1")).openStream().readAllBytes();
		assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), served);

		// 닫힌 화면은 10초마다 다시 받기를 멈춘다 (받기를 시작하면 진행 표시가 보인다)
		screen.pause().stop().destroy();
		View progress = talk.findViewById(R.id.pbProgress);
		// The progress view is forced hidden first, so only a refresh started after destroy could
		// show it again during the next 11 s of looper time.
		progress.setVisibility(View.GONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(View.GONE, progress.getVisibility());
	}
}
