/*
 * Helpers for pixel sizes, remembered login data and byte encoding. Credentials go to the private
 * "DeltaWifi" preferences and are mirrored into the User singleton and Consts.AUTO_CONNECT_VALUE.
 * The byte helpers turn a string, an IP and the UDP port into fixed-size arrays, using
 * HexaStringToByteX to parse hex text.
 */
package com.torvirix.delta.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvirix.delta.Consts;
import com.torvirix.delta.model.members.User;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tools {
	private static Float scale;

	public static int dpToPixel(int dp, Context context) {
		// The density comes from the first context passed and is reused for every later call.
		if (scale == null) {
			scale = context.getResources().getDisplayMetrics().density;
		}
		// The result is truncated: 5 dp at density 1.5 gives 7.
		return (int) (dp * scale);
	}

	public static void saveCredentials(Context context) {
		SharedPreferences settings = context.getSharedPreferences("DeltaWifi", Context.MODE_PRIVATE);

		SharedPreferences.Editor e = settings.edit();
		e.putString("email", User.getInstance().getLogin());
		// Stores the SHA-1 hash held by User, not a typed password.
		e.putString("pass", User.getInstance().getPasswordSHA1());
		e.putBoolean("autoconnect", Consts.AUTO_CONNECT_VALUE);
		e.commit();
	}

	public static void removeData(Context context) {
		SharedPreferences settings = context.getSharedPreferences("DeltaWifi", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = settings.edit();
		// The keys are overwritten with empty values rather than deleted, and loadCredentials
		// reads those the same as absent keys.
		e.putString("email", "");
		e.putString("pass", "");
		e.putBoolean("autoconnect", false);
		e.commit();
	}

	public static void loadCredentials(Context context) {
		SharedPreferences settings = context.getSharedPreferences("DeltaWifi",Context.MODE_PRIVATE);
		User.getInstance().setLogin(settings.getString("email", ""));
		User.getInstance().setPasswordSHA1(settings.getString("pass", ""));
		Consts.AUTO_CONNECT_VALUE = settings.getBoolean("autoconnect", false);
	}

	public static byte[] getHex(String connectionString, int memorySize) {
		final byte[] answer = new byte[memorySize];
		for (int i = 0; i < memorySize; i++) {
			if (i < connectionString.length()) {
				// Each character becomes its code value: 'A' gives hex "41", which parses to byte
				// 0x41. "ab" with memorySize 4 gives 61 62 00 00, and characters past memorySize
				// are dropped.
				answer[i] = Tools.HexaStringToByteX(Integer.toHexString(connectionString.charAt(i)), 1)[0];
			} else {
				answer[i] = 0;
			}
		}
		return answer;
	}

	public static byte[] getIpHex(int[] intArray) {
		int i = 0;
		final byte[] answer = new byte[4];
		// Keeps the low byte of each value; more than four values overflow the array, and fewer
		// leave trailing zeros.
		for (int value : intArray) {
			answer[i] = (byte) (value & 0xff);
			i++;
		}
		return answer;
	}

	public static byte[] getPortHex() {
		final byte[] answer = new byte[2];
		int port = Integer.parseInt(Consts.SERVER_UDP_PORT);
		// Low byte first: port 5000 (0x1388) gives 88 13. A non-numeric port throws
		// NumberFormatException.
		answer[0] = (byte) (port & 0xff);
		answer[1] = (byte) ((port >> 8) & 0xff);
		return answer;
	}

	public static byte[] HexaStringToByteX(String p_Value, int p_Length)
	{
		if (p_Value == null)
			p_Value = "";
		int l_Decal;
		byte[] l_Bytes;
		boolean l_HasError;
		byte l_ByteH;
		byte l_ByteL;

		final StringBuilder l_SB;
		String l_Dst = p_Value;
		// The text is left-padded with zeros to two digits per byte, so "7" with length 1 becomes
		// "07". Longer text is read from the start, and the extra digits are ignored.
		if (l_Dst.length() < (p_Length * 2))
		{
			l_SB = new StringBuilder(l_Dst);
			while (l_Dst.length() < (p_Length * 2))
			{
				l_SB.insert(0,'0');
				l_Dst = l_SB.toString();
			}
		}
		l_Bytes = new byte[p_Length];
		l_Decal = 0;
		l_HasError = false;
		for (int i=0;i<p_Length;i++)
		{
			l_ByteH = 0;
			try
			{
				// A non-hex digit leaves that half of the byte at zero and sets the flag, which is
				// reported once after the loop.
				l_ByteH = (byte) (Integer.parseInt(l_Dst.substring(l_Decal,++l_Decal),16) << 4);
			}
			catch (NumberFormatException l_E)
			{
				l_HasError = true;
			}
			l_ByteL = 0;
			try
			{
				l_ByteL = (byte) (Integer.parseInt(l_Dst.substring(l_Decal,++l_Decal),16));
			}
			catch (NumberFormatException l_E)
			{
				l_HasError = true;
			}
			l_Bytes[i] = (byte)(l_ByteH | l_ByteL);
		}
		if (l_HasError)
		{
			System.err.println("HexaStringToByteX - Not a number format ["+p_Value+"]");
		}
		return l_Bytes;
	}

	public static String digestPassword(String password) {
		String encryptedPasswordUsingSHA1;
		try {
			final MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(password.getBytes());
			final byte byteData[] = md.digest();

			//convert the byte to hex format method
			final StringBuffer sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				// Bytes 0 to 15 get a leading zero so every byte yields two hex digits, giving 40
				// lowercase characters in all.
				if (byteData[i] < 16 && byteData[i] >= 0) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(byteData[i] & 0xff));
			}

			encryptedPasswordUsingSHA1 = sb.toString();
		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
			// If SHA1 is unavailable, the exception text is returned in place of a hash.
			encryptedPasswordUsingSHA1 = e.toString();
		}
		return encryptedPasswordUsingSHA1;
	}
}
