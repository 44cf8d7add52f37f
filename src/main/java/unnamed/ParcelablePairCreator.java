/*
 * Rebuilds a SurfaceState from a Parcel by reading two longs in order, and allocates SurfaceState
 * arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelablePairCreator implements Parcelable.Creator {
  @Override
  public Object createFromParcel(Parcel in) {
    return new SurfaceState(in.readLong(), in.readLong());
  }

  @Override
  public Object[] newArray(int size) {
    return new SurfaceState[size];
  }
}
