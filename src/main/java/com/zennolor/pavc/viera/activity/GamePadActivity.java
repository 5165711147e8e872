/*
 * Runs a full-screen touch game pad that turns finger positions into a button bitmask and a jog
 * direction, and passes both to TvController.sendGamePadItem while the cached connection state is
 * CONNECTED. Touches from every listened view are moved into screen coordinates, classified
 * against rectangles computed once from the laid-out views, and stored per pointer slot as a
 * position plus a code; after each handled event that state is copied into a snapshot.
 * updateButtonStates reads the snapshot, turns code changes into bits added to or removed from
 * commandValue, and converts jog movement into one of eight directions. onResume opens the game
 * pad socket, subscriptions and a delayed handler message, onPause releases them, and the
 * connection callbacks reopen or close the socket as the state changes.
 */
package com.zennolor.pavc.viera.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.zennolor.pavc.viera.common.BaseActivity;
import com.zennolor.pavc.viera.common.DeviceInfo;
import com.zennolor.pavc.viera.common.ErrorDialog;
import com.zennolor.pavc.viera.common.LocaleListener;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.connection.ErrorCode;
import com.zennolor.pavc.viera.connection.LibraryState;
import com.zennolor.pavc.viera.connection.SubscriptionManager;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

/**
 * Each pad view hands its touches to onTouch, which passes them to onTouchEvent; that method fills
 * per-slot state, which updateButtonStates later turns into commands.
 */
