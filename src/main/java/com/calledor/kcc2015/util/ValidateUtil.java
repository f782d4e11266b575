/*
 * Validates text typed into Android views before it is used. Each check reads a view's text and,
 * on failure, shows one of the Korean alert messages declared here through a new Alert on the
 * view's context, usually moves focus to the failing view, and returns false. Success returns true
 * with no side effects. Each check stops at its first failing rule, so callers can chain checks
 * with && and show at most one alert. Message templates containing %d are filled with the matching
 * length constant.
 */
package com.calledor.kcc2015.util;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ValidateUtil {

    ///****** Alert 메세지 ******////

    // 아이디
    public static final String MSG_ID_1 = "아이디를 입력해주세요.";
    public static final String MSG_ID_2 = "아이디를 %d자이상 입력해주세요.";
    public static final String MSG_ID_3 = "아이디를 정확히 입력해주세요.";

    // 비밀번호
    public static final String MSG_PWD_1 = "비밀번호를 입력해주세요.";
    public static final String MSG_PWD_2 = "비밀번호를 %d자리 이상 입력해주세요.";
    public static final String MSG_PWD_3 = "비밀번호가 일치하지 않습니다.";

    // 이메일
    public static final String MSG_EMIL_1 = "이메일을 입력해주세요.";
    public static final String MSG_EMIL_2 = "이메일을 정확히 입력해주세요.";

    // 휴대전화
    public static final String MSG_PHONE_1 = "휴대전화번호를 입력해주세요.";
    public static final String MSG_PHONE_2 = "휴대전화번호를 정확히 입력해주세요.";


    ///****** 입력 길이 ******////

    // 아이디
    public static final int LENGTH_ID = 1;

    // 비밀번호
    public static final int LENGTH_PWD = 4;

    // 휴대전화
    public static final int LENGTH_PHONE = 10;

    /*
     * 텍스트뷰가 비었는지 확인한다.
     * null 혹은 0 길이 일 경우 하단 str 문구를 띄운다.
     * @param 	txtView : 텍스트뷰
     * 			str		: null or 0 length 일 경우 띄울 문구
     * @return [true/false]
     * */
    public static boolean checkNull(TextView txtView, String str) {
        // An empty view shows str as the alert, takes focus and returns false; the EditText and
        // Button overloads below behave the same way.
        if(FormatUtil.isNullorEmpty(txtView.getText().toString())){
            new Alert().showAlert(txtView.getContext(), str);
            txtView.requestFocus();
            return false;
        }
        return true;
    }

    public static boolean checkNull(EditText editText, String str) {
        if(FormatUtil.isNullorEmpty(editText.getText().toString())){
            new Alert().showAlert(editText.getContext(), str);
            editText.requestFocus();
            return false;
        }
        return true;
    }

    public static boolean checkNull(Button btn, String str) {
        if(FormatUtil.isNullorEmpty(btn.getText().toString())){
            new Alert().showAlert(btn.getContext(), str);
            btn.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 이메일을 확인한다.
     * null 혹은 0 길이 일 경우
     * 정규식을 통해 Email이 맞는지 확인한다.
     * @param editEmail
     * @return
     */
    public static  boolean checkEmail(EditText editEmail) {
        String msg = "";
        String email = editEmail.getText().toString();

        // Emptiness is tested before the pattern, so a blank field gets the "enter email" message
        // rather than the "invalid email" one.
        if (FormatUtil.isNullorEmpty(email)) {
            msg = MSG_EMIL_1;
            new Alert().showAlert(editEmail.getContext(), msg);
            editEmail.requestFocus();
            return false;
        }

        // 이메일 형식(정규식)에 맞는지 확인
        if(FormatUtil.isEmailPattern(email) == false){
            msg = MSG_EMIL_2;
            new Alert().showAlert(editEmail.getContext(), msg);
            editEmail.requestFocus();
            return false;
        }

        return true;
    }

    // 비밀번호 체크
    public static boolean checkPassword(EditText editPwd, EditText editPwdChk) {
        String msg = "";
        String pwd = editPwd.getText().toString();
        String pwdChk = editPwdChk.getText().toString();

        // 비밀번호는 2개라서 길이 측정
        int lPwd = FormatUtil.getByteLength(pwd, "EUC-KR");
        int lPwdChk = FormatUtil.getByteLength(pwdChk, "EUC-KR");

        if(lPwd < 0)
            lPwd = pwd.length();
        if (lPwdChk < 0)
            lPwdChk = pwdChk.length();

        // Rules run in a fixed order and the first failure wins: empty password, empty
        // confirmation, each field shorter than LENGTH_PWD, then mismatch. For example,
        // "abc"/"abc" gives a length of 3 < 4, so the message is formatted with 4. Only a mismatch
        // leaves focus where it was.
        if (FormatUtil.isNullorEmpty(pwd)) {
            msg = MSG_PWD_1;
            editPwd.requestFocus();
        } else if (FormatUtil.isNullorEmpty(pwdChk)) {
            msg = MSG_PWD_1;
            editPwdChk.requestFocus();
        } else if (lPwd < LENGTH_PWD) {
            msg = String.format(MSG_PWD_2, LENGTH_PWD);
            editPwd.requestFocus();
        } else if (lPwdChk < LENGTH_PWD) {
            msg = String.format(MSG_PWD_2, LENGTH_PWD);
            editPwdChk.requestFocus();
        } else if (!pwd.equals(pwdChk)) {
            msg = MSG_PWD_3;
        } else
            return true;

        // The alert always uses the first field's context, even when the confirmation field
        // failed.
        new Alert().showAlert(editPwd.getContext(), msg);
        return false;
    }

    // 비밀번호에 값이 없다면 강제 체크하지 않음
    public static boolean checkPasswordIsNotNull(EditText editPwd, EditText editPwdChk) {
        String msg = "";
        String pwd = editPwd.getText().toString();	// 비밀번호
        String pwdChk = editPwdChk.getText().toString();	// 비밀번호 확인

        // 비밀번호는 2개라서 길이 측정
        int lPwd = FormatUtil.getByteLength(pwd, "EUC-KR");
        int lPwdChk = FormatUtil.getByteLength(pwdChk, "EUC-KR");

        if(lPwd < 0)
            lPwd = pwd.length();
        if (lPwdChk < 0)
            lPwdChk = pwdChk.length();

        // 2개 다 null 이면 리턴, 그외 아래 실행
        if(FormatUtil.isNullorEmpty(pwd) && FormatUtil.isNullorEmpty(pwdChk))
            return true;
        else {
            if (FormatUtil.isNullorEmpty(pwd)) {
                msg = MSG_PWD_1;
                editPwd.requestFocus();
            } else if (FormatUtil.isNullorEmpty(pwdChk)) {
                msg = MSG_PWD_1;
                editPwdChk.requestFocus();
            } else if (lPwd < LENGTH_PWD) {
                msg = String.format(MSG_PWD_2, LENGTH_PWD);
                editPwd.requestFocus();
            } else if (lPwdChk < LENGTH_PWD) {
                msg = String.format(MSG_PWD_2, LENGTH_PWD);
                editPwdChk.requestFocus();
            } else if (!pwd.equals(pwdChk)) {
                msg = MSG_PWD_3;
            } else
                return true;
        }
        new Alert().showAlert(editPwd.getContext(), msg);
        return false;
    }
    /*
     * 전화번호가 입력되었는지 확인한다.
     * null 혹은 0 길이 일 경우 문구를 띄운다.
     * */
    public static boolean checkPhone(TextView phone) {
        String msg = "";
        // This overload checks only that the number is not empty; no format check is applied.
        if (FormatUtil.isNullorEmpty(phone.getText().toString())){
            msg = "휴대전화번호를 입력해주세요.";
        } else
            return true;

        new Alert().showAlert(phone.getContext(), msg);
        phone.requestFocus();
        return false;
    }

    public static boolean checkPhone(EditText phone) {
        String msg = "";
        String no = phone.getText().toString();
        if (FormatUtil.isNullorEmpty(no)){
            msg = MSG_PHONE_1;
        }else if(FormatUtil.isPhoneNumber(no) == false) {
            msg = MSG_PHONE_2;
        } else
            return true;

        new Alert().showAlert(phone.getContext(), msg);
        phone.requestFocus();
        return false;
    }
}
