/*
 * Turns a stream of MotionEvents into discrete gestures: taps, one- and two-finger swipes,
 * pinches, rotations, and long presses for three or four fingers. onTouchEvent rebuilds the
 * pointer set on each down or up, moves a GestureState machine by finger count, and on each move
 * compares every pointer's anchor position with its current one. When a move gesture fires, the
 * anchors are reset to the current positions, so a continued drag fires again after another
 * threshold distance. pollLongPress promotes a held triple or quad touch whenever the caller polls
 * it and does no timing of its own. lastGesture records the latest non-NONE result from either
 * method.
 */
package com.zennolor.pavc.viera.utility;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public final class TouchGestureDetector {
	/**
	 * Supplies the sensitivity setting that scales both swipe thresholds.
	 */
	VieraRemoteApplication app;

	/**
	 * Call this for every touch event received in onTouchEvent. Returns the
	 * gesture detected by this event, or NONE.
	 * 
	 * @param event
	 *            The MotionEvent passed to your onTouchEvent method
	 */
	public final GestureResult onTouchEvent(MotionEvent event) {

		GestureResult result = GestureResult.NONE;
		// Set when a move gesture fires, so the anchors are moved up to the current positions at
		// the end.
		boolean updateCurrentPoints = false;

		// Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
		// match for any finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		// get pointer id and position
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:

			// Each down rebuilds all three collections from the event, so fingers already down are
			// re-anchored where they are now.
			pointerIds.clear();
			downPoints.clear();
			currentPoints.clear();

			for (int i = 0, count = event.getPointerCount(); i < count; i++) {
				int pointerId = event.getPointerId(i);

				pointerIds.add(pointerId);

				downPoints.put(
						pointerId,
						Vector2Math.vectorOf(event.getX(i),
								event.getY(i)));

				currentPoints.put(
						pointerId,
						Vector2Math.vectorOf(event.getX(i),
								event.getY(i)));

			}

			// From a resting or plain down state, the new finger count picks the down state. Any
			// gesture in progress becomes WAITING_RELEASE, so adding a finger mid-gesture blocks
			// further gestures until every finger lifts.
			switch (state) {

			case NONE:
			case SINGLE_DOWN:
			case DOUBLE_DOWN:
			case TRIPLE_DOWN:
			case QUAD_DOWN:

				if (pointerIds.size() == 0) {
					state = GestureState.NONE;
				} else if (pointerIds.size() == 1) {
					state = GestureState.SINGLE_DOWN;
					// Starts the tap window checked on release; dropping back from two fingers to
					// one does not reset it.
					singleDownTime = event.getEventTime();
				} else if (pointerIds.size() == 2) {
					state = GestureState.DOUBLE_DOWN;
				} else if (pointerIds.size() == 3) {
					state = GestureState.TRIPLE_DOWN;
				} else if (pointerIds.size() >= 4) {
					state = GestureState.QUAD_DOWN;
				}

				break;

			default:

				if (pointerIds.size() == 0) {
					state = GestureState.NONE;
				} else {
					state = GestureState.WAITING_RELEASE;
				}

				break;
			}

			break;

		// check for any ups
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			
			pointerIds.clear();
			downPoints.clear();
			currentPoints.clear();
			
			// The lifting pointer is still in the event at the action index, so it is left out and
			// the remaining fingers are re-anchored.
			int excluded = event.getPointerId(event.getActionIndex());
			
			// skip the pointer that is going up
			for (int i = 0, count = event.getPointerCount(); i < count; i++) {
				int pointerId = event.getPointerId(i);
				if(pointerId != excluded){
					pointerIds.add(pointerId);

					downPoints.put(
							pointerId,
							Vector2Math.vectorOf(event.getX(i),
									event.getY(i)));

					currentPoints.put(
							pointerId,
							Vector2Math.vectorOf(event.getX(i),
									event.getY(i)));
				}
			}

			switch (state) {
			case NONE:
			case SINGLE_DOWN:
			case SINGLE_SWIPE:
			case DOUBLE_DOWN:
			case TRIPLE_DOWN:
			case QUAD_DOWN:
			
				if (pointerIds.size() == 0) {
					// A tap is a release straight from SINGLE_DOWN within 1000 ms: down at 0 and
					// up at 800 gives SINGLE_TAP, up at 1200 gives nothing. After a swipe the
					// state is SINGLE_SWIPE, so no tap is reported.
					if (state == GestureState.SINGLE_DOWN
							&& event.getEventTime() - singleDownTime <= 1000) {
						result = GestureResult.SINGLE_TAP;
					}

					state = GestureState.NONE;
				} else if (pointerIds.size() == 1) {
					state = GestureState.SINGLE_DOWN;
				} else if (pointerIds.size() == 2) {
					state = GestureState.DOUBLE_DOWN;
				} else if (pointerIds.size() == 3) {
					state = GestureState.TRIPLE_DOWN;
				} else if (pointerIds.size() >= 4) {
					state = GestureState.QUAD_DOWN;
				}

				break;

			// A two-finger swipe, like a pinch or a rotate, waits for all fingers to lift, so the
			// last finger's release is no tap.
			default:
				if (pointerIds.size() == 0) {
					state = GestureState.NONE;
				} else {
					state = GestureState.WAITING_RELEASE;
				}

				break;
			}
			break;

		// check for any moves
		case MotionEvent.ACTION_MOVE:
			
			// Moves only update current positions; the anchors stay put until a gesture fires or
			// the pointers change.
			for (int i = 0, count = event.getPointerCount(); i < count; i++)
			{
				int pointerId = event.getPointerId(i);

				currentPoints.put(
						pointerId,
						Vector2Math.vectorOf(event.getX(i),
								event.getY(i)));

			}

			// Both arrays follow the iteration order of downPoints, so the same index always means
			// the same pointer, whichever finger lands at index 0.
			float[][] downVecs = new float[downPoints.size()][];
			float[][] currentVecs = new float[downPoints.size()][];

			// get two arrays downVecs and currentVecs where downVecs[x] and
			// currentVecs[x] represent the same pointer
			{
				int i = 0;
				for (Map.Entry<Integer, float[]> downEntry : downPoints.entrySet()) {
					downVecs[i] = downEntry.getValue();
					currentVecs[i] = currentPoints.get(downEntry.getKey());
					i++;
				}
			}
			// we want a gesture to trigger a re anchor
			float[] downVector, currentVector;

			switch (state) {
			case SINGLE_DOWN:
			case SINGLE_SWIPE:

				downVector = downVecs[0];
				currentVector = currentVecs[0];
				
				// Higher sensitivity means a shorter swipe. For example, a width of 1080 with
				// sensitivity 2 gives 1080/((2+1)*2) = 180 px.
				float swipeThreshold = (float)display.getWidth() / ((app.getSensitivity() + 1) * 2);
				if (Vector2Math.distance(
						downVector, currentVector) > swipeThreshold) {

					float[] vec = Vector2Math.newVector();

					Vector2Math.subtract(vec, currentVector,
							downVector);

					// screen coordinates: positive x is to the right, and
					// positive y is down; pick the dominant direction
					if (vec[1] >= vec[0]) {
						if (vec[1] >= -vec[0]) {
							result = GestureResult.SINGLE_SWIPE_DOWN;
						} else {
							result = GestureResult.SINGLE_SWIPE_LEFT;
						}
					} else {
						if (vec[1] >= -vec[0]) {
							result = GestureResult.SINGLE_SWIPE_RIGHT;
						} else {
							result = GestureResult.SINGLE_SWIPE_UP;
						}
					}
				}
				else
				{
					result = GestureResult.NONE;
				}

				// Once a swipe fires, later moves keep checking only for swipes, measured from the
				// new anchor.
				if (result != GestureResult.NONE) {
					state = GestureState.SINGLE_SWIPE;
					updateCurrentPoints = true;
				}

				break;

			// Once a two-finger swipe has started, pinch and rotate are no longer checked.
			case DOUBLE_SWIPE:

				result = detectSwipe(downVecs, currentVecs);

				if (result != GestureResult.NONE) {
					state = GestureState.DOUBLE_SWIPE;
					updateCurrentPoints = true;
				}

				break;

			// DOUBLE_DOWN means exactly two anchors, which the three detectors index as [0] and
			// [1]. Pinch is tried first, then rotate, then swipe, and the first that fires locks
			// the state to its kind.
			case DOUBLE_DOWN:

				result = detectPinch(downVecs, currentVecs);

				if (result != GestureResult.NONE) {
					state = GestureState.DOUBLE_PINCH;
					updateCurrentPoints = true;
				}

				if (result == GestureResult.NONE) {
					result = detectRotate(downVecs, currentVecs);
					if (result != GestureResult.NONE) {
						state = GestureState.DOUBLE_ROTATE;
						updateCurrentPoints = true;
					}
				}

				if (result == GestureResult.NONE) {

					// detect swipe immediately
					result = detectSwipe(downVecs, currentVecs);

					if (result != GestureResult.NONE) {
						state = GestureState.DOUBLE_SWIPE;
						updateCurrentPoints = true;
					}
				}

				break;

			case DOUBLE_PINCH:

				result = detectPinch(downVecs, currentVecs);

				if (result != GestureResult.NONE) {
					state = GestureState.DOUBLE_PINCH;
					updateCurrentPoints = true;
				}

				break;

			case DOUBLE_ROTATE:

				result = detectRotate(downVecs, currentVecs);

				if (result != GestureResult.NONE) {
					state = GestureState.DOUBLE_ROTATE;
					updateCurrentPoints = true;
				}

				break;

			// Three- or four-finger states, WAITING_RELEASE and NONE ignore movement; long presses
			// come only from pollLongPress.
			default:
				break;

			}

			if (updateCurrentPoints) {
				// downVecs holds the same arrays stored in downPoints, so writing into them
				// re-anchors the map entries.
				for (int i = 0; i < downVecs.length; i++) {
					Vector2Math.copy(downVecs[i],
							currentVecs[i]);
				}
			}

			break;
		}

		// lastGesture keeps the most recent non-NONE result.
		if (result != GestureResult.NONE) {
			lastGesture = result;
		}

		return result;
	}

	/**
	 * Only the size of this set is read, to count the fingers down.
	 */
	private TreeSet pointerIds = new TreeSet();

	private GestureState state = GestureState.NONE;
	private GestureResult lastGesture;

	/**
	 * Its width sets the one- and two-finger swipe thresholds.
	 */
	Display display;

	/**
	 * Anchor position per pointer id; currentPoints holds the latest position of each pointer.
	 */
	private Map<Integer, float[]> downPoints = new HashMap<Integer, float[]>();
	private Map<Integer, float[]> currentPoints = new HashMap<Integer, float[]>();

	/**
	 * Kept for scale-independent distance calculations
	 */
	private float gestureScale = 1;

	/*
	 * Uses gesture scale to compute the pinch threshold; a growing spread is a
	 * pinch out, a shrinking spread a pinch in.
	 */
	private GestureResult detectPinch(float[][] downVecs, float[][] currentVecs) {
		// For example, fingers 200 px apart at the anchor and 380 px apart now give 180, which
		// passes the threshold as a pinch out.
		float spreadDelta = Vector2Math.distance(
				currentVecs[0], currentVecs[1])
				- Vector2Math.distance(downVecs[0],
						downVecs[1]);

		// gestureScale is never changed in this class, so the threshold stays at 150 px.
		if (spreadDelta > 150 * gestureScale) {
			return GestureResult.DOUBLE_PINCH_OUT;
		} else if (spreadDelta < -150 * gestureScale) {
			return GestureResult.DOUBLE_PINCH_IN;
		} else {
			return GestureResult.NONE;
		}
	}

	// the angle in radians to detect rotations
	private final static double rotationDetection = Math.PI / 13;

	/**
	 * The angle between the finger-to-finger vectors at the anchor and now must exceed π/13, about
	 * 13.8 degrees, in either direction.
	 */
	private static GestureResult detectRotate(float[][] downVecs, float[][] currentVecs) {
		// compare the vector between the two pointers at down time with the
		// vector between them now
		float[] downRotVec = Vector2Math.newVector();
		float[] currRotVec = Vector2Math.newVector();

		Vector2Math.subtract(downRotVec, downVecs[0],
				downVecs[1]);
		Vector2Math.subtract(currRotVec, currentVecs[0],
				currentVecs[1]);

		double rotateAngle = Vector2Math.angleBetween(downRotVec, currRotVec);

		if (rotateAngle < -rotationDetection) {
			return GestureResult.DOUBLE_ROTATE_LEFT;
		} else if (rotateAngle > rotationDetection) {
			return GestureResult.DOUBLE_ROTATE_RIGHT;
		} else {
			return GestureResult.NONE;
		}
	}

	private GestureResult detectSwipe(float[][] downVecs, float[][] currentVecs) {
		// Swipes use the midpoint of the two fingers: both moving 200 px right moves the midpoint
		// 200 px right.
		float[] downCentroidVec = Vector2Math.vectorOf(
				(downVecs[0][0] + downVecs[1][0]) / 2, (downVecs[0][1] + downVecs[1][1]) / 2);

		float[] currentCentroidVec = Vector2Math
				.vectorOf((currentVecs[0][0] + currentVecs[1][0]) / 2,
						(currentVecs[0][1] + currentVecs[1][1]) / 2);
		
		// Uses the same threshold formula as the one-finger swipe.
		float swipeThreshold = (float)display.getWidth() / ((app.getSensitivity() + 1) * 2);
		if (Vector2Math.distance(downCentroidVec,
				currentCentroidVec) > swipeThreshold) {
			float[] vec = Vector2Math.newVector();

			Vector2Math.subtract(vec, currentCentroidVec,
					downCentroidVec);

			// screen coordinates: positive x is to the right, and
			// positive y is down; pick the dominant direction
			if (vec[1] >= vec[0]) {
				if (vec[1] >= -vec[0]) {
					return GestureResult.DOUBLE_SWIPE_DOWN;
				} else {
					return GestureResult.DOUBLE_SWIPE_LEFT;
				}
			} else {
				if (vec[1] >= -vec[0]) {
					return GestureResult.DOUBLE_SWIPE_RIGHT;
				} else {
					return GestureResult.DOUBLE_SWIPE_UP;
				}
			}
		} else {
			return GestureResult.NONE;
		}
	}

	private long singleDownTime;

	// promotes a held triple or quad touch to a long-press gesture
	public final GestureResult pollLongPress() {

		// Only TRIPLE_DOWN and QUAD_DOWN are promoted. Later polls return NONE, and downs or ups
		// from a long-press state go to WAITING_RELEASE, so another long press needs every finger
		// lifted first.
		GestureResult result = GestureResult.NONE;

		switch (state) {
		case TRIPLE_DOWN:
			state = GestureState.TRIPLE_LONG_PRESS;
			result = GestureResult.TRIPLE_LONGPRESS;
			break;

		case QUAD_DOWN:
			state = GestureState.QUAD_LONG_PRESS;
			result = GestureResult.QUAD_LONGPRESS;
			break;
		default:
			break;
		}

		if (result != GestureResult.NONE) {
			lastGesture = result;
		}

		return result;
	}

	public final GestureState getState() {
		return state;
	}

	/**
	 * Returns null until some gesture has been detected.
	 */
	public final GestureResult getLastGesture() {
		return lastGesture;
	}

	public TouchGestureDetector(Context context) {
		// The cast below needs an Activity.
		WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		// The display is fetched once here; its width is read again on each move to set the swipe
		// thresholds.
		display = wm.getDefaultDisplay();
		app = (VieraRemoteApplication) ((Activity) context).getApplication();
	}

}
