package com.pridevex.tholotis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnThePickSourcePage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View pick = activity.findViewById(R.id.btn_pick_image_source);
        assertNotNull(pick);
        assertEquals(View.VISIBLE, pick.getVisibility());
    }
}
