/*
 * Utility methods that turn a string into a lowercase 32-character MD5 hex digest, or into a
 * Base64 SHA1-with-RSA signature made with a Base64 PKCS#8 private key; both return null instead
 * of throwing when anything fails.
 */
package com.velbetec.payments.alipay.deprecated;

import app.telemetry.Logger;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class AlipaySigner {
	//generate MD5 digest
	public static String md5Hex(String aInput) {
		String mDigest = null;
		char hexDigits[] =
			{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			//create md5 digest maker
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			
			//get the digest from the input string
			byte[] digest = mdInst.digest(aInput.getBytes());
			
			//convert digest from bytes to hex
			char hexDigest[] = new char[32];
			
			// Write index into hexDigest: each of the 16 digest bytes yields two chars, high
			// nibble first, so 0xAB becomes "ab".
			int md = 0;
			for (int i = 0; i < 16; i++) {
				byte b = digest[i];
				// The mask after the unsigned shift drops the sign-extension bits, so byte -85
				// (0xAB) still indexes 'a'.
				hexDigest[md++] = hexDigits[(b >>> 4) & 0x0f];
				hexDigest[md++] = hexDigits[b & 0x0f];
			}
			mDigest = new String(hexDigest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mDigest;
	}
	
	//sign string with RSA key
	public static String signRsa(String aInput, String aKey) {
		try {
			// The MIME decoder accepts keys wrapped across lines; the decoded bytes must be PKCS#8
			// and the "BC" provider must be registered, or the catch returns null.
			PKCS8EncodedKeySpec mPriPKCS8 = new PKCS8EncodedKeySpec(java.util.Base64.getMimeDecoder().decode(aKey));
			KeyFactory keyf = KeyFactory.getInstance("RSA", "BC");
			PrivateKey priKey = (PrivateKey) keyf.generatePrivate(mPriPKCS8);
			
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(priKey);
			signature.update(aInput.getBytes("UTF-8"));
			byte[] signed = signature.sign();
			return java.util.Base64.getEncoder().encodeToString(signed);
		} catch (Exception e) {
			Logger.errorWithThrowable("RSA", "Error signing", e);
			return null;
		}
	}
}
