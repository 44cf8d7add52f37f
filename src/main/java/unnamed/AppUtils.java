/*
 * Gathers static helpers and a few lazily filled caches used across the app. urlEncode chains
 * toCp1251Bytes into percentEncode, which looks bytes up in the safeChars table filled by the
 * static initializer. parseGeoPoint relies on parseFloatChars, and crc32 builds crcTable on its
 * first call and reuses it afterwards. The screen density and manufacturer are fetched once
 * through reflection and kept in static fields, and sdkVersion is set when the class loads. The
 * stream readers, little-endian packers, rectangle tests and file listing share no state.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public final class AppUtils {
	public static float max(float d1, float d2) {
		return (d1 > d2) ? d1 : d2;
	}
	
	public static float min(float d1, float d2) {
		return (d1 > d2) ? d2 : d1;
	}
	
	/**
	 * Indexed by an unsigned byte value; true marks the bytes percentEncode copies unescaped:
	 * ASCII letters, digits, '-', '_', '.', '*' and space. Every other entry stays false.
	 */
	protected final static boolean[] safeChars = new boolean[256];

	static {
		int i;
		// alphanumeric chars
		for (i = 'a'; i <= 'z'; i++) safeChars[i] = true;
		for (i = 'A'; i <= 'Z'; i++) safeChars[i] = true;
		for (i = '0'; i <= '9'; i++) safeChars[i] = true;
		// other valid chars
		safeChars['-'] = true;
		safeChars['_'] = true;
		safeChars['.'] = true;
		safeChars['*'] = true;
		safeChars[' '] = true;
	}
	
	public static native void InvertBitmapNative(int[] a, int Width);
	public static native void InvertBitmapNative(short[] a, int Width);
	
	private static char toDigitChar(int i, int radix) {
		// Yields the digit for i in the given radix: '0'..'9' for 0..9 and lowercase letters from
		// 10 on (10 + 0x57 = 'a'). Returns char 0 when i is outside [0, radix) or the radix is
		// outside 2..36.
		return (i >= radix || i < 0 || radix < 2 || radix > 36) ? (char)0 : (char)(i < 10 ? i + 0x30 : i + 0x57);		
	}
	
	/**
	 * Produces exactly one byte per char. U+0401 and U+0451 become 0xA8 and 0xB8, and chars from
	 * U+040A to U+044F are shifted down by 0x350 (U+0410 gives 0xC0). Every other char keeps only
	 * its low 8 bits. Returns null for null.
	 */
	public static byte[] toCp1251Bytes(String s) {
		if (s == null) return null;
		byte[] bDst = new byte[s.length()];		
		for (int i = 0; i < s.length(); i++) {
			int chu16 = s.charAt(i);
			if (chu16 == '\u0401') chu16 = '\u00A8';
			if (chu16 == '\u0451') chu16 = '\u00B8';
			if (chu16 > '\u0409' && chu16 < '\u0450') chu16 -= 0x350;
			bDst[i] = (byte)chu16;
		}
		return bDst;
	}
	
	/**
	 * Copies safe bytes unchanged, turns a space into '+', and writes any other byte as '%'
	 * followed by two uppercase hex digits; the bytes of "a b/" give "a+b%2F". Returns null for
	 * null.
	 */
	public static byte[] percentEncode(byte[] bSrc) {
		if (bSrc == null) return null;
		ByteArrayOutputStream bufstr = new ByteArrayOutputStream();		
		for (int i = 0; i < bSrc.length; i++) {
			int j = bSrc[i];
			// Java bytes are signed, so 0x80..0xFF arrive as -128..-1 and are lifted into 0..255
			// before indexing safeChars.
			if (j < 0) {
				j += 256;
			}
			if (safeChars[j]) {
				if (j == 0x20) j = 0x2b;
				bufstr.write(j);
			} else {
				bufstr.write('%');
				char ch = toDigitChar(15 & (j >> 4), 16);
				// converting to use uppercase letter as part of
				// the hex value if ch is a letter.
				if (Character.isLetter(ch)) {
					ch = Character.toUpperCase(ch);
				}
				bufstr.write(ch);
				ch = toDigitChar(15 & j, 16);
				if (Character.isLetter(ch)) {
					ch = Character.toUpperCase(ch);
				}
				bufstr.write(ch);
			}
		}
		return bufstr.toByteArray();
	}
	
	/**
	 * Drains the stream in 1 KB chunks until read returns -1 and returns the collected bytes, or
	 * null for a null stream. Only the output buffer is closed here, so closing the input is left
	 * to the caller.
	 */
	public static byte[] readAllBytes(final InputStream in) throws IOException {
		if (in == null) return null;
        byte[] buf = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
	        int b;
	        while ((b = in.read(buf)) != -1) {
	        	if (b > 0) {
	                baos.write(buf, 0, b);
	        	}
	        }
        }
        finally {
            if (baos != null) baos.close();
        }
        return baos.toByteArray();
	}
	
	/**
	 * Keeps reading until count bytes are in buffer or the stream ends, and returns how many
	 * arrived; a result below count means the end came first. Returns -1 for a null stream or one
	 * that ends before any byte is read, and returns count itself when it is zero or negative.
	 */
	public static int readAvailable(InputStream is, byte[] buffer, int offset, int count) throws IOException {
		if (is == null) return -1;
		if (count <= 0) return count;
		int bytesRead = is.read(buffer, offset, count);
		if (bytesRead != -1) {
			while (bytesRead < count) {
				int c = is.read(buffer, offset + bytesRead, count - bytesRead);
				if (c == -1) {
					return (bytesRead > 0) ? bytesRead : -1;
				}
				bytesRead += c;
			}
			return bytesRead;
		}
		return -1;
	}
	
	/**
	 * Succeeds only when exactly count bytes were stored at offset. An end of stream before that
	 * returns false and leaves the part that already arrived in the buffer. A count of zero or
	 * less gives true without reading.
	 */
	public static boolean readFully(InputStream is, byte[] buffer, int offset, int count) throws IOException {
		if (is == null) return false;
		if (count <= 0) return true;
		int bytesRead = is.read(buffer, offset, count);
		if (bytesRead == -1) return false;
		while (bytesRead < count) {
			int c = is.read(buffer, offset + bytesRead, count - bytesRead);
			if (c == -1) return false;
			bytesRead += c;
		}
		return true;
	}

	/**
	 * Checks for the gzip magic bytes 0x1f 0x8b at the start; arrays of two bytes or fewer are
	 * rejected.
	 */
	public static boolean isGzip(final byte[] arData) {
		if ((arData == null) || (arData.length <= 2)) return false;
		return ((arData[0] & 0xff) == 0x1f) && ((arData[1] & 0xff) == 0x8b);
	}
	
	/**
	 * Computes the standard reflected CRC-32 through a 256-entry table and returns it as an
	 * unsigned value in a long. An empty array gives 0, because the start value 0xFFFFFFFF is
	 * XORed with itself.
	 */
	public static long crc32(byte[] bytes) {
		int crc = 0xFFFFFFFF; // initial contents of LFBSR
		final int POLY = 0xEDB88320; // reverse polynomial
		if (crcTable == null) {
			// create lookup table
			crcTable = new int[256];
			int i, j;
			int k;
			// one entry per byte value
			for (i = 0; i <= 255; i++) {
				// Entry i is i shifted right eight times, XORing in the polynomial whenever the
				// bit shifted out is 1.
				k = i;
				for (j = 8; j > 0; j--) {
					if ((k & 1) == 1) {
						k = (k >>> 1) ^ POLY;
					} else {
						k >>>= 1;
					}
				}
				crcTable[i] = k;
			}
		}
		// i counts down the remaining bytes while j indexes them; the 0xFF mask lets only the low
		// 8 bits of each sign-extended byte select the table entry.
		for (int i = bytes.length, j = 0; --i >= 0; j++) {
			int t = (crc ^ bytes[j]);
			crc = (crc >>> 8) ^ crcTable[t & 0xFF];
		}
		return (crc ^ 0xFFFFFFFF) & 0xFFFFFFFFL;
	}

	// Reads a little-endian 32-bit int
	public static int readIntLE(byte[] bytes, int offset) {
		int val = 0;
		for (int i = 0; i < 4 && offset + i < bytes.length; i++) {
			// Byte i lands at bit 8 * i, and bytes past the end of the array count as zero, so
			// {0x01, 0x02} read at offset 0 gives 0x0201 = 513.
			val = val | ((bytes[offset + i] & 0xFF) << (i << 3));
		}
		return val;
	}

	/**
	 * Stores the low byte first and shifts right between bytes, so 513 becomes 0x01, 0x02, 0x00,
	 * 0x00. Bytes that would fall past the end of dest are skipped without error.
	 */
	public static void writeIntLE(int val, byte[] dest, int offset) {
		for (int i = 0; i < 4 && offset + i < dest.length; i++) {
			dest[offset + i] = (byte) val;
			val = val >> 8;
		}
	}

	// Reads a little-endian 16-bit value
	public static int readShortLE(byte[] bytes, int offset) {
		int val = 0;
		for (int i = 0; i < 2 && offset + i < bytes.length; i++) {
			val = val | ((bytes[offset + i] & 0xFF) << (i << 3));
		}
		return val;
	}

	/**
	 * Works like writeIntLE for the low 16 bits: 513 is written as 0x01, 0x02.
	 */
	public static void writeShortLE(int val, byte[] dest, int offset) {
		for (int i = 0; i < 2 && offset + i < dest.length; i++) {
			dest[offset + i] = (byte) val;
			val = val >> 8;
		}
	}

	/**
	 * Parses s[start, end) as an optional sign, digits and at most one '.', with no exponent and no
	 * checks; "-12.5" gives -12.5. The range must be non-empty. The tables allow up to 5 integer
	 * digits and 8 fraction digits.
	 */
	public static float parseFloatChars(final char[] s, int start, int end) {
		float value;
		int p = end;
		boolean isNeg;
		boolean hasSign;
		char ch;
		value = 0.0f;
		// With no '.', p stays at end, so every digit counts toward the integer part.
		for (int i = start; i < end; i++) {
			if (s[i] == '.') {
				p = i;
				break;
			}
		}		
		ch = s[start];
		hasSign = (isNeg = (ch == '-')) || (ch == '+');
		if (hasSign) {
			start++;
		}
		// Walks the integer digits leftward from the '.', with k picking the power of ten. For
		// "-12.5", p is 3 and start moves to 1, giving 2*1 + 1*10 = 12; the fraction loop then
		// adds 5*0.1 before the sign is applied.
		for (int i = p - 1, k = 0; i >= start; i--, k++) {
			value += (s[i] - 0x30) * powersOf10[k];
		}
		for (int i = p + 1, k = 0; i < end; i++, k++) {
			value += (s[i] - 0x30) * negPowersOf10[k];
		}
		if (isNeg) value = -value;
		return value;
	}
	
	/**
	 * Always writes the integer part, a '.', and exactly six fraction digits, truncated rather
	 * than rounded, so 2.5 gives "2.500000". The sign is written separately, so -0.5, whose int
	 * part is 0, still gives "-0.500000".
	 */
	public static String formatDouble(double d) {
		int intPart;
		double floatPart;		
		StringBuilder sb = new StringBuilder(10);
		intPart = abs((int)d); 
		if (d < 0.0d) {
			sb.append('-');
		}
		sb.append(intPart);
		sb.append('.');
		floatPart = d;
		if (d < 0.0d) {
			floatPart = -d;
		}
		floatPart = floatPart - intPart;
		// Added before each truncation and carried into the remainder, so a digit held as
		// something like 4.9999999999 is written as 5 rather than 4.
		double delta = 0.000000001d;
		for (int i = 0; i < 6; i++) {
			floatPart = 10.0d * floatPart; 
			int dig = abs((int)(floatPart + delta));
			sb.append(dig);
			floatPart = floatPart - dig + delta;
		} 
		return sb.toString();
	}
	
	/**
	 * Returns "" for null; otherwise returns the string's CP1251 bytes, percent-encoded, as an
	 * all-ASCII string.
	 */
	public final static String urlEncode(final String s) {
		if (s == null) return "";
		return new String(percentEncode(toCp1251Bytes(s)));
	}
	
	public final static int abs(int i) {
		return (i < 0) ? -i : i;
	}

	private static final float[] powersOf10 = {1.0f, 10.0f, 100.0f, 1000.0f, 10000.0f};
	private static final float[] negPowersOf10 = {0.1f, 0.01f, 0.001f, 0.0001f, 0.00001f, 0.000001f, 0.0000001f, 0.00000001f};
	/**
	 * Built by the first crc32 call and kept for all later calls.
	 */
	private static int[] crcTable = null;
	
	/**
	 * Rounds halves away from zero. The cast truncates toward zero and the leftover fraction
	 * decides whether to step outward, so 2.5 gives 3, -2.5 gives -3 and 2.4 gives 2.
	 */
	public final static int round(float f) {
		int rounded = (int) f;
		if (f > 0) {
			float d = f - rounded;
			if (d >= 0.5) {
				rounded = (rounded + 1);
			}
		} else if (f < 0) {
			float d = f - rounded;
			if (d <= -0.5) {
				rounded = (rounded - 1);
			}
		}
		return rounded;
	}
	
	/**
	 * Zero means not yet known; getDensityDpi fills it in.
	 */
	private static int cachedDensityDpi = 0;
	
	/**
	 * After the first successful lookup this returns the cached value and ignores c. densityDpi is
	 * read through reflection; if that throws, density * 160 is used instead, so a density of 1.5
	 * gives 240. If the metrics are null, the cache stays 0 and the next call tries again.
	 */
	public final static int getDensityDpi(Context c) {
		if (cachedDensityDpi == 0) {
			DisplayMetrics dm = c.getResources().getDisplayMetrics();
			if (dm != null) {				
				try {
					Field f = DisplayMetrics.class.getField("densityDpi");
					if (f != null) {
							cachedDensityDpi = f.getInt(dm);
					}
				} catch (Throwable ex) {
					cachedDensityDpi = Math.round(dm.density * 160.0f);
				}
			}
		}		
		return cachedDensityDpi;
	}
	
	/**
	 * Parses "latitude,longitude" split at the first comma, returning null for a null string or
	 * for one with no comma or a leading comma. With old set, both halves go through
	 * Float.parseFloat, which checks their format. Otherwise parseFloatChars reads them unchecked,
	 * so "12.5,-3.25" gives 12.5 and -3.25.
	 */
	public final static GeoPoint parseGeoPoint(final String sGeoPoint, boolean old) {
		if (sGeoPoint == null) return null;
		int i = sGeoPoint.indexOf(',');
		if (i <= 0) return null;
		char[] sa = sGeoPoint.toCharArray();
		float latitude = 0.0f;
		float longitude = 0.0f;
		if (old) {
			latitude = Float.parseFloat(new String(sa, 0, i));
			longitude = Float.parseFloat(new String(sa, i + 1, sa.length - i - 1));
		} else {
			latitude = AppUtils.parseFloatChars(sa, 0, i);
			longitude = AppUtils.parseFloatChars(sa, i + 1, sa.length);
		}
		return new GeoPoint(latitude, longitude);		
	}
	
	private static String cachedManufacturer = null;
	
	/**
	 * Reads Build.MANUFACTURER through reflection once and caches it, storing "Unknown" if
	 * anything throws. A null field value leaves the cache empty, so the lookup repeats on the
	 * next call.
	 */
	public final static String getManufacturer() {
		if (cachedManufacturer != null) return cachedManufacturer;
		try {
			Build o = new Build();
			Field f = Build.class.getField("MANUFACTURER");
			if (f != null) 
				cachedManufacturer = (String)f.get(o);
			else
				cachedManufacturer = "Unknown";			
		}
		catch (Throwable ex) {
			cachedManufacturer = "Unknown";			
		}
		return cachedManufacturer;
	}
	
	/**
	 * Defaults to 3. The initializer below keeps that value when Build.VERSION.SDK is "3" and
	 * otherwise reads SDK_INT reflectively; if anything throws, the current value is left in
	 * place.
	 */
	public static int sdkVersion = 3;
	
	static {
		try {
			if (Build.VERSION.SDK.equals("3")) {
				sdkVersion = 3;
			} else {
				Field f = Build.VERSION.class.getField("SDK_INT");
				if (f != null) {
					sdkVersion = f.getInt(null);
				}
			}
		}		
		catch (Throwable ex) {
		}
	}

	/**
	 * True when x and y are both below 128 and each far edge, x + extentX and y + extentY, is
	 * above zero; an int sum that wraps below its start is also accepted. For example, x = -10
	 * with extentX = 20 passes on the x side, with an edge at 10.
	 */
	public final static boolean isWithinRange(int x, int y, int extentX, int extentY) {
		int t1, t2;
		t1 = x + extentX;
		t2 = y + extentY;
		return (128 > x) && (128 > y) && ((t1 < x) || (t1 > 0)) && ((t2 < y) || (t2 > 0));
	}
	
	/**
	 * All comparisons are strict, so points on an edge count as outside: with x1 = 0 and w1 = 10,
	 * both x2 = 0 and x2 = 10 fail.
	 */
	public final static boolean rectContainsPoint(int x1, int y1, int w1, int h1, int x2, int y2) {
		return (x1 < x2) && (x1 + w1 > x2) && (y1 < y2) && (y1 + h1 > y2);
	}
	
	/**
	 * Rectangles that only touch along an edge do not count as overlapping, since every comparison
	 * is strict.
	 */
	public final static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return (x1 < x2 + w2) && (x1 + w1 > x2) && (y1 < y2 + h2) && (y1 + h1 > y2);
	}
	
	/**
	 * Takes longs, so the edge sums cannot overflow for int-sized inputs. Rectangle 1 must lie
	 * strictly inside rectangle 2, with no shared edge.
	 */
	public final static boolean rectInsideRect(long x1, long y1, long w1, long h1, long x2, long y2, long w2, long h2) {
		return (x2 < x1) && (x1 + w1 < x2 + w2) && (y1 > y2) && (y1 + h1 < y2 + h2);
	}
	
	/**
	 * Accepts layers 0 to 22 and tile indices below 2^(layer + 1); at layer 3 that bound is 16, so
	 * x and y must lie in 0..15.
	 */
	public final static boolean isValidTileCoords(int xTile, int yTile, int layer) {
		if ((xTile < 0) || (yTile < 0) || (layer < 0) || (layer >= 23)) return false;
		int ne = (1 << layer) << 1;
		return (xTile < ne) && (yTile < ne);
	}
	
	/**
	 * Lists base names with the extension removed. With external storage mounted, it filters the
	 * folder at path under the storage root through ExtensionFilter. Otherwise it returns the
	 * app's private file names, or an empty array when includeRoot is false or context is null.
	 * Returns null if the folder listing yields null, and an empty array if the storage access
	 * throws.
	 */
	public final static String[] listFileNames(String path, String extension, boolean includeRoot, Context context) {
		File[] files = new File[0];
		File folder;
		String ext = '.' + extension;
		String[] fileNames = null;
		boolean existingSDcard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		String sdCardPath = existingSDcard ? Environment
				.getExternalStorageDirectory().getAbsolutePath() : Environment
				.getDataDirectory().getAbsolutePath();

		StringBuffer bufstr = new StringBuffer(sdCardPath);
		// Adds a separator only when path is non-empty and has no leading '/'.
		if ((path != null) && (path.length() > 0) && (!path.startsWith("/"))) {
			bufstr.append('/');
		}
		bufstr.append(path);
		try {
			if (existingSDcard) {
				Log.d("bufstr=", bufstr.toString());
				ExtensionFilter extFilter = new ExtensionFilter(ext);
				folder = new File(bufstr.toString());
				files = folder.listFiles(extFilter);
			} else {
				if ((!includeRoot) || (context == null))
					return new String[0];
				String[] names = context.fileList();
				for (int i = 0; i < names.length; i++) {
					int j = names[i].indexOf(ext);
					// Private names are cut at the first occurrence of the extension; names
					// without it are returned whole.
					if (j >= 0) names[i] = names[i].substring(0, j);
				}
				return names;
			}
		} catch (Exception ex) {
			Log.e("***", "sdcard access error");
		}
		if (files != null) {
			fileNames = new String[files.length];
			for (int i = 0; i < fileNames.length; i++) {
				String filename = files[i].getName();
				// Drops as many trailing characters as ".extension" has, so "a.txt" listed with
				// extension "txt" gives "a".
				filename = filename.substring(0, filename.length() - ext.length());
				fileNames[i] = filename;
			}
		}
		return fileNames;
	}
};
