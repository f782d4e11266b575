/*
 * Shows a screen titled from the EXTRAS_TITLE extra, with two fixed labels and two buttons that
 * each open their own fixed web address through ACTION_VIEW. getBundle rejects a missing or empty
 * title, findView writes the labels, and init sets up the title bar. configureListener wires the
 * back button and both link buttons.
 */
package com.calledor.kcc2015.atv.module;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.view.ResizableImageView;

import org.json.JSONObject;

public class AtvModuleLink extends AtvBase 
{
	private TextView tvContact1 = null;
	private TextView tvContact2 = null;
	private LinearLayout mBaseScroll = null;
	private Button btnReservation = null;
	private Button btnContact1 = null;
	private Button btnContact2 = null;
	private ImageView ivReservation = null;
	private ResizableImageView ivAccountNumber = null;
	
	private int mEventID = 0;
	private int mModuleID = 0;
	private JSONObject mJsonEvent = null;
	private JSONObject mJsonModule = null;
	
	/**
	 * Holds the title copied from the Intent in getBundle and shown by init in the top bar.
	 */
	String title = "";
	
	/**
	 * These label texts are written into tvContact1 and tvContact2 in findView.
	 */
	String contact_name1 = "20년 장기근속";
	String contact_name2 = "30년 장기근속";
	
	/**
	 * The addresses opened by btnContact1 and btnContact2 respectively.
	 */
	String link_url1 = "http://tour-booking.example/group20#cateSeq_14";
	String link_url2 = "http://tour-booking.example/group30#cateSeq_14";
	
	@Override 
	protected boolean getBundle() 
	{
		//name
		String strName = getIntent().getStringExtra("EXTRAS_TITLE");
		
		// A null or empty title makes getBundle return false, rejecting the screen.
		if( FormatUtil.isNullorEmpty(strName) )
		{
			return false;
		}
		
		title = strName;
		
		return true;
	}
		
	@Override 
	protected void setView() 
	{
		setView(R.layout.atv_module_link);
	}
			
	@Override
	protected void findView() 
	{
		mBaseScroll = (LinearLayout) findViewById(R.id.baseScroll);
		tvContact1 = (TextView) findViewById(R.id.tvContact1);
		tvContact2 = (TextView) findViewById(R.id.tvContact2);
		btnContact1 = (Button) findViewById(R.id.btnContact1);
		btnContact2 = (Button) findViewById(R.id.btnContact2);
		ivAccountNumber = (ResizableImageView) findViewById(R.id.ivAccountNumber);
		
		tvContact1.setText(contact_name1);
		tvContact2.setText(contact_name2);
	}
	
	@Override 
	protected void init() 
	{
		mTxtTopTitle.setText(title);
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);	
	}
		
	@Override 
	protected void configureListener() 
	{
		// The back button finishes this screen.
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		btnContact1.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try 
				{
					if(!link_url1.startsWith("http://") && !link_url1.startsWith("https://"))
					{
						link_url1 = "http://" + link_url1;
					}
					
					
					// The inner catch logs a failed startActivity, for example when no app can
					// open the address. The outer catch logs any other exception from the block.
					try
				    {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link_url1)));
				    }
					catch (Exception e)
					{
						Log.e("link_url1 에러", e.toString());
					}
				    
				}catch (Exception e){
					Log.e("call error", e.toString());
				}
			}
		});
		
		btnContact2.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try 
				{
					// Same scheme check as the first button, applied to link_url2.
					if(!link_url2.startsWith("http://") && !link_url2.startsWith("https://"))
					{
						link_url2 = "http://" + link_url2;
					}
					
					
					try
				    {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link_url2)));
				    }
					catch (Exception e)
					{
						Log.e("link_url2 에러", e.toString());
					}
				    
				}catch (Exception e){
					Log.e("call error", e.toString());
				}
			}
		});
		
	}
}
