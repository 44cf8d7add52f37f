package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Feeds touches to an android GestureDetector and is its listener; subclasses turn the events
 * into the listener's map gestures.
 */
public abstract class GestureDetectorBase implements GestureDetector.OnGestureListener {

    protected final MapGestureCallbacks listener;
    protected final GestureDetector gestureDetector;

    protected float lastX;
    protected float lastY;
    protected boolean panning;
    protected boolean panned;
    protected boolean doubleTapped;
    protected boolean doubleTapInProgress;

    public GestureDetectorBase(Context context, GestureConfig config) {
        listener = config.listener;
        gestureDetector = new GestureDetector(context, this) {
            private boolean twoFingers;

            /**
             * Android's detector ends taps at a second finger; the last finger up still reports
             * onSingleTapUp, and the subclass tells a two-finger tap from a pinch.
             */
            @Override
            public boolean onTouchEvent(MotionEvent e) {
                boolean handled = super.onTouchEvent(e);
                if (e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                    twoFingers = true;
                } else if (e.getActionMasked() == MotionEvent.ACTION_UP && twoFingers) {
                    twoFingers = false;
                    GestureDetectorBase.this.onSingleTapUp(e);
                }
                return handled;
            }
        };
        if (this instanceof GestureDetector.OnDoubleTapListener) {
            gestureDetector.setOnDoubleTapListener((GestureDetector.OnDoubleTapListener) this);
        }
    }

    public abstract void processTouchEvent(MotionEvent e);

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (listener != null) {
            listener.onLongPress(e.getX(), e.getY());
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }
}
