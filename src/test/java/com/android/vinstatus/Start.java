package com.android.vinstatus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part: opens the player screen with the extras given as -Did, -Dpath, -Dtitle and
 * -Dthumb, as the app's other screens do, waits for the related videos and prints what it shows.
 * Run as the README says; not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent()
                .putExtra("id", Integer.parseInt(System.getProperty("id", "0")))
                .putExtra("path", System.getProperty("path"))
                .putExtra("title", System.getProperty("title"))
                .putExtra("thumb", System.getProperty("thumb"));
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        View spinner = activity.findViewById(R.id.progressRelated);
        for (int i = 0; i < 100 && spinner.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.lblTitle)).getText());
        RecyclerView list = activity.findViewById(R.id.recyclerRelated);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.lblVideoTitle);
            System.out.println("Related: " + title.getText());
        }
    }
}
