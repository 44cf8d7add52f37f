package unnamed;

/**
 * What a gesture detector is set up with: the receiver of its gestures.
 */
public class GestureConfig {

    final MapGestureCallbacks listener;

    public GestureConfig(MapGestureCallbacks listener) {
        this.listener = listener;
    }
}
