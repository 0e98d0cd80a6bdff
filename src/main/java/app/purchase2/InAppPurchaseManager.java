/*
 * Drives a captcha-guarded purchase of one asset against an HTTP proxy whose base address is set
 * through setBaseUrl on the lazily created single instance. getAssetInfo fetches and parses the
 * asset record, and showPurchaseDialog takes that record, loads its image and a captcha bitmap off
 * the UI thread, then builds and shows a form dialog. Confirming sends the typed captcha to
 * BuyAsset in a second background task and reports the outcome through PurchaseCallback. After the
 * success notice is acknowledged, it posts LogAssetActivation on a plain thread. Every JSON call
 * expects errorCode 0 and a remoteData object whose e field is "0"; anything else becomes a
 * ProxyException.
 */
package app.purchase2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.callback.PurchaseCallback;
import app.error.ProxyException;
import app.error.ServiceException;

import app.model.AssetInfo;
import app.net.HttpFetcher;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-purchase state; everything about one purchase travels through the final parameters
 * captured by the anonymous tasks and listeners.
 */
public class InAppPurchaseManager
{
	private static InAppPurchaseManager	instance;

	/**
	 * Prefix for every request URL; endpoint names such as BuyAsset? or GetCaptcha are appended
	 * directly, so it needs its trailing slash. Until setBaseUrl runs it is null, and the built
	 * URLs then start with the text null.
	 */
	private String						baseUrl;

	/**
	 * One fetcher serves every request, including those from background tasks and the activation
	 * thread.
	 */
	private HttpFetcher					httpFetcher;

	private InAppPurchaseManager()
	{
		httpFetcher = new HttpFetcher();
	}

	/**
	 * Returns normally only when the proxy errorCode is 0 and remoteData.e is "0". For example,
	 * {"errorCode":0,"remoteData":{"e":"5","r":"msg"}} throws ProxyException with message msg, and
	 * {"errorCode":2,"errorMsg":"x"} throws with message x. Unlike logActivation, JSON, IO and
	 * service errors propagate unwrapped.
	 */
	private void buyAsset(String assetGuid, String captcha) throws ProxyException, JSONException, IOException, ServiceException
	{
		StringBuffer url = new StringBuffer();
		// Only the captcha is URL-encoded; assetGuid is appended as it is, so it must contain no
		// reserved URL characters.
		url.append(baseUrl).append("BuyAsset?").append("assetGuid=").append(assetGuid).append("&").append("captcha=").append(URLEncoder.encode(captcha, "UTF-8")).append("&client_version_num=").append("2.0");

		String ret = httpFetcher.fetchString(url.toString());
		JSONObject obj = new JSONObject(ret);
		if (obj.getInt("errorCode") == 0)
		{
			JSONObject remoteData = obj.getJSONObject("remoteData");
			// e is compared as a string and parsed only for the exception code; a non-numeric
			// value raises NumberFormatException instead of ProxyException.
			if (!remoteData.getString("e").equals("0"))
				throw new ProxyException(Integer.parseInt(remoteData.getString("e")), remoteData.getString("r"));
		}
		else
			throw new ProxyException(obj.getInt("errorCode"), obj.getString("errorMsg"));
	}

