/*
 * Tests TaskManager through its singleton: a unique job is refused while its id runs, results
 * reach a listener once even when it is added twice, a throwing job yields null, and clear drops
 * the results of running jobs. Jobs block on CountDownLatches so the test decides when they end;
 * deliver then idles the main looper until the listener has recorded the results.
 */
package com.galmetia.smartclient.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
    private final List<String> results = new ArrayList<>();
    /**
     * Records each result as id=result, e.g. job 5 returning "cards" gives "5=cards" and a failed
     * job 12 gives "12=null".
     */
    private final TaskManager.TaskListener listener = (id, result) -> results.add(id + "=" + result);

    @After
    public void release() {
        // Releasing the singleton after each test keeps listeners and jobs from carrying over into
        // the next one.
        TaskManager.getInstance().release();
    }

    /** Waits for the jobs to end, then runs the main thread until the expected results came. */
    private void deliver(CountDownLatch done, int expectedResults) throws InterruptedException {
        // Fails if the jobs themselves did not end within five seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Up to 50 rounds of 20 ms, about one second; with expectedResults 0 every round runs, so
        // a result that should not come has time to show up.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (expectedResults > 0 && results.size() >= expectedResults) {
                return;
            }
        }
    }

    @Test
    public void aUniqueJobIsDroppedWhileItsIdRunsAndTheResultReachesListenersOnce() throws Exception {
        TaskManager tasks = TaskManager.getInstance();
        tasks.addListener(listener);
        // Added twice on purpose; a single result is expected below.
        tasks.addListener(listener);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);

        assertTrue(tasks.submit(5, () -> {
            release.await();
            done.countDown();
            return "cards";
        }, true));
        assertTrue(tasks.isTaskRunning(5));
        // Refused because the first id 5 job is still blocked on release and both were submitted
        // as unique.
        assertFalse(tasks.submit(5, () -> "second", true));
        assertFalse(tasks.isTaskRunning(6));

        release.countDown();
        deliver(done, 1);

        assertEquals(1, results.size());
        assertEquals("5=cards", results.get(0));
        assertFalse(tasks.isTaskRunning(5));
    }

    @Test
    public void jobsThatAreNotUniqueRunSideBySideAndAFailedJobGivesNull() throws Exception {
        TaskManager tasks = TaskManager.getInstance();
        tasks.addListener(listener);
        CountDownLatch done = new CountDownLatch(2);

        assertTrue(tasks.submit(12, () -> {
            done.countDown();
            throw new IllegalStateException("no file");
        }, false));
        assertTrue(tasks.submit(12, () -> {
            done.countDown();
            return "bitmap";
        }, false));
        deliver(done, 2);

        assertEquals(2, results.size());
        assertTrue(results.contains("12=null"));
        assertTrue(results.contains("12=bitmap"));
    }

    @Test
    public void clearDropsTheResultsOfRunningJobs() throws Exception {
        TaskManager tasks = TaskManager.getInstance();
        tasks.addListener(listener);
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        tasks.submit(2, () -> {
            started.countDown();
            release.await();
            done.countDown();
            return "badges";
        }, false);
        assertTrue(started.await(5, TimeUnit.SECONDS));

        // Cleared while the job is blocked, after the started latch confirms it is running;
        // deliver(done, 0) then waits the full second so a leaked result would be seen.
        tasks.clear();
        assertFalse(tasks.isTaskRunning(2));
        release.countDown();
        deliver(done, 0);

        assertEquals(0, results.size());
    }
}
