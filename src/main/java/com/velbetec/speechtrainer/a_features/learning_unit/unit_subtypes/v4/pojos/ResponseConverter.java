package com.velbetec.speechtrainer.a_features.learning_unit.unit_subtypes.v4.pojos;

import app.telemetry.Logger;

import org.simpleframework.xml.core.Persister;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Retrofit converter that reads the whole body as text and deserializes it with Simple XML into
 * the class given here, ignoring the Type argument. Each call overwrites the raw text and result
 * kept on this instance.
 */
public class ResponseConverter implements Converter {

	private static final String TAG = "b";
	private String mResponseText = null;
	private Class<?> mClazz;
	private Object mResponseResult;


	public ResponseConverter(Class<?> clazz) {
		this.mClazz = clazz;
	}

	/**
	 * This is used in case we need to get the raw xml response and not the
	 * deserialized object
	 * 
	 * @param body the response stream
	 * @return String with xml structure
	 * @throws IOException if reading the stream fails
	 */
	public static String fromStream(InputStream body) throws IOException {
		// Uses the platform default charset.
		BufferedReader r = new BufferedReader(new InputStreamReader(body));
		StringBuilder total = new StringBuilder();
		String line;
		String lineSeparator = System.getProperty("line.separator");
		while ((line = r.readLine()) != null) {
			// Every line, including the last, gets the platform separator, so the returned text
			// ends with one and original line endings are not kept.
			total.append(line).append(lineSeparator);
		}
		return total.toString();
	}

	@Override
	public Object fromBody(TypedInput body, Type arg1) {

		try {
			mResponseText = fromStream(body.in());
			mResponseResult = new Persister().read(mClazz, mResponseText);
		} catch (Exception e) {
			// Failures are logged, not thrown. A failed read clears mResponseResult and returns null.
			mResponseResult = null;
			Logger.error(
					TAG,
					String.format(
							"An error has occured while trying to desirialize server response\nException details -\n%s",
							e.getMessage()));
		}

		return mResponseResult;
	}

	/**
	 * Get the response as raw xml
	 */
	public String getResponseText() {
		return mResponseText;
	}

	@Override
	public TypedOutput toBody(Object arg0) {
		return null;
	}
}
