/*
 * Looks up string resources so that English mode can swap in a sibling resource named with an
 * "_en" suffix, without separate resource folders.
 */
package com.calledor.kcc2015.util;

import android.content.Context;
import android.content.res.Resources;

import com.calledor.kcc2015.common.Constants;

public class LangUtil
{
	// 영문(LANG_TYPE 2)이면 "<이름>_en" 리소스가 있을 때 그것을, 아니면 리소스 그대로 돌려준다
	public static String getStringFromRes(Context context, int resId)
	{
		Resources res = context.getResources();
		if (Constants.LANG_TYPE == Constants.LANG_TYPE_EN)
		{
			// For a resource entry "title", the code asks for "title_en" in the same package;
			// getIdentifier returns 0 when none exists, so the Korean string is kept.
			int enId = res.getIdentifier(res.getResourceEntryName(resId) + "_en", "string", res.getResourcePackageName(resId));
			if (enId != 0)
				return res.getString(enId);
		}
		return res.getString(resId);
	}
}
