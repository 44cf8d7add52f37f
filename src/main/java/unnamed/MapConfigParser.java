/*
 * Collects settings from a streamed XML document into public fields: a uuid, scanner and
 * traffic-collection switches and timeouts, host lists, per-object zoom ranges and map layers.
 * Elements such as host, interval, l and the children of features count only while their section
 * is open. Defaults set in the constructor remain for any value the document omits, and a finished
 * layer is committed only by its end tag.
 */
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
 * text comes next), onCharacters stores that text, and onEndTag ends sections. Several
 * attributes are parsed and then discarded. Every parse failure is swallowed, so a field keeps its
 * previous value.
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
    /**
     * Layer built between an l start tag and its end tag; null outside one or when its attributes
     * failed to parse.
     */
    public MapLayer mapLayer;
    /**
     * Scanner switch and timeouts, replaced only by a network_scanner element inside features.
     * Each attribute is parsed on its own, so one bad value leaves the others applied.
     */
    public boolean scannerEnabled;
    public int scanTimeout;
    public int sendTimeout;
    public int errorTimeout;
    /**
     * Same scheme as the scanner fields, filled from traffic_collect inside features.
     */
    public boolean trafficEnabled;
    public int trafficScanTimeout;
    public int trafficSendTimeout;
    public int trafficErrorTimeout;
    /**
     * Parallel lists filled from changes text: the entry at each index of hostUrls pairs with the
     * version at the same index of hostIds.
     */
    public final ArrayList hostUrls;
    public final ArrayList hostIds;
    public final List mapLayers;
    /**
     * Maps an object name to its zoom range, taken from interval elements.
     */
    public final Map zoomRanges;
    /**
     * Maps a host type attribute to that host's text; a repeated type keeps the last text.
     */
    public final Hashtable extras;
    /**
     * Set by any error element and never cleared here.
     */
    public boolean error;
    /**
     * Version attribute of the latest changes element. When that attribute is missing or not a
     * number, the old value is kept and the next text is filed under it.
     */
    private int changeVersion;
    /**
     * Type attribute of the latest host element, paired with its text in onCharacters.
     */
    private String hostType;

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
     * Appends to both lists together so their indexes stay aligned.
     */
    final void addHost(int id, String url)
    {
        hostUrls.add(url);
        hostIds.add(Integer.valueOf(id));
    }

    @Override
    public final void onEndTag(String name)
    {
        // Closing any of these sections returns section to 0, so their child names stop being
        // recognised.
        if (name.equals("maps") || name.equals("query_hosts") || name.equals("objectshowintervals") || name.equals("features"))
        {
            section = 0;
        }
        // Closing an l element commits the layer and clears mapLayer, so an l whose attributes
        // failed to parse adds nothing.
        if (section == 11 && name.equals("l") && mapLayer != null)
        {
            mapLayers.add(mapLayer);
            mapLayer = null;
            section = 11;
        }
    }

    /**
     * A later range for the same object replaces the earlier one.
     */
    final void addZoomRange(String object, int minZoom, int maxZoom)
    {
        zoomRanges.put(object, new ZoomRange(minZoom, maxZoom));
    }

    @Override
    public final void onStartTag(String name, StringMap attributes)
    {
        // Shared flag that starts true. network_scanner and traffic_collect clear it when enabled
        // is not 1, and a layer's allows_night_mode may clear it.
        boolean enabled = true;
        // Every start tag clears textTarget, so text counts only when it comes right after one of
        // the text elements.
        textTarget = 0;
        if (name.equals("error"))
        {
            error = true;
        } else
        if (name.equals("app"))
        {
            String currentVersion = attributes.lookup("cur_app_version");
            String minVersion = attributes.lookup("min_app_version");
            try
            {
                Integer.parseInt(currentVersion);
                Integer.parseInt(minVersion);
            }
            catch (Exception exception) { }
        } else
        if (name.equals("changelog"))
        {
            // Targets 1, 2 and 9 have no case in onCharacters, so changelog, news and operator
            // text is dropped.
            textTarget = 1;
        } else
        if (name.equals("news"))
        {
            textTarget = 2;
            try
            {
                Integer.parseInt(attributes.lookup("id"));
            }
            catch (Exception exception) { }
            attributes.lookup("url");
        } else
        if (name.equals("ui_actions_log"))
        {
            attributes.lookup("events");
        } else
        if (name.equals("uuid"))
        {
            textTarget = 3;
        } else
        if (name.equals("operator"))
        {
            textTarget = 9;
            attributes.lookup("msisdn");
        } else
        if (name.equals("features"))
        {
            section = 10;
        } else
        if (section == 10 && name.equals("operator_branding"))
        {
            try
            {
                Integer.parseInt(attributes.lookup("timeout"));
            }
            catch (Exception exception) { }
        } else
        if (section != 10 || !name.equals("operator_lbs"))
        {
            // operator_lbs inside features reaches none of these branches and is ignored.
            if (section == 10 && name.equals("network_scanner"))
            {
                try
                {
                    // Only the number 1 enables the scanner; a value such as 0 or 2 disables it,
                    // and a value that fails to parse leaves scannerEnabled as it was.
                    if (Integer.parseInt(attributes.lookup("enabled")) != 1)
                    {
                        enabled = false;
                    }
                    scannerEnabled = enabled;
                }
                catch (Exception exception) { }
                try
                {
                    scanTimeout = Integer.parseInt(attributes.lookup("scan_timeout"));
                }
                catch (Exception exception) { }
                try
                {
                    sendTimeout = Integer.parseInt(attributes.lookup("send_timeout"));
                }
                catch (Exception exception) { }
                try
                {
                    errorTimeout = Integer.parseInt(attributes.lookup("error_timeout"));
                }
                catch (Exception exception) { }
            } else
            if (section == 10 && name.equals("traffic_collect"))
            {
                try
                {
                    if (Integer.parseInt(attributes.lookup("enabled")) != 1)
                    {
                        enabled = false;
                    }
                    trafficEnabled = enabled;
                }
                catch (Exception exception) { }
                try
                {
                    trafficScanTimeout = Integer.parseInt(attributes.lookup("scan_timeout"));
                }
                catch (Exception exception) { }
                try
                {
                    trafficSendTimeout = Integer.parseInt(attributes.lookup("send_timeout"));
                }
                catch (Exception exception) { }
                try
                {
                    trafficErrorTimeout = Integer.parseInt(attributes.lookup("error_timeout"));
                }
                catch (Exception exception) { }
            } else
            if (name.equals("maps"))
            {
                section = 4;
            } else
            if (section == 4 && name.equals("changes"))
            {
                // Its text comes next in onCharacters and is filed under this version, which is
                // parsed first because attributes arrive with the start tag.
                textTarget = 5;
                try
                {
                    changeVersion = Integer.parseInt(attributes.lookup("version"));
                }
                catch (Exception exception) { }
            } else
            if (name.equals("openpos"))
            {
                try
                {
                    Double.parseDouble(attributes.lookup("lat"));
                    Double.parseDouble(attributes.lookup("lon"));
                    Integer.parseInt(attributes.lookup("zoomid"));
                }
                catch (Exception exception) { }
                try
                {
                    Integer.parseInt(attributes.lookup("success"));
                }
                catch (Exception exception) { }
            } else
            if (name.equals("query_hosts"))
            {
                section = 6;
            } else
            if (section == 6 && name.equals("host"))
            {
                textTarget = 7;
                // The type is kept until the host text arrives; a later host replaces it.
                hostType = attributes.lookup("type");
            } else
            if (name.equals("objectshowintervals"))
            {
                section = 8;
            } else
            if (section == 8 && name.equals("interval"))
            {
                // Both zoom values must parse or no range is stored; isZoomAllowed treats both
                // bounds as inclusive.
                String object = attributes.lookup("object");
                try
                {
                    addZoomRange(object, Integer.parseInt(attributes.lookup("min_zoom")), Integer.parseInt(attributes.lookup("max_zoom")));
                }
                catch (Exception exception) { }
            } else
            if (name.equals("map_layers"))
            {
                section = 11;
            } else
            if (section == 11 && name.equals("l"))
            {
                // A failure outside the inner catches, such as a bad id, logs a warning and builds
                // no new layer.
                try
                {
                    String request = attributes.lookup("request");
                    int layerId = Integer.parseInt(attributes.lookup("id"));
                    String layerName = attributes.lookup("name");
                    // A missing or bad ver gives -1, service falls back to false and
                    // size_in_pixels to 0; id has no fallback.
                    int version = -1;
                    try
                    {
                        version = Integer.parseInt(attributes.lookup("ver"));
                    }
                    catch (NumberFormatException e) { }
                    boolean service;
                    try
                    {
                        service = Integer.parseInt(attributes.lookup("service")) == 1;
                    }
                    catch (NumberFormatException e)
                    {
                        service = false;
                    }
                    int sizeInPixels;
                    try
                    {
                        sizeInPixels = Integer.parseInt(attributes.lookup("size_in_pixels"));
                    }
                    catch (NumberFormatException e)
                    {
                        sizeInPixels = 0;
                    }
                    String nightMode = attributes.lookup("allows_night_mode");
                    if (nightMode != null)
                    {
                        // Accepts no or 0 and yes or 1 in any letter case; any other value leaves
                        // enabled at its starting true.
                        if ("no".equals(nightMode.toLowerCase()) || "0".equals(nightMode.toLowerCase()))
                        {
                            enabled = false;
                        } else
                        if ("yes".equals(nightMode.toLowerCase()) || "1".equals(nightMode.toLowerCase()))
                        {
                            enabled = true;
                        }
                    }
                    // Stored now but committed only at the matching end tag.
                    mapLayer = new MapLayer(request, layerId, layerName, version, service, sizeInPixels, enabled);
                }
                catch (Exception exception)
                {
                    Log.w("startup", "can't parse map layers tag layer" + exception);
                }
            }
        }
    }

    final void addExtra(String type, String host)
    {
        extras.put(type, host);
    }

    @Override
    public final void onCharacters(char ch[], int length)
    {
        // textTarget is cleared after one call, so only the first chunk of text after a start tag
        // is kept.
        String text = new String(ch, 0, length);
        switch (textTarget)
        {
        case 3:
            uuid = text;
            break;

        case 5:
            // For example, changes with version 7 and text u adds u to hostUrls and 7 to hostIds.
            addHost(changeVersion, text);
            break;

        case 7:
            addExtra(hostType, text);
            break;

        default:
            break;
        }
        textTarget = 0;
    }

    /**
     * An object without a range allows every zoom. With a range of 5 to 12, zooms 5 and 12 pass
     * and 13 fails.
     */
    public final boolean isZoomAllowed(String object, int zoom)
    {
        ZoomRange range = (ZoomRange)zoomRanges.get(object);
        if (range == null)
        {
            return true;
        }
        return zoom >= range.minZoom && zoom <= range.maxZoom;
    }
}
