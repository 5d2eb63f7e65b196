/*
 * A touch surface that turns gestures into key callbacks for a Listener. onTouchEvent tracks one
 * gesture at a time in startX/startY, swiped and pressed. A move beyond the system touch slop
 * cancels the delayed press and reports the D-pad key for the larger axis. A touch that neither
 * swipes nor outlasts the tap timeout is pressed on ACTION_UP. stop() ends every gesture and sends
 * onRelease for any press that was delivered.
 */
package renlevia.smart.sony.remote.androidauth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A touchpad: a swipe past the touch slop gives the D-pad key of its main direction, a touch that
 * barely moves a press on down and a release on up.
 */
public class TrackpadView extends View {
    /**
     * Callbacks for the gestures; every call runs on the thread that delivers touch events. Each
     * onPress is later paired with one onRelease, sent from stop().
     */
    public interface Listener {
        void onKey(int keyCode);

        void onPress();

        void onRelease();
    }

    /**
     * Movement in pixels, scaled to the screen density, that must be exceeded before a move counts
     * as a swipe.
     */
    private final int slop;
    /**
     * May be null; every callback checks for null first, so gestures are still tracked without a
     * listener.
     */
    private Listener listener;
    private float startX;
    private float startY;
    /**
     * Set by the first swipe of a gesture and kept until stop(), so lifting the finger after a
     * swipe sends no press.
     */
    private boolean swiped;
    /**
     * True between onPress and onRelease; while it is set, moves send no keys.
     */
    private boolean pressed;
    /**
     * Runs either from the timer posted on ACTION_DOWN, or directly on ACTION_UP for a tap shorter
     * than the timeout.
     */
    private final Runnable press = new Runnable() {
        @Override
        public void run() {
            pressed = true;
            if (listener != null) {
                listener.onPress();
            }
        }
    };

    public TrackpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once here, so a change in configuration while the view lives does not change the
        // slop.
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Releases any press left over from a gesture that ended without ACTION_UP or
                // ACTION_CANCEL, so the new gesture starts clean.
                stop();
                startX = event.getX();
                startY = event.getY();
                // The press waits a moment, so that a swipe sends no press.
                postDelayed(press, ViewConfiguration.getTapTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - startX;
                float dy = event.getY() - startY;
                // Distances are measured from the last point that fired a key. Once the press has
                // fired, the touch stays a hold and later moves are ignored.
                if (!pressed && Math.hypot(dx, dy) > slop) {
                    removeCallbacks(press);
                    swiped = true;
                    // Moving the start point to here lets a long drag send one more key for each
                    // further slop of travel.
                    startX = event.getX();
                    startY = event.getY();
                    if (listener != null) {
                        // The larger absolute delta sets the axis, and ties go to the vertical
                        // axis. Example: from (200,100) to (100,110) gives dx=-100 and dy=10, so
                        // |dx| wins and dx<0 gives DPAD_LEFT.
                        listener.onKey(Math.abs(dx) > Math.abs(dy)
                                ? (dx < 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT)
                                : (dy < 0 ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(press);
                // When the finger lifts before the timer fires and no swipe happened, the press
                // runs here so that the tap is still sent; stop() below then releases it right
                // away.
                if (!swiped && !pressed) {
                    press.run();
                }
                stop();
                return true;
            case MotionEvent.ACTION_CANCEL:
                stop();
                return true;
        }
        // Pointer actions such as a second finger go to View's default handling.
        return super.onTouchEvent(event);
    }

    /** Drops the gesture in progress, releasing a press that was sent. */
    public void stop() {
        removeCallbacks(press);
        if (pressed && listener != null) {
            listener.onRelease();
        }
        pressed = false;
        swiped = false;
    }
}
