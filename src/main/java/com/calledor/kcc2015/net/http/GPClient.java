/*
 * Sends one POST request on a background thread and reports the outcome on the main thread. The
 * caller sets the URI, parameters, decoder, handlers and optional progress dialog before the
 * object is run. run posts the dialog, performs the request synchronously, then posts one
 * main-thread task that dismisses the dialog and, unless the thread was interrupted, passes the
 * bean to the handlers. Status, reason and parsed JSON are fields written by request on the worker
 * and read later by deliver.
 */
package com.calledor.kcc2015.net.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.http.codec.IHttpDecoder;
import ra.genius.net.http.handler.IHttpHandler;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calledor.kcc2015.util.SPUtil;

/**
 * API 요청 하나.
 * 파라미터("_method" 포함)를 추가한 순서대로 POST 폼으로 보낸다 (파일이 있으면 multipart).
 * 저장된 세션 쿠키를 보내고, 응답 쿠키는 bean 의 "cookies" 로 넘긴다.
 * GExecutor 가 백그라운드에서 실행하고, 핸들러는 메인 스레드에서 추가한 순서대로 호출된다.
 * 시스템 속성 api.server 가 있으면 요청 주소의 scheme/host/port 를 그것으로 바꾼다.
 */
public class GPClient implements Runnable
{
	private final Context mContext;
	private final int mSuccessStatus;
	/**
	 * Bound to the main looper, so both posted tasks run on the UI thread whatever thread calls
	 * run.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Each entry is {name, value}, where the value is a File or a String, kept in insertion order.
	 */
	private final List<Object[]> mParams = new ArrayList<Object[]>();
	/**
	 * Handlers of three interface types share one list, so deliver calls them in the order they
	 * were added.
	 */
	private final List<Object> mHandlers = new ArrayList<Object>();
	private String mUri;
	private IHttpDecoder mDecoder;
	private boolean mShowProgress;
	private ProgressDialog mProgress;
	private int mStatus;
	private String mReason;
	private JSONObject mJson;

	public GPClient(Context context)
	{
		this(context, 0);
	}

	// successStatus : 성공으로 볼 HTTP 상태 (0 이면 2xx 전체)
	public GPClient(Context context, int successStatus)
	{
		mContext = context;
		mSuccessStatus = successStatus;
	}

	public void setUri(String uri)
	{
		mUri = uri;
	}

	// value : String, int 또는 File (File 이 있으면 multipart)
	public void addParameter(String name, Object value)
	{
		// Anything that is not a File is stored as a string, so 5 becomes "5" and null becomes
		// "null".
		mParams.add(new Object[] { name, value instanceof File ? value : String.valueOf(value) });
	}

	public void setDecoder(IHttpDecoder decoder)
	{
		mDecoder = decoder;
	}

	public void addHandler(IHttpHandler handler)
	{
		mHandlers.add(handler);
	}

	public void addHandler(GResultHandler handler)
	{
		mHandlers.add(handler);
	}

	public void addHandler(GFailedHandler handler)
	{
		mHandlers.add(handler);
	}

	public void addProgress()
	{
		mShowProgress = true;
	}

