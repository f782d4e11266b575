/*
 * Covers two-step sign-up across the login gate, the name-and-photo step, the email-and-password
 * step, the welcome screen and the first profile visit. Most steps are driven through UserFlow:
 * next takes the Intent each screen starts, open builds the screen that Intent names, and gallery
 * answers the album and crop screens. The full flow checks both the local SPUtil values and the
 * user record on the server. The other two tests pin the refusals: a one-letter name, password
 * pairs that do not match, and an email already in use.
 */
package com.calledor.kcc2015.atv.user;

import static com.calledor.kcc2015.atv.user.UserFlow.gallery;
import static com.calledor.kcc2015.atv.user.UserFlow.http;
import static com.calledor.kcc2015.atv.user.UserFlow.next;
import static com.calledor.kcc2015.atv.user.UserFlow.open;
import static com.calledor.kcc2015.atv.user.UserFlow.pick;
import static com.calledor.kcc2015.atv.user.UserFlow.text;
import static com.calledor.kcc2015.atv.user.UserFlow.toast;
import static com.calledor.kcc2015.atv.user.UserFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.atv.module.AtvModuleMainNew;
import com.calledor.kcc2015.util.SPUtil;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AtvUserJoin2Test
{
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void joinInTwoStepsStoresUserAndWelcomesThem() throws Exception
	{
		StartFlow.server();
		// The controller is kept so the JOIN_OK Intent can later be delivered back to this same
		// gate.
		ActivityController<AtvUserLoginGate> gate = Robolectric.buildActivity(AtvUserLoginGate.class).setup();
		gate.get().findViewById(R.id.btnJoin).performClick();
		Activity join1 = open(AtvUserJoin1.class, next());
		gallery(join1);
		// The profile tag holds the path of the cropped JPEG, which is then handed on as
		// EXTRAS_USER_IMG.
		assertTrue(((String) join1.findViewById(R.id.imgProfile).getTag()).endsWith(".jpg"));
		type(join1, R.id.edtName, "새회원");
		join1.findViewById(R.id.baseNext).performClick();
		Intent toJoin2 = next();
		assertEquals("새회원", toJoin2.getStringExtra("EXTRAS_USER_NAME"));
		assertEquals(join1.findViewById(R.id.imgProfile).getTag(), toJoin2.getStringExtra("EXTRAS_USER_IMG"));

		Activity join2 = open(AtvUserJoin2.class, toJoin2);
		type(join2, R.id.edtEmail0, "kcc.newbie");
		join2.findViewById(R.id.imgEmail).performClick();
		// Row 2 of the domain list fills in gmail.com.
		pick(2);
		assertEquals("gmail.com", text(join2, R.id.edtEmail1));
		type(join2, R.id.edtPW0, "new1");
		type(join2, R.id.edtPW1, "new1");
		join2.findViewById(R.id.btnFinish).performClick();
		Intent joined = next();
		assertEquals("JOIN_OK", joined.getAction());
		assertEquals(ctx.getString(R.string.join_ok), toast());
		// Handing JOIN_OK to the gate makes it finish, since the user is already signed in.
		gate.newIntent(joined);
		assertTrue(gate.get().isFinishing());

		Activity welcome = open(AtvUserWecome.class, next());
		assertEquals("새회원", text(welcome, R.id.txtName));
		int id = SPUtil.getInstance().getUserNumber(ctx);
		// The new user gets level 50, both on the device and as admin_level on the server.
		assertEquals(50, SPUtil.getInstance().getUserLevel(ctx));
		JSONObject user = new JSONObject(http("/api/v1/user/" + id, null));
		assertEquals("kcc.newbie@gmail.com", user.getString("email"));
		assertEquals(50, user.getInt("admin_level"));
		// The profile photo was uploaded, so the server stores a path under /uploads/.
		assertTrue(user.getString("photo_1").startsWith("/uploads/"));

		welcome.findViewById(R.id.btnNext).performClick();
		Intent profile = next();
		assertEquals(id, profile.getIntExtra("EXTRAS_ID", 0));
		assertEquals("Y", profile.getStringExtra("START"));
		// Cancelling the first profile visit still moves on to the home screen of event 143.
		shadowOf(welcome).receiveResult(profile, Activity.RESULT_CANCELED, null);
		Intent home = next();
		assertEquals(AtvModuleMainNew.class.getName(), home.getComponent().getClassName());
		assertEquals(143, home.getIntExtra("EXTRAS_ID", 0));
	}

	@Test
	public void join1WithoutPhotoStillAsksForATwoLetterName() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity join1 = open(AtvUserJoin1.class, null);
		// A single letter is too short: a dialog shows input_name1 and no screen is started.
		type(join1, R.id.edtName, "김");
		join1.findViewById(R.id.baseNext).performClick();
		assertEquals(ctx.getString(R.string.input_name1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		type(join1, R.id.edtName, "김회원");
		join1.findViewById(R.id.baseNext).performClick();
		// Even without a chosen photo, the next step gets a path to a non-empty image file.
		assertTrue(new File(next().getStringExtra("EXTRAS_USER_IMG")).length() > 0);
	}

	@Test
	public void join2ClearsMismatchedPasswordsAndRefusesTakenEmail() throws Exception
	{
		File photo = new File(ctx.getCacheDir(), "me.jpg");
		// Step two is opened directly with a real 10 by 10 JPEG, so there is no need to pass
		// through step one.
		ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		Activity join2 = open(AtvUserJoin2.class, new Intent().putExtra("EXTRAS_USER_IMG", photo.getPath()).putExtra("EXTRAS_USER_NAME", "김회원"));
		TextView agree = (TextView) join2.findViewById(R.id.txtAgree);
		((Spanned) agree.getText()).getSpans(0, agree.length(), ClickableSpan.class)[0].onClick(agree);
		assertEquals(ctx.getString(R.string.agree_service_file), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		type(join2, R.id.edtEmail0, "member");
		join2.findViewById(R.id.imgEmail).performClick();
		// Row 1 of the domain list leaves the domain for typing and moves the focus there.
		pick(1);
		assertTrue(join2.findViewById(R.id.edtEmail1).hasFocus());
		type(join2, R.id.edtEmail1, "company.example");
		type(join2, R.id.edtPW0, "1234");
		type(join2, R.id.edtPW1, "1235");
		// Moving focus off the confirm field compares the pair; 1234 against 1235 shows pw_wrong
		// and empties both fields.
		join2.findViewById(R.id.edtPW1).requestFocus();
		join2.findViewById(R.id.edtEmail0).requestFocus();
		assertEquals(ctx.getString(R.string.pw_wrong), toast());
		assertEquals("", text(join2, R.id.edtPW0) + text(join2, R.id.edtPW1));

		type(join2, R.id.edtPW0, "1234");
		type(join2, R.id.edtPW1, "1235");
		join2.findViewById(R.id.edtPW1).requestFocus();
		// Resetting makes toast wait for a fresh toast instead of reading the earlier one.
		ShadowToast.reset();
		join2.findViewById(R.id.btnFinish).performClick();
		assertEquals(ctx.getString(R.string.pw_wrong), toast());
		assertEquals("", text(join2, R.id.edtPW0) + text(join2, R.id.edtPW1));

		type(join2, R.id.edtPW0, "1234");
		type(join2, R.id.edtPW1, "1234");
		ShadowToast.reset();
		join2.findViewById(R.id.btnFinish).performClick();
		assertEquals(ctx.getString(R.string.error_duplicate_email), toast());
	}
}
