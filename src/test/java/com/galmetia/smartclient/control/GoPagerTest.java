/*
 * Hosts a GoPager on a FragmentActivity and fills it with two pages through a StatePageAdapter.
 * Pages are turned with setCurrentItem without smooth scrolling, and the looper is idled so
 * fragment transactions settle before each page's paused and resumed flags are checked. The second
 * test expects setCurrentItem itself to throw BaseFragment.SuperNotCalled.
 */
package com.galmetia.smartclient.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.galmetia.smartclient.control.ble.StatePageAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The dashboard pager: turning a page pauses the page left and resumes the page shown, and a page
 * whose pause or resume skips the base call stops the pager.
 */
@RunWith(RobolectricTestRunner.class)
public class GoPagerTest {

    /**
     * Supplies the label LabelProvider asks for; the page has no other behaviour of its own.
     */
    public static class Page extends BaseFragment implements LabelProvider {
        @Override
        public String getLabel() {
            return "page";
        }
    }

    /**
     * Overrides the pause hook without calling super, which is the case the pager has to catch.
     */
    public static class SkipsBasePause extends Page {
        @Override
        public void onFragmentPaused() {
        }
    }

    private FragmentActivity activity;
    private GoPager pager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        pager = new GoPager(activity, null);
        // Pages of a fragment adapter are attached to their container by id, so the pager needs an
        // id before the adapter is set.
        pager.setId(android.R.id.list);
        activity.setContentView(pager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void show(Page first, Page second) {
        StatePageAdapter adapter = new StatePageAdapter(activity.getSupportFragmentManager());
        adapter.addPage(first);
        adapter.addPage(second);
        pager.setAdapter(adapter);
        pager.addPageChangeListener(new ViewPager.SimpleOnPageChangeListener(), true);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void turningAPagePausesTheOldPageAndResumesTheNewOne() {
        Page first = new Page();
        Page second = new Page();
        show(first, second);

        // false turns the page at once, without a smooth scroll.
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        assertTrue(first.isPaused());
        assertTrue(second.isFragmentResumed());

        pager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        assertTrue(first.isFragmentResumed());
        assertTrue(second.isPaused());
        // isPaused and isFragmentResumed are separate flags, so both are checked to show the page
        // left is paused and not resumed.
        assertFalse(second.isFragmentResumed());
    }

    @Test
    public void aPageThatSkipsTheBasePauseStopsThePager() {
        show(new SkipsBasePause(), new Page());
        try {
            pager.setCurrentItem(1, false);
            // Reached only if setCurrentItem returned normally.
            fail("the page's missing base call went unnoticed");
        } catch (BaseFragment.SuperNotCalled expected) {
        }
    }
}
