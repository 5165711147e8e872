/*
 * Recognises taps with repeat counts, holds, pinches and one- or two-finger swipes from touch
 * events, using a state machine over CursorGestureState. onTouchEvent rebuilds the tracked
 * pointers on downs and ups, measures moves, advances the state and may hand one GestureEvent to
 * the listener. A delayed message 1 on the handler drives the tap timeout, and onTapTimeout then
 * turns a held DOWN into PRESSED or reports the collected taps. Both paths read and write the same
 * state, tap count, finger count and point maps without synchronisation, so they must run on one
 * thread.
 */
package com.zennolor.pavc.viera.utility;

import android.os.Handler;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Turns raw MotionEvents into TAP, SWIPE and PINCH events for the listener. The Handler uses the
 * constructing thread's Looper, so tap timeouts run on that thread.
 */
public final class CursorGestureDetector {
    /**
     * May be null, in which case events are still computed but dropped.
     */
    private GestureListener listener;
    /**
     * Current recognition state, shared by onTouchEvent and onTapTimeout.
     */
    private CursorGestureState state;
    /**
     * Pointer id (Integer) to the float[] position the pointer had when the latest down or up
     * rebuilt the maps.
     */
    private Map startPoints;
    /**
     * Pointer id to latest position. Moves update it, and a pointer moved before being tracked is
     * added here without a start point.
     */
    private Map currentPoints;
    /**
     * Sorted ids of the pointers currently down. Its size is the finger count used for pinch,
     * swipe and tap decisions.
     */
    private TreeSet activePointers;
    /**
     * Finger count of the pending tap sequence, 0 when none is pending.
     */
    private int lastTapFingers;
    /**
     * Number of taps collected in the pending sequence, reported and reset when the sequence ends.
     */
    private int tapCount;
    private Handler handler;
    /**
     * Multiplier for the 150 pinch and 100 swipe thresholds. Only the constructor sets it, to 1.
     */
    private float sensitivity;

    public CursorGestureDetector(GestureListener listener) {
        super();
        // On a thread without a Looper this Handler constructor throws.
        this.handler = new Handler(new TapTimeoutCallback(this));
        this.sensitivity = 1f;
        this.activePointers = new TreeSet();
        this.listener = listener;
        this.state = CursorGestureState.NONE;
        this.startPoints = new HashMap();
        this.currentPoints = new HashMap();
    }

    /**
     * Drops a pending tap timeout, so the current sequence gets no timeout-driven PRESSED or TAP.
     */
    public final void cancelTapTimeout() {
        // The state is left unchanged, so a DOWN stays DOWN until the next event in DOWN or UP
        // arms a new timeout.
        this.handler.removeMessages(1);
    }

