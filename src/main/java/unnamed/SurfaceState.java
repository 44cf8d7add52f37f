package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point on the map's surface, in pixels of the whole world at one zoom.
 */
public class SurfaceState implements Parcelable {

    public static final Parcelable.Creator CREATOR = new ParcelablePairCreator();

    public final long x;
    public final long y;

    public SurfaceState(long x, long y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(x);
        out.writeLong(y);
    }
}
