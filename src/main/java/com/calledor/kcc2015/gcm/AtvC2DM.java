/*
 * Shows a tapped push message as a dialog and, on confirmation, forwards the same intent to the
 * screen chosen by its push type. onCreate and onNewIntent both run the same handler, which first
 * closes the screen when the user is not logged in. Pushes whose type is "alarm" use the Alert
 * helper. All other pushes inflate a custom layout that can also load an image from the image
 * server. startApp then picks the target: the intro screen when this activity is its task's base,
 * otherwise the talk or message screen according to push_type_id.
 */
package com.calledor.kcc2015.gcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvIntro;
import com.calledor.kcc2015.atv.message.AtvMessageTalk;
import com.calledor.kcc2015.atv.module.talk.AtvTalkDetail;
import com.calledor.kcc2015.common.Constants;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.CommonUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;
import com.calledor.kcc2015.view.ResizableImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class AtvC2DM extends Activity {

    /**
     * Same tag as the receiver and service, so one log filter shows the whole push path.
     */
    private static final String TAG = "GCM";
    /**
     * Set as the action on every intent forwarded from this screen.
     */
    public static final String ACTION_NOTIFY = "ACTION_NOTIFY";

    /**
     * Set in startApp by comparing this component with the base activity reported by
     * CommonUtil.getAtv.
     */
    private boolean isBottom = false;
    private String mMessage = "";
    /**
     * Relative image path taken from the photo_1 extra; an empty value hides the image view.
     */
    private String image_url = "";

    ImageLoader imageLoader;
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.e(TAG, "노티파이 액티비티");

        imageLoader = ImageLoader.getInstance();

        // Images are cached in memory and on disk, scaled exactly, and decoded as RGB_565, which
        // uses 2 bytes per pixel instead of 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisc(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Sends the launching intent through the same handler used for later intents, so a first
        // launch and a redelivery behave alike.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {

        // Without a login the push is dropped, and the activity closes before any extras are read.
        if (!SPUtil.getInstance().getIsLogin(this)) {
            finish();
            return;
        }

        LogUtil.intent(TAG, intent);

        String type = intent.getStringExtra("type");

        // A missing type extra, or any value other than "alarm", falls through to the image dialog
        // branch.
        if (type != null && type.equals("alarm")) {
            mMessage = intent.getStringExtra("message");
            Alert alert = new Alert();
            alert.setOnCloseListener(new Alert.OnCloseListener() {
                @Override
                public void onClose(DialogInterface dialog, int which) {
                    // A which value of 1 continues to startApp; any other value only closes this
                    // screen.
                    if (which == 1)
                        startApp(intent);
                    else
                        finish();
                }
            });
            alert.showAlert(this, mMessage, true, new String[]{"확인", "닫기"});

        } else {
            mMessage = intent.getStringExtra("message");

            // try catch null check
            try {
                // A missing photo_1 extra makes trim() throw NullPointerException. The catch turns
                // that into an empty path, so the image is simply hidden.
                image_url = intent.getStringExtra("photo_1");
                image_url = image_url.trim();
                LogUtil.e("이미지 성공:" + image_url);
            } catch (NullPointerException e) {
                image_url = "";
                LogUtil.e("이미지 null");
            } catch (Exception e) {
                image_url = "";
                LogUtil.e("이미지 실패:" + image_url);
            }

            ContextThemeWrapper ctw;

            // The Holo dialog theme is used from Honeycomb (API 11) on, and the light no-title
            // theme before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                ctw = new ContextThemeWrapper(AtvC2DM.this,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            else
                ctw = new ContextThemeWrapper(AtvC2DM.this,
                        android.R.style.Theme_Light_NoTitleBar);

            AlertDialog.Builder aBuilder = new AlertDialog.Builder(ctw);
            View dialogView = LayoutInflater.from(AtvC2DM.this).inflate(
                    R.layout.push_message_popup, null);
            TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
            TextView tvMsg = (TextView) dialogView.findViewById(R.id.tvMessage);
            ResizableImageView ivImage = (ResizableImageView) dialogView.findViewById(R.id.ivImage);
            Button mbtnOk = (Button) dialogView.findViewById(R.id.btnOk);
            Button mbtnClose = (Button) dialogView.findViewById(R.id.btnClose);

            tvMsg.setText(mMessage);

            // With no path, the dialog shows only the message and the two buttons.
            if ("".equals(image_url)) {
                ivImage.setVisibility(View.GONE);
            } else {
                ivImage.setVisibility(View.VISIBLE);
                // The path is concatenated to the host without a separator, so it must carry its
                // own leading slash.
                String url = Constants.SERVER_URL_IMG+image_url;
                imageLoader.displayImage(url, ivImage, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        String message = null;
                        // A failed load is only logged; the dialog keeps its message and buttons.
                        switch (failReason.getType()) {
                            case IO_ERROR:
                                message = "Input/Output error";
                                break;
                            case DECODING_ERROR:
                                message = "Image can't be decoded";
                                break;
                            case NETWORK_DENIED:
                                message = "Downloads are denied";
                                break;
                            case OUT_OF_MEMORY:
                                message = "Out Of Memory error";
                                break;
                            case UNKNOWN:
                                message = "Unknown error";
                                break;
                        }
                        Log.i("이미지로딩결과 message", message);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }
                });

            }

            // The received intent is reused as is, so its extras, including push_type_id, reach
            // the next screen.
            mbtnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startApp(intent);
                }
            });

            mbtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            aBuilder.setView(dialogView);
            // Cancelling the dialog also finishes the activity, so dismissing it by any route
            // leaves no blank screen behind.
            aBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            aBuilder.show();
        }
    }

    /**
     * Decides where the push leads. When this activity is its task's base, nothing of the app lies
     * beneath it, so the intro screen is opened. Otherwise push types "1" and "2" open the talk
     * detail and "3" opens the message talk. Type "11" and any other value only close this screen.
     */
    private void startApp(Intent intent) {


        String mType = intent.getStringExtra("push_type_id");

        ComponentName componentName = new ComponentName(AtvC2DM.this, AtvC2DM.class);
        ComponentName base = CommonUtil.getAtv(TAG, AtvC2DM.this, componentName).baseActivity;
        // Only an exact component match counts, so any other base activity takes the push-type
        // branches.
        isBottom = componentName.equals(base);

        if (isBottom)
            goIntro(intent);
        else if ("1".equals(mType)) {
            goTalk(intent);
        } else if ("2".equals(mType)) {
            goTalk(intent);

        } else if ("3".equals(mType)) {
            goMesage(intent);
        } else if ("11".equals(mType)) {
            finish();

        } else
            finish();
    }

    /**
     * CLEAR_TOP combined with SINGLE_TOP delivers the intent to an existing intro instance instead
     * of recreating it.
     */
    private void goIntro(Intent intent) {
        intent.setAction(ACTION_NOTIFY);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(AtvC2DM.this, AtvIntro.class);
        startActivity(intent);
        finish();
    }

    /**
     * CLEAR_TOP alone removes the screens above an existing talk detail. In the standard launch
     * mode it also recreates that screen with this intent.
     */
    private void goTalk(Intent intent) {
        intent.setAction(ACTION_NOTIFY);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(AtvC2DM.this, AtvTalkDetail.class);
        startActivity(intent);
        finish();
    }

    /**
     * Same pattern as goTalk, but it targets the message talk screen.
     */
    private void goMesage(Intent intent) {
        intent.setAction(ACTION_NOTIFY);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(AtvC2DM.this, AtvMessageTalk.class);
        startActivity(intent);
        finish();
    }

}
