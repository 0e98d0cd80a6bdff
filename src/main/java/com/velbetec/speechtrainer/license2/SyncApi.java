/*
 * Declares what a server-backed licensing and sync client offers: setup with a Context, login and
 * sync status, credentials, token and server URL, request builders named after GET, POST, PUT,
 * DELETE, HEAD and upload, fetching and caching records and reports, and SyncTask.SyncListener
 * registration.
 */
package com.velbetec.speechtrainer.license2;

import android.content.Context;

import app.purchase.AuthRequests;
import app.purchase.CredentialRequests;
import app.purchase.LicenseRequests;
import app.purchase.LmsException;

import com.velbetec.speechtrainer.user.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

public interface SyncApi {
	void initialize(Context context);

	String getVersion();
	
	/**
	 * The status queries and fetches declare LmsException, IOException and SAXException, so
	 * callers must handle server-library, I/O and XML parsing failures.
	 */
	boolean isLoggedIn() throws LmsException, IOException, SAXException;
	boolean isSyncing() throws LmsException, IOException, SAXException;
	String getServerUrl() throws LmsException, IOException, SAXException;

	LicenseRequests.LicenseResponse fetchResponse() throws LmsException, IOException, SAXException;

	String fetchReport(long start, long end) throws LmsException, IOException, SAXException;
	
	LmsConnector.RegisterResult getCachedRecord(String key);
	
	LmsConnector.RegisterResult getRecord(String key, String collectionKey);
	
	LmsConnector.AuthResult createGetRequest(String url, String collectionKey, String filterKey);

	LmsConnector.AuthResult createPostRequest(String url, String collectionKey, String filterKey);

	LmsConnector.RegisterResult getCachedRecordFor(String cacheKey, String url, String collectionKey);
	
	/**
	 * Both ReportSyncTask and SyncTask call getAccount().getLocale() with no null check, so an
	 * implementation used by them must return a User here.
	 */
	User getAccount();
	
	CredentialRequests.CredentialResponse fetchRecord(String key, String collectionKey, boolean override) throws LmsException, IOException, SAXException;
	
	/**
	 * Declares URL, encoding and protocol exceptions along with LmsException and SAXException, but
	 * not IOException.
	 */
	CredentialRequests.CredentialResponse createRecord(String key, String collectionKey, String recordName, boolean update) throws UnsupportedEncodingException, MalformedURLException, ProtocolException, LmsException, SAXException;

	LmsConnector.AuthResult createPutRequest(String url, String collectionKey, String filterKey);

	LmsConnector.AuthResult createDeleteRequest(String url, String collectionKey);
	
	LmsConnector.AuthResult createUploadRequest(AuthRequests.AuthResponse result, String url, String collectionKey, String filterKey, boolean httpPost);
	
	LmsConnector.AuthResult createHeadRequest(String url, String collectionKey);
	
	void updateRecord(CredentialRequests.CredentialResponse response,String url, String collectionKey, boolean uploaded);
	
	void logout(Context context);
	
	void clearCache(Context context);
	
	void setCredentials(String secret, String userName);
	
	void setToken(String accessToken);
	
	void setServerUrl(String serverUrl);
	
	String getToken();
	
	ArrayList<String> getPendingReports();

	String encodeUrl(String s)
			throws UnsupportedEncodingException,
			MalformedURLException, ProtocolException, LmsException, SAXException;

	/**
	 * Takes the same callback type that SyncTask notifies from onPostExecute with a boolean
	 * success.
	 */
	void addListener(SyncTask.SyncListener indicator);

	void removeListener(SyncTask.SyncListener indicator);
}
