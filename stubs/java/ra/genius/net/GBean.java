/* Stand-in for the ra.genius.net HTTP library (not available): the result bag of one request. */
package ra.genius.net;

import java.util.HashMap;
import java.util.Map;

public class GBean
{
	private final Map<String, Object> mValues = new HashMap<String, Object>();

	public Object get(String key)
	{
		return mValues.get(key);
	}

	public void put(String key, Object value)
	{
		mValues.put(key, value);
	}

	public void putException(Exception e)
	{
		mValues.put("exception", e);
	}

	// HTTP 상태 코드 (응답 전 실패는 0)
	public int getHttpStatus()
	{
		Object status = mValues.get("httpStatus");
		return status == null ? 0 : (Integer) status;
	}

	@Override
	public String toString()
	{
		return "GBean" + mValues;
	}
}
