/*
 * Runs the sign-up screen for a user who arrives with a Facebook id and email. It pre-fills the
 * name and downloads the account's public profile picture on a worker thread into the cache. That
 * thread reports back through a main-thread Handler. The profile view's tag holds the local path
 * of the chosen photo and is the shared state between download, camera or gallery crop, delete and
 * validation. Confirming posts the new user with the photo, and on success immediately logs in by
 * fb_id, stores the session in SPUtil and returns to the login gate; any other exit reports
 * RESULT_FAIL.
 */
package com.calledor.kcc2015.atv.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calledor.crop.Crop;
import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.common.Constants;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.ImageUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.ProgressDialogUtil;
import com.calledor.kcc2015.util.SPUtil;
import com.calledor.kcc2015.util.ValidateUtil;
import com.calledor.kcc2015.view.GImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.apache.commons.httpclient.Cookie;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 *  페이스북 아이디로 가입
 */
public class AtvUserJoinFacebook extends AtvBase {

	/** 페이스북 아이디로 가입 requestCode */
	public static final int REQ_CODE = 7001;

	/** 페이스북 아이디로 가입 resultCode */
	public static final int RESULT_FAIL = 7004;

	/** 프로필 사진 */
	private GImageView mImgProfile = null;

	/** 이름 */
	private EditText mEdtName = null;

	/** 취소 버튼 */
	private Button mBtnCancel = null;

	/** 완료 버튼 */
	private Button mBtnOK = null;

	/** 동의 텍스트 */
	private TextView mTxtAgree = null;

	/** 이미지 자르기 클래스 */
	private Crop mCrop = null;

	/** 페이스북 ID **/
	private String mFb_id = null;

	/** 페이스북 이메일 **/
	private String mFb_email = null;

	/** 페이스북 본명 **/
	private String mFb_name = null;
	
	/** 페이스북 이미지 **/
	private String mFb_img = null;
	
	/** 다운로드 다이얼로그 */
	private Dialog mProgress = null;	
	
