/*
 * Holds shared server constants: the packet start byte, server state codes, the port for each
 * state, and the symmetric key used to encrypt and decrypt server packets.
 */
package com.mivolin.core_1msmartphone.model.server;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.utils.Converter;

import javax.crypto.SecretKey;

public class ServerUtils {
	public static final byte START_BYTE = (byte) 0xfa;
	public static final byte SERVER_STATE_UNDEFINED = (byte) 0xFF;
	public static final byte SERVER_STATE_USUAL = (byte) 0x00;
	/**
	 * Built once when the class is initialized, so AppCore.getContext() must already return a
	 * context; an exception here surfaces as ExceptionInInitializerError.
	 */
	private static final SecretKey SECRET_KEY = createSecretKey();

	private static SecretKey createSecretKey() {
		String ssk = AppCore.getContext().getString(R.string.ssk);
		
		byte[] byteArrayFromHexString = Converter.getByteArrayFromHexString(
				ssk.replace("uI","F").replace("_", "1"));
		byteArrayFromHexString[byteArrayFromHexString.length - 1] = (byte) 0x83;
		byteArrayFromHexString[0] = (byte) (byteArrayFromHexString[0] + 0x11);
		// Each byte from index 1 is XORed with the already transformed previous byte plus its
		// index, so the pass must run left to right after the first byte is adjusted.
		for(int k=1; k<byteArrayFromHexString.length; k++) {
			byteArrayFromHexString[k] = (byte) (byteArrayFromHexString[k] ^
					(byteArrayFromHexString[k-1] + k));
		}
		
		SecretKey secretKey = Security.createSecretKeyByBytes(byteArrayFromHexString);
		return secretKey;
	}
	
	public static SecretKey getSecretKey() {
		return SECRET_KEY;
	}

	public static int getServerPort(byte serverState) {
		int port = 7760;
		// SERVER_STATE_USUAL gives 7752; UNDEFINED and every other value give 7760.
		switch (serverState) {
		case ServerUtils.SERVER_STATE_UNDEFINED:
			port = 7760;
			break;
		case ServerUtils.SERVER_STATE_USUAL:
			port = 7752;
			break;
		default:
			port = 7760;
			break;
		}
		return port;
	}

}
