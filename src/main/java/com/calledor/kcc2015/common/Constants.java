package com.calledor.kcc2015.common;

public class Constants {

    // 공통적으로 조절
    public static final boolean DEBUG = true;                           // 디버깅 설정
    /**
     * AtvC2DM appends a push's photo_1 path straight onto SERVER_URL_IMG with no separator, so
     * that path must start with "/".
     */
    public static final String SERVER_URL_API = "https://api-host.example/action_front.php";
    /**
     * The app_id in this URL repeats QUICK_GUIDE_APP_ID (830); change both together.
     */
    public static final String SERVER_URL_FIND_PW = "https://api-host.example/auth/reminder?app_id=830";
    public static final String SERVER_URL = "https://api-host.example";
    public static final String SERVER_URL_IMG = "https://api-host.example";
    /**
     * Starts with "@", so this is a domain suffix, not a full address.
     */
    public static final String GUEST_EMAIL = "@guest.example";        // 비회원 email test

    //브라우저 관련
    public static final String SHORT_URL = "";                       // 해당 클라이언트 단축url
    public static final String IPHONE_SHORT_URL = "";                       // 해당 클라이언트 단축url
    public static final String MARKET_URL = "market://details?id=com.calledor.kcc2015";                            // 마켓url
    public static final int QUICK_GUIDE_APP_ID = 830;                   // 퀵가이드 appId

    //화면 설정
    public static final int LANG_TYPE_KR = 1;                           // 언어 (한국어)
    public static final int LANG_TYPE_EN = 2;                           // 언어 (영문)
    /**
     * Not final, so the language can be switched at runtime; it starts as LANG_TYPE_KR.
     */
    public static int LANG_TYPE = LANG_TYPE_KR;                         // 기본 언어 다국어
    public static final int MAIN_MENU_TYPE = 1;                         // 화면 타이틀 이미지변경

    /**
     * Latitude must lie within ±90, so these values are scaled by one million: 37564263.0 reads as
     * 37.564263 degrees. Divide before using them as plain degrees. They are mutable statics.
     */
    public static double DEF_LATI = 37564263.0;                         // 디폴트 위도
    public static double DEF_LONGI = 126974676.0;                       // 디폴트 경도

    public static final int RESULT_LANGUAGE = 99999;                    // 언어 설정 결과

    //세팅메뉴
    public static final int SETTING_YN = 0;                             // 세팅 메뉴 사용여부 0:사용안함 1:없음
    public static final int SETTING_DOWNLOAD = 0;                       // 0:다운로드 gnb 1:다운로드 snb

    //초대메뉴
    public static final int INVITE_YN = 0;                             //초대 메뉴 0:보여짐 1:숨김

    //일정 검색 메뉴
    public static final int EVENT_SEARCH_YN = 0;                       // 일정 검색 사용여부 0:사용안함 1:없음

    //이벤트참석 메뉴
    public static final int ATTENDANCE_YN = 0;                       // 이벤트참석 사용여부 0:사용안함 1:없음

    //백버튼 관련
    public static final int BACK_BUTTON_BG_YN = 1;                             // 0:백그라운드 보내기 1:앱 끄기

    //앱 구분
    public static final String DEVICE_TYPE_ID = "1";                    // 1:안드로이드 2:아이폰 3:windowphone
    /**
     * Store codes are strings, so compare them with equals. STORE_TYPE_ID "1" matches
     * STORE_GOOGLE.
     */
    public static final String STORE_TYPE_ID = "1";                     // 1:google 2:appstore 3:t-Store 4:올레 마켓 5:U+  (구글, 앱스토어, 티스토어, 올레 마켓, App마켓)

    //GCM
    public static final String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";         // gcm project id
    public static final String STORE_GOOGLE = "1";
    public static final String STORE_SAMSUNG = "7";
    public static final String STORE_NAVER = "6";
    public static final String STORE_KT_OLLEH = "4";
    public static final String STORE_T_STORE = "3";
    public static final String STORE_LG_U_PLUS = "5";

    /******************************************************
     * 유니코드
     *******************************************************/
    public static final char HANGUL_BEGIN_UNICODE = 44032; // 가
    public static final char HANGUL_LAST_UNICODE = 55203; // 힣

    /******************************************************
     * extras값
     *******************************************************/
    public static final String EXTRAS_DATA = "EXTRAS_DATA";
    public static final String EXTRAS_NO = "EXTRAS_NO";
    public static final String EXTRAS_ID = "EXTRAS_ID";
    public static final String EXTRAS_TITLE = "EXTRAS_TITLE";
    public static final String EXTRAS_USER_NAME = "EXTRAS_USER_NAME";
    public static final String EXTRAS_USER_EMAIL = "EXTRAS_USER_EMAIL";
    public static final String EXTRAS_USER_IMG = "EXTRAS_USER_IMG";
    public static final String EXTRAS_COMPONENT_TYPE = "EXTRAS_COMPONENT_TYPE"; //컴포넌트 type
    public static final String EXTRAS_COMPONENT_ID = "EXTRAS_COMPONENT_ID"; //컴포넌트 아이디
    public static final String EXTRAS_SCHEDULE_ID = "EXTRAS_SCHEDULE_ID";
    public static final String EXTRAS_EVENT_ID = "EXTRAS_EVENT_ID";
    public static final String EXTRAS_MODULE_ID = "EXTRAS_MODULE_ID";
    public static final String EXTRAS_IMG_COUNT = "EXTRAS_IMG_COUNT";
    public static final String EXTRAS_TYPE = "EXTRAS_TYPE";
    public static final String EXTRAS_JSON_STRING = "EXTRAS_JSON_STRING";  
}
