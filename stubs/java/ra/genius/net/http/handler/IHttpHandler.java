/* Stand-in for the ra.genius.net HTTP library (not available): a handler run with the result of a successful request. */
package ra.genius.net.http.handler;

import ra.genius.net.GBean;

public interface IHttpHandler
{
	GBean handle(GBean bean);
}