	@Override
	protected boolean getBundle() {
		// The three extras are read by fixed key names, so the launching screen must put the
		// Facebook id, email and name under exactly these keys.
		mFb_id = getIntent().getStringExtra("EXTRAS_ID");
		mFb_email = getIntent().getStringExtra("EXTRAS_USER_EMAIL");
		mFb_name = getIntent().getStringExtra("EXTRAS_USER_NAME");

		Log.i("AtvUserJoinFacebook getBundle() mFb_id", String.valueOf(mFb_id));
		Log.i("AtvUserJoinFacebook getBundle() mFb_email", String.valueOf(mFb_email));
		Log.i("AtvUserJoinFacebook getBundle() mFb_name", String.valueOf(mFb_name));
		
		// A missing name becomes an empty string so init can put it into the name field and the
		// later join request never sends null for it.
		if (FormatUtil.isNullorEmpty(mFb_name)) {
			mFb_name = "";
		}
		
		// null 체크하여 바로 finish 하게 만든다.
		return !FormatUtil.isNullorEmpty(mFb_id) && !FormatUtil.isNullorEmpty(mFb_email);
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_user_join_facebook);
	}

	@Override
	protected void findView() {
		mImgProfile = (GImageView) findViewById(R.id.imgProfile);
		mEdtName = (EditText) findViewById(R.id.edtName);
		mBtnCancel = (Button) findViewById(R.id.btnCancel);
		mBtnOK = (Button) findViewById(R.id.btnOK);
		mTxtAgree = (TextView) findViewById(R.id.txtAgree);
	}

	@Override
	protected void init() {
		mImgTopTitle.setVisibility(View.VISIBLE);
		mImgTopTitle.setImageResource(R.drawable.title_quickguide);

        // The crop helper is created before any listener can call takeCamera or takeGallery and
        // before onActivityResult delegates to it.
        mCrop = new Crop(this, 200);
		
		// The download starts here and shows a progress dialog that only mHandler dismisses, so
		// the worker thread must always post a message, whether it succeeds or fails.
		getFaceBookImage(mFb_id);
		mEdtName.setText(mFb_name);

		initAgree();
		mTxtAgree.setTextColor(Color.rgb(0, 58, 98));
		mTxtAgree.setLinkTextColor(Color.rgb(0, 58, 98));
	}
	
    /**
     *  약관 동의
     */
    private void initAgree() {
        // The agreement sentence comes from a language-specific string, and the span offsets below
        // are fixed character indices into that string; changing the text means changing these
        // numbers, and an index past its end makes setSpan throw.
        if (Constants.LANG_TYPE == Constants.LANG_TYPE_KR) {
            SpannableStringBuilder spn = new SpannableStringBuilder(
                    getString(R.string.alert_agree_complete));

            // The bold ranges match the clickable ranges exactly, so the emphasized words are the
            // ones that open the terms.
            spn.setSpan(new StyleSpan(Typeface.BOLD), 15, 19, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spn.setSpan(new StyleSpan(Typeface.BOLD), 23, 31, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // The span over characters 15 to 19 opens the service-terms text in a dialog with a
            // single confirm button.
            spn.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View tv) {
                    String val = getString(R.string.agree_service_file);
                    new Alert().showAlert(getContext(), getString(R.string.agree), val, true, new String[] {
                        getString(R.string.confirm)
                    });
                }
            }, 15, 19, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // The span over characters 23 to 31 opens the privacy-terms text in the same kind of
            // dialog.
            spn.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View tv) {
                	String val = getString(R.string.agree_privacy_file);
                	new Alert().showAlert(getContext(), getString(R.string.agree_private), val, true, new String[] {
                        getString(R.string.confirm)
                    });
                }
            }, 23, 31, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            mTxtAgree.setText(spn);
            // Without LinkMovementMethod the TextView does not pass touches to ClickableSpan, and
            // the terms could not be opened.
            mTxtAgree.setMovementMethod(new LinkMovementMethod());
        } else {
            SpannableStringBuilder spn = new SpannableStringBuilder(
                    getString(R.string.alert_agree_complete_en));

            // The English string uses its own offsets, 26 to 42 and 47 to 61, tied to that
            // resource's wording.
            spn.setSpan(new StyleSpan(Typeface.BOLD), 26, 42, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spn.setSpan(new StyleSpan(Typeface.BOLD), 47, 61, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            spn.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View tv) {
                    String val = getString(R.string.agree_service_file_en);
                    new Alert().showAlert(getContext(), getString(R.string.agree_en), val, true, new String[] {
                        getString(R.string.confirm_en)
                    });
                }
            }, 26, 42, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            spn.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View tv) {
                	String val = getString(R.string.agree_privacy_file_en);
                	new Alert().showAlert(getContext(), getString(R.string.agree_private_en), val, true, new String[] {
                        getString(R.string.confirm_en)
                    });
                }
            }, 47, 61, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            mTxtAgree.setText(spn);
            mTxtAgree.setMovementMethod(new LinkMovementMethod());
        }
    }	

	@Override
	protected void configureListener() {
		/** 프로필 사진 */
		mImgProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int action) {
						// The action codes come from the photo-choice dialog: 1 takes a camera
						// picture, 2 picks from the gallery, and 3 removes the photo by clearing
						// the tag, so validation then reports that a photo is missing.
						switch(action) {
						case 1:	// 카메라
						     mCrop.takeCamera();
							break;
						case 2:	// 갤러리
						    mCrop.takeGallery();
							break;
						case 3:	// 삭제
							mImgProfile.setTag(null);
							mImgProfile.setImageResource(R.drawable.img_detail_no);
							break;
						}
					}
				});
				// The second argument tells the dialog whether a photo path is currently stored in
				// the tag.
				alert.showSeletPhoto(v.getContext(), !FormatUtil.isNullorEmpty((String) mImgProfile.getTag()));
			}
		});

		/** 뒤로가기 */
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel and back both end with RESULT_FAIL, because the overridden finish sets it
				// again anyway.
				setResult(RESULT_FAIL);
				finish();
			}
		});
		
		/** 확인 */
		mBtnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (validateNext()) {
					callApi_insertFacebookUser();
				}
			}
		});
	}
	
    /**
     *  유효성 검사
     * @return
     */
    private boolean validateNext() {
    	// The character count is only a fallback, used if the EUC-KR encoder is unavailable.
    	int length = mEdtName.getText().toString().length();
		try {
			// Measuring EUC-KR bytes counts each Hangul syllable as 2 and each ASCII letter as 1.
			// So the 4 to 16 check below allows 2 to 8 Korean syllables or 4 to 16 Latin letters;
			// for example, three Hangul plus two letters gives 8 bytes and passes.
			length = mEdtName.getText().toString().getBytes("EUC-KR").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// A photo is required. The tag is set by a finished download or crop and cleared by the
		// delete choice.
		if ((String) mImgProfile.getTag() == null) {
			new Alert().showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.photo_regist));
			return false;
		} else if (!ValidateUtil.checkNull(mEdtName, LangUtil.getStringFromRes(getContext(), R.string.input_name))) {
			return false;
		} else if ((length < 4 || length > 16)) {
			new Alert().showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.input_name1));
			return false;
		}
		
		return true;
    }
    
    /**
     * 페이스북 이미지
     * @param fb_id
     */
    private void getFaceBookImage(final String fb_id) {
    	
    	// The image always goes to one fixed file in the app cache directory, so each new download
    	// overwrites the previous one.
    	final String savePath = getContext().getCacheDir().getAbsolutePath();
        final String saveUrl = savePath + "/facebookimgfile.png";
        File file = new File(savePath);
        
        if (!file.isDirectory()) {
        	file.mkdir();
        }

		mProgress = ProgressDialogUtil.show(this, mProgress);
		
        LogUtil.e("페이스북이미지 다운로드 시작 + " + saveUrl);

        // The network call runs off the main thread; results are posted to mHandler rather than
        // touching views from here.
        new Thread(new Runnable() {
            public void run() {
                boolean result = false;
                InputStream inputStream = null;
                try {
                	// The Graph picture endpoint returns the profile image for the given id,
                	// following redirects through the default client.
                	String urlString = "http://graph.facebook.com/" + fb_id + "/picture";
                	DefaultHttpClient client = new DefaultHttpClient();
                    HttpParams params = client.getParams(); 
                    /* 연결 타임아웃-단위 밀리 */
                    HttpConnectionParams.setConnectionTimeout(params, 3000); 
                    /* 데이터 타임아웃-단위 밀리 */ 
                    HttpConnectionParams.setSoTimeout(params, 3000);  
                    /* 소켓 버퍼 사이즈-단위바이트 */ 
                    HttpConnectionParams.setSocketBufferSize(params, 8192);
                    
                    URL url = new URL(urlString);
                    LogUtil.e("facebook image url : " + url.toString());
                    
                    HttpGet httpGet = new HttpGet(url.toURI());
                    HttpResponse response = client.execute(httpGet);
                    HttpEntity httpEntity = response.getEntity();
                    // BufferedHttpEntity reads the whole body into memory before decoding, so the
                    // stream can be read fully even after the connection is released.
                    BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(httpEntity);
                    
                    inputStream = bufferedHttpEntity.getContent();
                    
                    if ( inputStream == null ) {
                    	LogUtil.e("인풋스트림 널");
                        throw new Exception();
                    }                	
                	
                    // createFromStream returns null when the bytes cannot be decoded as an image,
                    // which is turned into a failure below.
                    Drawable $drawable = Drawable.createFromStream(new BufferedInputStream(inputStream), "image");
                    if ( $drawable == null ) {
                    	LogUtil.e("드로어블 널");
                        throw new Exception();
                    }
                    
                    // If the decoded drawable is not a BitmapDrawable, this cast throws
                    // ClassCastException, which the general catch turns into a failure.
                    Bitmap bitmap = ((BitmapDrawable) $drawable).getBitmap();
                    if ( bitmap == null ) {
                        LogUtil.e("비트맵 널");
                        throw new Exception();
                    }
                    
                    ImageUtil.SaveBitmapToFileCache(bitmap, saveUrl, Bitmap.CompressFormat.PNG);
                    result = true;
                    
                } catch (OutOfMemoryError oome) {
                    oome.printStackTrace();
                    result = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                } finally {    
                    try { 
                    	if (inputStream != null) {
                    		inputStream.close();
                    	}
                    } catch (Exception e) { 
                        e.printStackTrace(); 
                    } 
                }
                
                // what 100 carries the saved path; what 0 only lets the handler close the progress
                // dialog and leaves the profile view unchanged.
                if (result) {
                    Message msg = new Message();
                    msg.what = 100;
                    msg.obj = saveUrl;
                    mHandler.sendMessage(msg);
                }else {
                    mHandler.sendEmptyMessage(0);
                }        
            }
        }).start();
	}

    /**
     *  가입
     */
	private void callApi_insertFacebookUser() {
		GPClient client = new GPClient(this);
		client.setUri("https://conference-app.example/api/v1/user");
		
		// The request is sent with a _method value of POST alongside the fields.
		client.addParameter("_method", "POST");
		client.addParameter("app_id", Constants.QUICK_GUIDE_APP_ID);
		client.addParameter("email", mFb_email);
		client.addParameter("password", "");
		client.addParameter("fb_id", mFb_id);
		// Both the name and the English name are taken from the same edit field, and the country
		// is a fixed Korean value whatever the app language.
		client.addParameter("name", mEdtName.getText().toString());
		client.addParameter("name_en", mEdtName.getText().toString());
		client.addParameter("country", "대한민국");
		client.addParameter("institution", "");
		client.addParameter("institution_en", "");
		client.addParameter("position", "");
		client.addParameter("position_en", "");
		client.addParameter("greeting", "");
		client.addParameter("greeting_en", "");
		client.addParameter("introduction", "");
		client.addParameter("introduction_en", "");
		
		client.addProgress();

		if (!FormatUtil.isNullorEmpty((String) mImgProfile.getTag())) {
			// The photo is attached as a file built from the path in the tag, which validateNext
			// has already required.
			client.addParameter("photo_1", ImageUtil.toFile((String) mImgProfile.getTag()));
		}
		
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				// Status codes are mapped to messages: 401 means a duplicate email, 500 means this
				// Facebook id is already registered, 400 is only logged with no user message, and
				// anything else shows the generic system alert.
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "401 이메일이 중복됩니다. 다시 시도해 주십시오. ");
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					Alert.toastLong(getContext(), "이미 가입된 페이스북 아이디 입니다. 다시 시도해 주십시오. ");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				JSONObject data = (JSONObject) bean.get("entity");
				int userNumber = JSONUtil.getInteger(data, "id");
				
				// Only a positive user id counts as success; the user info and number are saved
				// before the follow-up login, so they are stored even if that login fails.
				if (userNumber > 0) {
					SPUtil.getInstance().setUserInfo(getContext(), data);
					SPUtil.getInstance().setUserNumber(getContext(), userNumber);
					
					Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.join_ok));
					callApi_facebookLogin();
				}
				return null;
			}
		});
		
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	/** 페이스북 로그인 */	
	private void callApi_facebookLogin() {
		// Old cookies are removed first so the cookies saved from this login's response are the
		// only session.
		SPUtil.getInstance().removeCookie(getContext());
		
		GPClient client = new GPClient(this);
		client.setUri("https://conference-app.example/api/v1/auth/login");
		client.addParameter("_method", "POST");
		// Login is done by fb_id with empty email and password.
		client.addParameter("email", "");
		client.addParameter("password", "");
		client.addParameter("fb_id", mFb_id);
		client.addParameter("device_key", SPUtil.getInstance().getRegistPushKey(getBaseContext()));
		client.addParameter("device_type", "1");
		client.addParameter("app_id", Constants.QUICK_GUIDE_APP_ID);
		
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "아이디, 패스워드를 확인해 주세요.");
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}
			}
		});
		
		client.addHandler(new GResultHandler() {
			public GBean result(GBean bean, Object result, int status, String reason, JSONObject body) {
				JSONObject data = (JSONObject) result;
				LogUtil.json(data);
				// An empty or null body is ignored, leaving the user on this screen with no
				// message.
				if (data != null && data.length() > 0) {
					int userNumber = JSONUtil.getInteger(data, "id");
					int userLevel = JSONUtil.getInteger(data, "admin_level");
					LogUtil.d("GResultHandler userNumber : " + userNumber);
					
					// 쿠키 저장
			        SPUtil.getInstance().setCookie(getContext(), (Cookie[]) bean.get("cookies"));
					SPUtil.getInstance().setIsLogin(getContext(), true);
					SPUtil.getInstance().setUserInfo(getContext(), data);
					// The saved user id and password are blanked and the Facebook id is stored
					// instead, marking this as a Facebook session.
					SPUtil.getInstance().setUserID(getContext(), "");
					SPUtil.getInstance().setUserFBID(getContext(), mFb_id);
					SPUtil.getInstance().setUserPW(getContext(), "");
					SPUtil.getInstance().setUserNumber(getContext(), userNumber);
					SPUtil.getInstance().setUserLevel(getBaseContext(), userLevel);

					Intent intent = new Intent(getContext(), AtvUserLoginGate.class);
					intent.setAction("JOIN_OK");
					// CLEAR_TOP with SINGLE_TOP returns to an existing login gate in the back
					// stack, removes screens above it and delivers this intent to that instance
					// instead of creating a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					
					// superFinish is used here instead of this class's finish, which would set
					// RESULT_FAIL.
					superFinish();
				}
				
				return null;
			}
		});
		
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and can update views and dismiss the dialog.
	 */
	private Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	ProgressDialogUtil.dismiss(mProgress);
	        
	        if(msg.what == 100) {
	        	// The downloaded path is stored both as mFb_img and as the view tag, so it counts
	        	// as a chosen photo for validation and upload.
	        	mFb_img = (String) msg.obj;
	        	if (!FormatUtil.isNullorEmpty(mFb_img)) {
	        		mImgProfile.setImageURI(Uri.parse(mFb_img));
	        		mImgProfile.setTag(mFb_img);
	        	}
	        }
	        
	    }
	};

	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void finish() {
		// Every finish through this class, including back and cancel, reports RESULT_FAIL to the
		// caller.
		setResult(RESULT_FAIL);
		super.finish();
	}	
	
    /**
     *  사진 찍거나 가져온 사진을 resize
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        
        // Camera and gallery results go to the crop helper. Its callback gives the resulting file
        // path and scaling values, which replace the tag and the displayed bitmap.
        mCrop.onActivityResult(requestCode, resultCode, intent, new Crop.ICropCallBack() {
            
            @Override
            public void onResult(String path, int sampleSize, int width, int height) {
                mImgProfile.setTag(path);
                mImgProfile.setImageBitmap(mCrop.getScaleBitmap(path, sampleSize, width, height));
            }
        });
    }
}
