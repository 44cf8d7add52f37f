/*
 * Rebuilds GeoPoint objects from a Parcel by reading two doubles in order, the first as latitude,
 * and creates typed GeoPoint arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public final class GeoPointCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return new GeoPoint(source.readDouble(), source.readDouble());
	}

	@Override
	public Object[] newArray(int size) {
		return new GeoPoint[size];
	}

};
