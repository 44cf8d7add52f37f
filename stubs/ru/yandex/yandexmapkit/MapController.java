/*
 * Stand-in for the map kit's MapController (the kit is served by no registry). It keeps the map's
 * centre, zoom, size and layer, turns gestures and button clicks into moves and zooms, and hands
 * frames to the kit's MapSurfaceView. No tiles are fetched: the map is drawn as a plain background
 * in a colour of its layer.
 */
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.StringReader;
import java.util.List;

import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.utils.CoordConversion;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;
import unnamed.GestureConfig;
import unnamed.MapAction;
import unnamed.MapConfigParser;
import unnamed.MapGestureCallbacks;
import unnamed.MapGestureListener;
import unnamed.MapSurfaceView;
import unnamed.SurfaceState;
import unnamed.XmlParser2;
import unnamed.ZoomClickListener;
import unnamed.ZoomInButtonToggler;
import unnamed.ZoomOutButtonToggler;

public class MapController implements MapGestureCallbacks {

    /** The startup config that the kit would fetch from its server. */
    static final String STARTUP = "<startup><uuid>local</uuid><map_layers>"
            + "<l request=\"map\" id=\"1\" name=\"scheme\" ver=\"1\"/>"
            + "<l request=\"sat\" id=\"2\" name=\"satellite\" ver=\"1\" allows_night_mode=\"no\"/>"
            + "<l request=\"pmap\" id=\"3\" name=\"people\" ver=\"1\"/>"
            + "</map_layers></startup>";
    public static final float MIN_ZOOM = 1;
    public static final float MAX_ZOOM = CoordConversion.REFERENCE_ZOOM;
    /** Background of each layer, in the order of the list. */
    private static final int[] LAYER_COLOURS = { 0xfff2efe9, 0xff3b4a3a, 0xffe8dcc4 };

    public final OverlayManager f;
    /** Zoom in, zoom out, find me and jams buttons. */
    public final Button h, i, j, k;
    /** The jams button's backgrounds: off, light, medium, heavy, unknown. */
    public final Drawable[] l = { new ColorDrawable(0xff9e9e9e), new ColorDrawable(0xff4caf50),
            new ColorDrawable(0xffffc107), new ColorDrawable(0xfff44336), new ColorDrawable(0xff90a4ae) };
    /** The jams icon and level that were shown last; -1 when the level is unknown. */
    public int m = 4, n = -1;

    private final MapSurfaceView surfaceView;
    private final MapController$Map map = new MapController$Map();
    private final MapGestureListener gestures;
    private final Handler ui = new Handler(Looper.getMainLooper());
    private final List<MapLayer> layers;
    private MapLayer currentLayer;
    private volatile GeoPoint center = new GeoPoint(55.751, 37.618);
    private volatile float zoom = 10;
    private float scaleStartZoom;
    private int width, height;
    private boolean jamsVisible;

    public MapController(MapSurfaceView surfaceView, MapView mapView) {
        this.surfaceView = surfaceView;
        Context context = surfaceView.getContext();
        MapConfigParser config = new MapConfigParser();
        XmlParser2.parse(config, new StringReader(STARTUP));
        layers = config.mapLayers;
        currentLayer = layers.get(0);
        gestures = new MapGestureListener(context, new GestureConfig(this));
        f = new OverlayManager(this);
        ZoomClickListener clicks = new ZoomClickListener(this);
        h = button(context, "+", clicks);
        i = button(context, "-", clicks);
        j = button(context, "Me", clicks);
        k = button(context, "", clicks);
        k.setBackgroundDrawable(l[0]);
    }

    private static Button button(Context context, String word, View.OnClickListener clicks) {
        Button button = new Button(context);
        button.setText(word);
        button.setOnClickListener(clicks);
        return button;
    }

    public Context getContext() {
        return surfaceView.getContext();
    }

    public OverlayManager getOverlayManager() {
        return f;
    }

    public List<MapLayer> getListMapLayer() {
        return layers;
    }

    public MapLayer getCurrentMapLayer() {
        return currentLayer;
    }

