/*
 * Turns raw touch events into map gestures reported to the listener inherited from
 * GestureDetectorBase: one-finger drags, two-finger pinch scaling, single taps, two-finger taps
 * and double taps. processTouchEvent records pointer positions and drives the drag and pinch state
 * for each event, while the GestureDetector callbacks below handle taps and flings using the same
 * fields. A pinch starts when a second finger goes down and ends when one lifts; firstX to secondY
 * hold the latest two-finger positions and are reused for the two-finger tap centre.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * @hide internal
 */
public class MapGestureListener extends GestureDetectorBase implements GestureDetector.OnDoubleTapListener {

	/**
	 * — Сохранение касаний
	 */  
	protected float firstX;
	protected float firstY;
	protected float secondX;
	protected float secondY;
	/**
	 * — Сохранение времени начала скейла для того, что бы сработал дабл тап по скейлу
	 */  
	protected long scaleStartTime;
	/**
	 * — Размер спана в начале скейла
	 */  
	protected float initialSpan = 0;
	/**
	 * — Началось ли изменения зума
	 */  
	protected boolean scaling = false;
	/**
	 * — Можно ли считать касание двумя пальцами тапом
	 * (сбрасывается, если скейл длится дольше 250 мс)
	 */  
	protected boolean doubleTapArmed = false;
	/**
	 * Set on the first down of a double tap and cleared once the finger leaves a small box around
	 * downX, downY, so only a steady second tap fires onDoubleTap.
	 */
	boolean doubleTapPending = false;

	int downX;

	int downY;
	/**
	 * — Количество пальцев которые сейчас сенсор видит
	 */  
	protected int pointerCount;

	/**
	 * — Число пальчиков за исследование
	 */  
	protected int maxPointers;

	public MapGestureListener(Context context, GestureConfig config)
	{
      super(context, config);

	}

	@Override
	public void processTouchEvent(MotionEvent e) {
		pointerCount = e.getPointerCount();
		// maxPointers keeps the most fingers seen since the last ACTION_UP, so a two-finger tap is
		// still recognized after one finger has lifted.
		if(pointerCount > maxPointers) {
			maxPointers = pointerCount;
		}

		// Coordinates are read only while two fingers are down; after one lifts they keep the last
		// pinch positions.
		if(maxPointers>=2 && pointerCount > 1) {
			firstX = e.getX(0);
			firstY = e.getY(0);
			secondX = e.getX(1);
			secondY = e.getY(1);
	    }

		if (listener != null) {
			// When gestureDetector.onTouchEvent returns true the event is fully handled and no
			// drag or pinch step runs.
			if (gestureDetector.onTouchEvent(e)) {
				return;
			}
			switch (e.getAction()&MotionEvent.ACTION_MASK) {


			case MotionEvent.ACTION_DOWN:
				// lastX and lastY both at 0 mean no previous drag point, so the first move only
				// anchors the drag.
				lastY = 0;
				lastX = 0;
				panning = true;
				scaling = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN: {
				float x = firstX-secondX;
				float y = firstY-secondY;
				initialSpan = (float)Math.sqrt(x*x + y*y);

				// A zero span would make every later scale a division by zero, so 1 is used
				// instead.
				if(initialSpan==0)
					initialSpan = 1;
				float centerX = (firstX+secondX)/2;
				float centerY = (firstY+secondY)/2;

				listener.onScaleBegin(centerX,centerY);
				scaling = true;
				panning = false;
				scaleStartTime = System.currentTimeMillis();
				doubleTapArmed = true;
				break;
			}
			case MotionEvent.ACTION_UP:
				panning = false;
				maxPointers = 1;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				scaling = false;
				// The remaining finger keeps panning; clearing lastX and lastY makes its first
				// move re-anchor instead of jumping by the distance between the fingers.
				panning = true;
				lastY = 0;
				lastX = 0;
				listener.onScaleEnd();
				break;
			case MotionEvent.ACTION_MOVE: {

				if (scaling) {
					float deltaX = firstX - secondX;
					float deltaY = firstY - secondY;
					float span = (float)Math.sqrt(deltaX*deltaX + deltaY*deltaY);
					float centerX = (firstX+secondX)/2;
					float centerY = (firstY+secondY)/2;

					// Scale is relative to the span at pinch start: fingers at (0,0) and (30,40)
					// give a span of 50, and after moving to (0,0) and (60,80) the span is 100, so
					// onScale gets centre (30,40) and scale 2.0.
					float scale = span/initialSpan;

	                listener.onScale(centerX, centerY, scale);
					// Clearing panned makes onFling drop a fling that ends a pinch.
					panned = false;
					if(System.currentTimeMillis()-scaleStartTime>250) {
						doubleTapArmed = false;
					}
				} else if(panning) {
					if(lastX==lastY && lastY==0) {
				        lastX = e.getX();
				        lastY = e.getY();
					} else {
						float newX = e.getX();
						float newY = e.getY();
						float dX = newX-lastX;
						float dY = newY-lastY;

	                    // The delta is negated: moving from (100,200) to (110,195) calls
	                    // onDrag(-10, 5, 100, 200).
	                    listener.onDrag(-dX, -dY, lastX, lastY);
						lastX = newX;
						lastY = newY;
						panned = true;
					}
				}
			}
			break;
			}
		}
	}

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
		// if detector was assigned
		if ( listener != null ) {
			// A tap after a short two-finger pinch reports the fingers' midpoint; resetting
			// maxPointers prevents a second report before the next ACTION_UP.
			if (maxPointers==2 &&
				pointerCount==1 &&
				doubleTapArmed) {
				maxPointers = 1;

				float centerX = (firstX+secondX)/2;
				float centerY = (firstY+secondY)/2;
				listener.onTwoFingerTap(centerX, centerY);
			} else if (maxPointers==1) {
				float x = event.getX();
				float y = event.getY();
				listener.onSingleTap(x, y);
			}
		}

		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		listener.onTouchDown(e.getX(), e.getY());
		return false;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only a drag hands the fling to the base class; otherwise it is consumed and dropped.
		if(panned) {
	        return super.onFling(e1, e2, velocityX, velocityY);
		} else {
			return true;
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Dragging is handled in processTouchEvent, so scroll callbacks are left unconsumed.
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// --- store position
			downX = (int)e.getX();
			downY = (int)e.getY();
			doubleTapPending = true;
			doubleTapInProgress = true;
			break;


		case MotionEvent.ACTION_UP:
			// --- fire the double tap if the finger stayed close

			if (doubleTapPending) {
	        	doubleTapped = true;
				listener.onDoubleTap(e.getX(), e.getY());
	        }

			doubleTapPending = false;
			doubleTapInProgress = false;
			break;

		case MotionEvent.ACTION_MOVE:
			// --- stop double tap detection if the finger moved away
            int x = (int)e.getX();
            int y = (int)e.getY();
            // The finger must stay inside a 10 by 10 box centred on the down point, passed to
            // AppUtils.rectContainsPoint as the down point minus 5 and a size of 10.
            if (!AppUtils.rectContainsPoint(downX-5, downY-5, 10, 10, x, y)) {
                doubleTapPending = false;
                doubleTapInProgress = true;
			}
			return false;

		default:
			break;
		}
		return true;
	}
  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
      return false;
  }
}
