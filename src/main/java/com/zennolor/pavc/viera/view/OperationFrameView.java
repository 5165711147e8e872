/*
 * Gesture overlay that picks one of four directions: a frame of up to four buttons zooms in, and a
 * smaller follow layout tracks the finger. onTouch gives events to a GestureDetector first; a
 * fling picks a direction from its velocity, a release picks the button under the finger, and
 * either hides the follow layout and zooms the frame out. When that zoom-out ends the direction
 * goes to the SelectionListener, 0 when none was hit. onMeasure keeps the parent's specs for
 * onLayout, which rebuilds both child layouts each pass and centers the follow layout on centerX
 * and centerY.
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

public final class OperationFrameView extends ViewGroup implements GestureDetector.OnGestureListener, View.OnTouchListener, Animation.AnimationListener {
    /**
     * Both layouts are replaced on every onLayout and are null until the first layout pass.
     */
    private RelativeLayout frameLayout;
    private LinearLayout followLayout;
    private GestureDetector gestureDetector;
    private Bitmap topButtonIcon;
    private Bitmap leftButtonIcon;
    private Bitmap rightButtonIcon;
    private Bitmap bottomButtonIcon;
    private Bitmap followTopIcon;
    private Bitmap followLeftIcon;
    private Bitmap followRightIcon;
    private Bitmap followBottomIcon;
    private Bitmap centerIcon;
    private int headerHeight;
    /**
     * Center of the follow layout; set by setCenter and by each drag move, and used by the next
     * onLayout to place it.
     */
    private int centerX;
    private int centerY;
    private float scale;
    /**
     * Direction code set by a fling or release and reported on zoom-out: 0 none, 1 top, 2 left, 3
     * right, 4 bottom.
     */
    private int direction;
    private SelectionListener listener;
    /**
     * Raw measure specs from the last onMeasure, not pixel sizes; onLayout derives its child specs
     * from them.
     */
    private int measureWidth;
    private int measureHeight;

    public OperationFrameView(Context context, DisplayMetrics metrics) {
        super(context);
        this.measureWidth = 0;
        this.measureHeight = 0;
        this.centerX = 0;
        this.centerY = 0;
        this.topButtonIcon = null;
        this.leftButtonIcon = null;
        this.rightButtonIcon = null;
        this.bottomButtonIcon = null;
        this.followTopIcon = null;
        this.followLeftIcon = null;
        this.followRightIcon = null;
        this.followBottomIcon = null;
        this.scale = 1.0F;
        this.listener = null;
        // scale stays 1.0 when metrics are null or report a scaledDensity of 0.
        if (metrics != null) {
            float scaledDensity = metrics.scaledDensity;
            if (scaledDensity != 0.0F) {
                this.scale = scaledDensity;
            }
        }

        // The detector reports back to this object's gesture methods, of which only onFling acts.
        this.gestureDetector = new GestureDetector(context, this);
        this.headerHeight = 0;
    }

    public final void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public final void setCenter(int x, int y) {
        this.centerX = x;
        this.centerY = y;
    }

    public final void setCenterBitmap(Bitmap bitmap) {
        this.centerIcon = bitmap;
    }

    /**
     * Fills the bottom button and bottom follow icon only.
     */
    public final void setButtonBitmaps(Bitmap buttonBitmap, Bitmap followBitmap) {
        this.bottomButtonIcon = buttonBitmap;
        this.followBottomIcon = followBitmap;
    }

    public final void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public final void onAnimationStart(Animation animation) {
    }

    /**
     * Reached only after the zoom-out from animateOut, the one animation given this class as
     * listener; the zoom-in from onLayout has none.
     */
    public final void onAnimationEnd(Animation animation) {
        if (this.listener != null) {
            this.listener.onSelected(this.direction);
        }

    }

    public final void onAnimationRepeat(Animation animation) {
    }

    private void animateOut() {
        Context context = this.getContext();
        // Runs on the frame layout alone; both callers hide the follow layout first.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_zoom_out);
        animation.setAnimationListener(this);
        this.frameLayout.startAnimation(animation);
    }

    public final boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    public final void onLongPress(MotionEvent event) {
    }

    public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        // Direction stays 0 when the dominant velocity is zero.
        this.direction = 0;
        float absX;
        if (velocityX < 0.0F) {
            absX = -1.0F * velocityX;
        } else {
            absX = velocityX;
        }

        float absY;
        if (velocityY < 0.0F) {
            absY = velocityY * -1.0F;
        } else {
            absY = velocityY;
        }

        boolean horizontal;
        // Equal speeds count as vertical. Example: velocityX -800 and velocityY 300 give absX 800
        // over absY 300, so horizontal, and the negative x makes direction 2.
        if (absX > absY) {
            horizontal = true;
        } else {
            horizontal = false;
        }

        boolean vertical = !horizontal;
        if (vertical) {
            // Negative y velocity is upward on screen, giving 1; downward gives 4.
            if (velocityY < 0.0F) {
                this.direction = 1;
            } else if (velocityY > 0.0F) {
                this.direction = 4;
            }
        } else if (velocityX < 0.0F) {
            this.direction = 2;
        } else if (velocityX > 0.0F) {
            this.direction = 3;
        }

        // Hides the follow layout before zooming the frame out. A fling is always
        // consumed.
        this.followLayout.setVisibility(View.INVISIBLE);
        this.animateOut();
        return true;
    }

    public final void onShowPress(MotionEvent event) {
    }

    public final boolean onDown(MotionEvent event) {
        return false;
    }

    public final boolean onScroll(MotionEvent start, MotionEvent end, float distanceX, float distanceY) {
        return false;
    }

    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Moves the box to top 0 and keeps its height, so top 50 and bottom 850 become 0 and 800.
        // left is taken off when the frame is laid out.
        if (top > 0) {
            bottom = bottom - top;
            top = 0;
        }

        // Every layout pass replaces the frame and follow layout with newly inflated ones, and the
        // fields then point to them. addViewInLayout adds them without requesting another layout.
        this.removeAllViewsInLayout();
        // MATCH_PARENT on both axes, so the frame is measured to fill the space the parent
        // offered.
        ViewGroup.LayoutParams frameParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        Context context = this.getContext();
        LayoutInflater inflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.frameLayout = (RelativeLayout)inflater.inflate(R.layout.operation_frame_btn_layout, null);
        this.addViewInLayout(this.frameLayout, -1, frameParams);
        // Each button is shown only when its bitmap is set; a null bitmap leaves it as the
        // inflated layout has it.
        if (this.topButtonIcon != null) {
            ImageButton topButton = (ImageButton)this.frameLayout.findViewById(R.id.ope_flm_btn_top);
            topButton.setImageBitmap(this.topButtonIcon);
            topButton.setVisibility(View.VISIBLE);
        }

        if (this.leftButtonIcon != null) {
            ImageButton leftButton = (ImageButton)this.frameLayout.findViewById(R.id.ope_flm_btn_left);
            leftButton.setImageBitmap(this.leftButtonIcon);
            leftButton.setVisibility(View.VISIBLE);
        }

        if (this.rightButtonIcon != null) {
            ImageButton rightButton = (ImageButton)this.frameLayout.findViewById(R.id.ope_flm_btn_right);
            rightButton.setImageBitmap(this.rightButtonIcon);
            rightButton.setVisibility(View.VISIBLE);
        }

        if (this.bottomButtonIcon != null) {
            ImageButton bottomButton = (ImageButton)this.frameLayout.findViewById(R.id.ope_flm_btn_bottom);
            bottomButton.setImageBitmap(this.bottomButtonIcon);
            bottomButton.setVisibility(View.VISIBLE);
        }

        // Child specs come from the stored parent specs; with MATCH_PARENT and no padding they
        // keep the parent's size and mode.
        int frameWidthSpec = getChildMeasureSpec(this.measureWidth, 0, frameParams.width);
        int frameHeightSpec = getChildMeasureSpec(this.measureHeight, 0, frameParams.height);
        this.frameLayout.measure(frameWidthSpec, frameHeightSpec);
        // The frame spans x from 0 to the view width and y from the shifted top to bottom, in this
        // view's coordinates.
        this.frameLayout.layout(0, top, right - left, bottom);
        // The zoom-in restarts on every layout pass, since the frame is new each time.
        Animation zoomIn = AnimationUtils.loadAnimation(this.getContext(), R.anim.scale_zoom_in);
        this.frameLayout.startAnimation(zoomIn);

        ViewGroup.LayoutParams followParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        Context followContext = this.getContext();
        LayoutInflater followInflater = (LayoutInflater)followContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.followLayout = (LinearLayout)followInflater.inflate(R.layout.operation_follow_layout, null);
        this.addViewInLayout(this.followLayout, -1, followParams);
        if (this.followTopIcon != null) {
            ImageView topIcon = (ImageView)this.followLayout.findViewById(R.id.ope_flw_icon_top);
            topIcon.setImageBitmap(this.followTopIcon);
            topIcon.setVisibility(View.VISIBLE);
        }

        if (this.followLeftIcon != null) {
            ImageView leftIcon = (ImageView)this.followLayout.findViewById(R.id.ope_flw_icon_left);
            leftIcon.setImageBitmap(this.followLeftIcon);
            leftIcon.setVisibility(View.VISIBLE);
        }

        if (this.followRightIcon != null) {
            ImageView rightIcon = (ImageView)this.followLayout.findViewById(R.id.ope_flw_icon_right);
            rightIcon.setImageBitmap(this.followRightIcon);
            rightIcon.setVisibility(View.VISIBLE);
        }

        if (this.followBottomIcon != null) {
            ImageView bottomIcon = (ImageView)this.followLayout.findViewById(R.id.ope_flw_icon_bottom);
            bottomIcon.setImageBitmap(this.followBottomIcon);
            bottomIcon.setVisibility(View.VISIBLE);
        }

        LinearLayout centerLayout = (LinearLayout)this.followLayout.findViewById(R.id.ope_flw_icon_center_layout);
        // A new center image goes into the freshly inflated center holder, 180 by 130 pixels and
        // stretched to fit, with no bitmap when centerIcon is null.
        ImageView centerView = new ImageView(this.getContext());
        if (this.centerIcon != null) {
            centerView.setImageBitmap(this.centerIcon);
        }

        centerView.setScaleType(ImageView.ScaleType.FIT_XY);
        centerLayout.addView(centerView, new ViewGroup.LayoutParams(180, 130));
        // A fixed child size gives an exact spec, so the follow layout measures 300 by 250
        // whatever the parent offers.
        int followWidthSpec = getChildMeasureSpec(this.measureWidth, 0, 300);
        int followHeightSpec = getChildMeasureSpec(this.measureHeight, 0, 250);
        this.followLayout.measure(followWidthSpec, followHeightSpec);
        // center the follow layout on the current center point
        int followLeft = this.centerX - this.followLayout.getMeasuredWidth() / 2;
        int followTop = this.centerY - this.followLayout.getMeasuredHeight() / 2;

        // Example: center (400, 600) and a 300 by 250 layout give left 250, top 475, right 550,
        // bottom 725.
        int followRight = this.followLayout.getMeasuredWidth() + followLeft;
        int followBottom = this.followLayout.getMeasuredHeight() + followTop;
        this.followLayout.layout(followLeft, followTop, followRight, followBottom);

    }

    /**
     * The specs are stored after the default measure; onLayout relies on this having run first.
     */
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.measureWidth = widthMeasureSpec;
        this.measureHeight = heightMeasureSpec;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;
        // Events are ignored until at least one child layout exists.
        if (this.frameLayout != null || this.followLayout != null) {
            // Raw screen coordinates, used both for dragging and for the button hit test.
            int touchX = (int)event.getRawX();
            int touchY = (int)event.getRawY();
            // The gesture detector goes first, and a fling consumes the event. Otherwise a move
            // drags the follow layout and a release picks a button.
            if (this.gestureDetector.onTouchEvent(event)) {
                handled = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Drag: the follow layout is re-laid around the finger and the center saved for
                // the next layout. Example: touch (500, 700) with a 300 by 250 layout gives 350,
                // 575, 650, 825.
                int pointX = touchX - this.followLayout.getMeasuredWidth() / 2;
                int pointY = touchY - this.followLayout.getMeasuredHeight() / 2;
                this.centerX = touchX;
                this.centerY = touchY;
                int pointRight = this.followLayout.getMeasuredWidth() + pointX;
                int pointBottom = this.followLayout.getMeasuredHeight() + pointY;
                this.followLayout.layout(pointX, pointY, pointRight, pointBottom);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Release: direction resets to 0 and each frame child whose hit rectangle holds
                // the touch point sets its code; a later child wins if several match, and a miss
                // leaves 0.
                this.direction = 0;

                for(int index = 0; index < this.frameLayout.getChildCount(); ++index) {
                    Rect hitRect = new Rect();
                    View child = this.frameLayout.getChildAt(index);
                    child.getHitRect(hitRect);
                    this.frameLayout.getChildAt(index).getHitRect(hitRect);
                    if (hitRect.contains(touchX, touchY)) {
                        switch(child.getId()) {
                            case R.id.ope_flm_btn_top:
                                this.direction = 1;
                                break;
                            case R.id.ope_flm_btn_left:
                                this.direction = 2;
                                break;
                            case R.id.ope_flm_btn_right:
                                this.direction = 3;
                                break;
                            case R.id.ope_flm_btn_bottom:
                                this.direction = 4;
                                break;
                        }
                    }
                }

                // The frame zooms out even when no button was hit, so the listener then receives
                // 0.
                this.followLayout.setVisibility(View.INVISIBLE);
                this.animateOut();
                // Returns false here, as the detector did not consume this release.
                return handled;
            }
        }

        // Moves and other actions the detector passed on return false.
        return handled;
    }
}