    /**
     * Masking with ACTION_MASK strips the pointer index bits.
     */
    public final void onTouchEvent(MotionEvent event) {
        GestureEvent gestureEvent = null;
        // Kept so the timeout can be cancelled on leaving DOWN or UP, after the switch below has
        // changed the state.
        CursorGestureState previousState = this.state;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Every down rebuilds the tracked pointers and resets all start points. Pinch and
                // swipe distances are therefore measured from the latest finger landing.
                this.activePointers.clear();
                this.startPoints.clear();
                this.currentPoints.clear();
                for (int index = 0; index < event.getPointerCount(); ++index) {
                    int pointerId = event.getPointerId(index);
                    this.activePointers.add(Integer.valueOf(pointerId));
                    // Start and current begin at the same position, so distances on the next move
                    // are measured from this landing.
                    this.startPoints.put(Integer.valueOf(pointerId), Vector2Math.vectorOf(event.getX(index), event.getY(index)));
                    this.currentPoints.put(Integer.valueOf(pointerId), Vector2Math.vectorOf(event.getX(index), event.getY(index)));
                }
                // Another finger landing keeps a tap sequence in DOWN and keeps an ongoing swipe
                // in SWIPE.
                switch (this.state) {
                    case NONE:
                        this.state = CursorGestureState.DOWN;
                        break;
                    case DOWN:
                        this.state = CursorGestureState.DOWN;
                        break;
                    case UP:
                        this.state = CursorGestureState.DOWN;
                        break;
                    case SWIPE:
                        this.state = CursorGestureState.SWIPE;
                        break;
                    // This covers PRESSED, PINCH and WAITING_RELEASE. The set is never empty after
                    // a down, so this leads to WAITING_RELEASE, and the gesture stays over until
                    // every finger lifts.
                    default:
                        if (this.activePointers.size() == 0) {
                            this.state = CursorGestureState.NONE;
                            break;
                        }
                        this.state = CursorGestureState.WAITING_RELEASE;
                        break;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                // The maps are rebuilt from the event rather than trimmed by one entry, so they
                // match the fingers the event reports after every lift.
                this.activePointers.clear();
                this.startPoints.clear();
                this.currentPoints.clear();
                // The lifting pointer is still listed in this event, so it is left out of the
                // rebuilt set. The remaining fingers get fresh start points.
                int target = event.getPointerId(event.getActionIndex());
                gestureEvent = null;
                for (int index = 0; index < event.getPointerCount(); ++index) {
                    int pointerId = event.getPointerId(index);
                    if (pointerId != target) {
                        this.activePointers.add(Integer.valueOf(pointerId));
                        this.startPoints.put(Integer.valueOf(pointerId), Vector2Math.vectorOf(event.getX(index), event.getY(index)));
                        this.currentPoints.put(Integer.valueOf(pointerId), Vector2Math.vectorOf(event.getX(index), event.getY(index)));
                    } else if (event.getPointerCount() == 1) {
                        // When the only finger lifts, a SWIPE with finger count 0 is built at its
                        // position. A TAP below can replace it.
                        gestureEvent = new GestureEvent(GestureType.SWIPE, event.getX(index), event.getY(index), event.getPointerCount() - 1);
                    }
                }
                // Whatever the state, a lone finger lifting still emits the zero-finger SWIPE
                // built above unless the DOWN branch replaces it with a TAP. For example, the lift
                // that ends a single one-finger tap emits it while the tap itself waits for the
                // timeout.
                switch (this.state) {
                    // An up with no gesture in progress also abandons any pending tap count.
                    case NONE:
                        this.state = CursorGestureState.NONE;
                        this.tapCount = 0;
                        this.lastTapFingers = 0;
                        break;
                    case DOWN: {
                        // This counts the lifted finger too. For a two-finger tap, the first lift
                        // leaves one pointer, giving 2.
                        int fingers = this.activePointers.size() + 1;
                        this.state = CursorGestureState.UP;
                        // A tap with a different finger count ends the pending tap sequence
                        if (this.lastTapFingers != 0 && this.lastTapFingers != fingers) {
                            // The earlier sequence is reported now, and the new tap starts a fresh
                            // count of 1.
                            gestureEvent = new GestureEvent(GestureType.TAP, this.lastTapFingers, this.tapCount);
                            this.lastTapFingers = fingers;
                            this.tapCount = 1;
                            break;
                        }
                        // Same finger count, or no pending sequence, adds to the count: three
                        // one-finger taps, each within 300 ms of the previous event, give count 3.
                        this.lastTapFingers = fingers;
                        ++this.tapCount;
                        break;
                    }
                    // Lifting the remaining fingers of a multi-finger tap leaves the count and
                    // finger number unchanged.
                    case UP:
                        this.state = CursorGestureState.UP;
                        break;
                    // PRESSED, PINCH, SWIPE and WAITING_RELEASE return to NONE only once no finger
                    // remains. That ends a tap sequence that the gesture began in, so its pending
                    // count is abandoned, as an up in NONE does.
                    default:
                        if (this.activePointers.size() == 0) {
                            this.state = CursorGestureState.NONE;
                            this.tapCount = 0;
                            this.lastTapFingers = 0;
                            break;
                        }
                        this.state = CursorGestureState.WAITING_RELEASE;
                        break;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Every pointer in the event is stored, including any without a start point. Only
                // pointers that have start points take part below.
                for (int index = 0; index < event.getPointerCount(); ++index) {
                    int pointerId = event.getPointerId(index);
                    this.currentPoints.put(Integer.valueOf(pointerId), Vector2Math.vectorOf(event.getX(index), event.getY(index)));
                }

                // Slot i of both arrays holds the same pointer id, because current points are
                // looked up by the start point's key. The order follows HashMap iteration, so slot
                // 0 need not be the first finger.
                float[][] startVectors = new float[this.startPoints.size()][];
                float[][] currentVectors = new float[this.startPoints.size()][];
                int index = 0;
                for (Map.Entry entry : (Set<Map.Entry>) this.startPoints.entrySet()) {
                    startVectors[index] = (float[]) entry.getValue();
                    // Every start key also has a current entry, since downs and ups fill both maps
                    // with the same ids.
                    currentVectors[index] = (float[]) this.currentPoints.get(entry.getKey());
                    ++index;
                }
                switch (this.state) {
                    case DOWN:
                    case PRESSED: {
                        // Only exactly two fingers can start a pinch. With three or more, nothing
                        // is recognised.
                        if (this.activePointers.size() == 2) {
                            float startDistance = Vector2Math.distance(startVectors[0], startVectors[1]);
                            // Positive when the fingers spread and negative when they close.
                            // Fingers 200 apart that grow to 380 give 180, which is above 150, so
                            // a pinch starts.
                            float distanceChange = Vector2Math.distance(currentVectors[0], currentVectors[1]) - startDistance;
                            GestureType pinchType;
                            // Spreading or closing by more than 150 × sensitivity (150 at the
                            // default of 1) starts a pinch.
                            if (distanceChange > this.sensitivity * 150.0F) {
                                pinchType = GestureType.PINCH;
                            } else if (distanceChange < -(this.sensitivity * 150.0F)) {
                                pinchType = GestureType.PINCH;
                            } else {
                                pinchType = GestureType.NONE;
                            }

                            if (pinchType != GestureType.NONE) {
                                // Entering PINCH emits nothing on this move. The first scale event
                                // comes with the next move.
                                this.state = CursorGestureState.PINCH;
                            }

                            if (pinchType == GestureType.NONE) {
                                // Without a pinch, the midpoint of the two fingers must travel
                                // more than 100 × sensitivity to start a two-finger swipe.
                                float[] startCenter = Vector2Math.vectorOf((startVectors[0][0] + startVectors[1][0]) / 2f, (startVectors[0][1] + startVectors[1][1]) / 2f);
                                float[] currentCenter = Vector2Math.vectorOf((currentVectors[0][0] + currentVectors[1][0]) / 2f, (currentVectors[0][1] + currentVectors[1][1]) / 2f);
                                GestureType swipeType;
                                // Example: a midpoint moving from (100,100) to (180,160) travels
                                // exactly 100, which is not more than 100, so no swipe starts yet.
                                if (Vector2Math.distance(startCenter, currentCenter) > this.sensitivity * 100.0F) {
                                    Vector2Math.subtract(Vector2Math.newVector(), currentCenter, startCenter);
                                    swipeType = GestureType.SWIPE;
                                } else {
                                    swipeType = GestureType.NONE;
                                }

                                if (swipeType != GestureType.NONE) {
                                    // As with a pinch, the first SWIPE event is emitted on the
                                    // following move.
                                    this.state = CursorGestureState.SWIPE;
                                }
                            }
                            break;
                        }
                        // A single finger moving more than 100 × sensitivity from its start
                        // becomes a swipe.
                        if (this.activePointers.size() == 1
                                && (Vector2Math.distance(startVectors[0], currentVectors[0]) > this.sensitivity * 100.0F ? GestureType.SWIPE : GestureType.NONE) != GestureType.NONE) {
                            this.state = CursorGestureState.SWIPE;
                        }
                        break;
                    }
                    case PINCH: {
                        // PINCH always has exactly two tracked pointers: it is entered only with
                        // two, and any down or up moves out of it. If the two start points
                        // coincide, startDistance is 0 and the float division gives Infinity or
                        // NaN without throwing.
                        float startDistance = Vector2Math.distance(startVectors[0], startVectors[1]);
                        // The scale is relative to the start spacing. Fingers 200 apart that
                        // spread to 300 give 1.5.
                        float scale = Vector2Math.distance(currentVectors[0], currentVectors[1]) / startDistance;
                        gestureEvent = new GestureEvent(GestureType.PINCH, scale);
                        this.state = CursorGestureState.PINCH;
                        break;
                    }
                    // The position is the mean of the current finger points, and the finger count
                    // is the number still down.
                    case SWIPE: {
                        float[] position = Vector2Math.newVector();
                        Vector2Math.average(position, currentVectors);
                        gestureEvent = new GestureEvent(GestureType.SWIPE, position[0], position[1], this.activePointers.size());
                        this.state = CursorGestureState.SWIPE;
                        break;
                    }
                    // NONE, UP and WAITING_RELEASE ignore movement.
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }

        // The 300 ms timeout restarts on every event seen in DOWN or UP, moves included. It
        // therefore fires 300 ms after the last such event.
        if (previousState == CursorGestureState.DOWN || previousState == CursorGestureState.UP) {
            this.handler.removeMessages(1);
        }

        // A finger held still in DOWN for 300 ms becomes PRESSED. Lifting within that time moves
        // to UP and restarts the 300 ms wait for another tap.
        if (this.state == CursorGestureState.DOWN || this.state == CursorGestureState.UP) {
            this.handler.sendEmptyMessageDelayed(1, 300L);
        }

        // The event goes out after the timeout bookkeeping, so a listener that calls
        // cancelTapTimeout removes the timeout just armed.
        if (gestureEvent != null && this.listener != null) {
            this.listener.onGesture(gestureEvent);
        }
    }

    /**
     * A held DOWN becomes PRESSED without an event, and an UP reports the collected taps. For
     * example, two quick single-finger taps give TAP finger=1, count=2.
     */
    public final void onTapTimeout() {
        GestureEvent gestureEvent = null;
        switch (this.state) {
            case DOWN:
                // No event is sent. PRESSED only changes how later events are handled; for
                // example, a second finger landing now leads to WAITING_RELEASE instead of a tap.
                this.state = CursorGestureState.PRESSED;
                break;
            case UP:
                this.state = CursorGestureState.NONE;
                // The count and finger number are read before the reset, so a two-finger double
                // tap reports finger 2 and count 2.
                gestureEvent = new GestureEvent(GestureType.TAP, this.lastTapFingers, this.tapCount);
                this.tapCount = 0;
                this.lastTapFingers = 0;
                break;
            default:
                break;
        }

        if (gestureEvent != null && this.listener != null) {
            this.listener.onGesture(gestureEvent);
        }
    }
}