	@Override
	public void run()
	{
		if (mShowProgress)
		{
			// The dialog is created in a posted task because it must be built on the UI thread.
			mMainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// mProgress is set on the main queue ahead of the finishing task posted later
					// to the same queue, so that task sees the dialog whenever one was shown.
					mProgress = ProgressDialog.show(mContext, null, null, true);
				}
			});
		}
		final GBean bean = request();
		// cancelAndExecute 로 취소된 요청은 핸들러를 부르지 않는다
		final boolean cancelled = Thread.currentThread().isInterrupted();
		mMainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mProgress != null)
					mProgress.dismiss();
				if (!cancelled)
					deliver(bean);
			}
		});
	}

	private GBean request()
	{
		GBean bean;
		PostMethod method = null;
		try
		{
			method = new PostMethod(serverUri(mUri));
			// A single File parameter anywhere switches the whole request to multipart. Otherwise
			// every value is sent as a form field.
			boolean multipart = false;
			for (Object[] p : mParams)
				multipart |= p[1] instanceof File;
			if (multipart)
			{
				Part[] parts = new Part[mParams.size()];
				for (int i = 0; i < parts.length; i++)
				{
					String name = (String) mParams.get(i)[0];
					Object value = mParams.get(i)[1];
					// The String cast holds because addParameter stored every non-File value as a
					// String. String parts are sent with the UTF-8 charset.
					parts[i] = value instanceof File ? new FilePart(name, (File) value)
							: new StringPart(name, (String) value, "UTF-8");
				}
				method.setRequestEntity(new MultipartRequestEntity(parts, method.getParams()));
			}
			else
			{
				// Makes non-ASCII form values go out encoded as UTF-8.
				method.getParams().setContentCharset("UTF-8");
				for (Object[] p : mParams)
					method.addParameter((String) p[0], (String) p[1]);
			}
			// Saved cookies are joined as "a=1; b=2" with no leading separator. When none are
			// saved, no Cookie header is sent.
			String cookieHeader = "";
			for (Cookie c : SPUtil.getInstance().getCookie(mContext))
				cookieHeader += (cookieHeader.length() > 0 ? "; " : "") + c.getName() + "=" + c.getValue();
			if (cookieHeader.length() > 0)
				method.setRequestHeader("Cookie", cookieHeader);
			method.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);

			HttpClient client = new HttpClient();
			mStatus = client.executeMethod(method);
			mReason = method.getStatusText();
			// The body is always decoded as UTF-8, whatever charset the response declares.
			String body = new String(method.getResponseBody(), "UTF-8");
			// The client state's cookies, including any the server set, go both to the decoder and
			// into the bean under "cookies".
			Cookie[] cookies = client.getState().getCookies();
			// Without a decoder this throws, and the catch below turns it into a failed bean.
			bean = mDecoder.decode(body, cookies);
			bean.put("cookies", cookies);
			try
			{
				// The body is parsed again here, so a GResultHandler gets the JSON object even
				// with a type 2 or type 3 decoder. A body that is not a JSON object leaves mJson
				// null.
				mJson = new JSONObject(body);
			}
			catch (Exception e)
			{
				mJson = null;
			}
		}
		catch (Exception e)
		{
			// Any failure, from building the request to decoding, yields a fresh bean carrying
			// only the exception. mStatus keeps whatever was reached, which is 0 if no response
			// arrived.
			bean = new GBean();
			bean.putException(e);
		}
		finally
		{
			// Releases the connection on every path, including failures.
			if (method != null)
				method.releaseConnection();
		}
		// httpStatus is added even to failed beans, so failure handlers can read it.
		bean.put("httpStatus", mStatus);
		return bean;
	}

	private void deliver(GBean bean)
	{
		// With mSuccessStatus 0, any 2xx passes, since 204 / 100 == 2. With 200 set, a 201 fails.
		// A bean carrying an exception fails whatever the status.
		boolean ok = bean.get("exception") == null
				&& (mSuccessStatus == 0 ? mStatus / 100 == 2 : mStatus == mSuccessStatus);
		for (Object handler : mHandlers)
		{
			// On failure only GFailedHandlers run. On success only IHttpHandlers and
			// GResultHandlers run, each in the order it was added.
			if (!ok)
			{
				if (handler instanceof GFailedHandler)
					((GFailedHandler) handler).failedExecute(bean);
			}
			else if (handler instanceof IHttpHandler)
				((IHttpHandler) handler).handle(bean);
			else if (handler instanceof GResultHandler)
				((GResultHandler) handler).result(bean, bean.get("entity"), mStatus, mReason, mJson);
		}
	}

	// api.server 가 있으면 scheme, host, port 를 바꾸고 path, query 는 그대로 둔다 (이미지 주소도 같다)
	public static String serverUri(String uri)
	{
		String server = System.getProperty("api.server");
		// Relative or null URIs pass through unchanged, and so does every URI when the property is
		// unset or empty.
		if (server == null || server.length() == 0 || uri == null || !uri.startsWith("http"))
			return uri;
		int path = uri.indexOf('/', uri.indexOf("://") + 3);
		return server + (path < 0 ? "" : uri.substring(path));
	}
}
