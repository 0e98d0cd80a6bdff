/*
 * Builds and runs a named call to the server's REST service. A request holds a tag, a URL, a name
 * and a list of name/value parameters. The static factories create HttpApiRequest instances for
 * POST or GET, and callers add parameters before calling executeWithRetry. That method runs the
 * subclass's performRequest and trims the reply. If the first attempt fails within one second, it
 * pauses, logs a DNS lookup of the host and tries once more.
 */
package app.purchase;

import android.os.SystemClock;

import app.telemetry.Logger;
import app.telemetry.http.HttpRequest2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class ApiRequest
{
	/**
	 * Tag that Logger messages from this request are written under; subclasses can use it too.
	 */
	protected final String logTag;

	/**
	 * Kept in insertion order; adding the same name twice keeps both entries.
	 */
	private final ArrayList<NameValuePair> parameters;
	private final String url;
	private final String requestName;
	
	protected ApiRequest(String logTag, String url, String requestName)
	{
		this.logTag = logTag;
		this.url = url;
		this.requestName = requestName;
		this.parameters = new ArrayList<NameValuePair>();
	}
	
	public static ApiRequest createPostRequest(final String tag, final String requestName)
	{
		// The URL is the server config's getDeviceId() value plus the REST service path; the
		// request name is passed on separately, not appended.
		final String url = LmsConfig.getServerConfig().getDeviceId() + "/services/velbetec_rest/";
		return createPostRequestForUrl(tag, url, requestName);
	}

	public static ApiRequest createPostRequestForUrl(final String tag, final String url, final String requestName)
	{
		return new HttpApiRequest(tag, url, requestName, HttpRequest2.HttpMethod.POST);
	}

	
	public static ApiRequest createGetRequest(final String tag, final String requestName)
	{
		final String url = LmsConfig.getServerConfig().getDeviceId() + "/services/velbetec_rest/";
		return createGetRequestForUrl(tag, url, requestName);
	}

	public static ApiRequest createGetRequestForUrl(final String tag, final String url, final String requestName)
	{
		return new HttpApiRequest(tag, url, requestName, HttpRequest2.HttpMethod.GET);
	}
	
	private String executeTrimmed() throws IOException
	{
		final String result = performRequest();
		// A null reply passes through as null instead of throwing.
		return result != null ? result.trim() : result;
	}
	
	protected abstract String performRequest() throws IOException;
	
	public void addParameter(String parameter, String value)
	{
		parameters.add(new BasicNameValuePair(parameter, value));
	}

	/**
	 * Retries only once: a first failure that took one second or more is rethrown at once, and an
	 * IOException from the second attempt propagates.
	 */
	public final String executeWithRetry() throws IOException
	{
		final long startTime = SystemClock.elapsedRealtime();
		try
		{
			return executeTrimmed();
		}
		catch (final IOException e)
		{
			final long endTime = SystemClock.elapsedRealtime();
			final long duration = endTime - startTime;
			if(duration < 1000)
			{
				Logger.info(logTag, "It seems the network error was quick. Let's sleep a bit (maybe it was a g3<->WiFi switch), and try again.");
				
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
				
				// resolve the host and log the result, to see whether DNS works
				try {
					String host;
					int i = url.indexOf("://");
					if(i>=0)
						i+=3;
					else
						i = 0;
					
					int j = url.indexOf('/', i);
					if(j<0)
						j = url.length();
					
					host = url.substring(i,j);
					
					// The lookup only feeds the log; an UnknownHostException is logged and the
					// retry still goes ahead.
					InetAddress address = InetAddress.getByName(host);
					Logger.info(logTag, "Resolved %s to %s", url, address.toString()); 
				} catch(UnknownHostException ue) {
					Logger.error(logTag, "Was unable to resolved %s", url);
					Logger.logException(logTag, ue);
				}
				
				return executeTrimmed();
			}
			else
				throw e;
		}
	}

	protected Collection<NameValuePair> getParameters()
	{
		return parameters;
	}
	
	protected String getRequestName()
	{
		return requestName;
	}
	
	protected String getUrl()
	{
		return url;
	}
}
