/*
 * Shows a full-size frame of direction buttons and a smaller follow layout of icons that tracks
 * the finger, and turns the gesture into a direction code: 1 up, 2 left, 3 right, 4 down, 0 none.
 * The setters store bitmaps and a centre, and each layout pass inflates both layouts afresh and
 * plays a zoom-in. Touches arrive through onTouch, are fed to a GestureDetector for flings and
 * otherwise drag the follow layout, while a release hit-tests the frame's buttons. Both paths
 * store swipeDirection and start the zoom-out, whose end delivers the code.
 */
package com.zennolor.pavc.viera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zennolor.pavc.viera.nrc.R;

/**
 * Overlay with up to four direction buttons and a draggable icon cluster. A fling, or a release
 * over a button, reports a direction to OnSwipeListener after the zoom-out animation.
 */
public final class SwipeFrameView
        extends ViewGroup
        implements GestureDetector.OnGestureListener, View.OnTouchListener,
        Animation.AnimationListener {

    /**
     * Recreated on every layout pass and null until the first one, which is what onTouch checks.
     */
    private RelativeLayout frameLayout;
    private LinearLayout followLayout;
    private OnSwipeListener onSwipeListener;
    /**
     * Created in the constructor with this view as its listener and fed every touch from onTouch.
     */
    private GestureDetector gestureDetector;
    private Bitmap topButtonBitmap;
    private Bitmap leftButtonBitmap;
    private Bitmap rightButtonBitmap;
    private Bitmap bottomButtonBitmap;
    private Bitmap topIconBitmap;
    private Bitmap leftIconBitmap;
    private Bitmap rightIconBitmap;
    private Bitmap bottomIconBitmap;
    private Bitmap centerIcon;
    /**
     * Direction code of the last fling or release, read when the zoom-out ends.
     */
    private int swipeDirection;
    private float density;
    /**
     * Parent measure specs as passed to onMeasure, not sizes. onLayout derives the child specs
     * from them.
     */
    private int measureWidth;
    private int measureHeight;
    /**
     * Centre of the follow layout in this view's coordinates, from setCenter, (0,0) by default.
     */
    private int centerX;
    private int centerY;

    /**
     * Loads a new animation each time and registers this view as its listener, which is how
     * onAnimationEnd learns that the frame has gone.
     */
    private void playZoomOutAnimation() {
        Animation zoomOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_zoom_out);
        zoomOutAnimation.setAnimationListener(this);
        frameLayout.startAnimation(zoomOutAnimation);
    }

    /**
     * The direction is reported only after the zoom-out ends, so the frame has animated away
     * first. Direction 0 is still reported when nothing was hit.
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
        if (onSwipeListener != null) {
            onSwipeListener.onSwipe(swipeDirection);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        // The down is not consumed here, so onTouch returns false for it, and further events reach
        // the listener only if the touched view takes the down itself.
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        swipeDirection = 0;
        boolean horizontal;
        // Compares absolute velocities, and a tie counts as vertical. Left is 2, right 3, up 1 and
        // down 4. Zero velocity on the chosen axis leaves 0.
        if ((velocityX < 0.0F ? velocityX * -1F : velocityX) > (velocityY >= 0.0F ? velocityY : velocityY * -1F)) {
            horizontal = true;
        } else {
            horizontal = false;
        }
        // Example: velocity (-800, 300) is horizontal and negative, giving 2 (left). Velocity
        // (200, -200) is a tie, so it is vertical and negative, giving 1 (up).
        if (horizontal) {
            if (velocityX < 0.0F) {
                swipeDirection = 2;
            } else if (velocityX > 0.0F) {
                swipeDirection = 3;
            }
        } else if (velocityY < 0.0F) {
            swipeDirection = 1;
        } else if (velocityY > 0.0F) {
            swipeDirection = 4;
        }

        // The follow icons vanish at once while the frame zooms out.
        followLayout.setVisibility(View.INVISIBLE);
        playZoomOutAnimation();

        // Returning true makes onTouch return early, so the release hit-test does not also run for
        // this gesture.
        return true;
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // A positive top offset is taken off the bottom so children are laid out from 0. For
        // example, t=50 and b=800 become t=0 and b=750.
        int top = 0;
        if (t > 0) {
            top = t;
            t = 0;
            b -= top;
        }
        // With MATCH_PARENT, getChildMeasureSpec gives the frame the parent's size under the
        // parent's mode.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each layout pass replaces the frame and follow layout with newly inflated ones. Only
        // directions with a button bitmap set are made visible.
        removeAllViewsInLayout();
        // Inflated without a parent, so the params passed to addViewInLayout are the ones the
        // frame gets.
        frameLayout = (RelativeLayout) layoutInflater.inflate(R.layout.operation_frame_btn_layout, null);
        addViewInLayout(frameLayout, -1, layoutParams);
        if (topButtonBitmap != null) {
            ImageButton topButton = (ImageButton) frameLayout.findViewById(R.id.ope_flm_btn_top);
            topButton.setImageBitmap(topButtonBitmap);
            topButton.setVisibility(View.VISIBLE);
        }
        if (leftButtonBitmap != null) {
            ImageButton leftButton = (ImageButton) frameLayout.findViewById(R.id.ope_flm_btn_left);
            leftButton.setImageBitmap(leftButtonBitmap);
            leftButton.setVisibility(View.VISIBLE);
        }
        if (rightButtonBitmap != null) {
            ImageButton rightButton = (ImageButton) frameLayout.findViewById(R.id.ope_flm_btn_right);
            rightButton.setImageBitmap(rightButtonBitmap);
            rightButton.setVisibility(View.VISIBLE);
        }
        if (bottomButtonBitmap != null) {
            ImageButton bottomButton = (ImageButton) frameLayout.findViewById(R.id.ope_flm_btn_bottom);
            bottomButton.setImageBitmap(bottomButtonBitmap);
            bottomButton.setVisibility(View.VISIBLE);
        }
        // Uses the specs saved by onMeasure, so measuring must come first. Until then both are 0.
        int widthSpec = getChildMeasureSpec(measureWidth, 0, layoutParams.width);
        int heightSpec = getChildMeasureSpec(measureHeight, 0, layoutParams.height);
        frameLayout.measure(widthSpec, heightSpec);
        // The frame spans the full width and the shifted height from 0, whatever its measured
        // size. For example, l=0, r=480, t=0, b=750 gives 480x750.
        frameLayout.layout(0, t, r - l, b);
        // The zoom-in plays every time the frame is laid out.
        Animation zoomInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_zoom_in);
        frameLayout.startAnimation(zoomInAnimation);
        layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutInflater = (LayoutInflater) getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The INVISIBLE state set on the previous follow layout after a fling or release does not
        // carry over to this new instance.
        followLayout = (LinearLayout) layoutInflater.inflate(R.layout.operation_follow_layout, null);
        addViewInLayout(followLayout, -1, layoutParams);
        if (topIconBitmap != null) {
            ImageView topIcon = (ImageView) followLayout.findViewById(R.id.ope_flw_icon_top);
            topIcon.setImageBitmap(topIconBitmap);
            topIcon.setVisibility(View.VISIBLE);
        }
        if (leftIconBitmap != null) {
            ImageView leftIcon = (ImageView) followLayout.findViewById(R.id.ope_flw_icon_left);
            leftIcon.setImageBitmap(leftIconBitmap);
            leftIcon.setVisibility(View.VISIBLE);
        }
        if (rightIconBitmap != null) {
            ImageView rightIcon = (ImageView) followLayout.findViewById(R.id.ope_flw_icon_right);
            rightIcon.setImageBitmap(rightIconBitmap);
            rightIcon.setVisibility(View.VISIBLE);
        }
        if (bottomIconBitmap != null) {
            ImageView bottomIcon = (ImageView) followLayout.findViewById(R.id.ope_flw_icon_bottom);
            bottomIcon.setImageBitmap(bottomIconBitmap);
            bottomIcon.setVisibility(View.VISIBLE);
        }
        // A new ImageView goes into the center layout on every pass. The layout itself is newly
        // inflated each time, so these views do not pile up.
        LinearLayout centerLayout = (LinearLayout) followLayout.findViewById(R.id.ope_flw_icon_center_layout);
        ImageView centerImageView = new ImageView(getContext());
        if (centerIcon != null) {
            // Without a centre bitmap, an empty ImageView still takes the 180x130 box.
            centerImageView.setImageBitmap(centerIcon);
        }
        centerImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The center icon sits in a fixed 180x130 pixel box, scaled to fit.
        int centerLayoutWidth = 180;
        int centerLayoutHeight = 130;
        layoutParams = new ViewGroup.LayoutParams(centerLayoutWidth, centerLayoutHeight);
        centerLayout.addView(centerImageView, layoutParams);
        // Asks for 300x250 pixels, capped by the parent's spec, centred on the setCenter point. A
        // centre of (400,600) gives left 250 and top 475.
        int followLayoutWidth = 300;
        int followLayoutHeight = 250;
        widthSpec = getChildMeasureSpec(measureWidth, 0, followLayoutWidth);
        heightSpec = getChildMeasureSpec(measureHeight, 0, followLayoutHeight);
        followLayout.measure(widthSpec, heightSpec);
        int followLeft = centerX - followLayout.getMeasuredWidth() / 2;
        int followTop = centerY - followLayout.getMeasuredHeight() / 2;
        // A centre of (100,100) gives left -50, so near the edges part of the follow layout lies
        // outside this view.
        followLayout.layout(followLeft, followTop, followLeft + followLayout.getMeasuredWidth(), followTop + followLayout.getMeasuredHeight());

    }

    @Override
    public final void onLongPress(MotionEvent event) {
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's own size from the specs. The children are measured
        // later, in onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureWidth = widthMeasureSpec;
        measureHeight = heightMeasureSpec;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolls are not consumed, so drags fall through to the move handling in onTouch.
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent event) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Touches are ignored until the first layout pass has created the layouts.
        if (frameLayout != null || followLayout != null) {
            // Example: v at left 20 and top 40 with a touch at (10,15) gives a target of (30,55).
            int originX = v.getLeft();
            int originY = v.getTop();
            // Adds v's offset so the point is in the same coordinates as the children's hit rects.
            int targetX = originX + (int) event.getX();
            int targetY = originY + (int) event.getY();
            // A recognised fling consumes the event and skips the drag and release handling.
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }
            // A move re-centres the follow layout under the finger.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Centres on the target with the current width and height, but sizes with the
                // measured ones. A target of (300,400) with a 300x250 layout gives left 150 and
                // top 275.
                originX = targetX - followLayout.getWidth() / 2;
                originY = targetY - followLayout.getHeight() / 2;
                followLayout.layout(originX, originY, originX + followLayout.getMeasuredWidth(), originY + followLayout.getMeasuredHeight());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                swipeDirection = 0;
                // The loop does not break. If hit rects overlap, the last matching button wins,
                // and children with other ids leave the code unchanged.
                for (int i = 0; i < frameLayout.getChildCount(); i++) {
                    Rect rect = new Rect();
                    View view = frameLayout.getChildAt(i);
                    view.getHitRect(rect);
                    frameLayout.getChildAt(i).getHitRect(rect);
                    // Hit rects are in the frame's coordinates, which match this view's because
                    // the frame is laid out at left 0 and top t, normally 0.
                    if (rect.contains(targetX, targetY)) {
                        switch (view.getId()) {
                            case R.id.ope_flm_btn_top:
                                swipeDirection = 1;
                                break;

                            case R.id.ope_flm_btn_left:
                                swipeDirection = 2;
                                break;

                            case R.id.ope_flm_btn_right:
                                swipeDirection = 3;
                                break;

                            case R.id.ope_flm_btn_bottom:
                                swipeDirection = 4;
                                break;
                        }
                    }
                }
                // A release always hides the follow layout and zooms out, even when no button was
                // hit.
                followLayout.setVisibility(View.INVISIBLE);
                playZoomOutAnimation();
            }
        }
        // Returns false for everything except flings, so the touched view still gets the event.
        return false;
    }

    public SwipeFrameView(Context context, DisplayMetrics metrics) {
        super(context);
        measureWidth = 0;
        measureHeight = 0;
        centerX = 0;
        centerY = 0;
        topButtonBitmap = null;
        leftButtonBitmap = null;
        rightButtonBitmap = null;
        bottomButtonBitmap = null;
        topIconBitmap = null;
        leftIconBitmap = null;
        rightIconBitmap = null;
        bottomIconBitmap = null;
        density = 1.0F;
        onSwipeListener = null;
        // Null metrics or a scaledDensity of 0 leave density at 1.
        if (metrics != null) {
            float scaledDensity = metrics.scaledDensity;
            if (scaledDensity != 0.0F) {
                density = scaledDensity;
            }
        }
        // With this view as listener, flings seen by the detector land in onFling.
        gestureDetector = new GestureDetector(context, this);
    }

    /**
     * Centre point for the follow layout; it takes effect at the next layout pass.
     */
    public final void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    /**
     * Takes effect at the next layout pass, and a null bitmap leaves the centre ImageView empty.
     */
    public final void setCenterBitmap(Bitmap bitmap) {
        centerIcon = bitmap;
    }

    /**
     * Must be set before layout. With a null bitmap, that button or icon is not made visible.
     */
    public final void setTopBitmaps(Bitmap buttonBitmap, Bitmap iconBitmap) {
        topButtonBitmap = buttonBitmap;
        topIconBitmap = iconBitmap;
    }

    /**
     * Null stops delivery, since onAnimationEnd checks for it. The listener set when the animation
     * ends is the one called.
     */
    public final void setOnSwipeListener(OnSwipeListener listener) {
        onSwipeListener = listener;
    }

    /**
     * Must be set before layout. With a null bitmap, that button or icon is not made visible.
     */
    public final void setBottomBitmaps(Bitmap buttonBitmap, Bitmap iconBitmap) {
        bottomButtonBitmap = buttonBitmap;
        bottomIconBitmap = iconBitmap;
    }

    /**
     * Must be set before layout. With a null bitmap, that button or icon is not made visible.
     */
    public final void setLeftBitmaps(Bitmap buttonBitmap, Bitmap iconBitmap) {
        leftButtonBitmap = buttonBitmap;
        leftIconBitmap = iconBitmap;
    }

    /**
     * Must be set before layout. With a null bitmap, that button or icon is not made visible.
     */
    public final void setRightBitmaps(Bitmap buttonBitmap, Bitmap iconBitmap) {
        rightButtonBitmap = buttonBitmap;
        rightIconBitmap = iconBitmap;
    }

}
