package app.purchase;

import app.telemetry.http.HttpRequest2;

import java.io.IOException;

import org.apache.http.NameValuePair;

/**
 * An ApiRequest sent through HttpRequest2: the request name is appended to the URL, and the
 * parameters go in the query string with the app's user agent.
 */
public class HttpApiRequest extends ApiRequest
{
	private final HttpRequest2.HttpMethod method;

	public HttpApiRequest(String logTag, String url, String requestName, HttpRequest2.HttpMethod method)
	{
		super(logTag, url, requestName);
		this.method = method;
	}

	@Override
	protected String performRequest() throws IOException
	{
		final HttpRequest2 request = new HttpRequest2(getUrl() + getRequestName(), method);
		request.setLogTag(logTag);
		request.setUserAgent(LmsConfig.getAppConfig().getUserAgent());
		for (NameValuePair parameter : getParameters())
			request.addParameter(parameter.getName(), parameter.getValue());
		return request.execute().getBody();
	}
}