public class GamePadActivity
  extends BaseActivity
  implements View.OnTouchListener, LocaleListener
{
    // Maps a hit region index to the value stored for the touching pointer
    private static final int[] commandCodes = { 0, 1, 2, 3, 4, 5, 6, 7, 53, 54, 69, 70 };
    /**
     * updateButtonStates sends only while this equals CONNECTED; it is refreshed in onCreate,
     * onPause, onResume, onStateChanged and onError.
     */
    private LibraryState connectionState;
    /**
     * Its background shows the jog frame for the current direction.
     */
    private ImageButton jogButton;
    private View leftButton;
    private View rightButton;
    private View button4Left;
    private View button4Up;
    private View button4Down;
    private View button4Right;
    private View startButton;
    private View backButton;
    /**
     * jogFrame0 is the idle image and jogFrame1 to jogFrame8 match directionFor's codes 1 to 8;
     * all nine are loaded in onResume and set to null in onPause.
     */
    private Drawable jogFrame0;
    private Drawable jogFrame1;
    private Drawable jogFrame2;
    private Drawable jogFrame3;
    private Drawable jogFrame4;
    private Drawable jogFrame5;
    private Drawable jogFrame6;
    private Drawable jogFrame7;
    private Drawable jogFrame8;
    /**
     * 1 makes the anchor follow the stored jog point after every event; 0 would make directionFor
     * require a minimum distance instead. Nothing in this class assigns it, so it stays 1.
     */
    private int touchMode = 1;
    /**
     * Screen position of the view that received the touch, added to event coordinates so points
     * from every listened view share one frame.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    /**
     * Pixel distance from a dimension resource; a jog finger must move more than 1.2 times this
     * before its stored point updates.
     */
    private float moveThreshold;
    /**
     * Slot of the finger that owns the jog, or -1 when none; only a new touch on the jog can claim
     * it.
     */
    private int activePointer;
    /**
     * Pointer count of the last event, set to 0 on UP and CANCEL so updateButtonStates reads no
     * slots and releases everything.
     */
    private int pointerCount;
    /**
     * Reference point for jog movement; in touchMode 1 it is set to the jog slot's stored point at
     * the end of each event.
     */
    private float[] anchorPosition = new float[2];
    /**
     * Marks slots holding a finger; ACTION_MOVE uses it to pair slots with the event's pointer
     * indices.
     */
    private boolean[] pointerDown = new boolean[10];
    /**
     * Per slot {x, y, code}: code -1 means no button, 0 the jog, and any other value a
     * commandCodes entry.
     */
    private float[][] pointerState = new float[10][3];
    /**
     * Copy of pointerState taken at the end of each handled event; updateButtonStates reads only
     * this copy.
     */
    private float[][] prevPointerState = new float[10][3];
    /**
     * anchorPosition as it was before the end-of-event update, so it holds the jog point from the
     * previous event.
     */
    private float[] prevAnchor = new float[2];
    /**
     * Rows are {left, top, right, bottom}: 0 jog, 1 and 2 shoulders, 3 to 6 the four-way left,
     * right, up and down, 7 start, 8 to 11 overlaps of two neighbouring buttons, 12 header, 13 the
     * right body, which handlePointer checks before regions 3 to 11.
     */
    private int[][] hitRegions = new int[14][4];
    private boolean layoutInitialized = false;
    /**
     * Sum of the bits of held buttons: left shoulder 16, right shoulder 32, four-way left 1, down
     * 2, right 4, up 8, start 512.
     */
    private int commandValue = 0;
    /**
     * Bit for the current jog direction, 1, 2, 4 up to 128 going clockwise from up, or 0 once the
     * jog finger lifts.
     */
    private int lastCommand = 0;
    /**
     * Whether each button index 1 to 7 was pressed at the last update, so each bit is added once
     * per press and removed once per release.
     */
    private boolean[] buttonPressed = new boolean[10];
    /**
     * Created in onResume and set to null in onPause; message 1 is posted to it with a 25 ms
     * delay.
     */
    Handler handler;
    /**
     * Taken from the SUBSCRIBE_FLAG extra; when set, any input mode other than 3 reported to
     * onInputModeChanged closes the screen.
     */
    private boolean finishOnKey = false;
    /**
     * Locks jog output to flick or long press while a jog finger is seen; reset to NONE when no
     * jog slot is found.
     */
    private InputMode inputMode = InputMode.NONE;
    /**
     * Counts consecutive updates with the jog held still; past 20 it triggers a long-press
     * direction check.
     */
    private int longPressCount = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only a starting value; onResume and onStateChanged refresh it.
        this.connectionState = TvController.getInstance().getState();
        // requestWindowFeature must run before setContentView, or Android throws.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout id comes from settings for key 10, and the ids looked up below must exist in
        // that layout, except the three optional inner right-body layers, which are null-checked.
        setContentView(settings.getLayoutId(10));
        this.moveThreshold = getResources().getDimension(R.dimen.nen_move_distance);
        this.finishOnKey = getIntent().getBooleanExtra("SUBSCRIBE_FLAG", false);
        this.jogButton = ((ImageButton)findViewById(R.id.jog));
        // Each pad view sends touches to onTouch, which adds that view's screen position before
        // classifying.
        this.jogButton.setOnTouchListener(this);
        this.leftButton = findViewById(R.id.btn_left);
        this.leftButton.setOnTouchListener(this);
        this.rightButton = findViewById(R.id.btn_right);
        this.rightButton.setOnTouchListener(this);
        this.button4Left = findViewById(R.id.btn_4l);
        this.button4Left.setOnTouchListener(this);
        this.button4Up = findViewById(R.id.btn_4u);
        this.button4Up.setOnTouchListener(this);
        this.button4Down = findViewById(R.id.btn_4d);
        this.button4Down.setOnTouchListener(this);
        this.button4Right = findViewById(R.id.btn_4r);
        this.button4Right.setOnTouchListener(this);
        this.startButton = findViewById(R.id.btn_start);
        this.startButton.setOnTouchListener(this);
        // The full-screen layer also feeds onTouch, so touches outside the buttons still update
        // slots and can release them.
        View layer0 = findViewById(R.id.all_layer);
        layer0.setOnTouchListener(this);
        this.backButton = findViewById(R.id.btn_return);
        this.backButton.setClickable(true);
        // Back is handled as a plain click and is never part of the touch classification.
        this.backButton.setOnClickListener(new GamePadCloseListener(this));
        // Starts with no bits held and no jog direction, so the first update has nothing to
        // remove.
        this.commandValue = 0;
        this.lastCommand = 0;
        for (int i = 0; i < this.buttonPressed.length; i++) {
            this.buttonPressed[i] = false;
        }
        ((VieraRemoteApplication)getApplication()).getMonitor().addListener(this);
    }
    
    @Override
    public void onDestroy()
    {
        // Removes the monitor listener that onCreate added.
        super.onDestroy();
        ((VieraRemoteApplication)getApplication()).getMonitor().removeListener(this);
    }
    
    @Override
    public synchronized boolean onTouch(View view, MotionEvent event)
    {
        // Views report positions relative to their parent, so each region adds the offsets of its
        // containing layers to reach one shared frame; before layout these getters return zero,
        // which is why this waits for the first touch.
        if (!this.layoutInitialized)
        {
            int layerLeft = 0, layerTop = 0;
            
            // Compute the hit regions once, after the layout is in place
            this.layoutInitialized = true;
            // Shoulder buttons use their own left and top without any layer offset.
            this.hitRegions[1][0] = this.leftButton.getLeft();
            this.hitRegions[1][1] = this.leftButton.getTop();
            int[] bounds = this.hitRegions[1];
            bounds[2] = (this.leftButton.getWidth() + bounds[0]);
            bounds[3] = (this.leftButton.getHeight() + bounds[1]);
            
            this.hitRegions[2][0] = this.rightButton.getLeft();
            this.hitRegions[2][1] = this.rightButton.getTop();
            bounds = this.hitRegions[2];
            bounds[2] = (this.rightButton.getWidth() + bounds[0]);
            bounds[3] = (this.rightButton.getHeight() + bounds[1]);
            
            // The left and right body layers sit inside the body layer, so the body layer's offset
            // is added to theirs.
            View bodyLayer = findViewById(R.id.boby_layer);
            int bodyLeft = bodyLayer.getLeft();
            int bodyTop = bodyLayer.getTop();
            
            bodyLayer = findViewById(R.id.leftboby_layer);
            this.hitRegions[0][0] = (bodyLeft + bodyLayer.getLeft());
            this.hitRegions[0][1] = (bodyTop + bodyLayer.getTop());
            bounds = this.hitRegions[0];
            bounds[2] = (bounds[0] + bodyLayer.getWidth());
            bounds[3] = (bodyLayer.getHeight() + bounds[1]);
            
            bodyLayer = findViewById(R.id.rightboby_layer);
            this.hitRegions[13][0] = (bodyLeft + bodyLayer.getLeft());
            this.hitRegions[13][1] = (bodyTop + bodyLayer.getTop());
            bounds = this.hitRegions[13];
            bounds[2] = (bounds[0] + bodyLayer.getWidth());
            bounds[3] = (bodyLayer.getHeight() + bounds[1]);
            
            // The four buttons are widened by buttonEdge on the left only: left = x - edge and
            // right = left + width + edge = x + width. For x 100, width 40, edge 8 the region runs
            // from 92 to 140.
            int buttonEdge = (int)getResources().getDimension(R.dimen.button_edge);
            // Each optional inner layer adds its offset when present and counts as zero otherwise;
            // rightboby_layer2 serves both up and down.
            View layer1 = findViewById(R.id.rightboby_layer1);
            if (layer1 != null)
            {
                layerLeft = layer1.getLeft();
                layerTop = layer1.getTop();
            }
            this.hitRegions[3][0] = (layerLeft + (this.hitRegions[13][0] + this.button4Left.getLeft()) - buttonEdge);
            this.hitRegions[3][1] = (layerTop + (this.hitRegions[13][1] + this.button4Left.getTop()));
            this.hitRegions[3][2] = (this.hitRegions[3][0] + this.button4Left.getWidth() + buttonEdge);
            this.hitRegions[3][3] = (this.hitRegions[3][1] + this.button4Left.getHeight());
            
            // Reset so a missing rightboby_layer2 does not inherit rightboby_layer1's offset.
            layerLeft = layerTop = 0;
            layer1 = findViewById(R.id.rightboby_layer2);
            if (layer1 != null)
            {
                layerLeft = layer1.getLeft();
                layerTop = layer1.getTop();
            }
            this.hitRegions[5][0] = (this.hitRegions[13][0] + this.button4Up.getLeft() + layerLeft - buttonEdge);
            this.hitRegions[5][1] = (this.hitRegions[13][1] + this.button4Up.getTop() + layerTop);
            this.hitRegions[5][2] = (this.hitRegions[5][0] + this.button4Up.getWidth() + buttonEdge);
            this.hitRegions[5][3] = (this.hitRegions[5][1] + this.button4Up.getHeight());
            
            this.hitRegions[6][0] = (layerLeft + (this.hitRegions[13][0] + this.button4Down.getLeft()) - buttonEdge);
            this.hitRegions[6][1] = (layerTop + (this.hitRegions[13][1] + this.button4Down.getTop()));
            this.hitRegions[6][2] = (this.hitRegions[6][0] + this.button4Down.getWidth() + buttonEdge);
            this.hitRegions[6][3] = (this.hitRegions[6][1] + this.button4Down.getHeight());
            
            layerLeft = layerTop = 0;
            layer1 = findViewById(R.id.rightboby_layer3);
            if (layer1 != null)
            {
                layerLeft = layer1.getLeft();
                layerTop = layer1.getTop();
            }
            this.hitRegions[4][0] = (layerLeft + (this.hitRegions[13][0] + this.button4Right.getLeft()) - buttonEdge);
            this.hitRegions[4][1] = (layerTop + (this.hitRegions[13][1] + this.button4Right.getTop()));
            this.hitRegions[4][2] = (this.hitRegions[4][0] + this.button4Right.getWidth() + buttonEdge);
            this.hitRegions[4][3] = (this.hitRegions[4][1] + this.button4Right.getHeight());
            
            layer1 = findViewById(R.id.header_layer);
            this.hitRegions[12][0] = layer1.getLeft();
            this.hitRegions[12][1] = layer1.getTop();
            bounds = this.hitRegions[12];
            bounds[2] = (bounds[0] + layer1.getWidth());
            bounds[3] = (bounds[1] + layer1.getHeight());
            
            // Start sits in the bottom layer, so that layer's offset is added.
            layer1 = findViewById(R.id.bottom_layer);
            layerLeft = layer1.getLeft();
            layerTop = layer1.getTop();
            
            this.hitRegions[7][0] = (layerLeft + this.startButton.getLeft());
            this.hitRegions[7][1] = (layerTop + this.startButton.getTop());
            bounds = this.hitRegions[7];
            bounds[2] = (bounds[0] + this.startButton.getWidth());
            bounds[3] = (bounds[1] + this.startButton.getHeight());
            
            // Regions between two of the four buttons
            this.hitRegions[8][0] = (this.hitRegions[5][0] - buttonEdge);
            // Each overlap takes its edges from two neighbours and grows by buttonEdge: region 8
            // spans up and left, 9 down and left, 10 up and right, 11 down and right, matching
            // commandCodes 53, 54, 69 and 70.
            this.hitRegions[8][1] = (this.hitRegions[3][1] - buttonEdge);
            this.hitRegions[8][2] = (this.hitRegions[3][2] + buttonEdge);
            this.hitRegions[8][3] = (this.hitRegions[5][3] + buttonEdge);
            
            this.hitRegions[9][0] = (this.hitRegions[6][0] - buttonEdge);
            this.hitRegions[9][1] = (this.hitRegions[6][1] - buttonEdge);
            this.hitRegions[9][2] = (this.hitRegions[3][2] + buttonEdge);
            this.hitRegions[9][3] = (this.hitRegions[3][3] + buttonEdge);
            
            this.hitRegions[10][0] = (this.hitRegions[4][0] - buttonEdge);
            this.hitRegions[10][1] = (this.hitRegions[4][1] - buttonEdge);
            this.hitRegions[10][2] = (this.hitRegions[5][2] + buttonEdge);
            this.hitRegions[10][3] = (this.hitRegions[5][3] + buttonEdge);
            
            this.hitRegions[11][0] = (this.hitRegions[4][0] - buttonEdge);
            this.hitRegions[11][1] = (this.hitRegions[6][1] - buttonEdge);
            this.hitRegions[11][2] = (this.hitRegions[6][2] + buttonEdge);
            this.hitRegions[11][3] = (this.hitRegions[4][3] + buttonEdge);
        }
        int[] location = new int[2];
        // Converts view-relative event coordinates to screen coordinates through touchOffsetX and
        // touchOffsetY, set here for whichever view received this event.
        view.getLocationOnScreen(location);
        this.touchOffsetX = location[0];
        this.touchOffsetY = location[1];
        // The listener returns whatever onTouchEvent returns.
        return onTouchEvent(event);
    }
    
    /**
     * Tests a point against hitRegions[region], a rectangle {left, top, right, bottom} with
     * inclusive edges. Regions 0, 1 and 2 are further trimmed to their drawn shapes.
     */
    private boolean hitTest(float[] point, int region)
    {
        boolean inside = false;
        // Inclusive on all four sides, so a point on a shared edge passes for both regions and
        // handlePointer's check order decides.
        if ((this.hitRegions[region][0] <= point[0]) && (point[0] <= this.hitRegions[region][2]) && (this.hitRegions[region][1] <= point[1]) && (point[1] <= this.hitRegions[region][3])) {
            inside = true;
        }
        float f1;
        float f2;
        float f3;
        float f4;
        float f5;
        float f6;
        if (region == 1) {
            if (inside)
            {
                // Shoulder buttons are cut by a slanted edge; points below it miss
                f1 = this.hitRegions[1][0];
                f2 = this.hitRegions[1][3];
                f3 = this.hitRegions[1][2];
                // The slope is (the point 60% down minus the bottom) over the width, which is
                // negative, so the edge runs from bottom-left up to 60% of the height at the
                // right. For x 0..100, y 0..50: slope -0.2, edge at y 40 when x is 50, and a point
                // at y 45 misses.
                f4 = (this.hitRegions[1][1] * 0.4F + 0.6F * this.hitRegions[1][3] - f2) / (f3 - f1);
                // Greater y is lower on screen, so points under the edge are rejected.
                if (point[1] > f2 - f1 * f4 + point[0] * f4) {
                    inside = false;
                }
            }
        }
        else if (region == 2)
        {
            if (inside)
            {
                f1 = this.hitRegions[2][0];
                // Mirror of region 1: the edge runs from 60% of the height at the left down to the
                // bottom-right. Same 0..100 by 0..50 box: it starts at y 30, slope 0.2, edge at y
                // 40 when x is 50.
                f2 = this.hitRegions[2][1] * 0.4F + 0.6F * this.hitRegions[2][3];
                f3 = this.hitRegions[2][2];
                f4 = (this.hitRegions[2][3] - f2) / (f3 - f1);
                if (point[1] > f2 - f1 * f4 + point[0] * f4) {
                    inside = false;
                }
            }
        }
        else if ((region == 0) && 
          (inside))
        {
            // The jog area is round
            f1 = this.hitRegions[0][0];
            f2 = this.hitRegions[0][1];
            f3 = this.hitRegions[0][2];
            f4 = this.hitRegions[0][3];
            f5 = point[0] - (f1 + f3) / 2.0F;
            f6 = point[1] - (f2 + f4) / 2.0F;
            // The radius is the mean of half width and half height, (w + h) / 4; a 200 by 180 box
            // gives 95, so corner points beyond it miss.
            float f7 = (float)Math.sqrt(f6 * f6 + f5 * f5);
            if (f7 > (f3 - f1 + (f4 - f2)) / 4.0F) {
                inside = false;
            }
        }
        return inside;
    }
    
    private void sendCurrentCommand()
    {
        // When not connected the send is skipped, but commandValue and lastCommand keep their new
        // values, so the next send carries the full current state.
        if (isConnected())
        {
            TvController tvController = TvController.getInstance();
            // Button bits and the jog bit always travel together on every change.
            tvController.sendGamePadItem(this.commandValue, this.lastCommand);
        }
    }
    
    /**
     * Called only when buttonPressed changes from false to true, so each bit is added once;
     * removeCommand undoes it on release.
     */
    private void addCommand(int bit)
    {
        this.commandValue += bit;
    }
    
    private void removeCommand(int bit)
    {
        this.commandValue -= bit;
    }
    
    private boolean isConnected()
    {
        return LibraryState.CONNECTED == this.connectionState;
    }
    
    private void adjustAnchor(float[] point)
    {
        // Moves the jog slot's stored point to the finger only when the finger is more than 1.2
        // times moveThreshold from both the stored point and the anchor, so the point moves in
        // steps. With a threshold of 10, a move from (100,100) to (113,100) is 13, more than 12,
        // and steps; to (111,100) it does not.
        int i = this.activePointer;
        float dx = this.pointerState[i][0] - point[0];
        float dy = this.pointerState[i][1] - point[1];
        if (FloatMath.sqrt(dx * dx + dy * dy) > this.moveThreshold * 1.2F)
        {
            dx = this.anchorPosition[0] - point[0];
            dy = this.anchorPosition[1] - point[1];
            if (FloatMath.sqrt(dx * dx + dy * dy) > this.moveThreshold * 1.2F)
            {
                this.pointerState[i][0] = point[0];
                this.pointerState[i][1] = point[1];
                // Code is set back to 0 so the slot still reads as the jog.
                this.pointerState[i][2] = 0.0F;
            }
        }
    }
    
    /**
     * Classifies the pointer in slot and stores {x, y, code} in pointerState.
     * newTouch is true only for a new touch (down or pointer down).
     */
    private void handlePointer(float[] point, int slot, boolean newTouch)
    {
        int region = -1;
        // Order matters where rectangles overlap: shoulders win, then the right body with overlaps
        // before single buttons, then the jog, then start.
        if (hitTest(point, 1)) {
            region = 1;
        } else if (hitTest(point, 2)) {
            region = 2;
        } else if (hitTest(point, 13))
        {
            if (hitTest(point, 8)) {
                region = 8;
            } else if (hitTest(point, 9)) {
                region = 9;
            } else if (hitTest(point, 10)) {
                region = 10;
            } else if (hitTest(point, 11)) {
                region = 11;
            } else if (hitTest(point, 3)) {
                region = 3;
            } else if (hitTest(point, 4)) {
                region = 4;
            } else if (hitTest(point, 5)) {
                region = 5;
            } else if (hitTest(point, 6)) {
                region = 6;
            }
        }
        else if (hitTest(point, 0)) {
            region = 0;
        } else if (hitTest(point, 7)) {
            region = 7;
        }
        // Set on every call, misses included, so the slot stays in the ACTION_MOVE pairing until
        // its finger lifts.
        this.pointerDown[slot] = true;
        if (region != -1) {
            if (region == 0)
            {
                // The jog is claimed only by a new touch while unowned; a finger that slides onto
                // it during a move gets code -1 instead.
                if (this.activePointer < 0)
                {
                    if (newTouch)
                    {
                        this.activePointer = slot;
                        this.anchorPosition[0] = point[0];
                        this.anchorPosition[1] = point[1];
                        this.pointerState[slot][0] = point[0];
                        this.pointerState[slot][1] = point[1];
                        this.pointerState[slot][2] = 0.0F;
                    }
                    else
                    {
                        this.pointerState[slot][2] = -1.0F;
                    }
                }
                else
                {
                    // A second finger on the jog gets no code, so a single finger drives
                    // direction.
                    if (slot == this.activePointer) {
                        adjustAnchor(point);
                    } else {
                        this.pointerState[slot][2] = -1.0F;
                    }
                }
            }
            else if (slot != this.activePointer)
            {
                this.pointerState[slot][0] = point[0];
                this.pointerState[slot][1] = point[1];
                // Non-jog fingers store their point and the region's code; region 8 gives 53 =
                // 0x35, which updateButtonStates splits into buttons 5 and 3.
                this.pointerState[slot][2] = commandCodes[region];
            }
            else
            {
                // The jog finger keeps code 0 even over a button and only steps its stored point.
                adjustAnchor(point);
            }
        }
        else if (slot != this.activePointer)
        {
            // A non-jog finger off every region gets -1, which releases its button at the next
            // update; the jog finger off every region keeps its last point and code.
            this.pointerState[slot][0] = point[0];
            this.pointerState[slot][1] = point[1];
            this.pointerState[slot][2] = -1.0F;
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Slots are indexed by action index.
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        // Slot arrays hold 10 entries, so an action on an eleventh or later pointer is consumed
        // with no state change and no new snapshot.
        if (index >= 10) {
            return true;
        }
        float[] point = new float[2];
        this.pointerCount = event.getPointerCount();
        
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            // A new gesture clears all slots and the jog owner before classifying the first
            // finger.
            this.activePointer = -1;
            for (int j = 0; j < 10; j++)
            {
                this.pointerDown[j] = false;
                this.pointerState[j][2] = -1.0F;
            }
            point[0] = (event.getX(index) + this.touchOffsetX);
            point[1] = (event.getY(index) + this.touchOffsetY);
            
            handlePointer(point, index, true);
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            point[0] = (event.getX(index) + this.touchOffsetX);
            point[1] = (event.getY(index) + this.touchOffsetY);
            
            handlePointer(point, index, true);
            break;
        case MotionEvent.ACTION_MOVE:
            // Walks the first pointerCount slots in order; each slot marked down takes the next
            // pointer index k in turn, so once a lower slot has lifted, slot j reads pointer k
            // rather than pointer j.
            int k = 0;
            for (int j = 0; j < this.pointerCount; j++) {
                if (this.pointerDown[j])
                {
                    point[0] = (event.getX(k) + this.touchOffsetX);
                    point[1] = (event.getY(k) + this.touchOffsetY);
                    
                    handlePointer(point, j, false);
                    k++;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            // No break: UP also runs the POINTER_UP release below, with pointerCount already 0 so
            // the next update reads no slots.
            this.pointerCount = 0;
        case MotionEvent.ACTION_POINTER_UP:
            // Lifting the jog finger clears the direction bit and sends it at once.
            if (this.activePointer == index)
            {
                this.activePointer = -1;
                this.lastCommand = 0;
                sendCurrentCommand();
            }
            this.pointerDown[index] = false;
            // -1 makes the slot read as no button; its button is released at the next
            // updateButtonStates.
            this.pointerState[index][2] = -1.0F;
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled stream releases the jog and every slot, as if each finger had lifted.
            this.pointerCount = 0;
            if (this.activePointer != -1)
            {
                this.activePointer = -1;
                this.lastCommand = 0;
                sendCurrentCommand();
            }
            for (int j = 0; j < 10; j++)
            {
                this.pointerDown[j] = false;
                this.pointerState[j][2] = -1.0F;
            }
            break;
        default: 
            break;
        }
        // Snapshot the state for the periodic update
        for (int j = 0; j < 10; j++)
        {
            this.prevPointerState[j][0] = this.pointerState[j][0];
            this.prevPointerState[j][1] = this.pointerState[j][1];
            this.prevPointerState[j][2] = this.pointerState[j][2];
        }
        this.prevAnchor[0] = this.anchorPosition[0];
        this.prevAnchor[1] = this.anchorPosition[1];
        // In mode 1 the anchor tracks the stored jog point, so at the next event prevAnchor holds
        // the point from before the latest step.
        if ((this.touchMode == 1) && (this.activePointer != -1))
        {
            this.anchorPosition[0] = this.pointerState[this.activePointer][0];
            this.anchorPosition[1] = this.pointerState[this.activePointer][1];
        }
        // onTouch returns this value, so as a touch listener the touched view's own touch handling
        // still runs.
        return false;
    }
    
    // Returns one of eight directions (1..8) from the first point to the second, or 0 for none
    private int directionFor(float[] from, float[] to)
    {
        // Directions count counter-clockwise from up with screen y pointing down: 1 up, 2 up-left,
        // 3 left, 4 down-left, 5 down, 6 down-right, 7 right, 8 up-right.
        int direction = 0;
        float f1;
        if (this.touchMode == 0)
        {
            f1 = from[0] - to[0];
            float f2 = from[1] - to[1];
            
            float f3 = FloatMath.sqrt(f1 * f1 + f2 * f2);
            // Only in touchMode 0 does a short movement count as no direction.
            if (f3 < this.moveThreshold * 1.2F) {
                return direction;
            }
        }
        float[] delta = new float[2];
        delta[0] = (to[0] - from[0]);
        delta[1] = (to[1] - from[1]);
        if ((delta[0] != 0.0F) || (delta[1] != 0.0F))
        {
            // 2.4142 is about tan 67.5 degrees, so each of the eight sectors is 45 degrees wide.
            // Delta (10, 3): 3 < 10 / 2.4142 = 4.14, giving 7; delta (10, 6) falls in neither band
            // and both parts are positive, giving 6.
            f1 = 2.4142F;
            if (Math.abs(delta[1]) < Math.abs(delta[0]) / f1)
            {
                if (delta[0] > 0.0F) {
                    direction = 7;
                } else if (delta[0] < 0.0F) {
                    direction = 3;
                }
            }
            else if (Math.abs(delta[1]) > Math.abs(delta[0]) * f1)
            {
                if (delta[1] > 0.0F) {
                    direction = 5;
                } else if (delta[1] < 0.0F) {
                    direction = 1;
                }
            }
            else if ((delta[0] > 0.0F) && (delta[1] > 0.0F)) {
                direction = 6;
            } else if ((delta[0] > 0.0F) && (delta[1] < 0.0F)) {
                direction = 8;
            } else if ((delta[0] < 0.0F) && (delta[1] > 0.0F)) {
                direction = 4;
            } else if ((delta[0] < 0.0F) && (delta[1] < 0.0F)) {
                direction = 2;
            }
        }
        return direction;
    }
    
    public final void updateButtonStates()
    {
        // Collects pressed button indices from each slot's code, derives a jog direction, then
        // compares each button with buttonPressed so only changes are sent.
        boolean[] pressed = new boolean[9];
        
        float[] from = new float[2];
        float[] to = new float[2];
        
        int jogSlot = -1;
        // Only the first pointerCount slots are read, so after UP or CANCEL nothing counts as
        // pressed and every held button is released below.
        for (int j = 0; j < this.pointerCount; j++)
        {
            int code = (int)this.prevPointerState[j][2];
            if (code != -1)
            {
                // Low nibble and high nibble each name a pressed button
                pressed[(code & 0xF)] = true;
                // Codes 1 to 7 have a zero high nibble and press one button each; 53 presses 5 and
                // 3, 70 presses 6 and 4.
                if (code >> 4 != 0) {
                    pressed[(code >> 4)] = true;
                }
                if (code == 0)
                {
                    // The anchor from before this event is compared with the stored point; they
                    // differ after an event in which the point stepped and are equal otherwise,
                    // giving direction 0.
                    from[0] = this.prevAnchor[0];
                    from[1] = this.prevAnchor[1];
                    to[0] = this.prevPointerState[j][0];
                    to[1] = this.prevPointerState[j][1];
                    jogSlot = j;
                }
            }
        }
        if (jogSlot != -1)
        {
            boolean bool = true;
            int direction = directionFor(from, to);
            
            // From NONE the first direction differing from lastCommand switches to flick; once in
            // flick mode the long-press block below is skipped.
            bool &= ((this.inputMode == InputMode.NONE) || (this.inputMode == InputMode.INPUT_BY_FLICK));
            bool &= (this.lastCommand != direction);
            if (bool) {
                this.inputMode = InputMode.INPUT_BY_FLICK;
            }
            bool = true;
            // In long-press mode, flick directions are discarded (forced to 0), and only the
            // hold counter produces output.
            bool &= ((this.inputMode == InputMode.NONE) || (this.inputMode == InputMode.INPUT_BY_LONG_PRESS));
            // NONE also enters here, so a still finger counts toward a long press until the first
            // movement picks flick.
            if (bool) {
                if (direction == 0)
                {
                    this.longPressCount += 1;bool = false;
                    // On the 21st consecutive still update the counter restarts and the check
                    // below runs.
                    if (this.longPressCount > 20)
                    {
                        this.longPressCount = 0;bool = true;
                    }
                    if (bool)
                    {
                        // After a long hold, measure the direction from the jog centre
                        from[0] = ((this.hitRegions[0][0] + this.hitRegions[0][2]) / 2);
                        from[1] = ((this.hitRegions[0][1] + this.hitRegions[0][3]) / 2);
                        // Integer division truncates the centre to whole pixels before it is
                        // compared with the finger.
                        direction = directionFor(from, to);
                        // A finger resting on the centre still gives 0 and stays in NONE.
                        if (direction != 0) {
                            this.inputMode = InputMode.INPUT_BY_LONG_PRESS;
                        }
                    }
                }
                else
                {
                    this.longPressCount = 0;bool = false;direction = 0;
                }
            }
            // While NONE no frame or command changes; in the other modes each direction sets its
            // frame and bit and sends, and 0 leaves both as they were.
            if (this.inputMode != InputMode.NONE) {
                switch (direction)
                {
                case 1: 
                    this.jogButton.setBackgroundDrawable(this.jogFrame1);
                    this.lastCommand = 1;
                    sendCurrentCommand();
                    break;
                case 3: 
                    this.jogButton.setBackgroundDrawable(this.jogFrame3);
                    this.lastCommand = 64;
                    sendCurrentCommand();
                    break;
                case 5: 
                    this.jogButton.setBackgroundDrawable(this.jogFrame5);
                    this.lastCommand = 16;
                    sendCurrentCommand();
                    break;
                case 7: 
                    this.jogButton.setBackgroundDrawable(this.jogFrame7);
                    this.lastCommand = 4;
                    sendCurrentCommand();
                    break;
                case 2: 
                    this.jogButton.setBackgroundDrawable(this.jogFrame2);
                    this.lastCommand = 128;
                    sendCurrentCommand();
                    break;
                case 8: 
                    this.jogButton.setBackgroundDrawable(this.jogFrame8);
                    this.lastCommand = 2;
                    sendCurrentCommand();
                    break;
                case 4: 
                    this.jogButton.setBackgroundDrawable(this.jogFrame4);
                    this.lastCommand = 32;
                    sendCurrentCommand();
                    break;
                case 6: 
                    this.jogButton.setBackgroundDrawable(this.jogFrame6);
                    this.lastCommand = 8;
                    sendCurrentCommand();
                    break;
                case 0: 
                    break;
                }
            }
        }
        else
        {
            // No jog finger: idle frame, and flick or long press starts over; lastCommand itself
            // is cleared on release in onTouchEvent.
            this.jogButton.setBackgroundDrawable(this.jogFrame0);
            this.longPressCount = 0;
            this.inputMode = InputMode.NONE;
        }
        // Each button uses the same pattern: on press, show pressed, add its bit and send; on
        // release, clear the pressed look, and remove the bit and send only if it was held.
        if (pressed[1])
        {
            if (!this.buttonPressed[1])
            {
                this.leftButton.setPressed(true);
                addCommand(16);
                sendCurrentCommand();
                this.buttonPressed[1] = true;
            }
        }
        else
        {
            this.leftButton.setPressed(false);
            if (this.buttonPressed[1]) {
                // With the left shoulder and up held, commandValue is 16 + 8 = 24; releasing the
                // shoulder sends 8.
                removeCommand(16);
                sendCurrentCommand();
            }
            this.buttonPressed[1] = false;
        }
        if (pressed[2])
        {
            if (!this.buttonPressed[2])
            {
                this.rightButton.setPressed(true);
                addCommand(32);
                sendCurrentCommand();
                this.buttonPressed[2] = true;
            }
        }
        else
        {
            this.rightButton.setPressed(false);
            if (this.buttonPressed[2]) {
                removeCommand(32);
                sendCurrentCommand();
            }
            this.buttonPressed[2] = false;
        }
        if (pressed[3])
        {
            if (!this.buttonPressed[3])
            {
                this.button4Left.setPressed(true);
                addCommand(1);
                sendCurrentCommand();
                this.buttonPressed[3] = true;
            }
        }
        else
        {
            this.button4Left.setPressed(false);
            if (this.buttonPressed[3]) {
                removeCommand(1);
                sendCurrentCommand();
            }
            this.buttonPressed[3] = false;
        }
        if (pressed[4])
        {
            if (!this.buttonPressed[4])
            {
                this.button4Right.setPressed(true);
                addCommand(4);
                sendCurrentCommand();
                this.buttonPressed[4] = true;
            }
        }
        else
        {
            this.button4Right.setPressed(false);
            if (this.buttonPressed[4]) {
                removeCommand(4);
                sendCurrentCommand();
            }
            this.buttonPressed[4] = false;
        }
        if (pressed[5])
        {
            if (!this.buttonPressed[5])
            {
                this.button4Up.setPressed(true);
                addCommand(8);
                sendCurrentCommand();
                this.buttonPressed[5] = true;
            }
        }
        else
        {
            this.button4Up.setPressed(false);
            if (this.buttonPressed[5]) {
                removeCommand(8);
                sendCurrentCommand();
            }
            this.buttonPressed[5] = false;
        }
        if (pressed[6])
        {
            if (!this.buttonPressed[6])
            {
                this.button4Down.setPressed(true);
                addCommand(2);
                sendCurrentCommand();
                this.buttonPressed[6] = true;
            }
        }
        else
        {
            this.button4Down.setPressed(false);
            if (this.buttonPressed[6]) {
                removeCommand(2);
                sendCurrentCommand();
            }
            this.buttonPressed[6] = false;
        }
        if (pressed[7])
        {
            if (!this.buttonPressed[7])
            {
                this.startButton.setPressed(true);
                // Start uses 512, above every other button bit.
                addCommand(512);
                sendCurrentCommand();
                this.buttonPressed[7] = true;
            }
        }
        else
        {
            this.startButton.setPressed(false);
            if (this.buttonPressed[7]) {
                removeCommand(512);
                sendCurrentCommand();
            }
            this.buttonPressed[7] = false;
        }
    }
    
    @Override
    public void onPause()
    {
        // Undoes onResume: listener, pending message, drawables, socket and subscriptions are each
        // released here.
        TvController.getInstance().removeListener(this);
        
        this.connectionState = TvController.getInstance().getState();
        
        // Pending message 1 is removed before the handler is dropped, so none of it arrives while
        // paused.
        this.handler.removeMessages(1);
        this.handler = null;
        
        this.jogFrame0 = null;
        this.jogFrame1 = null;
        this.jogFrame2 = null;
        this.jogFrame3 = null;
        this.jogFrame4 = null;
        this.jogFrame5 = null;
        this.jogFrame6 = null;
        this.jogFrame7 = null;
        this.jogFrame8 = null;
        TvController.closeGamepadSocket();
        // Unsubscribe only; onResume subscribes again.
        updateSubscriptions(false, true);
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
        // A new handler for each resume, with GamePadRepeatCallback as its callback.
        this.handler = new Handler(new GamePadRepeatCallback(this));
        
        TvController.getInstance().addListener(this);
        // Subscribes without unsubscribing first.
        updateSubscriptions(true, false);
        TvController.getInstance().openGamepadSocket();
        
        this.connectionState = TvController.getInstance().getState();
        this.jogFrame0 = getResources().getDrawable(R.drawable.game_jog_00);
        this.jogFrame1 = getResources().getDrawable(R.drawable.game_jog_01);
        this.jogFrame2 = getResources().getDrawable(R.drawable.game_jog_02);
        this.jogFrame3 = getResources().getDrawable(R.drawable.game_jog_03);
        this.jogFrame4 = getResources().getDrawable(R.drawable.game_jog_04);
        this.jogFrame5 = getResources().getDrawable(R.drawable.game_jog_05);
        this.jogFrame6 = getResources().getDrawable(R.drawable.game_jog_06);
        this.jogFrame7 = getResources().getDrawable(R.drawable.game_jog_07);
        this.jogFrame8 = getResources().getDrawable(R.drawable.game_jog_08);
        
        // The first message 1 fires after 25 ms.
        this.handler.sendEmptyMessageDelayed(1, 25L);
        
        super.onResume();
        // Closes at once while the application is searching, after the setup above has run; the
        // resulting onPause undoes it.
        if ((getApplication() instanceof VieraRemoteApplication)) {
            if (((VieraRemoteApplication)getApplication()).isSearching()) {
                finish();
            }
        }
    }
    
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        boolean handled = true;
        // A long press of Back closes the screen as cancelled.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            // Other keys keep the default long-press handling.
            handled = super.onKeyLongPress(keyCode, event);
        } else {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        return handled;
    }
    
    /**
     * subscribe adds the listeners and subscriptions and unsubscribe removes them. Removal
     * runs first, so (true, true) re-subscribes from scratch. Nothing is added while the
     * controller reports disconnected.
     */
    private void updateSubscriptions(boolean subscribe, boolean unsubscribe)
    {
        if (unsubscribe)
        {
            // Listeners are removed before the subscriptions stop, using the same four keys that
            // subscribe starts.
            SubscriptionManager.getInstance().removeTransportListener(this);
            SubscriptionManager.getInstance().removeInputListener(this);
            SubscriptionManager.getInstance().removeSystemUpdateListener(this);
            
            SubscriptionManager.getInstance().stopSubscribe("nrc");
            SubscriptionManager.getInstance().stopSubscribe("dms");
            SubscriptionManager.getInstance().stopSubscribe("dmr_volume");
            SubscriptionManager.getInstance().stopSubscribe("dmr_transport_state");
            // The DMP session ends only when DMS is supported, the same condition under which it
            // starts below.
            if (TvController.getInstance().isDmsSupported()) {
                TvController.getInstance().endDmp();
            }
        }
        if (subscribe) {
            // Nothing is added while disconnected; a later CONNECTED state calls this again
            // through onStateChanged.
            if (!TvController.getInstance().isDisconnected())
            {
                DeviceInfo device = TvController.getInstance().getDevice();
                
                SubscriptionManager.getInstance().setPowerOn();
                
                SubscriptionManager.getInstance().addTransportListener(this);
                SubscriptionManager.getInstance().addInputListener(this);
                SubscriptionManager.getInstance().addSystemUpdateListener(this);
                
                SubscriptionManager.getInstance().startSubscribe("nrc", TvController.getEventSubUrl(device.getUdn()));
                // Each subscription URL comes from a different UDN of the same device: the main
                // one, the DMS one and, below, the DMR one.
                SubscriptionManager.getInstance().startSubscribe("dms", TvController.getEventSubUrl(device.getDmsUdn()));
                
                SubscriptionManager.getInstance().startSubscribe("dmr_volume", TvController.getEventSubUrl(TvController.getInstance().getDevice().getDmrUdn()));
                // Transport state uses the service-list URL for the standard UPnP AVTransport
                // service of the DMR device.
                SubscriptionManager.getInstance().startSubscribe("dmr_transport_state", TvController.getServiceListEventSubUrl(TvController.getInstance().getDevice().getDmrUdn(), "urn:schemas-upnp-org:service:AVTransport:1"));
                if (TvController.getInstance().isDmsSupported())
                {
                    TvController.getInstance().initDmp();
                    TvController.getInstance().connectDmpServer();
                }
            }
        }
    }
    
    @Override
    public final void onStateChanged(LibraryState state)
    {
        // Stored first so updateButtonStates and sendCurrentCommand see the new state.
        this.connectionState = state;
        if (isConnected())
        {
            TvController.getInstance().openGamepadSocket();
            // (true, true) removes earlier subscriptions before adding them, so they restart from
            // scratch on each CONNECTED callback.
            updateSubscriptions(true, true);
        }
        else if (LibraryState.DISCONNECTED == state)
        {
            ErrorDialog errorDialog = new ErrorDialog(this);
            errorDialog.setMessage(RegionConfig.getLocationName(this, 30));
            errorDialog.showErrorDialog(ErrorDialog.NONE);
            
            // Every non-connected state closes the socket; only DISCONNECTED also shows the
            // dialog.
            TvController.closeGamepadSocket();
        }
        else
        {
            TvController.closeGamepadSocket();
        }
    }
    
    @Override
    public final void onError(ErrorCode error)
    {
        // Marks the state disconnected so sending stops until onStateChanged or onResume refreshes
        // it.
        this.connectionState = LibraryState.DISCONNECTED;
        TvController.closeGamepadSocket();
    }
    
    @Override
    public final boolean onInputModeChanged(int inputMode, int keyboardType)
    {
        // Mode 3 never closes the screen; other modes close it only when the SUBSCRIBE_FLAG extra
        // was set. The call always reports the change as handled.
        if (inputMode != 3) {
            if (this.finishOnKey)
            {
                finish();
            }
        }
        return true;
    }
    
    @Override
    public final void onLocaleChanged()
    {
        // Closes the screen rather than rebuilding its views in place.
        finish();
    }
}
