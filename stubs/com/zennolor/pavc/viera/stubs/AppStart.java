package com.zennolor.pavc.viera.stubs;

import android.app.Activity;
import android.content.Intent;

import com.zennolor.pavc.viera.activity.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: the real application class and LogoActivity
 * from the launcher, then each screen the app goes to, printed with its visible text. The TVs on
 * the network are those of the "tvs" property (see StandInTv); with "pick" set to a row number,
 * that row of the TV list is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Host.boot();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Host.start(LogoActivity.class, launcher);
        String pick = System.getProperty("pick");
        for (int shown = 0; screen != null && shown < 5; shown++) {
            Host.run(1500);
            print(screen);
            Activity next = Host.next();
            if (next == null && pick != null && screen.findViewById(com.zennolor.pavc.viera.nrc.R.id.viera_list) != null) {
                android.widget.ListView list = screen.findViewById(com.zennolor.pavc.viera.nrc.R.id.viera_list);
                list.getChildAt(Integer.parseInt(pick) - 1).performClick();
                pick = null;
                Host.run(3000);
                next = Host.next();
            }
            screen = next;
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.print(Host.text(screen));
    }
}
