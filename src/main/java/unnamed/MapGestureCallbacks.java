package unnamed;

/**
 * What MapGestureListener reports: drags, pinches, taps and long presses, in screen pixels.
 */
public interface MapGestureCallbacks {

    void onTouchDown(float x, float y);

    void onDrag(float dx, float dy, float lastX, float lastY);

    void onScaleBegin(float centerX, float centerY);

    void onScale(float centerX, float centerY, float scale);

    void onScaleEnd();

    void onSingleTap(float x, float y);

    void onDoubleTap(float x, float y);

    void onTwoFingerTap(float centerX, float centerY);

    void onLongPress(float x, float y);
}
