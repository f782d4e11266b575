/*
 * Drives the talk-post screen end to end against the backend that StartFlow reaches. A post is
 * written with one camera photo and one album photo, and the test reads it back through the
 * document API. The post is then reopened for editing: its first photo is deleted and its text
 * replaced. MediaScanner answers the camera path, pick plays the photo dialog, the outside picker
 * and the real crop screen in turn, and mine finds the user's post so each phase can check what
 * the server stored.
 */
package com.calledor.kcc2015.atv.module.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.calledor.cropcamera.CropImage;
import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.util.SPUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvTalkWriteTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** 기기의 미디어 스캐너 자리 (앱의 targetSdk 에서는 카메라에 넘기는 파일 주소를 스캔해 바꾼다): 파일 주소를 그대로 돌려준다 */
	public static class MediaScanner extends ContentProvider
	{
		/**
		 * Any path passed in arg comes back as a file Uri under EXTRA_STREAM, so the screen gets a
		 * Uri for the very path it passed in.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras)
		{
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			return null;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
		{
			return 0;
		}
	}

	/** 사진 칸을 누르고 고른 항목(0 카메라, 1 앨범, 2 삭제)대로 사진을 찍거나 골라 자르기 화면의 결과를 돌려준다 */
	public static void pick(Activity atv, int slot, int item) throws Exception
	{
		// Clicking the slot opens a list dialog, and the chosen row decides the branch that
		// follows.
		atv.findViewById(slot).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Deleting starts no picker or crop screen, so there is nothing left to answer.
		if (item == 2)
			return;
		ShadowActivity shadow = shadowOf(atv);
		Intent request = shadow.getNextStartedActivityForResult().intent;
		// For the camera the screen names the target in EXTRA_OUTPUT and the photo is written
		// there; for the album the test makes its own file in the cache directory.
		File photo = item == 0 ? new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(atv.getCacheDir(), "gallery.jpg");
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// A camera result carries no data Intent because the photo is already at the output path;
		// an album result hands back the file Uri.
		shadow.receiveResult(request, Activity.RESULT_OK, item == 0 ? null : new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals(3, crop.getIntExtra("aspectX", 0));
		// The real CropImage runs on the crop request, and its result code and Intent are passed
		// straight back to the screen.
		Activity cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// Clearing the queue keeps these requests from reaching the next pick.
		shadow.clearNextStartedActivities();
	}

	/**
	 * Walks the module's documents from last to first and returns the first one whose user_id
	 * equals me, so for entries by me, 7 and me in that order the third is returned; returns null
	 * when the user has none.
	 */
	static JSONObject mine(int moduleId, int me) throws Exception
	{
		JSONArray docs = new JSONArray(StartFlow.get("/api/v1/document?module_id=" + moduleId));
		for (int i = docs.length() - 1; i >= 0; i--)
			if (docs.getJSONObject(i).getInt("user_id") == me)
				return docs.getJSONObject(i);
		return null;
	}

	@Test
	public void postWithTwoPhotosIsWrittenThenEditedWithOnePhoto() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		StartFlow.launch();
		int me = SPUtil.getInstance().getUserNumber(ctx);
		Intent intent = new Intent(ctx, AtvTalkWrite.class).putExtra("EXTRAS_EVENT_ID", 143).putExtra("EXTRAS_MODULE_ID", 2984)
				.putExtra("EXTRAS_COMPONENT_ID", 0).putExtra("EXTRAS_COMPONENT_TYPE", "");
		AtvTalkWrite atv = Robolectric.buildActivity(AtvTalkWrite.class, intent).setup().get();
		EditText content = atv.findViewById(R.id.edtContent);
		content.setText("제주 사진");
		// Four Hangul syllables at 3 UTF-8 bytes each plus one space give the 13 bytes shown.
		assertEquals("내용(13/2,000 bytes)", ((TextView) atv.findViewById(R.id.txtTitleCounts)).getText().toString());
		// 667 syllables make 2,001 bytes, one over the 2,000 limit, so the change is refused and
		// the earlier text stays.
		content.setText(new String(new char[667]).replace('\0', '가'));
		assertEquals("제주 사진", content.getText().toString());
		pick(atv, R.id.imgPhoto1, 0);
		pick(atv, R.id.imgPhoto2, 1);
		atv.findViewById(R.id.btnWrite).performClick();
		StartFlow.run(() -> atv.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(atv).getResultCode());
		JSONObject post = mine(2984, me);
		assertEquals("제주 사진", post.getString("contents"));
		// Two photos were attached, so photo_3 is absent, and photo_2 must download as a path
		// relative to api.server.
		assertFalse(post.has("photo_3"));
		assertTrue(new URL(System.getProperty("api.server") + post.getString("photo_2")).openStream().read() >= 0);

		// 수정: 서버 사진 두 장이 채워지면 첫 장을 지우고(뒤 사진이 앞으로) 글을 바꾼다
		intent = new Intent(ctx, AtvTalkWrite.class).putExtra("EXTRAS_MODULE_ID", 2984).putExtra("EXTRAS_JSON_STRING", post.toString());
		AtvTalkWrite edit = Robolectric.buildActivity(AtvTalkWrite.class, intent).setup().get();
		// The tags appear only once the server photos have been loaded into both slots.
		StartFlow.run(() -> edit.findViewById(R.id.imgPhoto1).getTag() != null && edit.findViewById(R.id.imgPhoto2).getTag() != null);
		String second = (String) edit.findViewById(R.id.imgPhoto2).getTag();
		pick(edit, R.id.imgPhoto1, 2);
		assertEquals(second, edit.findViewById(R.id.imgPhoto1).getTag());
		((EditText) edit.findViewById(R.id.edtContent)).setText("제주 사진 한 장");
		edit.findViewById(R.id.btnWrite).performClick();
		StartFlow.run(() -> edit.isFinishing());

		// After the edit one photo remains, so photo_1 is present and photo_2 is gone.
		post = mine(2984, me);
		assertEquals("제주 사진 한 장", post.getString("contents"));
		assertNotNull(post.optString("photo_1", null));
		assertFalse(post.has("photo_2"));
	}
}
