/*
 * Lets the user reorder tabs by dragging an icon from the grid onto the parent's tab bar. A touch
 * down on a grid cell builds a floating 150-pixel copy of the icon and adds it to the parent's
 * content. Moves shift that copy with the finger. On release, the drop point is mapped to a tab
 * slot and the parent swaps the dragged tab into it. The tabs array, tab count and header height
 * all come from the TabBaseActivity parent in onCreate, and the touch code needs them.
 */
package com.zennolor.pavc.viera.activity;

import android.app.TabActivity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.zennolor.pavc.viera.common.BaseActivity;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.utility.DeviceItem;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

/**
 * Allow user to configure the ordering of tabs
 */
public class TabSettingActivity extends BaseActivity implements View.OnTouchListener
{
    /**
     * Tab order fetched from the parent. The grid adapter reads it for icons, and the drop handler
     * reads each tab's id.
     */
    DeviceItem[] tabs;

    private GridView gridView;
    private SettingGridAdapter adapter;
    private LinearLayout dragContainer;
    private ImageView dragImage;
    /**
     * True from a touch down on a grid cell until the matching up event.
     */
    private boolean dragging;
    /**
     * Index among the grid's current children, also used directly as the index into tabs.
     */
    private int touchedIndex;
    /**
     * Last touch position in grid coordinates; each move uses it to work out the step since the
     * previous event.
     */
    private int lastX;
    private int lastY;
    /**
     * Center of the drag image in the parent's frame, shifted by each move step.
     */
    private int dragX;
    private int dragY;
    /**
     * Tab count from the parent, used to split the tab widget into equal slots.
     */
    private int tabCount;
    /**
     * Header height from the parent. It is added to grid y values to place the drag image in the
     * parent's frame.
     */
    private int contentOffset = 0;

    /**
     * Tests a point against the view's hit rectangle, which is in its parent's coordinates. The
     * right and bottom edges are excluded.
     */
    private static Boolean isPointInView(View view, int x, int y)
    {
        Rect bounds = new Rect();
        view.getHitRect(bounds);

        if (bounds.contains(x, y))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Maps a point to a tab slot by splitting the tab widget's width evenly among tabCount tabs
     * and walking right from its left edge. It returns 99 when the point is outside the widget.
     * Example: a widget at left 0 with width 480 and 4 tabs has 120-pixel slots, so x 250 gives 2.
     * Slot bounds are inclusive on both ends, so x 120 gives 0.
     */
    private int tabIndexAt(int x, int y)
    {
        TabHost tabHost = ((TabActivity) getParent()).getTabHost();
        TabWidget tabWidget = tabHost.getTabWidget();

        // Adds the tab content's top to y, putting the grid point into the tab widget's frame
        // before the hit test.
        if (isPointInView(tabWidget, x, y + tabHost.getTabContentView().getTop()))
        {
            int left = tabWidget.getLeft();
            int width = tabWidget.getWidth() / tabCount;

            for (int i = 0; i < tabCount; ++i)
            {
                if (x >= left && x <= left + width)
                {
                    return i;
                }

                left += width;
            }
        }

        return 99;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab_setting);

        // The tab count and order are fetched once, when the screen is created.
        tabCount = TabBaseActivity.getTabCount();
        tabs = ((TabBaseActivity) getParent()).getTabOrder();

        gridView = (GridView) findViewById(R.id.icon_grid_view);
        adapter = new SettingGridAdapter(this);
        gridView.setAdapter(adapter);

        gridView.setOnTouchListener(this);
        // The header height is read once. The drag code uses it to move touch y into the parent's
        // frame.
        contentOffset = ((TabBaseActivity) getParent()).getHeaderHeight();

        ((TabBaseActivity) getParent()).disableTabWidget();
    }

    // Hide the dragged image on pause,
    // to prevent it from persisting if
    // the user leaves the settings tab while dragging
    @Override
    protected void onPause()
    {
        // dragContainer is non-null only during a drag: it is created on touch down and cleared on
        // release.
        if (dragContainer != null)
        {
            dragContainer.setVisibility(View.INVISIBLE);
            dragImage.setVisibility(View.INVISIBLE);
        }

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (getApplication() instanceof VieraRemoteApplication
                && ((VieraRemoteApplication) getApplication()).isSearching())
        {
            finish();
        }
    }

