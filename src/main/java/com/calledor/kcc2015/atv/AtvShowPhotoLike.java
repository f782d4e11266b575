/*
 * Shows a swipeable gallery of image URLs passed in by intent and lets the user like or unlike the
 * document they belong to. getBundle reads the URL list and the document JSON, and init builds the
 * pager and fetches the document. The fetch handler counts the current user's comments and
 * remembers one comment id. That count decides whether the like button posts a "like" comment or
 * deletes the remembered one. Every insert or delete, whether it succeeds or fails, fetches the
 * document again so the count stays current. The top-right button shares the current image by
 * copying its cached file into external cache.
 */
package com.calledor.kcc2015.atv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.adapter.PhotoViewPagerAdapter;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.FileUtil;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;
import com.calledor.kcc2015.view.HackyViewPager;
import com.calledor.kcc2015.view.ZoomGImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvShowPhotoLike extends AtvBase {
	
	PhotoViewPagerAdapter mAdapter = null;
	ViewPager mPager = null;
	Button btnLike = null;

	/**
	 * Comments of the last fetched document; replaced on every fetch.
	 */
	JSONArray commentArray = null;
	

	private ArrayList<String> mUrlList = new ArrayList<String>();	
	/**
	 * Stays 0 until the first fetch succeeds, and is sent as module_id when a like is posted.
	 */
	private int				 mModuleID		= 0;
	private String           mDocumentID	        = "";
	private JSONObject      		mTalkInfo = null;
	/**
	 * Number of comments on the document written by the current user, whatever their contents;
	 * above 0 switches the like button to unlike.
	 */
	int user_match_cnt = 0;
	/**
	 * Id of the last matching comment seen in the latest fetch; only read when user_match_cnt is
	 * above 0.
	 */
	int my_comment_id = 0;
	@Override
	protected boolean getBundle() {

		// A missing extra leaves the list null, which the return below treats the same as an empty
		// list.
		mUrlList = getIntent().getStringArrayListExtra("EXTRAS_DATA");
		Log.i("AtvShowPhoto getBundle ", Integer.toString(mUrlList != null ? mUrlList.size() : 0));
		mTalkInfo 	= JSONUtil.createObject( getIntent().getStringExtra("EXTRAS_JSON_STRING") );
		// Falls back to "" when the JSON string is absent or has no id, so the first fetch would
		// request the bare document path.
		mDocumentID = JSONUtil.getString(mTalkInfo, "id", "");

		return mUrlList!=null&&mUrlList.size() > 0;
	}

	@Override
	protected void setView() {
		this.setView(R.layout.atv_photo_detail_like);
	}

	@Override
	protected void findView() {		
		mPager = (HackyViewPager)findViewById(R.id.pager);
		btnLike = (Button)findViewById(R.id.btnLike);

	}

	@Override
	protected void init() {
		
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopRightImg3.setVisibility(View.GONE);
		mBtnTopRightImg3.setImageResource(R.drawable.btn_top_link);
		
		// The adapter must be on the pager before setTopTitle, which reads the pager's current
		// item.
		mAdapter = new PhotoViewPagerAdapter( this, mUrlList );
		mPager.setAdapter( mAdapter );

		mAdapter.notifyDataSetChanged();
		mPager.setCurrentItem(0);
		setTopTitle();
		
		callApi_getDocument();
	}

	private void setTopTitle(){
		// Shows the 1-based position, e.g. the third of five photos gives "(3/5)" after the title
		// text.
		mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.photo_detail) + "("+(mPager.getCurrentItem() + 1)+  "/" +  mUrlList.size()+")");
	}

	@Override
	protected void configureListener() {		
		
		btnLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// With comments of this user present, confirming deletes my_comment_id; otherwise
				// confirming posts a comment with contents "like".
				if(user_match_cnt>0) 
				{
					 	AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT);
				        builder.setMessage(LangUtil.getStringFromRes(getContext(), R.string.alert_unlike)) 
				               .setCancelable(false)
				               .setPositiveButton(LangUtil.getStringFromRes(getContext(), R.string.confirm), new DialogInterface.OnClickListener() {
				                   public void onClick(DialogInterface dialog, int id) {
				                	   callApi_deleteReply(my_comment_id);
				                	   
				                   } 
				               })
				               .setNegativeButton(LangUtil.getStringFromRes(getContext(), R.string.cancel), new DialogInterface.OnClickListener() {
				                   public void onClick(DialogInterface dialog, int id) {
				                        dialog.cancel(); 
				                   } 
				               });
				        AlertDialog alert = builder.show(); 
				        // The message view exists only after the dialog is shown, so centring it
				        // has to follow show().
				        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
				        messageText.setGravity(Gravity.CENTER);
				        alert.show();
				}else
				{
				 		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT);
				        builder.setMessage(LangUtil.getStringFromRes(getContext(), R.string.alert_like)) 
				               .setCancelable(false)
				               .setPositiveButton(LangUtil.getStringFromRes(getContext(), R.string.confirm), new DialogInterface.OnClickListener() {
				                   public void onClick(DialogInterface dialog, int id) {
				                	   callApi_insertReply(mDocumentID, "like"); 
				                   } 
				               })
				               .setNegativeButton(LangUtil.getStringFromRes(getContext(), R.string.cancel), new DialogInterface.OnClickListener() {
				                   public void onClick(DialogInterface dialog, int id) {
				                        dialog.cancel(); 
				                   } 
				               });
				        AlertDialog alert = builder.show(); 
				        
				        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
				        messageText.setGravity(Gravity.CENTER); 
				        alert.show();
				}
			}
		});

		
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { AtvShowPhotoLike.this.finish(); }
		});

		mPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) { setTopTitle(); }
			@Override
			public void onPageScrolled		(int position, float positionOffset, int positionOffsetPixels) {  }
			@Override
			public void onPageScrollStateChanged(int state) { }
		});

		mBtnTopRightImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Maps the visible page back to its URL, whose file name is the key into the
					// image cache.
					String url = mAdapter.getItemUrl(mPager.getCurrentItem());
					String fileName = FileUtil.getFileName(url);

					Log.i("클릭 url", url);
					Log.i("클릭 fileName", fileName);

					// Every failure in this handler is thrown and ends in the catch below, which
					// only logs, so the button silently does nothing.
					if(FormatUtil.isNullorEmpty(fileName)) throw new Exception("파일명 없음");
					String cachePath 	= getContext().getCacheDir().getAbsolutePath();
					String externalPath = getContext().getExternalCacheDir().getAbsolutePath();
					String cacheFile	= cachePath + "/" + fileName;
					String externalFile	= externalPath + "/" + fileName;

					File file 		= new File(cachePath);
					if( !file.isDirectory( ) ){
						file.mkdir();
					}
					
					file = new File(cacheFile);					

					// Sharing only works once the image is already in the internal cache under
					// that file name.
					if( !file.isFile() ) throw new Exception("파일아님");
					
					// 외부 캐시에 복사한 파일을 공유한다.
					file = new File(externalFile);
					// The file is copied only if the external cache lacks it; an existing copy is
					// shared as is.
					if( !file.isFile() ){
						if(copyFile(new File(cacheFile), externalFile)){
							Intent share = new Intent(Intent.ACTION_SEND);
							share.addCategory(Intent.CATEGORY_DEFAULT);
							share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
							share.setType("image/*");
							startActivity(share);
						}else{
							// file already points at the external path, so this throws unless a
							// copy appeared despite copyFile failing.
							if(!file.isFile()) throw new Exception("파일복사실패");
						}					
					} else {
						Intent share = new Intent(Intent.ACTION_SEND);
						share.addCategory(Intent.CATEGORY_DEFAULT);
						share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
						share.setType("image/*");
						startActivity(share);
					}
				}catch(Exception e){
					Log.i("파일 공유 실패",e.toString()) ;
				}
			}
		});
	}


	/**
	 * Loads a server-relative url into the view through the file-name cache; the tag is cleared
	 * first and set to the url only once a bitmap arrives, so the tag marks a finished load.
	 */
	@SuppressWarnings("unused")
	private void setImageView(final ZoomGImageView imageView, final String url) {

		imageView.setCallback(null);

		final String fileName = FileUtil.getFileName(url);
		imageView.setTag(null);
		imageView.setCallback(new ZoomGImageView.Callback() {
			@Override
			public void callback(int result, Object tag, Bitmap bitmap) {
				if( bitmap != null ){
					imageView.setImageBitmap(bitmap);
					imageView.setTag(url);
				} 
			} });
		imageView.setImageURLCache("https://app-server.example"+url, fileName);
	}

	/**
	 * Streams the source into destFilePath in 1024-byte chunks until read returns -1; returns true
	 * only when the source exists and the whole copy finished, and false on any exception.
	 */
	private boolean copyFile(File srcFile, String destFilePath) {
		boolean result = false;
		if (srcFile != null && srcFile.exists( ) ) {
			try (FileInputStream  in			= new FileInputStream(srcFile);
				FileOutputStream out		= new FileOutputStream(destFilePath)) {
				byte[] buffer = new byte[1024];
				while (true) { 
					int length = in.read(buffer, 0, 1024); 
					if (length == -1)
						break;
					out.write(buffer, 0, length); 
				}
				out.close( );
				in.close();
				result = true;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * Fetches the document by id; the success handler refreshes mTalkInfo, mModuleID, mDocumentID,
	 * commentArray and the like state.
	 */
	private void callApi_getDocument() {

		GPClient pClient = new GPClient( this, 200 );
		pClient.setUri("https://app-server.example/api/v1/document/"+mDocumentID);
		// The HTTP verb is sent as a _method parameter rather than chosen by the client.
		pClient.addParameter("_method", "GET");
		
		pClient.addProgress();
		pClient.setDecoder( new GJSONDecoder( 1 ));

		pClient.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				// Only 401 and unknown statuses reach the user as a toast; 400 and 500 are just
				// logged.
				if(bean.getHttpStatus()==401)  {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));
					
				}
				else if(bean.getHttpStatus()==400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}
				else if(bean.getHttpStatus()==500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}
				else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
				
		pClient.addHandler( new IHttpHandler() {
			@Override
			public GBean handle(GBean entry) {
			
				// The fetched entity replaces the document passed in by intent, so later calls use
				// the server's values.
				mTalkInfo = (JSONObject)entry.get("entity");
				commentArray = JSONUtil.getJSONArray(mTalkInfo, "comments");
				
				Log.i("댓글리스트 " , mTalkInfo.toString());
				
				mModuleID = JSONUtil.getInteger(mTalkInfo, "module_id", 0);
				mDocumentID = JSONUtil.getString(mTalkInfo, "id", "0");
				
				// Without a stored user id, -100 is used, so no comment matches unless a comment
				// carries that user_id.
				int myID  	=  JSONUtil.getInteger(SPUtil.getInstance().getUserInfo(AtvShowPhotoLike.this), "id", -100);
				int temp_id=0;
				// Reset before counting so a refetch after deleting the last comment turns the
				// button back to like.
				user_match_cnt = 0;
				
				// 내가 남긴 댓글 수와 그 댓글 id를 찾는다.
				for(int i=0; i<commentArray.length(); i++){
					
					JSONObject object = JSONUtil.getJSONObject(commentArray, i);
					temp_id = object.optInt("user_id", 0);
					int tempID_comment = object.optInt("id", 0);
					if(myID == temp_id)
					{
						user_match_cnt++;
						// A later match overwrites an earlier one, e.g. user_ids 7,3,7 on comment
						// ids 11,12,13 with myID 7 gives count 2 and id 13.
						my_comment_id = tempID_comment;
					}
				}
				
				return null;
			}
		});	
		GExecutor.getInstance().execute( pClient );
	}
	
	/**
	 * Posts a comment attached to the current document; contents is "like" from the button.
	 */
	private void callApi_insertReply( String documentId, String contents ) {

		GPClient pClient = new GPClient( this );
		pClient.setUri("https://app-server.example/api/v1/comment");

		pClient.addParameter("_method", "POST");
		pClient.addParameter("module_id", mModuleID);
		pClient.addParameter("contents", contents);
		pClient.addParameter("component_type","document");
		// The id comes from the field, so it is the one set by getBundle or the last fetch.
		pClient.addParameter("component_id", mDocumentID);
		
		pClient.addProgress();
		pClient.setDecoder( new GJSONDecoder( 1 ) );

		pClient.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if(bean.getHttpStatus()==401) {
					
				}
				else if(bean.getHttpStatus()==400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
					
					
				}
				else if(bean.getHttpStatus()==500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
					
				}
				// Refetching on failure as well keeps the button state matched to what the server
				// holds.
				callApi_getDocument();
			}

		});

		pClient.addHandler( new IHttpHandler() {
			@Override
			public GBean handle(GBean entry) {
				
				callApi_getDocument();
				return null;
			}
		});

		GExecutor.getInstance().execute(pClient);

	}

	/**
	 * Deletes one comment by id, then refetches the document on success or failure so
	 * user_match_cnt drops.
	 */
	private void callApi_deleteReply( int comment_id ) {

		GPClient pClient = new GPClient( this, 200 );
		pClient.setUri("https://app-server.example/api/v1/comment/"+comment_id);
		pClient.addParameter("_method", "DELETE");
		pClient.addProgress();
		pClient.setDecoder( new GJSONDecoder( 1 ));

		pClient.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if(bean.getHttpStatus()==401);
				else if(bean.getHttpStatus()==400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
					
					
				}
				else if(bean.getHttpStatus()==500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
					
				}
				callApi_getDocument();
			}
		});
		
		pClient.addHandler( new IHttpHandler() {
			@Override
			public GBean handle(GBean entry) {
				
				callApi_getDocument();
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute( pClient );
	}


}
