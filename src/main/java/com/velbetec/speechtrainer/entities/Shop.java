/*
 * Keeps one shared instance holding shop icon URLs parsed from XML with Simple XML. load reads the
 * XML from the app's preference store under CacheKey.SHOP, falling back to a default shared
 * preference when that value is null or blank. save writes a response to the store, falling back
 * to that default preference when the store reports failure. Both then call parseMetadata, which
 * sets metadata and the error flag. metadata starts null, so getIconUrl needs a parse to have
 * succeeded first.
 */
package com.velbetec.speechtrainer.entities;

import android.content.Context;
import android.preference.PreferenceManager;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.storage.cache.CacheKey;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class Shop {
	private ShopMetadata metadata;
	private boolean error = false;
	
	private static Shop instance = new Shop();
	
	@Root(name="Shop")
	public static class ShopMetadata {
		
		@Attribute(name = "url", required=false)
		private String mIconUrl;
		
		@Attribute(name = "urlSmall", required=false)
		private String mSmallIconUrl;
		
	}
	
	public static Shop getInstance()
	{
		return instance;
	}
	
	public String getIconUrl() {
		// Throws NullPointerException if no parse has ever succeeded, because metadata is still
		// null.
		return metadata.mIconUrl;
	}
		
	public void load(Context context) {
		String shopXml = TrainerApplication
				.getPreferenceStore().getString(
						CacheKey.SHOP);

		// If needed, read from shared preferences:
		if ((shopXml == null) || shopXml.trim().length() < 1) {
			shopXml = PreferenceManager
					.getDefaultSharedPreferences(
							context)
					.getString("shop_xml_string", null);
		}

		// Can receive null when neither source holds a value; the parse then fails and sets the
		// error flag.
		parseMetadata(shopXml);
	}
	
	public boolean isError() {
		return error;
	}
	
	public void save(String response, Context context) {

		
		boolean success = TrainerApplication.getPreferenceStore()
				.putString(CacheKey.SHOP, response);

		// Fall back to the default shared preferences when the store rejects the value
		if (!success) {
			PreferenceManager
					.getDefaultSharedPreferences(context)
					.edit()
					.putString("shop_xml_string",
							response).commit();
		}
		parseMetadata(response);

	}
	
	/**
	 * Synchronized on the instance so concurrent load and save calls parse one at a time;
	 * getIconUrl and isError read without that lock.
	 */
	private synchronized void parseMetadata(String response) {
		Serializer serializer = new Persister();
		
		try {
			metadata = serializer.read(ShopMetadata.class,
						response);
			
			error = false;
			
		} catch (Exception e) {
			error = true;
			e.printStackTrace();
		}
		
		// When read throws, metadata keeps its earlier value, so error ends false again if an
		// earlier parse succeeded.
		if (metadata != null) {
			error = false;
		} else {
			error = true;
		}	
	}
	
	
}