	/**
	 * Builds the purchase form on the UI thread from already-downloaded bitmaps and returns an
	 * outer RelativeLayout wrapping one inner form layout. Fixed IDs 1001 to 1008 let the
	 * RelativeLayout rules place views relative to each other. They also let later code find the
	 * captcha image (1005) and the input field (1008), so changing an ID means changing its
	 * lookups too.
	 */
	private View buildDialogView(final AssetInfo assetInfo, final Activity activity, final PurchaseCallback callback, Bitmap assetImage, Bitmap captchaImage)
	{
		RelativeLayout dialogView = new RelativeLayout(activity);

		RelativeLayout formLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams formAttr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// LayoutParams margins are in pixels, not density-independent units.
		formAttr.leftMargin = 4;
		formAttr.rightMargin = 4;
		formLayout.setLayoutParams(formAttr);
		dialogView.addView(formLayout);

		final ImageView image = new ImageView(activity);
		image.setId(1001);
		// A null or unusable asset image falls back to the platform gallery icon.
		try
		{
			if (assetImage != null)
				image.setImageBitmap(assetImage);
			else
				image.setImageResource(android.R.drawable.ic_menu_gallery);
		}
		catch (Exception e)
		{
			image.setImageResource(android.R.drawable.ic_menu_gallery);
		}
		image.setPadding(4, 4, 4, 4);
		formLayout.addView(image);

		TextView assetName = new TextView(activity);
		assetName.setText(assetInfo.getTitle());
		assetName.setId(1002);
		RelativeLayout.LayoutParams nameAttr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		nameAttr.addRule(RelativeLayout.RIGHT_OF, image.getId());
		formLayout.addView(assetName, nameAttr);

		TextView assetPrice = new TextView(activity);
		assetPrice.setText("Fiyat: " + assetInfo.getPrice());
		assetPrice.setId(1003);
		RelativeLayout.LayoutParams priceAttr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		priceAttr.addRule(RelativeLayout.RIGHT_OF, image.getId());
		priceAttr.addRule(RelativeLayout.BELOW, assetName.getId());
		formLayout.addView(assetPrice, priceAttr);

		TextView securityCodeLabel = new TextView(activity);
		securityCodeLabel.setText("Güvenlik Kodu");
		securityCodeLabel.setId(1004);
		RelativeLayout.LayoutParams securityCodeAttr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The captcha section is anchored below the asset image rather than below the text beside
		// it.
		securityCodeAttr.addRule(RelativeLayout.BELOW, image.getId());
		formLayout.addView(securityCodeLabel, securityCodeAttr);

		final ImageView security = new ImageView(activity);
		security.setId(1005);
		RelativeLayout.LayoutParams imageAttr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageAttr.addRule(RelativeLayout.BELOW, securityCodeLabel.getId());

		try
		{
			// A null captcha bitmap leaves this view empty.
			security.setImageBitmap(captchaImage);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		formLayout.addView(security, imageAttr);

		ImageButton buttonReload = new ImageButton(activity);
		buttonReload.setId(1006);
		buttonReload.setBackgroundResource(android.R.drawable.ic_popup_sync);
		RelativeLayout.LayoutParams buttonAttr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonAttr.addRule(RelativeLayout.BELOW, securityCodeLabel.getId());
		// The reload button sits to the right of the captcha image, on the same row.
		buttonAttr.addRule(RelativeLayout.RIGHT_OF, security.getId());
		buttonAttr.leftMargin = 4;
		formLayout.addView(buttonReload, buttonAttr);

		// Replaces the captcha image in place; a fetch failure goes to callback.error while the
		// dialog stays open.
		buttonReload.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				try
				{
					// view.getParent() is formLayout, which also holds the captcha ImageView with
					// ID 1005.
					RelativeLayout parent = (RelativeLayout) view.getParent();
					ImageView image = (ImageView) parent.findViewById(1005);

					Bitmap captchaImage = fetchCaptcha();
					image.setImageBitmap(captchaImage);
				}
				catch (ProxyException e1)
				{
					callback.error(e1.getMessage());
				}
			}
		});

		TextView inputCodeLabel = new TextView(activity);
		inputCodeLabel.setText("Güvenlik Kodunu Giriniz");
		inputCodeLabel.setId(1007);
		RelativeLayout.LayoutParams inputCodeAttr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		inputCodeAttr.addRule(RelativeLayout.BELOW, security.getId());
		formLayout.addView(inputCodeLabel, inputCodeAttr);

		// This is the only input, and its ID 1008 is how the OK handler in showPurchaseDialog
		// reads the captcha.
		EditText captchaField = new EditText(activity);
		captchaField.setSingleLine();
		captchaField.setId(1008);
		RelativeLayout.LayoutParams inputCodeFieldAttr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		inputCodeFieldAttr.addRule(RelativeLayout.BELOW, inputCodeLabel.getId());
		formLayout.addView(captchaField, inputCodeFieldAttr);

		return dialogView;
	}

	/**
	 * Returns the decoded image at imageUrl, or null when the response is not HTTP 200, when any
	 * exception occurs, or when the bytes cannot be decoded. Exceptions are swallowed, so a
	 * failing image download does not stop the purchase flow; buildDialogView then shows a
	 * fallback icon.
	 */
	private Bitmap downloadBitmap(String imageUrl)
	{
		BufferedInputStream in = null;

		try
		{
			URL iconUrl;
			HttpURLConnection connection;
			iconUrl = new URL(imageUrl);
			connection = (HttpURLConnection) iconUrl.openConnection();
			connection.setRequestMethod("GET");
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				in = new BufferedInputStream(iconUrl.openConnection().getInputStream());
				// decodeStream returns null for data it cannot decode, and that null is passed
				// through as the result.
				Bitmap bitmapImage = BitmapFactory.decodeStream(in);
				return bitmapImage;
			}
			else
				return null;
		}
		catch (Exception e)
		{
		}
		finally
		{
			// The finally block runs even after the return above, so the stream is closed on
			// success and on failure; close errors are ignored.
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception e)
				{

				}
			}
		}
		return null;
	}

	/**
	 * Any failure, checked or not, is wrapped into ProxyException so callers handle a single type.
	 */
	private Bitmap fetchCaptcha() throws ProxyException
	{
		try
		{
			StringBuffer url = new StringBuffer();
			url.append(baseUrl).append("GetCaptcha");
			return httpFetcher.fetchBitmap(url.toString());
		}
		catch (Exception e)
		{
			throw new ProxyException(e);
		}
	}

	/**
	 * Uses the same request and response rules as buyAsset, against LogAssetActivation, but wraps
	 * JSON, IO and service failures into ProxyException. Its only caller discards every exception,
	 * so a failed log does not affect the completed purchase.
	 */
	private void logActivation(String assetGuid, String captcha) throws ProxyException
	{
		try
		{
			StringBuffer url = new StringBuffer();
			url.append(baseUrl).append("LogAssetActivation?").append("assetGuid=").append(assetGuid).append("&").append("captcha=").append(URLEncoder.encode(captcha, "UTF-8")).append("&client_version_num=").append("2.0");

			String ret = httpFetcher.fetchString(url.toString());
			JSONObject obj = new JSONObject(ret);
			if (obj.getInt("errorCode") == 0)
			{
				JSONObject remoteData = obj.getJSONObject("remoteData");
				if (!remoteData.getString("e").equals("0"))
					throw new ProxyException(Integer.parseInt(remoteData.getString("e")), remoteData.getString("r"));
			}
			else
				throw new ProxyException(obj.getInt("errorCode"), obj.getString("errorMsg"));
		}
		catch (JSONException e)
		{
			throw new ProxyException(e);
		}
		catch (IOException e)
		{
			throw new ProxyException(e);
		}
		catch (ServiceException e)
		{
			throw new ProxyException(e);
		}
	}

	/** The operator proxy's address (…/SDKProxyServer1/InAppPurchase/), from the caller's settings. */
	public void setBaseUrl(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	/**
	 * Lazily creates the shared instance. Its baseUrl persists across calls, so setBaseUrl must
	 * run on it before any request.
	 */
	public static InAppPurchaseManager getInstance()
	{
		if (instance == null)
			instance = new InAppPurchaseManager();

		return instance;
	}

	/**
	 * Maps the short remoteData keys onto AssetInfo: iL is the image URL, n the name, t the title,
	 * p the price and g the GUID. getString throws JSONException when a key is missing, and
	 * getAssetInfo wraps that into ProxyException.
	 */
	private AssetInfo parseAssetInfo(JSONObject obj) throws JSONException
	{
		AssetInfo assetInfo = new AssetInfo();
		assetInfo.setImageUrl(obj.getString("iL"));
		assetInfo.setName(obj.getString("n"));
		assetInfo.setTitle(obj.getString("t"));
		assetInfo.setPrice(obj.getString("p"));
		assetInfo.setGuid(obj.getString("g"));
		return assetInfo;
	}

	/**
	 * Must be called on the UI thread, since it shows a ProgressDialog and starts an AsyncTask.
	 * The outcome arrives only through callback. success fires after BuyAsset succeeds, error
	 * fires for load failures, purchase failures and captcha reload failures, and cancel fires on
	 * the negative button.
	 */
	public void showPurchaseDialog(final AssetInfo assetInfo, final Activity activity, final PurchaseCallback callback)
	{
		int orientation = activity.getResources().getConfiguration().orientation;
		// Locks the activity to its current orientation so that rotating the device does not
		// recreate it while the dialogs and tasks hold references to it. Other orientation values
		// leave the setting unchanged.
		switch (orientation)
		{
		case Configuration.ORIENTATION_PORTRAIT:
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}
		case Configuration.ORIENTATION_LANDSCAPE:
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
		}

		// Indeterminate spinner shown while the image and captcha load; both paths of
		// onPostExecute dismiss it.
		final ProgressDialog progressDialog = ProgressDialog.show(activity, "", "Bekleyiniz...", true);

		(new AsyncTask<Object, Void, Bitmap[]>()
		{

			@Override
			protected Bitmap[] doInBackground(Object... params)
			{
				// Slot 0 holds the asset image and slot 1 the captcha.
				Bitmap[] results = new Bitmap[2];
				try
				{
					Bitmap assetImage = null;
					// The image is optional: a missing URL or a failed download leaves slot 0
					// null, and the dialog then uses a fallback icon.
					if (assetInfo.getImageUrl() != null)
						assetImage = downloadBitmap(assetInfo.getImageUrl());
					results[0] = assetImage;

					Bitmap captchaImage = fetchCaptcha();
					results[1] = captchaImage;
				}
				catch (ProxyException e)
				{
					// Only a captcha failure discards both results. onPostExecute then fails when
					// indexing null and reports through callback.error from its catch block.
					results = null;
				}

				return results;
			}

			@Override
			protected void onPostExecute(Bitmap[] results)
			{
				try
				{
					// Views are built here rather than in doInBackground because they must be
					// created on the UI thread.
					final View dialogView = buildDialogView(assetInfo, activity, callback, results[0], results[1]);
					// Clears the array's references; the ImageViews keep their own.
					results[0] = null;
					results[1] = null;

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);

					ScrollView scroll = new ScrollView(activity);
					scroll.addView(dialogView);
					scroll.setHorizontalScrollBarEnabled(false);
					scroll.setVerticalScrollBarEnabled(false);
					builder.setView(scroll);

					builder.setTitle("Satın Alma İşlemi");
					// Not cancelable, so back presses and outside taps do not close it; the user
					// must press one of the two buttons.
					builder.setCancelable(false);
					builder.setNeutralButton("Tamam", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Reads the captcha through ID 1008, set in buildDialogView.
							// AlertDialog buttons dismiss the dialog on click, so a failed
							// purchase ends with callback.error rather than a retry in this
							// dialog.
							final EditText captchaField = (EditText) dialogView.findViewById(1008);
							final String captcha = captchaField.getText().toString() != null ? captchaField.getText().toString() : "";
							(new AsyncTask<Object, Void, String>()
							{
								// A separate spinner owned by this task, shown in onPreExecute on
								// the UI thread and dismissed in onPostExecute.
								ProgressDialog progressDialog;

								@Override
								protected void onPreExecute()
								{
									progressDialog = ProgressDialog.show(activity, "", "Bekleyiniz...", true);
								}

								@Override
								protected String doInBackground(Object... params)
								{
									// Returns null when buyAsset completes and otherwise the
									// caught exception's message; onPostExecute treats null as
									// success.
									try
									{
										buyAsset(assetInfo.getGuid(), captcha);
									}
									catch (Exception e1)
									{
										return e1.getMessage();
									}

									return null;
								}

								@Override
								protected void onPostExecute(String result)
								{
									progressDialog.dismiss();
									progressDialog = null;
									if (result == null)
									{
										// success is reported before the notice is shown and
										// before the activation is logged.
										callback.success();

										// The asset activation is logged once the user confirms this dialog
										AlertDialog dialog = new AlertDialog.Builder(activity).create();
										dialog.setTitle("Bilgi");
										dialog.setMessage("İşleminiz başarılı");
										dialog.setCancelable(false);
										dialog.setButton("Tamam", new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface arg0, int arg1)
											{
												// Logging makes a network request from a click
												// handler, so it runs on a plain thread; its
												// failures are ignored.
												new Thread(new Runnable()
												{

													@Override
													public void run()
													{
														try
														{
															logActivation(assetInfo.getGuid(), captcha);
														}
														catch (Exception e1)
														{
														}
													}
												}).start();
											}
										});
										dialog.show();
									}
									else
										callback.error(result);
								}

							}).execute();
						}
					});
					builder.setNegativeButton("İptal", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Pressing the negative button only reports cancellation; no request
							// is sent.
							callback.cancel();
						}
					});

					// The spinner is dismissed only after the dialog is fully built, just before
					// it is shown.
					progressDialog.dismiss();
					builder.show();
				}
				catch (Exception e)
				{
					// Any failure while building, including a null results array, closes the
					// spinner and reports the exception message.
					progressDialog.dismiss();
					callback.error(e.getMessage());
				}
			}

		}).execute();
	}

	/**
	 * Blocks until the GetAssetInfo request completes and returns the parsed record whose fields
	 * showPurchaseDialog reads. Like assetGuid, appId is appended without URL encoding.
	 */
	public AssetInfo getAssetInfo(String appId, String assetGuid) throws ProxyException
	{
		try
		{
			StringBuffer url = new StringBuffer();
			url.append(baseUrl).append("GetAssetInfo?").append("appId=").append(appId).append("&").append("assetGuid=").append(assetGuid).append("&client_version_num=").append("2.0");

			String ret = httpFetcher.fetchString(url.toString());
			JSONObject obj = new JSONObject(ret);
			if (obj.getInt("errorCode") == 0)
			{
				JSONObject remoteData = obj.getJSONObject("remoteData");
				// Success needs both levels: errorCode 0 from the proxy and an e of "0" inside
				// remoteData, which itself is the asset record.
				if (!remoteData.getString("e").equals("0"))
					throw new ProxyException(Integer.parseInt(remoteData.getString("e")), remoteData.getString("r"));
				else
				{
					AssetInfo assetInfo = parseAssetInfo(remoteData);
					return assetInfo;
				}
			}
			else
				throw new ProxyException(obj.getInt("errorCode"), obj.getString("errorMsg"));
		}
		catch (JSONException e)
		{
			throw new ProxyException(e);
		}
		catch (IOException e)
		{
			throw new ProxyException(e);
		}
		catch (ServiceException e)
		{
			throw new ProxyException(e);
		}
	}
}
