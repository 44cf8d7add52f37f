/*
 * Shows a Yandex map with a marker at the saved home point, and lets a long press pick a new
 * point. onCreate chooses the map layer from the "listKart" default preference, attaches MyOverlay
 * for touches and then calls showObject. showObject reads latitude, longitude and name from the
 * "com.brinetec.settings" store, draws the marker, zooms to 16 and centres on it. A long press
 * writes the touched point into that same store and opens NoteEdit, which prefills its form from
 * those keys. The activity and its inner overlay share the domlat and domlon fields.
 */
package com.brinetec.i_m_going_home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.util.List;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.OverlayManager;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

public class MapYandex extends Activity {
	
	/**
	 * The store name and keys must stay identical to those in NoteEdit and MapYandexDom, because
	 * all three read and write the same saved point.
	 */
	public static final String SHARED_PREFERENCES_NAME = "com.brinetec.settings"; 
	public static final String LATITUDEIN= "latitudeIN";
	public static final String LONGITUDEIN = "longitudeIN";
	public static final String NAMEDOM = "namedomIN";

    MapController mMapController;
    OverlayManager mOverlayManager;
    String sloikarty;
    /**
     * Holds the last coordinates read from the store, which are 0 when nothing has been saved, so
     * an empty store puts the marker at latitude 0, longitude 0.
     */
    public float domlat;
    public float domlon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ym);
        //// читаем настройки программы
	    sloikarty =PreferenceManager.getDefaultSharedPreferences(getBaseContext())
				.getString("listKart", "satellite");
        //Находим view, отображающее карту, в нашей разметке
        MapView mapView = (MapView) findViewById(R.id.map);
        
        mapView.showZoomButtons(true);
        
        //Получаем MapController для управления картой
        mMapController = mapView.getMapController();
      
        
        //Получаем менеджер оверлеев
        mOverlayManager = mMapController.getOverlayManager();
        
        
        // Preference values map to list positions: "scheme" to 0, "satellite" to 1 and "people" to
        // 2. A value that matches none of them leaves the current layer as it is.
        List<MapLayer> slois = mMapController.getListMapLayer();
        
        if (sloikarty.equals("satellite")){mMapController.setCurrentMapLayer(slois.get(1));}
	   	if (sloikarty.equals("scheme")){mMapController.setCurrentMapLayer(slois.get(0));}
	   	if (sloikarty.equals("people"))
	   	{
	   		// With only two layers, "people" falls back to index 1, the same layer that
	   		// "satellite" uses.
	   		if (slois.size()>2){mMapController.setCurrentMapLayer(slois.get(2));}
	   		else{mMapController.setCurrentMapLayer(slois.get(1));}
	   		}
        
        
        OverlayManager om = mMapController.getOverlayManager();
        om.addOverlay(new MyOverlay(mMapController, mapView, this));
        
        // The marker reflects the store only as it is at creation; a point picked later by long
        // press is drawn when the activity is created again.
        showObject();
        
    }
    
    /**
     * Touch layer for picking a home point. As an inner class it calls the activity's
     * getSystemService and startActivity and writes its domlat and domlon fields.
     */
    public class MyOverlay extends Overlay {
    	MapView mMap;
    	MapController mCtrl;
        Context mContext;

    	public MyOverlay(MapController aController, MapView m, Context c) {
	        super(aController);
	        mMap = m;
	        mContext= c;
	        mCtrl=aController;
    	}
        public boolean onLongPress(float x, float y){
          GeoPoint gp = mCtrl.getGeoPoint(new ScreenPoint(x,y));
          
          Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
          vibrator.vibrate(300);
          
   		 final SharedPreferences settings = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
   	     final SharedPreferences.Editor editor = settings.edit();
   	     
   	     // Coordinates are narrowed from double to float because the store keeps them with
   	     // putFloat, and NoteEdit reads them back with getFloat.
   	     final float ex_lat = (float) gp.getLat();
   	     final float ex_lon = (float) gp.getLon();
   	     
   		 editor.putFloat(LATITUDEIN, ex_lat);
   		 editor.putFloat(LONGITUDEIN, ex_lon);
   		 // commit writes synchronously, so the point is in the store before NoteEdit reads it in
   		 // its onCreate.
   		 editor.commit();
   		 
   		 // Reading back right after the commit refreshes the activity's fields with the values
   		 // just written.
   		 domlat =  settings.getFloat(LATITUDEIN, 0);
   		 domlon =  settings.getFloat(LONGITUDEIN, 0);
   		
   		 
   		 to_rek_note();

          return true;
          
        }
        
           

        public int compareTo(Object arg0) {
            return 0;
        }
        
        public void to_rek_note(){
            
            Intent intent = new Intent(MapYandex.this,NoteEdit.class);
            startActivity(intent);
        	
        	
        };
        
    }
    
    public void showObject (){
    	//считываем координаты
    	SharedPreferences settings = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	     
    	
		 domlat =  settings.getFloat(LATITUDEIN, 0);
		 domlon =  settings.getFloat(LONGITUDEIN, 0);
		 
		 String nohome= getString(R.string.nohomee);
		 String nemedom =  settings.getString(NAMEDOM, nohome);
		 
		// создаем маркер
		 Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.where_dom);


         // The marker has its own overlay, separate from MyOverlay, and one bitmap serves as both
         // the map icon and the balloon image.
         Overlay overlay = new Overlay(mMapController);
         OverlayItem myhome = new OverlayItem(new GeoPoint(domlat, domlon), bmp);
         // Создаем балун и устанавливаем его в качестве баллуна по умолчанию
        BalloonItem balloonYandex = new BalloonItem(myhome.getGeoPoint(), bmp);
        balloonYandex.setAlign(17);
        // The balloon shows the saved name, or the nohomee string when no name has been stored.
        balloonYandex.setText(nemedom);
         // Устанавливаем разметку для баллуна
         myhome.setBalloonItem(balloonYandex);
         overlay.addOverlayItem(myhome);
         // Добавляем его в список оверлэев для отображения
         mOverlayManager.addOverlay(overlay);
         
         // Zoom is set first and the map is then centred on the home point without animation, so
         // it opens close in on the marker.
         mMapController.setZoomCurrent(16.0f);
			// устанавливаем позицию карты
			 mMapController.setPositionNoAnimationTo(new GeoPoint(domlat, domlon));
	}
    
    
    
     
   
}
