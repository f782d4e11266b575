/*
 * Groups small callback interfaces as nested types. Views and screens use them to report scroll
 * position, refresh requests, pull gestures, boolean results, and clicks that carry an id or JSON
 * data.
 */
package com.calledor.kcc2015.common;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

public class InterfaceSet {

	public interface IScollState { 
		boolean isTop();
		boolean isBottom();
	}
	
	public interface IRefresh { 
		void refresh(); // PullToRefresh 새로고침 통합
	}
	
	public interface IScrollPullListener { 
		void onPullUp(Context mc);
		void onPullDown(Context mc);
	}
	
	public interface IBooleanListener { 
		void result(boolean result);
	}
	
	public interface OnClickJsonListener {
		void onClick(View view, int id, JSONObject json);
	}
	
	public interface TabClickListener{
		void onClick(View view, int id);
	}

}
