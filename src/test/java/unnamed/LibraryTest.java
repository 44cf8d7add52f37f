/*
 * Checks the library's standalone helpers on Robolectric: the pull parser XmlParser, the push
 * parser XmlParser2 feeding a handler such as MapConfigParser, markup text layout, a Cp1251
 * reader, Base64, the AppUtils helpers and Parcel round trips. Each test builds its input inline
 * and asserts on the results directly. XmlParser is driven by calling next() and then reading the
 * name, attributes or text of the current event. XmlParser2 instead pushes start, text and end
 * events into a handler while it parses.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Paint;
import android.os.Environment;
import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import ru.yandex.yandexmapkit.utils.GeoPoint;

/** The unnamed library calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LibraryTest {

    @Test
    public void xmlParserReportsTagsAttributesAndMergedText() throws IOException {
        XmlParser parser = new XmlParser();
        // The input mixes a declaration, a comment, entity and character references, a CDATA
        // section and a self-closing element. The first next() already returns root's START_TAG,
        // so the declaration and the comment yield no events.
        parser.setInput(new StringReader("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- note -->\n"
                + "<root a=\"1 &amp; 2\" b='x'>text &lt;here&gt;<![CDATA[<raw>]]><empty/><c>&#65;&#x42;</c></root>"));
        assertEquals(XmlParser.START_TAG, parser.next());
        assertEquals("root", parser.getName());
        assertEquals(2, parser.getAttributeCount());
        assertEquals("1 & 2", parser.getAttributeValue(0));
        assertEquals("b", parser.getAttributeName(1));
        assertEquals(XmlParser.TEXT, parser.next());
        // The decoded text "text <here>" and the literal CDATA content "<raw>" arrive merged as
        // one TEXT event.
        assertEquals("text <here><raw>", parser.getText());
        assertEquals(XmlParser.START_TAG, parser.next());
        // A self-closing element yields a START_TAG and then an END_TAG with the same name.
        assertEquals(XmlParser.END_TAG, parser.next());
        assertEquals("empty", parser.getName());
        // This skipped event is the START_TAG of c.
        parser.next();
        assertEquals(XmlParser.TEXT, parser.next());
        // The decimal reference &#65; and the hex reference &#x42; decode to A and B.
        assertEquals("AB", parser.getText());
        assertEquals(XmlParser.END_TAG, parser.next());
        assertEquals(XmlParser.END_TAG, parser.next());
        assertEquals("root", parser.getName());
        assertEquals(XmlParser.END_DOCUMENT, parser.next());
    }

    @Test
    public void xmlParserRejectsBrokenDocuments() throws IOException {
        // The inputs are a mismatched end tag, an undefined entity, "]]>" inside text, an unquoted
        // attribute value and a declaration after the root element.
        for (String broken : new String[] { "<a><b></a>", "<a>&unknown;</a>", "<a>x]]>y</a>", "<a x=1/>",
                "<a/>\n<?xml version=\"1.0\"?>" }) {
            XmlParser parser = new XmlParser();
            parser.setInput(new StringReader(broken));
            try {
                // Each input must throw a RuntimeException before END_DOCUMENT. Reaching the end
                // calls fail with the input as its message.
                while (parser.next() != XmlParser.END_DOCUMENT) {
                }
                fail(broken);
            } catch (RuntimeException expected) {
            }
        }
    }

    /**
     * Flattens a layout into "|" per line followed by "x:text " per run, so two lines of one run
     * each read "|0:a |0:b ".
     */
    private static String lines(List layout) {
        StringBuilder text = new StringBuilder();
        for (Object line : layout) {
            text.append('|');
            for (Object run : (List) line) {
                text.append(((TextRun) run).x).append(':').append(((TextRun) run).text).append(' ');
            }
        }
        return text.toString();
    }

    @Test
    public void textLayoutBreaksMarkupIntoLinesOfRuns() {
        // measureText gives one pixel a character here
        Paint[] paints = { new Paint(), new Paint() };
        TextLayout layout = new TextLayout();
        layout.layout("ab <b>cd</b> efg<br/>x", paints, 10);
        // At one pixel per character and width 10, "ab " fills 0..3, bold "cd" fills 3..5 and "
        // efg" fills 5..9, all within 10. The <br/> starts a new line for "x".
        assertEquals("|0:ab  3:cd 5: efg |0:x ", lines(layout.getLines()));
        // The run from <b> carries style 1.
        assertEquals(1, ((TextRun) ((List) layout.getLines().get(0)).get(1)).style);

        layout.layout("one two three", paints, 8);
        // "one two " is exactly 8 wide and still fits. "three" would overflow, so it wraps whole.
        assertEquals("|0:one two |0:three ", lines(layout.getLines()));
        layout.layout("ab/cd", paints, 4);
        // At width 4 the slash acts as a break point. It opens the next line at x 0, and "cd"
        // follows as its own run at x 1.
        assertEquals("|0:ab |0:/ 1:cd ", lines(layout.getLines()));
        layout.layout("a<font color=\"#ff0000\">b</font>c", paints, 10);
        List runs = (List) layout.getLines().get(0);
        assertEquals(0xff0000, ((TextRun) runs.get(1)).color);
        // The font colour covers only "b". The following "c" falls back to colour 0.
        assertEquals(0, ((TextRun) runs.get(2)).color);
    }

    @Test
    public void startupConfigFillsTheParser() {
        MapConfigParser config = new MapConfigParser();
        // The input has CRLF line breaks, an escaped query URL, a host outside query_hosts,
        // non-numeric zooms, timeouts and ids, and a yes/no flag in capitals.
        XmlParser2.parse(config, new StringReader("<?xml version=\"1.0\"?>\r\n<startup>\r\n"
                + "<uuid>0123abcd</uuid>\n"
                + "<query_hosts><host type=\"search\">http://a.test/s?x=1&amp;y=2</host></query_hosts>\n"
                + "<maps><changes version=\"7\">http://tiles.test/</changes></maps>\n"
                + "<objectshowintervals><interval object=\"poi\" min_zoom=\"3\" max_zoom=\"10\"/>"
                + "<interval object=\"bad\" min_zoom=\"x\" max_zoom=\"10\"/></objectshowintervals>\n"
                + "<host type=\"outside\">ignored</host>\n"
                + "<features><network_scanner enabled=\"0\" scan_timeout=\"45\"/>"
                + "<traffic_collect enabled=\"1\" send_timeout=\"soon\" error_timeout=\"900\"/></features>\n"
                + "<map_layers><l request=\"map\" id=\"1\" name=\"scheme\" ver=\"4\" service=\"1\"/>"
                + "<l request=\"sat\" id=\"two\" name=\"broken\"/>"
                + "<l request=\"sat\" id=\"2\" name=\"satellite\" allows_night_mode=\"NO\" size_in_pixels=\"512\"/>"
                + "</map_layers>\n</startup>"));
        assertEquals("0123abcd", config.uuid);
        assertEquals("http://a.test/s?x=1&y=2", config.extras.get("search"));
        // Only hosts inside query_hosts are kept, keyed by type, so the outside host is dropped.
        assertEquals(1, config.extras.size());
        assertEquals(Arrays.asList("http://tiles.test/"), config.hostUrls);
        // The changes element's version attribute becomes the host id, in step with hostUrls.
        assertEquals(Arrays.asList(7), config.hostIds);
        assertTrue(config.isZoomAllowed("poi", 3) && config.isZoomAllowed("poi", 10));
        assertFalse(config.isZoomAllowed("poi", 11));
        // The zoom bounds are inclusive. The "bad" interval has an unparsable min_zoom and
        // restricts nothing, so zoom 20 passes.
        assertTrue(config.isZoomAllowed("bad", 20));
        assertFalse(config.scannerEnabled);
        assertEquals(45, config.scanTimeout);
        // sendTimeout, absent from the input, and trafficSendTimeout, given as "soon", both stay
        // at 120.
        assertEquals(120, config.sendTimeout);
        assertTrue(config.trafficEnabled);
        assertEquals(120, config.trafficSendTimeout);
        assertEquals(900, config.trafficErrorTimeout);
        // The layer whose id is "two" is dropped, which leaves two layers.
        assertEquals(2, config.mapLayers.size());
        assertEquals(4, ((ru.yandex.yandexmapkit.map.MapLayer) config.mapLayers.get(0)).version);
        assertTrue(((ru.yandex.yandexmapkit.map.MapLayer) config.mapLayers.get(0)).service);
        ru.yandex.yandexmapkit.map.MapLayer satellite = (ru.yandex.yandexmapkit.map.MapLayer) config.mapLayers.get(1);
        // The satellite layer has no ver, so its version is -1. Its allows_night_mode of "NO"
        // reads as false.
        assertEquals(-1, satellite.version);
        assertEquals(512, satellite.sizeInPixels);
        assertFalse(satellite.allowsNightMode);
        // None of the unparsable values above raises the error flag.
        assertFalse(config.error);
    }

    @Test
    public void xmlParser2ReportsElementsAroundDeclarations() {
        final StringBuilder events = new StringBuilder();
        XmlParser2.parse(new XmlHandler() {
            public void onEndTag(String name) {
                events.append("</").append(name).append('>');
            }

            public void onStartTag(String name, StringMap attributes) {
                events.append('<').append(name).append('>');
            }

            public void onCharacters(char[] ch, int length) {
                events.append(ch, 0, length);
            }
        }, new StringReader("<!DOCTYPE r><r><y:a>&#x1F600;</y:a><?pi x?>text</r>"));
        // The DOCTYPE and the processing instruction produce no events. The "y:" prefix is
        // stripped from the element name. &#x1F600; lies beyond the BMP and reaches onCharacters
        // as a surrogate pair.
        assertEquals("<r><a>\uD83D\uDE00</a>text</r>", events.toString());
    }

    @Test
    public void cp1251ReaderDecodesCyrillic() throws IOException {
        char[] text = new char[8];
        int read = new Cp1251Reader(new ByteArrayInputStream(new byte[] { (byte) 0xcf, (byte) 0xf0, (byte) 0xe8,
                (byte) 0xa8, (byte) 0xb8, (byte) 0xb9, (byte) 0xb3, (byte) 0xaf })).read(text, 0, 8);
        // Each CP1251 byte decodes to exactly one char, so 8 bytes fill all 8 slots.
        assertEquals(8, read);
        assertEquals("ПриЁё№іЇ", new String(text));
        // An empty stream returns -1, as the Reader contract requires.
        assertEquals(-1, new Cp1251Reader(new ByteArrayInputStream(new byte[0])).read(text, 0, 8));
    }

    @Test
    public void base64PadsToWholeQuads() {
        assertEquals("TWFu", Base64Encoder.encode("Man".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("TWE=", Base64Encoder.encode("Ma".getBytes(StandardCharsets.US_ASCII)));
        // Three bytes give four characters with no padding, two bytes end in one '=', and one byte
        // ends in "==".
        assertEquals("TQ==", Base64Encoder.encode("M".getBytes(StandardCharsets.US_ASCII)));
        byte[] all = new byte[256];
        for (int k = 0; k < all.length; k++) {
            all[k] = (byte) k;
        }
        // Comparing all 256 byte values against the JDK encoder reaches every alphabet index. The
        // final lone byte (256 = 3 * 85 + 1) also checks the "==" tail.
        assertEquals(java.util.Base64.getEncoder().encodeToString(all), Base64Encoder.encode(all));
    }

    @Test
    public void appUtilsEncodesAndChecksums() {
        // Cyrillic letters become their CP1251 bytes in uppercase hex, and spaces become '+'.
        // Letters, '.', '-', '_' and '*' pass through unchanged, while '/' is escaped. A null
        // input gives "".
        assertEquals("%CF%F0%E8+%A8%B8+a.b-_*%2F", AppUtils.urlEncode("При Ёё a.b-_*/"));
        assertEquals("", AppUtils.urlEncode(null));
        // 0xCBF43926 is the standard CRC-32 check value for "123456789". Empty input yields 0.
        assertEquals(0xCBF43926L, AppUtils.crc32("123456789".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(0L, AppUtils.crc32(new byte[0]));
        byte[] bytes = new byte[6];
        AppUtils.writeIntLE(0x80402010, bytes, 0);
        AppUtils.writeShortLE(0xfffe, bytes, 4);
        // Little-endian order writes the low byte first: 0x80402010 becomes 10 20 40 80, and
        // 0xfffe becomes fe ff.
        assertArrayEquals(new byte[] { 0x10, 0x20, 0x40, (byte) 0x80, (byte) 0xfe, (byte) 0xff }, bytes);
        assertEquals(0x80402010, AppUtils.readIntLE(bytes, 0));
        assertEquals(0xfffe, AppUtils.readShortLE(bytes, 4));
        assertEquals(0xfffe, AppUtils.readIntLE(bytes, 4));
        // A gzip header needs the magic bytes 1f 8b plus method byte 8. Two bytes alone are
        // rejected.
        assertTrue(AppUtils.isGzip(new byte[] { 0x1f, (byte) 0x8b, 8 }));
        assertFalse(AppUtils.isGzip(new byte[] { 0x1f, (byte) 0x8b }));
    }

    @Test
    public void appUtilsParsesAndFormatsNumbers() {
        assertEquals(-12.5f, AppUtils.parseFloatChars("-12.5".toCharArray(), 0, 5), 0);
        assertEquals(7f, AppUtils.parseFloatChars("+7".toCharArray(), 0, 2), 0);
        // The parser reads only the chars from start up to end, so start 1 skips the 'x'.
        assertEquals(0.125f, AppUtils.parseFloatChars("x0.125".toCharArray(), 1, 6), 1e-7);
        GeoPoint point = AppUtils.parseGeoPoint("55.75,37.61", false);
        assertEquals(55.75f, point.getLat(), 1e-4);
        assertEquals(37.61f, point.getLon(), 1e-4);
        assertEquals(1e-3f, AppUtils.parseGeoPoint(" 1e-3 ,2", true).getLat(), 1e-9);
        // A missing latitude or a missing comma gives null rather than a point.
        assertNull(AppUtils.parseGeoPoint(",2", false));
        assertNull(AppUtils.parseGeoPoint("55", false));
        assertEquals("-3.250000", AppUtils.formatDouble(-3.25));
        assertEquals("-0.500000", AppUtils.formatDouble(-0.5));
        // Output always has six decimals, and the minus sign survives for values between -1 and 0.
        assertEquals("0.100000", AppUtils.formatDouble(0.1));
        assertEquals(3, AppUtils.round(2.5f));
        assertEquals(-3, AppUtils.round(-2.5f));
        // Halves round away from zero, so -2.5 gives -3, where Math.round would give -2.
        assertEquals(-2, AppUtils.round(-2.4f));
    }

    @Test
    public void appUtilsChecksRectanglesAndTiles() {
        assertTrue(AppUtils.rectContainsPoint(0, 0, 10, 10, 5, 5));
        // A point on the right edge (x 10 of a 0..10 box) counts as outside.
        assertFalse(AppUtils.rectContainsPoint(0, 0, 10, 10, 10, 5));
        assertTrue(AppUtils.rectsOverlap(0, 0, 10, 10, 9, 9, 5, 5));
        // A rectangle that starts exactly on the other's right edge does not overlap it.
        assertFalse(AppUtils.rectsOverlap(0, 0, 10, 10, 10, 0, 5, 5));
        assertTrue(AppUtils.rectInsideRect(1, 1, 2, 2, 0, 0, 4, 4));
        // A rectangle sharing the outer rectangle's left edge is not counted as inside.
        assertFalse(AppUtils.rectInsideRect(0, 1, 2, 2, 0, 0, 4, 4));
        assertTrue(AppUtils.isValidTileCoords(15, 15, 3));
        assertFalse(AppUtils.isValidTileCoords(16, 0, 3));
        assertFalse(AppUtils.isValidTileCoords(0, 0, 23));
        // At zoom 3, coordinate 15 is accepted and 16 is rejected. Zoom 23 and negative
        // coordinates are also rejected.
        assertFalse(AppUtils.isValidTileCoords(-1, 0, 3));
    }

    @Test
    public void appUtilsReadsStreamsAndLists() throws IOException {
        byte[] buffer = new byte[8];
        assertEquals(3, AppUtils.readAvailable(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), buffer, 0, 8));
        // readAvailable returns the count it read, or -1 when the stream is already at its end.
        assertEquals(-1, AppUtils.readAvailable(new ByteArrayInputStream(new byte[0]), buffer, 0, 8));
        assertTrue(AppUtils.readFully(new ByteArrayInputStream(new byte[] { 4, 5 }), buffer, 6, 2));
        assertEquals(5, buffer[7]);
        // readFully succeeds only when all requested bytes arrive at the offset. A stream that
        // ends early makes it return false.
        assertFalse(AppUtils.readFully(new ByteArrayInputStream(new byte[] { 4 }), buffer, 0, 2));
        assertArrayEquals(new byte[] { 9, 8 }, AppUtils.readAllBytes(new ByteArrayInputStream(new byte[] { 9, 8 })));

        android.content.Context app = RuntimeEnvironment.getApplication();
        new File(app.getFilesDir(), "saved.gpx").createNewFile();
        new File(app.getFilesDir(), "notes").createNewFile();
        String[] privateNames = AppUtils.listFileNames("tracks", "gpx", true, app);
        Arrays.sort(privateNames);
        // Private mode lists the app's files directory and ignores the extension filter, but
        // strips ".gpx" where present. "notes" has no extension and stays as it is.
        assertArrayEquals(new String[] { "notes", "saved" }, privateNames);
        // With external storage not mounted, the public listing is empty.
        assertArrayEquals(new String[0], AppUtils.listFileNames("tracks", "gpx", false, app));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "tracks");
        assertTrue(folder.mkdirs());
        for (String name : new String[] { "home.gpx", "work.gpx", "notes.txt" }) {
            assertTrue(new File(folder, name).createNewFile());
        }
        String[] names = AppUtils.listFileNames("tracks", "gpx", false, app);
        Arrays.sort(names);
        // Once storage is mounted, the folder under external storage is scanned. Only .gpx files
        // are kept, and their extensions are stripped.
        assertArrayEquals(new String[] { "home", "work" }, names);
    }

    @Test
    public void parcelsCarryPointsBack() {
        Parcel parcel = Parcel.obtain();
        new GeoPoint(55.75, 37.61).writeToParcel(parcel, 0);
        new SurfaceState(7, -3).writeToParcel(parcel, 0);
        // Both objects were written one after the other, so the position must be rewound before
        // they are read back in the same order.
        parcel.setDataPosition(0);
        GeoPoint point = (GeoPoint) GeoPoint.CREATOR.createFromParcel(parcel);
        assertEquals(55.75, point.getLat(), 0);
        assertEquals(37.61, point.getLon(), 0);
        SurfaceState state = (SurfaceState) SurfaceState.CREATOR.createFromParcel(parcel);
        assertEquals(7, state.x);
        assertEquals(-3, state.y);
        // CREATOR.newArray returns an array of the requested length.
        assertEquals(2, GeoPoint.CREATOR.newArray(2).length);
        parcel.recycle();
    }
}
