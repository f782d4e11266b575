/*
 * Checks that LangUtil.getStringFromRes follows the global Constants.LANG_TYPE. In Korean mode it
 * returns the resource itself. In English mode it returns the resource of the same name with "_en"
 * added, and falls back to the base string when there is no such twin.
 */
package com.calledor.kcc2015.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.common.Constants;

@RunWith(RobolectricTestRunner.class)
public class LangUtilTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();

	@After
	public void reset()
	{
		// LANG_TYPE is static, so it is reset after each test to keep Korean for the others.
		Constants.LANG_TYPE = Constants.LANG_TYPE_KR;
	}

	@Test
	public void englishUsesTwinOrFallsBack()
	{
		assertEquals(ctx.getString(R.string.confirm), LangUtil.getStringFromRes(ctx, R.string.confirm));
		Constants.LANG_TYPE = Constants.LANG_TYPE_EN;
		assertEquals(ctx.getString(R.string.confirm_en), LangUtil.getStringFromRes(ctx, R.string.confirm));
		// deleted_en 은 없다
		assertEquals(ctx.getString(R.string.deleted), LangUtil.getStringFromRes(ctx, R.string.deleted));
	}
}
