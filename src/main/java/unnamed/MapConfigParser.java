package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import ru.yandex.yandexmapkit.map.MapLayer;

/**
 * Parses the startup config. onStartTag sets section (the enclosing element) and textTarget (whose
 * text comes next), onCharacters stores that text, and onText, called with element names, ends
 * sections. Several attributes are parsed and then discarded. Every parse failure is swallowed, so
 * a field keeps its previous value.
 */
public final class MapConfigParser extends XmlHandler
{

    public static final String requestTypes[] = {
        "default", "tiles", "search", "userpoicats", "userpoiget", "userpoiiconget", "userpoisend", "trafficget", "trafficsend", "userreport", 
        "auth", "clublist", "clubusers", "userprefs", "cellid", "gpsstat", "sessionlogs", "geocode", "userpoivote", "megafon", 
        "mts", "trafficcollect", "wifipool", "tinyurl"
    };
    // element whose character data is expected next (3 uuid, 5 changes, 7 host)
    private int textTarget;
    // enclosing section (4 maps, 6 query_hosts, 8 objectshowintervals, 10 features, 11 map_layers)
    private int section;
    public String uuid;
    public MapLayer mapLayer;
    public boolean scannerEnabled;
    public int scanTimeout;
    public int sendTimeout;
    public int errorTimeout;
    public boolean trafficEnabled;
    public int trafficScanTimeout;
    public int trafficSendTimeout;
    public int trafficErrorTimeout;
    public final ArrayList hostUrls;
    public final ArrayList hostIds;
    public final List mapLayers;
    public final Map zoomRanges;
    public final Hashtable extras;
    public boolean error;
    private int changeVersion;
    private String hostType;

    /**
     * These defaults stay in effect when network_scanner or traffic_collect is absent or an
     * attribute fails to parse: scanner 30/120/600, traffic 5/120/600.
     */
    public MapConfigParser()
    {
        scannerEnabled = true;
        scanTimeout = 30;
        sendTimeout = 120;
        errorTimeout = 600;
        trafficEnabled = true;
        trafficScanTimeout = 5;
        trafficSendTimeout = 120;
        trafficErrorTimeout = 600;
        hostUrls = new ArrayList();
        hostIds = new ArrayList();
        mapLayers = new ArrayList();
        zoomRanges = new HashMap();
        extras = new Hashtable();
        error = false;
        textTarget = 0;
        section = 0;
        hostType = null;
    }

    /**
     * hostUrls and hostIds are parallel lists, so entry n of one belongs with entry n of the
     * other. Always add to both.
     */
    final void addHost(int i, String s)
    {
        hostUrls.add(s);
        hostIds.add(Integer.valueOf(i));
    }

    @Override
    public final void onText(String s)
    {
        // Ending one of these elements leaves its section, so child tags such as host or interval
        // are matched only inside their parent.
        if (s.equals("maps") || s.equals("query_hosts") || s.equals("objectshowintervals") || s.equals("features"))
        {
            section = 0;
        }
        // When an l element ends inside map_layers, the layer built in onStartTag is added to
        // mapLayers.
        if (section == 11 && s.equals("l") && mapLayer != null)
        {
            mapLayers.add(mapLayer);
            mapLayer = null;
            section = 11;
        }
    }

    final void addZoomRange(String s, int i, int j)
    {
        zoomRanges.put(s, new ZoomRange(i, j));
    }

