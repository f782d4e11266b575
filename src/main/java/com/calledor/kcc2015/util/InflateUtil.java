/*
 * Inflates a layout: with a non-null root the view is attached and root is returned, otherwise the
 * new view itself.
 */
package com.calledor.kcc2015.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class InflateUtil
{
	public static View inflate(Context context, int layoutId, ViewGroup root)
	{
		return LayoutInflater.from(context).inflate(layoutId, root);
	}
}