    /**
     * Returns true for any arguments.
     */
    @Override
    public final boolean onInputModeChanged(int inputMode, int currentMode)
    {
        return true;
    }

    /**
     * Returns true for any arguments.
     */
    @Override
    public final boolean onRcModeChanged(boolean inIME)
    {
        return true;
    }

    /**
     * Treats the grid's touch stream as a drag. It returns false in every case, so the grid still
     * receives its own touch handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motion)
    {
        int touchX = (int) motion.getX();
        int touchY = (int) motion.getY();

        switch (motion.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Stops at the first child whose hit rectangle holds the touch. A touch between
                // cells starts no drag.
                for (int i = 0; i < gridView.getChildCount() && !dragging; ++i)
                {
                    Boolean inView = isPointInView(gridView.getChildAt(i), touchX, touchY);

                    if (inView)
                    {
                        touchedIndex = i;
                        dragging = true;
                    }
                }

                if (dragging)
                {
                    // The image and its container start invisible and appear only on the first
                    // move, once they have a size to center with.
                    dragImage = new ImageView(getApplicationContext());
                    dragImage.setVisibility(View.INVISIBLE);

                    Bitmap bMap = adapter.getIconBitmap(touchedIndex);
                    // Scales the icon to 150 by 150 for the floating copy, separate from the
                    // 64-pixel grid cells.
                    bMap = Bitmap.createScaledBitmap(bMap, 150, 150, false);
                    dragImage.setImageBitmap(bMap);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                    dragImage.setLayoutParams(params);

                    dragContainer = new LinearLayout(getApplicationContext());
                    dragContainer.setVisibility(View.INVISIBLE);
                    LinearLayout.LayoutParams contParam = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    dragContainer.addView(dragImage, contParam);

                    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    ((TabActivity) getParent()).addContentView(dragContainer, frameParams);
                    dragContainer.invalidate();

                    // Only y gets the header offset; x is used as given.
                    dragX = (int) motion.getX();
                    // dragY is in parent-frame coordinates, below the header.
                    dragY = (int) motion.getY() + contentOffset;

                    lastX = touchX;
                    lastY = touchY;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging)
                {
                    // Each step is the previous position minus the current one, so subtracting it
                    // below moves the image the same way as the finger. Example: a move from x 100
                    // to x 130 gives dX -30 and raises dragX by 30.
                    int dX = lastX - touchX;
                    int dY = lastY - touchY;

                    dragX -= dX;
                    dragY -= dY;

                    // Center the image under the finger
                    int xPos = dragX - dragContainer.getWidth() / 2;
                    int yPos = dragY - dragContainer.getHeight() / 2;
                    // Lays the container out by hand at the centered box, without changing its
                    // layout params.
                    dragContainer.layout(xPos, yPos, xPos + dragContainer.getWidth(),
                            yPos + dragContainer.getHeight());

                    dragContainer.setVisibility(View.VISIBLE);
                    dragImage.setVisibility(View.VISIBLE);

                    lastX = touchX;
                    lastY = touchY;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging)
                {
                    // tabIndexAt adds the content's top, which puts the drop point in the same
                    // frame as the tab widget.
                    int tabIndex = tabIndexAt(touchX, touchY);

                    // Drops are accepted only in slots 0 through tabCount - 2, so the last slot
                    // and the 99 miss value are ignored. Example: with 5 tabs, only slots 0 to 3
                    // take a drop.
                    if (tabIndex >= 0 && tabIndex <= tabCount - 2)
                    {
                        // Re-order the tabs
                        ((TabBaseActivity) getParent()).swapTabsWithMode(tabs[touchedIndex].getId(), tabIndex);
                        ((TabBaseActivity) getParent()).disableTabWidget();
                    }

                    // Hide the dragging image and take it out of the parent's content
                    if (dragContainer != null)
                    {
                        // The container is also removed from its parent view, and the next drag
                        // creates a new one.
                        dragContainer.setVisibility(View.INVISIBLE);
                        ((ViewGroup) dragContainer.getParent()).removeView(dragContainer);
                    }

                    // Resetting the drag fields lets the next touch down start a fresh drag, and
                    // leaves onPause with no container to hide.
                    dragImage = null;
                    dragContainer = null;
                    dragging = false;
                }

                break;
        }

        return false;
    }
}
