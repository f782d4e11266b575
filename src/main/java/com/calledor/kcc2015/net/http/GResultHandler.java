package com.calledor.kcc2015.net.http;

import org.json.JSONObject;

import ra.genius.net.GBean;

/**
 * 요청 성공 시 호출된다. entity: 디코딩 결과, json: 응답 본문이 JSON 객체이면 그 객체(아니면 null)
 */
public interface GResultHandler
{
	GBean result(GBean bean, Object entity, int status, String reason, JSONObject json);
}
