/*
 * Robolectric tests of the main screen with real native graphics; each test builds its own
 * MainActivity and checks what is shown or enabled after clicks, pager moves and back presses.
 * Animations, auto-scrolls and fragment transactions are posted to the main looper, so the tests
 * idle that looper (for a set time where an animation must finish) before asserting. One test also
 * checks that a flag saved to shared preferences carries over to the next MainActivity.
 */
package com.pridevex.tholotis;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pridevex.tholotis.fragments.FragmentPremiumPage3;
import com.pridevex.tholotis.fragments.FragmentPremiumPage4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void startsOnThePickSourcePage() {
        // setupActivity drives the activity through create, start, resume and visible, so isShown
        // reflects the laid-out first page.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View pick = activity.findViewById(R.id.btn_pick_image_source);
        assertTrue(pick.isShown());
        assertTrue(activity.findViewById(R.id.tv_tholotis).isShown());
    }

    @Test
    public void pickButtonTogglesTheOptions() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View pick = activity.findViewById(R.id.btn_pick_image_source);
        View wallpaper = activity.findViewById(R.id.wallpaper);
        View gallery = activity.findViewById(R.id.gallery);
        // The or-form fails if either option is enabled: both must start disabled.
        assertFalse(wallpaper.isEnabled() || gallery.isEnabled());
        // Each click toggles both options together; two clicks must bring them back to disabled.
        pick.performClick();
        assertTrue(wallpaper.isEnabled() && gallery.isEnabled());
        pick.performClick();
        assertFalse(wallpaper.isEnabled() || gallery.isEnabled());
    }

    @Test
    public void pagerFadesInAndZoomsPagesOut() {
        // Only create has run, so the pager's starting alpha can be read before the fade that the
        // later lifecycle steps start.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
        assertEquals(0f, pager.getAlpha(), 0.01f);
        controller.start().resume().visible();
        // Advancing the looper by one second lets the fade's animation frames run until the pager
        // is fully opaque.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, pager.getAlpha(), 0.01f);

        // No smooth scroll here, so after idling the page transformer has placed page 0 at
        // position -1 and page 1 at position 0.
        pager.setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        View pickPage = pager.getChildAt(0);
        assertEquals("page at -1 shrinks to nothing", 0f, pickPage.getScaleX(), 0.01f);
        assertEquals("page at -1 is half faded", 0.5f, pickPage.getAlpha(), 0.01f);
        // The page at position 0 keeps its full scale of 1.
        assertEquals(1f, pager.getChildAt(1).getScaleX(), 0.01f);
    }

    @Test
    public void aboutPageScrollsToItsEndUntilSeenThenTheHintIsGone() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.findViewById(R.id.hint).isShown());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // A smooth scroll this time, so the one-second idle covers both the page change and the
        // about page's scroll towards its end.
        pager.setCurrentItem(1, true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.findViewById(R.id.about_scroll).getScrollY() > 0);
        // The scroll marks the page as seen under "seenabout" in the "PREFERENCE" file, which a
        // later launch reads.
        assertTrue(activity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("seenabout", false));

        // A fresh activity reads the stored flag, so the hint is hidden with INVISIBLE rather than
        // GONE.
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.hint).getVisibility());
    }

    @Test
    public void premiumPagesOpenPageAndCloseOnBack() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager premium = (ViewPager) activity.findViewById(R.id.premium_pager);
        assertFalse(premium.isShown());
        activity.findViewById(R.id.btn_premium).performClick();
        // Idling runs the pending fragment work, so the first premium page's view exists before it
        // is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(premium.isShown());
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FragmentPremiumPage3 && f.getView().isShown()));
        // Page 4 only needs to be attached, so the check is for a parent view rather than for
        // visibility.
        premium.setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FragmentPremiumPage4 && f.getView().getParent() != null));
        // Back first closes the premium pager instead of finishing the activity.
        activity.onBackPressed();
        assertFalse(premium.isShown());
        assertFalse(activity.isFinishing());
    }
}
