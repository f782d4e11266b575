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

import java.net.URL;
import java.util.Scanner;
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
		SPUtil.getInstance().setUserID(ctx, "speaker@company.example");
		SPUtil.getInstance().setUserPW(ctx, "speaker1234");
		SPUtil.getInstance().setIsLogin(ctx, true);
		StartFlow.launch();

		Intent intent = new Intent(ctx, AtvUserProfile.class).putExtra("EXTRAS_ID", 13).putExtra("START", "Y");
		final Activity atv = Robolectric.buildActivity(AtvUserProfile.class, intent).setup().get();
		final EditText institution = (EditText) atv.findViewById(R.id.edtInstitution);
		StartFlow.run(new BooleanSupplier()
		{
			@Override
			public boolean getAsBoolean()
			{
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

		assertEquals(Activity.RESULT_OK, shadowOf(atv).getResultCode());
		assertEquals("서울대학교", SPUtil.getInstance().getUserInfo(ctx).getString("institution"));
		String saved = new Scanner(new URL(System.getProperty("api.server") + "/api/v1/user/13").openStream(), "UTF-8").useDelimiter("\\A").next();
		assertEquals("서울대학교", new JSONObject(saved).getString("institution"));
	}
}