    public void setCurrentMapLayer(MapLayer layer) {
        currentLayer = layer;
        notifyRepaint();
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public float getZoomCurrent() {
        return zoom;
    }

    /** Sets the zoom within its limits; at a limit the button towards it is disabled. */
    public void setZoomCurrent(float newZoom) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        if (zoom == MAX_ZOOM) {
            ui.post(new ZoomInButtonToggler(this));
        } else if (zoom == MIN_ZOOM) {
            ui.post(new ZoomOutButtonToggler(this));
        } else {
            ui.post(new Runnable() {
                public void run() {
                    h.setEnabled(true);
                    i.setEnabled(true);
                }
            });
        }
        changed(MapAction.ZOOM);
    }

    public void zoomIn() {
        setZoomCurrent(zoom + 1);
    }

    public void zoomOut() {
        setZoomCurrent(zoom - 1);
    }

    public void setPositionNoAnimationTo(GeoPoint point) {
        center = point;
        changed(MapAction.MOVE);
    }

    private void changed(int type) {
        map.post(new MapAction(type, center, zoom));
        notifyRepaint();
    }

    public boolean isJamsVisible() {
        return jamsVisible;
    }

    public void setJamsVisible(boolean visible) {
        jamsVisible = visible;
        notifyRepaint();
    }

    public void notifyRepaint() {
        map.repaint();
        surfaceView.requestRedraw();
    }

    public MapController$Map g() {
        return map;
    }

    /** Draws the map: a plain background in the colour of its layer. */
    public void a(Canvas canvas) {
        canvas.drawColor(LAYER_COLOURS[Math.max(0, layers.indexOf(currentLayer)) % LAYER_COLOURS.length]);
    }

    public boolean a(MotionEvent event) {
        gestures.processTouchEvent(event);
        return true;
    }

    /** A trackball roll moves the map by ten pixels a step. */
    public boolean b(MotionEvent event) {
        onDrag(event.getX() * 10, event.getY() * 10, 0, 0);
        return true;
    }

    public void a(int width, int height) {
        this.width = width;
        this.height = height;
        notifyRepaint();
    }

    /** Starts handing map actions to the listeners. */
    public void i() {
        map.start();
    }

    public void b() {
        notifyRepaint();
    }

    /** Stops listening for my location. */
    public void j() {
        f.getMyLocation().c();
    }

    public void c() {
        map.stop();
    }

    /** Moves the map to the point. */
    public void a(GeoPoint point) {
        setPositionNoAnimationTo(point);
    }

    /** Follows the point: moves the map to it once it leaves the view. */
    public void b(GeoPoint point) {
        ScreenPoint at = getScreenPoint(point);
        if (at.getX() < 0 || at.getY() < 0 || at.getX() > getWidth() || at.getY() > getHeight()) {
            setPositionNoAnimationTo(point);
        }
    }

    public ScreenPoint getScreenPoint(GeoPoint point) {
        SurfaceState at = CoordConversion.toXY(point, this);
        SurfaceState middle = CoordConversion.toXY(center, this);
        return new ScreenPoint(at.x - middle.x + getWidth() / 2f, at.y - middle.y + getHeight() / 2f);
    }

    public GeoPoint getGeoPoint(ScreenPoint point) {
        SurfaceState middle = CoordConversion.toXY(center, this);
        return CoordConversion.fromXY(middle.x + point.getX() - getWidth() / 2f,
                middle.y + point.getY() - getHeight() / 2f, this);
    }

    private int getWidth() {
        return width > 0 ? width : surfaceView.getWidth();
    }

    private int getHeight() {
        return height > 0 ? height : surfaceView.getHeight();
    }

    @Override
    public void onTouchDown(float x, float y) {
    }

    @Override
    public void onDrag(float dx, float dy, float lastX, float lastY) {
        setPositionNoAnimationTo(getGeoPoint(new ScreenPoint(getWidth() / 2f + dx, getHeight() / 2f + dy)));
    }

    @Override
    public void onScaleBegin(float centerX, float centerY) {
        scaleStartZoom = zoom;
    }

    @Override
    public void onScale(float centerX, float centerY, float scale) {
        setZoomCurrent(scaleStartZoom + (float) (Math.log(scale) / Math.log(2)));
    }

    @Override
    public void onScaleEnd() {
    }

    @Override
    public void onSingleTap(float x, float y) {
        f.onTap(x, y);
    }

    @Override
    public void onDoubleTap(float x, float y) {
        zoomIn();
    }

    @Override
    public void onTwoFingerTap(float centerX, float centerY) {
        zoomOut();
    }

    @Override
    public void onLongPress(float x, float y) {
        f.onLongPress(x, y);
    }
}
