/*
 * Feeds location fixes into a MyLocationOverlay, acting only on fixes whose provider is "network";
 * the provider and status callbacks do nothing. Each such fix sets its point on the overlay's i
 * and h members and, when the fix carries an accuracy, passes a pixel radius to i.a. Unless
 * overlay.d is set, the flags e and f then choose a map controller call with h's point, after
 * which overlay.a(false) runs and a repaint is requested.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import ru.yandex.yandexmapkit.overlay.location.MyLocationOverlay;
import ru.yandex.yandexmapkit.utils.CoordConversion;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MyLocationListener implements LocationListener {
	
	MyLocationOverlay overlay = null;
	
	public MyLocationListener(MyLocationOverlay overlay) {
		this.overlay = overlay;
	}
	
	private boolean enabled = false;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean getEnabled() {
		return enabled;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			String provider = location.getProvider();
			if ("network".equals(provider)) {
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				GeoPoint gp = new GeoPoint(latitude, longitude);

				this.overlay.i.setGeoPoint(gp);
				this.overlay.h.setGeoPoint(gp);
				
				//Установка точности и радиуса круга
				if (location.hasAccuracy()) {
					GeoPoint metersAdd = CoordConversion
							.getPointLLaddMetrs(gp, (int) location.getAccuracy());

					SurfaceState edgePoint = CoordConversion
							.toXY(metersAdd, null);

					SurfaceState fixPoint = CoordConversion
							.toXY(gp, null);

					// The accuracy in meters becomes pixels: both the fix and the point
					// CoordConversion.getPointLLaddMetrs returns for that many meters are
					// projected through toXY, and the absolute difference of their y values is
					// taken.
					int r = (int) Math.abs(edgePoint.y - fixPoint.y);
					//установка радиуса круга
					this.overlay.i.a(r);
				}				
				
				if (!this.overlay.d) {
					// e is cleared here, so controller.a runs only for the first fix after e is
					// set, while f leads to controller.b on every fix.
					if (this.overlay.e) {
						this.overlay.e = false;
						this.overlay.getMapController().a(this.overlay.h.getPoint());
					} else if (this.overlay.f) {
						this.overlay.getMapController().b(this.overlay.h.getPoint());
					}
					this.overlay.a(false);
					this.overlay.getMapController().notifyRepaint();
				}
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
};
