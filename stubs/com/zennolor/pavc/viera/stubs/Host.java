package com.zennolor.pavc.viera.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.ComponentCaller;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zennolor.pavc.viera.activity.LogoActivity;
import com.zennolor.pavc.viera.activity.TabBaseActivity;
import com.zennolor.pavc.viera.nrc.R;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host parts that Robolectric lacks: it starts the screens that the app asks for, as the
 * platform would, runs the main looper while background work goes on, and reads a screen's
 * visible text.
 */
public final class Host {

    private Host() {
    }

    /**
     * What a device has and Robolectric doesn't: for an app that targets SDK 12 or lower,
     * AsyncTask.execute() runs tasks in parallel; and the device has been up for a while.
     */
    public static void boot() {
        screens.clear();
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        ReflectionHelpers.callStaticMethod(AsyncTask.class, "setDefaultExecutor",
                ReflectionHelpers.ClassParameter.from(java.util.concurrent.Executor.class, AsyncTask.THREAD_POOL_EXECUTOR));
    }

    /** The screens started, the top one first. */
    private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    /**
     * Starts a screen as the platform does: the one on top is paused, the new one comes up, then
     * the old one is stopped, or destroyed if it has finished.
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<? extends Activity> top = screens.peek();
        if (top != null && !top.get().isDestroyed()) {
            top.pause();
        }
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.push(screen);
        screen.setup();
        if (top != null && !top.get().isDestroyed()) {
            if (top.get().isFinishing()) {
                top.stop().destroy();
            } else {
                top.stop();
            }
        }
        return screen.get();
    }

    /**
     * The top screen has finished and the one below comes back, as the platform does: the top one
     * pauses, the one below restarts, gets the result (a tab screen hands it to the tab's activity
     * that asked), and resumes, and the finished one is stopped and destroyed. Returns the screen
     * now on top.
     */
    public static Activity back() {
        ActivityController<? extends Activity> done = screens.pop();
        ActivityController<? extends Activity> below = screens.peek();
        done.pause();
        below.restart();
        String tab = HostActivity.askedByTab.remove(new Intent.FilterComparison(done.get().getIntent()));
        if (tab == null) {
            shadowOf(below.get()).receiveResult(done.get().getIntent(), shadowOf(done.get()).getResultCode(),
                    shadowOf(done.get()).getResultIntent());
        } else {
            // A tab's activity asked: the tab screen hands the result on to it.
            Object asked = ReflectionHelpers.callInstanceMethod(Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread())
                    .getInstrumentation()), "getTargetAndRequestCodeForIntent", ClassParameter.from(Intent.class, done.get().getIntent()));
            ReflectionHelpers.callInstanceMethod(below.get(), "dispatchActivityResult", ClassParameter.from(String.class, tab),
                    ClassParameter.from(int.class, ReflectionHelpers.getField(asked, "requestCode")),
                    ClassParameter.from(int.class, shadowOf(done.get()).getResultCode()),
                    ClassParameter.from(Intent.class, shadowOf(done.get()).getResultIntent()),
                    ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
        }
        below.resume();
        done.stop().destroy();
        return below.get();
    }

    /** Starts the screen that the app asked for last, or returns null when it asked for none. */
    public static Activity next() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the screen the app asks for next, once it asks within the given time; else null. */
    public static Activity next(long millis) {
        Activity[] next = new Activity[1];
        waitFor(millis, () -> (next[0] = next()) != null);
        return next[0];
    }

    /** From the launcher through the TV list, tapping its first TV: the tab screen. */
    public static TabBaseActivity connect(String tvs) {
        boot();
        StandInTv.set(tvs);
        start(LogoActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ListView rows = next(10000).findViewById(R.id.viera_list);
        waitFor(10000, () -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        return (TabBaseActivity) next(10000);
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    public static boolean waitFor(long millis, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return true;
                }
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for the given time. */
    public static void run(long millis) {
        waitFor(millis, () -> false);
    }

    /** The labels of the tab screen's tabs, in order. */
    public static List<String> tabLabels(TabBaseActivity tabs) {
        List<String> labels = new ArrayList<String>();
        TabWidget widget = tabs.getTabHost().getTabWidget();
        for (int i = 0; i < widget.getTabCount(); i++) {
            labels.add(((TextView) widget.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
        }
        return labels;
    }

    /** The visible text of a screen, one line a view. */
    public static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        text(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void text(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text(group.getChildAt(i), out);
            }
        }
    }
}
