/*
 * Shows an invitation screen for the currently selected event, with a localized title, a back
 * button and three ways to send the invite. configureListener reads the stored selected-event JSON
 * once and captures its name in the click listeners. Two of the listeners pass the name to
 * CommonUtil helpers. The third opens the SMS composer with a prefilled invitation text.
 * configureListener depends on findView having filled the three layout fields, because it attaches
 * listeners to them directly.
 */
package com.calledor.kcc2015.atv;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.common.Constants;
import com.calledor.kcc2015.util.CommonUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;

import org.json.JSONObject;

public class AtvInvite extends AtvBase {
    private LinearLayout mBaseCacao = null;
    private LinearLayout mBaseMyPeople = null;
    private LinearLayout mBaseAdr = null;


    @Override
    protected void setView() {
        setView(R.layout.atv_event_invite);
    }


    @Override
    protected void findView() {
        mBaseCacao = (LinearLayout) findViewById(R.id.baseCacao);
        mBaseMyPeople = (LinearLayout) findViewById(R.id.baseMyPeople);
        mBaseAdr = (LinearLayout) findViewById(R.id.baseAdr);
    }

    @Override
    protected void init() {

        mTxtTopTitle.setVisibility(View.VISIBLE);
        // Only LANG_TYPE_KR gets the Korean title string; every other language type falls through
        // to the English one.
        if (mLanguageType == Constants.LANG_TYPE_KR) {
            mTxtTopTitle.setText(getString(R.string.title_invite));
        } else {
            mTxtTopTitle.setText(getString(R.string.title_invite_en));
        }
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

    }

    @Override
    protected void configureListener() {

        // A selected event must already be stored, because data is dereferenced at once by
        // toString.
        JSONObject data = SPUtil.getInstance().getSelectedEventInfo(getContext());
        LogUtil.d("json : " + data.toString());
        final String eventName = JSONUtil.getString(data, "name");
        // Built once and reused by the SMS listener; for an event named "KCC" the text reads
        // "[KCC]에서 귀하를 초대합니다." followed by a newline and "어플 다운받기>".
        final String inviteMsg = "[" + eventName + "]" + "에서 귀하를 초대합니다." + "\n" + "어플 다운받기>";

        mBaseCacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.sendKakao(AtvInvite.this, eventName);
            }
        });

        mBaseMyPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.sendMyPeople(AtvInvite.this, eventName);
            }
        });

        mBaseAdr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An "smsto:" URI with no number leaves the recipient empty for the user to pick,
                // while "sms_body" prefills the message followed by CRLF.
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                smsIntent.putExtra("sms_body", inviteMsg + "\r\n");
                startActivity(smsIntent);
            }
        });

        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
