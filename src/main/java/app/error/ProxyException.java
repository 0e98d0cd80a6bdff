/*
 * Checked error whose message is the given text, or a wrapped exception's message, falling back to
 * its toString when that message is null.
 */
package app.error;

public class ProxyException extends Exception 
{
	public ProxyException(int errorCode, String data) 
	{
		super(data);
	}

	public ProxyException(Exception exception) 
	{
		super(exception.getMessage()==null?exception.toString():exception.getMessage());
	}
}
