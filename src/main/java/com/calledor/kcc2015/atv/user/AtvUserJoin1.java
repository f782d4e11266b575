/*
 * First step of a signup flow: collects an optional profile photo and a name, then opens
 * AtvUserJoin2 with both as intent extras. Photos come from Crop (camera or gallery), and the
 * cropped file path arrives through onActivityResult. The path is kept in the image view's tag,
 * which is the state these methods share: null means nothing is chosen yet. validateNext replaces
 * a null tag with a default image that it copies from app resources to external storage. The
 * listeners rely on findView having assigned the view fields.
 */
package com.calledor.kcc2015.atv.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calledor.crop.Crop;
import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.ValidateUtil;
import com.calledor.kcc2015.view.GImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AtvUserJoin1 extends AtvBase {
    /**
     * Assigned in setView to the latest instance and never cleared in this class.
     */
    public static AtvUserJoin1 userJoin1Activity;
    public final static int REQ_CODE = 1;
    /**
     * Its tag holds the chosen image path as a String. It is null until a photo is picked, and is
     * reset to null by the third dialog option.
     */
    private GImageView mImgProfile = null;
    private EditText mEdtName = null;
    private LinearLayout mBaseNext = null;
    private Crop mCrop = null;

    @Override
    protected void setView() {
        setView(R.layout.atv_user_join1);
        userJoin1Activity = this;
    }

    @Override
    protected void findView() {
        mImgProfile = (GImageView) findViewById(R.id.imgProfile);
        mEdtName = (EditText) findViewById(R.id.edtName);
        mBaseNext = (LinearLayout) findViewById(R.id.baseNext);
    }

    @Override
    protected void init() {
        // top title
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mTxtTopTitle.setText(R.string.app_name);
        // Crop works with this activity, and onActivityResult below forwards results back to it.
        mCrop = new Crop(this, 200);
    }

    @Override
    protected void configureListener() {
        mImgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alert imgAlert = new Alert();
                imgAlert.setOnCloseListener(new Alert.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {
                        // Only the values 1 to 3 do anything; any other value closes the dialog
                        // without a change.
                        switch (which) {
                            // camera
                            case 1:
                                mCrop.takeCamera();
                                break;
                            // gallery
                            case 2:
                                mCrop.takeGallery();
                                break;
                            // reset to default image
                            case 3:
                                // Clearing the tag makes validateNext fall back to the default
                                // image again on the next tap.
                                mImgProfile.setTag(null);
                                mImgProfile.setImageResource(R.drawable.img_detail_no);
                                break;
                        }
                    }
                });
                // The second argument is true only when the tag holds a non-empty path.
                imgAlert.showSeletPhoto(v.getContext(), !FormatUtil.isNullorEmpty((String)mImgProfile.getTag()));
            }
        });

        mBaseNext.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // validateNext may fill the tag with the default
                                             // image path, so the tag is read only after it
                                             // returns true.
                                             if (validateNext()) {
                                                 String strName = mEdtName.getText().toString().trim();
                                                 Intent intent = new Intent(getApplicationContext(), AtvUserJoin2.class);
                                                 // This can be an empty string when external storage
                                                 // was not mounted or the default image copy failed.
                                                 intent.putExtra("EXTRAS_USER_IMG", (String) mImgProfile.getTag());
                                                 intent.putExtra("EXTRAS_USER_NAME", strName);
                                                 startActivity(intent);
                                             }
                                         }
                                     }
        );
    }

    /**
     * 사진이 없으면 기본 프로필 이미지를 지정하고, 이름 입력값을 체크
     * @return 다음 단계로 진행 가능 여부
     */
    private boolean validateNext() {
        String strName = mEdtName.getText().toString().trim();
        int leng_name = strName.length();

        // Only a null tag triggers the default copy. An empty string left by an earlier failure is
        // not null, so the copy is not retried.
        if ((String)mImgProfile.getTag() == null) {
            //기본프로필의 경로
            String default_path = "";
            //외부 메모리 상태 체크
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //외부메모리의 루트 밑에 "/android/data/패키지명/.image" 폴더를 만들기위한 변수
                String dir_path = Environment.getExternalStorageDirectory()+"/android/data/"+getPackageName()+"/.image";
                //File 인스턴스 생성
                File file = new File(dir_path);
                //이미지 폴더가 존재하지 않을경우
                if(!file.exists()){
                    //디렉토리 생성
                    file.mkdirs();
                    // This branch and the else branch copy the same resource to the same file.
                    // Only the mkdirs call and the log line differ, so default_profile.png is
                    // overwritten on each call.
                    byte[] b = new byte[8192];
                    InputStream is = getResources().openRawResource(+R.drawable.img_default_user);
                    BufferedInputStream bis = new BufferedInputStream(is);
                    FileOutputStream fos = null;
                    try{
                        fos = new FileOutputStream(dir_path+"/default_profile.png");
                        int readCount = 0;
                        //이미지 파일을 기기에 저장
                        while((readCount = bis.read(b))>=0){
                            fos.write(b, 0, readCount);
                        }
                        fos.flush();
                        fos.close();
                        // Set only after the whole copy succeeded; on an exception default_path
                        // stays empty.
                        default_path = dir_path+"/default_profile.png";
                    }catch(Exception e){
                        Log.e("파일복사 에러", e.toString());
                    }finally{
                        // Calling close on an already closed FileOutputStream has no effect, so
                        // closing again here after the try block is harmless.
                        try{
                            bis.close();
                            if(fos != null) fos.close();
                        }catch(Exception e){
                        }
                    }
                }
                //이미 폴더가 생성되어있는 경우
                else {
                    byte[] b = new byte[8192];
                    InputStream is = getResources().openRawResource(+R.drawable.img_default_user);
                    BufferedInputStream bis = new BufferedInputStream(is);
                    FileOutputStream fos = null;
                    try{
                        fos = new FileOutputStream(dir_path+"/default_profile.png");
                        int readCount = 0;
                        while((readCount = bis.read(b))>=0){
                            fos.write(b, 0, readCount);
                        }
                        fos.flush();
                        fos.close();
                        default_path = dir_path+"/default_profile.png";
                        Log.i("이미 폴더가 생성된 경우", default_path);
                    }catch(Exception e){
                        Log.e("파일복사 에러", e.toString());
                    }finally{
                        try{
                            bis.close();
                            if(fos != null) fos.close();
                        }catch(Exception e){
                        }
                    }
                }

            }
            // Stores the path even when it is empty. This is why later calls skip the copy.
            mImgProfile.setTag(default_path);
        }

        // If checkNull returns false, validation stops before the length check.
        if (!ValidateUtil.checkNull(mEdtName, LangUtil.getStringFromRes(getContext(), R.string.input_name)))
            return false;

        // The length is measured after trimming, so " A " becomes "A" with length 1 and is
        // rejected with the input_name1 message.
        if (leng_name < 2) {
            new Alert().showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.input_name1));
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to Crop with the request code, and the callback runs only
        // when Crop reports a cropped file.
        mCrop.onActivityResult(requestCode, resultCode, data, new Crop.ICropCallBack() {
            @Override
            public void onResult(String cropedPathName, int sampleSize, int width, int height) {
                // The path goes into the tag so the next button forwards this image instead of the
                // default one.
                mImgProfile.setTag(cropedPathName);
                mImgProfile.setImageBitmap(mCrop.getScaleBitmap(cropedPathName, sampleSize, width, height));
            }
        });
    }
}
