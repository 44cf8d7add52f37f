package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Specialized Reader that reads CP1251 streams into 16-bit unicode chars
 */
public final class Cp1251Reader extends Reader {
	
	private final InputStream is;
	private byte[] buf;
	
	public Cp1251Reader(final InputStream is) {
		this.is = is;
		this.buf = new byte[0x2000];  // read by 8Kb at a time
	}
	
	@Override
	public void close() throws IOException {
		is.close();
	}

	@Override
	public int read(final char[] aDst, int nDstOffs, int nCount) throws IOException {
		// Grows the buffer so that a single call can fill the whole request.
		if (nCount > buf.length) {
			buf = new byte[nCount + 1];
		}
		// Blocks until nCount bytes arrive or the stream ends, and returns -1 at end of stream.
		int nRead = AppUtils.readAvailable(is, buf, 0, Math.min(nCount, buf.length));
		if (nRead <= 0) return nRead;
		for (int i = 0; i < nRead; i++) {
			int chu32 = buf[i] & 0xFF;
			if (chu32 > '\u0080') {
				if (chu32 > '\u00BF') {
					chu32 += 0x350;
				} else {
					switch (chu32) {
					case 0xA8: chu32 = '\u0401'; break; // CYRILLIC CAPITAL LETTER YO
					case 0xB8: chu32 = '\u0451'; break; // CYRILLIC SMALL LETTER YO
					case 0xAA: chu32 = '\u0404'; break; // CYRILLIC CAPITAL LETTER UKRAINIAN IE
					case 0xBA: chu32 = '\u0454'; break; // CYRILLIC SMALL LETTER UKRAINIAN IE
					case 0xAF: chu32 = '\u0407'; break; // CYRILLIC CAPITAL LETTER YI
					case 0xBF: chu32 = '\u0457'; break; // CYRILLIC SMALL LETTER YI
					case 0xB2: chu32 = '\u0406'; break; // CYRILLIC CAPITAL LETTER I
					case 0xB3: chu32 = '\u0456'; break; // CYRILLIC SMALL LETTER I
					case 0xB4: chu32 = '\u0491'; break; // CYRILLIC SMALL LETTER GHE WITH UPTURN
					case 0xB9: chu32 = '\u2116'; break; // NUMERO SIGN
					}					
				}
			}
			aDst[nDstOffs++] = (char)chu32;
		}
		return nRead;
	}

};
