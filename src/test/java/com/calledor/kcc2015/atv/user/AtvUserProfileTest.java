/*
 * Tests that a change to the user's own profile is saved. After a login as the speaker, profile 13
 * is opened and the test waits until the institution field has loaded from the server. The field
 * is changed and saved with the top-right button, and the test waits for the screen to finish. The
 * screen must return RESULT_OK, and the new institution must be in both the SPUtil user info and
 * the server record.
 */
package com.calledor.kcc2015.atv.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.util.SPUtil;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvUserProfileTest
{
	@Test
	public void ownProfileSavedReachesBackendAndSPUtil() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		StartFlow.login("speaker@company.example", "speaker1234");

		Intent intent = new Intent(ctx, AtvUserProfile.class).putExtra("EXTRAS_ID", 13).putExtra("START", "Y");
		final Activity atv = Robolectric.buildActivity(AtvUserProfile.class, intent).setup().get();
		final EditText institution = (EditText) atv.findViewById(R.id.edtInstitution);
		StartFlow.run(new BooleanSupplier()
		{
			@Override
			public boolean getAsBoolean()
			{
				// A non-empty field means the profile has arrived from the server; typing before
				// that could be overwritten.
				return institution.getText().length() > 0;
			}
		});
		institution.setText("서울대학교");
		atv.findViewById(R.id.btnTopRightTxt).performClick();
		StartFlow.run(new BooleanSupplier()
		{
			@Override
			public boolean getAsBoolean()
			{
				return atv.isFinishing();
			}
		});

		// Saving ends the screen with RESULT_OK, which the caller can use to refresh.
		assertEquals(Activity.RESULT_OK, shadowOf(atv).getResultCode());
		assertEquals("서울대학교", SPUtil.getInstance().getUserInfo(ctx).getString("institution"));
		assertEquals("서울대학교", new JSONObject(StartFlow.get("/api/v1/user/13")).getString("institution"));
	}
}
