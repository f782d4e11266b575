/*
 * Shows a survey for one module and submits the answers. After the intent supplies event and
 * module IDs, init hides the send button and requests the module; that response sets the title in
 * the chosen language and starts a second request whose properties carry the question list and
 * overview text. setData turns each question into a view appended to mBaseSurvey in array order,
 * and the send handler posts one answers[] entry per question by reading child views at the same
 * indices, so the question array and the child order are shared state that must line up. Success,
 * or a 400 on submit, shows an alert that closes the screen when dismissed.
 */
package com.calledor.kcc2015.atv.module;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.common.Constants;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;
import com.calledor.kcc2015.view.SurveyViewType1;
import com.calledor.kcc2015.view.SurveyViewType2;
import com.calledor.kcc2015.view.SurveyViewType3;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvModuleSurvey extends AtvBase {

  private View mBaseData = null;
  private View mBaseNodata = null;
  private ScrollView mScroll = null;
  private LinearLayout mBaseSurvey = null;
  private Button mBtnSend = null;
  /**
   * Shows strOverview, the poll_overview text from the second request; it stays empty until that
   * response arrives.
   */
  private TextView tvOverview = null; 
  
  /**
   * Both IDs default to 0 when the extra is absent, which getBundle treats as invalid.
   */
  private int mEventID = 0;
  private int mModuleID = 0;
  
  private JSONObject mJsonEvent = null;
  /**
   * Null until the handler in callApi_getModuleInfo stores the "module" object.
   */
  private JSONObject mJsonModule = null;
  /**
   * Question list from module.properties.question; each entry's index is also the index of its
   * view inside mBaseSurvey.
   */
  private JSONArray mJsonArrayQuestion = null;
  
  /**
   * Shared by every question view added in setData; built in init and again in the module response
   * handler.
   */
  private LinearLayout.LayoutParams mLayoutParams = null;
  String strOverview= "";
  @Override
  protected boolean getBundle() {
    getIntent().getStringExtra("EXTRAS_JSON_STRING");
    mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
    mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
    
    mJsonEvent = SPUtil.getInstance().getSelectedEventInfo(getContext());
       
    // Fails unless both IDs are at least 1; for example, a missing EXTRAS_MODULE_ID reads as 0 and
    // returns false.
    if (mEventID < 1 || mModuleID < 1) {
      return false;
    }
    return true;
  }

  @Override
  protected void setView() {
    setView(R.layout.atv_module_survey);
  }

  @Override
  protected void findView() {
    mBaseData = findViewById(R.id.baseData);
    mBaseNodata = findViewById(R.id.baseNodata);
    mScroll = (ScrollView)findViewById(R.id.scroll);
    mBaseSurvey = (LinearLayout)findViewById(R.id.baseSurvey);
    mBtnSend = (Button)findViewById(R.id.btnSend);
    tvOverview = (TextView) findViewById(R.id.tvOverview);
    mBtnSend.setText(LangUtil.getStringFromRes(getContext(), R.string.submit));
  }

  @Override
  protected void init() {
    mTxtTopTitle.setVisibility(View.VISIBLE);
    String strModuleName = JSONUtil.getString(mJsonModule, "name");
    // language type 2: English
    if (mLanguageType == Constants.LANG_TYPE_EN) {
      strModuleName = JSONUtil.getString(mJsonModule, "name_en");
    }
    
    mTxtTopTitle.setText(strModuleName);
    mBtnTopLeftImg.setVisibility(View.VISIBLE);
    mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
    mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    // Send stays hidden until setData finds at least one question.
    mBtnSend.setVisibility(View.GONE);
    // Starts the request chain: module info first, then poll info from inside its success handler.
    callApi_getModuleInfo();
  }

  private void setData() {
    tvOverview.setText(strOverview);
    
    // The null check sits in the loop condition, so a missing question array builds nothing and
    // the loop ends at once.
    for (int i = 0; mJsonArrayQuestion != null && i < mJsonArrayQuestion.length(); i ++) {
      JSONObject jq = JSONUtil.getJSONObject(mJsonArrayQuestion, i);
      // A missing type becomes -1, which matches no case, so that entry adds no view.
      int iQuestionType = JSONUtil.getInteger(jq, "type", -1);
      String strQuestion = JSONUtil.getString(jq, "title", "");
      switch (iQuestionType) {
      // Type 0 gets SurveyViewType3 with an empty second argument, type 1 gets its choices from
      // the question's "case" array, and type 2 gets only the title.
      case 0:
        SurveyViewType3 type3View = new SurveyViewType3(this);
        type3View.setQuestion(strQuestion, "");
        mBaseSurvey.addView(type3View, mLayoutParams);
        break;
      case 1:
        SurveyViewType1 type1View = new SurveyViewType1(this);
        type1View.setQuestion(strQuestion, JSONUtil.getJSONArray(jq, "case"));
        mBaseSurvey.addView(type1View, mLayoutParams);
        break;
      case 2:
        SurveyViewType2 type2View = new SurveyViewType2(this);
        type2View.setQuestion(strQuestion);
        mBaseSurvey.addView(type2View, mLayoutParams);
        break;
      }
    }
    // The button appears only when there is at least one question, the same rule the send handler
    // checks before submitting.
    if (mJsonArrayQuestion != null && mJsonArrayQuestion.length() > 0) {
      mBtnSend.setVisibility(View.VISIBLE);
    }

  }
  
  @Override
  protected void configureListener() {
    mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    
    mBtnSend.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Repeats the visibility rule, so a click with no questions sends nothing.
        if (mJsonArrayQuestion != null && mJsonArrayQuestion.length() > 0) {
          for (int i = 0; i < mJsonArrayQuestion.length(); i ++) {
            JSONObject jq = JSONUtil.getJSONObject(mJsonArrayQuestion, i);
            View view = mBaseSurvey.getChildAt(i);
          }
          callApi_insertPoll();
        }
      }
    });
  }
  
  /**
   * Calls the same module endpoint as callApi_getModuleInfo, but reads its properties for the
   * questions and overview instead of the name.
   */
  private void callApi_getPollInfo() {
    GPClient client = new GPClient(this, 200);
    client.setUri("https://survey-api.example/api/v1/module/" + mModuleID);
    client.addParameter("_method", "GET");
    client.setDecoder(new GJSONDecoder(1));
    client.addProgress();
    client.addHandler(new GFailedHandler() {
      @Override
      public void failedExecute(GBean bean) {
        LogUtil.d("failedExecute bean : " + bean.toString());
        LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
        // 401 and any unlisted status show a toast; 400 and 500 are only logged, so the screen is
        // left as it was.
        if (bean.getHttpStatus() == 401) {
          Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));

        } else if (bean.getHttpStatus() == 400){
          LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
        } else if (bean.getHttpStatus() == 500){
          LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
        } else {
          Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
        }
      }
    });

    client.addHandler(new IHttpHandler() {

      @Override
      public GBean handle(GBean bean) {
        JSONObject json = JSONUtil.getJSONObject((JSONObject)bean.get("entity"), "module");
        JSONObject jProperties = JSONUtil.getJSONObject(json ,"properties");
        mJsonArrayQuestion = JSONUtil.getJSONArray(jProperties, "question");
        strOverview = JSONUtil.getString(jProperties, "poll_overview");
        setData();
        // A null or empty question array switches to the no-data message; otherwise the data area
        // with the built views is shown.
        setNodata(mJsonArrayQuestion == null || mJsonArrayQuestion.length() == 0);
        return null;
      }
    });

    GExecutor.getInstance().cancelAndExecute(client);
  }
  
  /**
   * Posts module_id and then one answers[] value per question in array order; no question
   * identifier goes with each value, so position alone ties an answer to its question.
   */
  private void callApi_insertPoll() {
    GPClient client = new GPClient(this);
    client.setUri("https://survey-api.example/api/v1/poll");
    client.addProgress();
    client.addParameter("_method", "POST");
    client.addParameter("module_id", mModuleID);
    for (int i = 0; i < mJsonArrayQuestion.length(); i ++) {
      JSONObject jq = JSONUtil.getJSONObject(mJsonArrayQuestion, i);
      int iQuestionType = JSONUtil.getInteger(jq, "type", -1);
      // Takes the child view at the question's index, relying on setData having added the views in
      // the same order; each cast matches the view class that setData built for that type.
      View view = mBaseSurvey.getChildAt(i);
      switch (iQuestionType) {
      case 0:
        SurveyViewType3 type3View = (SurveyViewType3)view;
        // an unanswered question (-1) is sent as 0
        client.addParameter("answers[]", type3View.getAnswer() == -1 ? 0 : type3View.getAnswer());
        break;
      case 1:
        SurveyViewType1 type1View = (SurveyViewType1)view;
        // Type 1 answers are read through getAnswer2, unlike the other two types.
        client.addParameter("answers[]", type1View.getAnswer2());
        break;
      case 2:
        SurveyViewType2 type2View = (SurveyViewType2)view;
        client.addParameter("answers[]", type2View.getAnswer());
        break;
      }
    }
    client.setDecoder(new GJSONDecoder(3));
    client.addProgress();
    client.addHandler(new GFailedHandler() {
      @Override
      public void failedExecute(GBean bean) {
        LogUtil.d("failedExecute bean : " + bean.toString());
        LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
        // 401 and the fallback branch toast, as in the poll request.
        if (bean.getHttpStatus() == 401) {
          Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));

        } else if (bean.getHttpStatus() == 400){
          LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
          // A 400 shows the survey_duplication_join message and finishes the screen once the alert
          // is closed.
          Alert alert = new Alert();
          alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.survey_duplication_join));
          alert.setOnCloseListener(new Alert.OnCloseListener() {

            @Override
            public void onClose(DialogInterface dialog, int which) {
              finish();
            }
          });
        } else if (bean.getHttpStatus() == 500){
          // A 500 is only logged, so the form stays open with its answers.
          LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
        } else {
          Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
        }
      }
    });

    client.addHandler(new IHttpHandler() {

      @Override
      public GBean handle(GBean bean) {
        // On success the alert reports survey_ok and closing it finishes the screen.
        Alert alert = new Alert();
        alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.survey_ok));
        alert.setOnCloseListener(new Alert.OnCloseListener() {

          @Override
          public void onClose(DialogInterface dialog, int which) {
            finish();
          }
        });
        return null;
      }
    });

    GExecutor.getInstance().cancelAndExecute(client);
  }
  

  
  private void setNodata(boolean isNoData) {
    // True hides the data area and fills txtNoData with the nodata_survey text; false shows the
    // data area and hides the no-data one.
    if (isNoData) {
      ((TextView)findViewById(R.id.txtNoData)).setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_survey));
      mBaseData.setVisibility(View.GONE);
      mBaseNodata.setVisibility(View.VISIBLE);
    } else {
      mBaseData.setVisibility(View.VISIBLE);
      mBaseNodata.setVisibility(View.GONE);
    }
  }

  /**
   * First request of the chain; any failure shows the no-data-module toast, and the poll request
   * is then never made.
   */
  private void callApi_getModuleInfo() {
    GPClient client = new GPClient(this);
    client.setUri("https://survey-api.example" + String.format("/api/v1/module/%s", mModuleID));
    client.addParameter("_method", "GET");
    client.setDecoder(new GJSONDecoder(1));
    client.addHandler(new GFailedHandler() {
      @Override
      public void failedExecute(GBean bean) {
        Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));
      }
    });

    client.addHandler(new IHttpHandler() {
      @Override
      public GBean handle(GBean bean) {
        JSONObject json = (JSONObject)bean.get("entity");
        // An exception while logging or reading "module" is caught and logged, leaving mJsonModule
        // unchanged, and the handler still goes on to set the title and request the poll.
        try {
          Log.i("설문 모듈 데이터 ",json.toString());
          mJsonModule = JSONUtil.getJSONObject(json, "module");
          
        } catch (Exception e) {
          Log.e("설문 모듈 데이터 에러",e.toString());
        }
        
        // Repeats the title choice from init, now with mJsonModule filled in: name_en for English,
        // name otherwise.
        String strModuleName = JSONUtil.getString(mJsonModule, "name");
        if (mLanguageType == Constants.LANG_TYPE_EN) {
          strModuleName = JSONUtil.getString(mJsonModule, "name_en");
        }
        mTxtTopTitle.setText(strModuleName);
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        // Recreated here so setData has layout params when the poll response adds the question
        // views.
        mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mBtnSend.setVisibility(View.GONE);
        // Starting the poll request here means it runs only after the module response has been
        // handled.
        callApi_getPollInfo();
        
        return null;
      }
    });

    GExecutor.getInstance().execute(client);
  }





}
