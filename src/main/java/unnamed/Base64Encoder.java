/*
 * Encodes bytes as standard padded Base64. Each group of three bytes is packed into 24 bits and
 * split into four 6-bit alphabet indices, and a missing second or third byte is written as '='.
 * The output length is ((n + 2) / 3) * 4, so "Ma" gives "TWE=" and an empty array gives "".
 */
package unnamed;

public final class Base64Encoder {
	public final static String encode(byte[] abData) {
		int nDataLen;
		char[] szDest;
		//
		nDataLen = abData.length;
		szDest = new char[((nDataLen + 2) / 3) << 2];
		for (int i = 0, iw = 0; i < nDataLen; i += 3, iw += 4) {
			boolean fHasB1 = false;
			boolean fHasB2 = false;
			// The first byte of a group always exists because i stays below the length. The next
			// two are ORed in only when present, so missing ones leave zero bits.
			int b = abData[i] & 0xff;
			b <<= 8;
			if (i + 1 < nDataLen) {
				fHasB1 = true;
				b = (b | (abData[i + 1] & 0xff));
			}
			b <<= 8;
			if (i + 2 < nDataLen) {
				fHasB2 = true;
				b = (b | (abData[i + 2] & 0xff));
			}
			// index 64 is the '=' padding character
			szDest[iw + 3] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=" //
			.charAt(fHasB2 ? (b & 0x3f) : 64);
			b >>= 6;
			szDest[iw + 2] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=" //
			.charAt(fHasB1 ? (b & 0x3f) : 64);
			b >>= 6;
			szDest[iw + 1] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=" //
			.charAt(b & 0x3f);
			b >>= 6;
			szDest[iw] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=" //
			.charAt(b & 0x3f);
		} 
		return new String(szDest);
	}

}
