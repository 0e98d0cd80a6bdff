/*
 * Downloads a URL with a blocking HTTP GET and returns the body either as UTF-8 text or as a
 * decoded bitmap. Both public methods go through one private fetch that reads the whole body into
 * memory.
 */
package app.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.error.ServiceException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GETs of a text or an image. An answer other than 200 throws ServiceException with the
 * HTTP status.
 */
public class HttpFetcher {

	/**
	 * The connection is disconnected in the finally block, so it is released whether the body is
	 * returned or an exception is thrown.
	 */
	private byte[] fetch(String url) throws IOException, ServiceException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			int status = connection.getResponseCode();
			// Any status but 200 fails, including other 2xx codes such as 204.
			if (status != HttpURLConnection.HTTP_OK)
				throw new ServiceException(url + ": HTTP " + status, status);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; )
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	public String fetchString(String url) throws IOException, ServiceException {
		// The body is decoded as UTF-8 whatever charset the response declares.
		return new String(fetch(url), "UTF-8");
	}

	public Bitmap fetchBitmap(String url) throws IOException, ServiceException {
		byte[] data = fetch(url);
		// BitmapFactory returns null, not an exception, when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
