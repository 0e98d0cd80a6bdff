/*
 * Checked error carrying only the given text as its message.
 */
package app.error;

public class ServiceException extends Exception 
{

	public ServiceException(String data, int error) 
	{
		super(data);
	}

}
