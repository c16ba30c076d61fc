/*
 * Starts MainActivity through Robolectric's full create, start and resume setup. It checks that
 * the content view holds exactly one FrameLayout and that onCreateOptionsMenu returns true, so the
 * menu would be shown.
 */
package com.garbelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithItsLayoutAndInflatesItsMenu() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
    }
}
