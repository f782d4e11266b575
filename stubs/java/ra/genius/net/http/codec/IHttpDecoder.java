/* Stand-in for the ra.genius.net HTTP library (not available): turns a response body into a GBean ("entity"). */
package ra.genius.net.http.codec;

import org.apache.commons.httpclient.Cookie;

import ra.genius.net.GBean;

public interface IHttpDecoder
{
	GBean decode(String responseText, Cookie[] cookies);
}
