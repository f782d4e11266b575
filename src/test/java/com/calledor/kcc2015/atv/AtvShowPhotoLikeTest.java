package com.calledor.kcc2015.atv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.util.SPUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AtvShowPhotoLikeTest
{
	/**
	 * Album document 504 as the server returns it now; it is read again after each like.
	 */
	private static String document() throws Exception
	{
		return StartFlow.get("/api/v1/document/504");
	}

	/** 내가 남긴 좋아요 수 */
	private static int likes(int me) throws Exception
	{
		// Only comments by this user with the contents "like" are counted.
		JSONArray comments = new org.json.JSONObject(document()).getJSONArray("comments");
		int n = 0;
		for (int i = 0; i < comments.length(); i++)
			if (comments.getJSONObject(i).getInt("user_id") == me && comments.getJSONObject(i).getString("contents").equals("like"))
				n++;
		return n;
	}

	/** 요청이 n 개 더 (진행 표시로 센다) 끝날 때까지 */
	private static void requests(int n) throws Exception
	{
		// Example: with 5 dialogs already shown and n = 2, the wait ends once 7 have been shown
		// and the latest is closed again.
		int until = ShadowDialog.getShownDialogs().size() + n;
		StartFlow.run(() -> ShadowDialog.getShownDialogs().size() >= until && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Like 를 누르고 묻는 말을 돌려주며 확인을 누른다 */
	private static String like(AtvShowPhotoLike atv) throws Exception
	{
		atv.findViewById(R.id.btnLike).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		String asked = String.valueOf(shadowOf(alert).getMessage());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirm starts two requests, and both must finish before the server count is read.
		requests(2);
		return asked;
	}

	@Test
	public void likeThenUnlike() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		StartFlow.launch();
		int me = SPUtil.getInstance().getUserNumber(ctx);
		Intent intent = new Intent(ctx, AtvShowPhotoLike.class).putExtra("EXTRAS_DATA", new ArrayList<String>(Arrays.asList("/images/album504.jpg")))
				.putExtra("EXTRAS_JSON_STRING", document());
		// Counted before the screen is built so that the wait below covers the screen's first
		// request.
		int shown = ShadowDialog.getShownDialogs().size();
		AtvShowPhotoLike atv = Robolectric.buildActivity(AtvShowPhotoLike.class, intent).setup().get();
		StartFlow.run(() -> ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().isShowing());

		// The same button asks to like first, and then asks to cancel the like.
		assertEquals("이 사진을 좋아요 하시겠습니까?", like(atv));
		assertEquals(1, likes(me));
		assertEquals("좋아요를 취소하시겠습니까?", like(atv));
		assertEquals(0, likes(me));
	}
}
