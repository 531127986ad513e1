package WelveVex;

import java.io.InputStream;

public class ConnectionProperties4 extends EntryParameters {
	public ConnectionProperties4() {
		super();
	}
	
	public ConnectionProperties4(String method) {
		super(method);
	}

	public ConnectionProperties4(String method, String requestUri) {
		super(method, requestUri);
	}

	public ConnectionProperties4(String method, InputStream body) {
		super(method, body);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		ConnectionProperties4 c = new ConnectionProperties4();
		c.setMethod(getMethod());
		c.setRequestUri(getRequestUri());
		// The body and cookies are shared with the copy by reference; only the headers pass
		// through copyOf.
		c.setBody(getBody());
		c.setContentType(getContentType());
		c.setContentLength(getContentLength());
		c.setUser(getUser());
		c.setPassword(getPassword());
		c.setTimeout(getTimeout());
		c.setHeaders(StringUtil.copyOf(getHeaders()));
		c.setProxy(getProxy());
		c.setAuthScheme(getAuthScheme());
		c.setAccept(getAccept());
		c.setCookies(getCookies());
		c.setCharset(getCharset());
		c.setFollowRedirects(getFollowRedirects());
		c.setUserAgent(getUserAgent());
		c.setReferer(getReferer());
		return c;
	}
}
