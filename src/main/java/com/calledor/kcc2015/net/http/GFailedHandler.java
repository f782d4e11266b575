package com.calledor.kcc2015.net.http;

import ra.genius.net.GBean;

/**
 * 요청 실패(2xx 이외의 상태, 통신/디코딩 오류) 시 호출된다.
 */
public interface GFailedHandler
{
	void failedExecute(GBean bean);
}
