/*
 * Resolves the local host and writes each address byte as two hex digits, so an IPv6 address gives
 * 32 digits; a failed lookup throws UnknownHostException.
 */
package hone.core.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Network address helpers.
 */
public abstract class NetAddressUtils {

	/**
	 * The local host's address bytes as lower-case hex, e.g. 127.0.0.1 gives "7f000001".
	 */
	public static String getHexLocalAddress() throws UnknownHostException {
		byte[] address = InetAddress.getLocalHost().getAddress();
		StringBuilder hex = new StringBuilder();
		for (byte b : address) {
			// Masking makes a negative byte 0 to 255, so byte -1 prints "ff" rather than a
			// sign-extended value.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