    @Override
    public final void onStartTag(String s, StringMap stringmap)
    {
        // Default for enabled and allows_night_mode: true unless enabled parses to a number other
        // than 1, or night mode is "no" or "0".
        boolean flag = true;
        // A start tag cancels any pending text target, so text is captured only for the element
        // just opened.
        textTarget = 0;
        if (s.equals("error"))
        {
            error = true;
        } else
        if (s.equals("app"))
        {
            String currentVersion = stringmap.lookup("cur_app_version");
            String minVersion = stringmap.lookup("min_app_version");
            try
            {
                Integer.parseInt(currentVersion);
                Integer.parseInt(minVersion);
            }
            catch (Exception exception) { }
        } else
        if (s.equals("changelog"))
        {
            textTarget = 1;
        } else
        if (s.equals("news"))
        {
            textTarget = 2;
            try
            {
                Integer.parseInt(stringmap.lookup("id"));
            }
            catch (Exception exception) { }
            stringmap.lookup("url");
        } else
        if (s.equals("ui_actions_log"))
        {
            stringmap.lookup("events");
        } else
        if (s.equals("uuid"))
        {
            textTarget = 3;
        } else
        if (s.equals("operator"))
        {
            textTarget = 9;
            stringmap.lookup("msisdn");
        } else
        if (s.equals("features"))
        {
            section = 10;
        } else
        if (section == 10 && s.equals("operator_branding"))
        {
            try
            {
                Integer.parseInt(stringmap.lookup("timeout"));
            }
            catch (Exception exception) { }
        } else
        if (section != 10 || !s.equals("operator_lbs"))
        {
            if (section == 10 && s.equals("network_scanner"))
            {
                try
                {
                    // enabled must parse to exactly 1 to stay on. A missing or non-numeric value
                    // leaves scannerEnabled unchanged. Each attribute has its own try, so one bad
                    // value does not skip the rest.
                    if (Integer.parseInt(stringmap.lookup("enabled")) != 1)
                    {
                        flag = false;
                    }
                    scannerEnabled = flag;
                }
                catch (Exception exception) { }
                try
                {
                    scanTimeout = Integer.parseInt(stringmap.lookup("scan_timeout"));
                }
                catch (Exception exception) { }
                try
                {
                    sendTimeout = Integer.parseInt(stringmap.lookup("send_timeout"));
                }
                catch (Exception exception) { }
                try
                {
                    errorTimeout = Integer.parseInt(stringmap.lookup("error_timeout"));
                }
                catch (Exception exception) { }
            } else
            if (section == 10 && s.equals("traffic_collect"))
            {
                try
                {
                    if (Integer.parseInt(stringmap.lookup("enabled")) != 1)
                    {
                        flag = false;
                    }
                    trafficEnabled = flag;
                }
                catch (Exception exception) { }
                try
                {
                    trafficScanTimeout = Integer.parseInt(stringmap.lookup("scan_timeout"));
                }
                catch (Exception exception) { }
                try
                {
                    trafficSendTimeout = Integer.parseInt(stringmap.lookup("send_timeout"));
                }
                catch (Exception exception) { }
                try
                {
                    trafficErrorTimeout = Integer.parseInt(stringmap.lookup("error_timeout"));
                }
                catch (Exception exception) { }
            } else
            if (s.equals("maps"))
            {
                section = 4;
            } else
            if (section == 4 && s.equals("changes"))
            {
                textTarget = 5;
                try
                {
                    changeVersion = Integer.parseInt(stringmap.lookup("version"));
                }
                catch (Exception exception) { }
            } else
            if (s.equals("openpos"))
            {
                try
                {
                    Double.parseDouble(stringmap.lookup("lat"));
                    Double.parseDouble(stringmap.lookup("lon"));
                    Integer.parseInt(stringmap.lookup("zoomid"));
                }
                catch (Exception exception) { }
                try
                {
                    Integer.parseInt(stringmap.lookup("success"));
                }
                catch (Exception exception) { }
            } else
            if (s.equals("query_hosts"))
            {
                section = 6;
            } else
            if (section == 6 && s.equals("host"))
            {
                textTarget = 7;
                hostType = stringmap.lookup("type");
            } else
            if (s.equals("objectshowintervals"))
            {
                section = 8;
            } else
            if (section == 8 && s.equals("interval"))
            {
                s = stringmap.lookup("object");
                try
                {
                    // An interval whose min_zoom or max_zoom fails to parse is skipped. A later
                    // interval for the same object replaces the earlier one.
                    addZoomRange(s, Integer.parseInt(stringmap.lookup("min_zoom")), Integer.parseInt(stringmap.lookup("max_zoom")));
                }
                catch (Exception exception) { }
            } else
            if (s.equals("map_layers"))
            {
                section = 11;
            } else
            if (section == 11 && s.equals("l"))
            {
                try
                {
                    s = stringmap.lookup("request");
                    int layerId = Integer.parseInt(stringmap.lookup("id"));
                    String s1 = stringmap.lookup("name");
                    // When missing or non-numeric, ver becomes -1, service false and
                    // size_in_pixels 0. A bad id aborts the whole layer and logs a warning.
                    int version = -1;
                    try
                    {
                        version = Integer.parseInt(stringmap.lookup("ver"));
                    }
                    catch (NumberFormatException numberformatexception) { }
                    boolean flag1;
                    try
                    {
                        flag1 = Integer.parseInt(stringmap.lookup("service")) == 1;
                    }
                    catch (NumberFormatException numberformatexception)
                    {
                        flag1 = false;
                    }
                    int sizeInPixels;
                    try
                    {
                        sizeInPixels = Integer.parseInt(stringmap.lookup("size_in_pixels"));
                    }
                    catch (NumberFormatException numberformatexception)
                    {
                        sizeInPixels = 0;
                    }
                    String nightMode = stringmap.lookup("allows_night_mode");
                    if (nightMode != null)
                    {
                        // Matched case-insensitively: "no"/"0" gives false and "yes"/"1" gives
                        // true. Any other value keeps true.
                        if ("no".equals(nightMode.toLowerCase()) || "0".equals(nightMode.toLowerCase()))
                        {
                            flag = false;
                        } else
                        if ("yes".equals(nightMode.toLowerCase()) || "1".equals(nightMode.toLowerCase()))
                        {
                            flag = true;
                        }
                    }
                    mapLayer = new MapLayer(s, layerId, s1, version, flag1, sizeInPixels, flag);
                }
                catch (Exception exception)
                {
                    Log.w("startup", (new StringBuilder("can't parse map layers tag layer")).append(exception).toString());
                }
            }
        }
    }

    final void addExtra(String s, String s1)
    {
        extras.put(s, s1);
    }

    @Override
    public final void onCharacters(char ac[], int i)
    {
        // Only the first onCharacters call after a target tag is used, because textTarget is reset
        // below. Text delivered in several chunks keeps only the first chunk.
        String s = new String(ac, 0, i);
        switch (textTarget)
        {
        case 3:
            uuid = s;
            break;

        case 5:
            // Text of changes goes into the host lists, paired with the version attribute.
            addHost(changeVersion, s);
            break;

        case 7:
            // Host text is stored in extras under its type attribute. Hashtable rejects a null
            // key, so a host without type throws here.
            addExtra(hostType, s);
            break;

        default:
            break;
        }
        textTarget = 0;
    }

    /**
     * An object with no interval is allowed at every zoom. Bounds are inclusive: with 3..10, zooms
     * 3 and 10 pass and 11 fails.
     */
    public final boolean isZoomAllowed(String s, int i)
    {
        ZoomRange range = (ZoomRange)zoomRanges.get(s);
        if (range == null)
        {
            return true;
        }
        return i >= range.minZoom && i <= range.maxZoom;
    }
}
