/*
 * Checks that the start intent opens the start screen and how a ProgressTask shows its progress
 * dialog and calls its ProgressToggle. Waiting holds its background thread on a latch, so the test
 * decides when each task ends. The single progress test walks through an active screen, a paused
 * screen, a task detached from its screen and a screen paused while its dialog is up. A shared
 * list records every toggle call in order.
 */
package de.mirorix.jobs;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.StartActivity;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.Navigator;
import de.mirorix.framework.ProgressTask;
import de.mirorix.framework.ProgressToggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static de.mirorix.jobs.Host.idle;
import static de.mirorix.jobs.Host.waitFor;

/** The app starts on its start screen; a ProgressTask's dialog on it. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    @Test
    public void startIntentOpensTheStartScreen() {
        assertNotNull(MyApplication.getInstance());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, Navigator.createStartIntent()).setup().get();
        // After setup the start screen built from the start intent counts as active.
        assertTrue(start.isActive());
        assertEquals(StartActivity.class.getName(), Navigator.createStartIntent().getComponent().getClassName());
    }

    /**
     * Task whose doInBackground blocks until release is counted down, so the test can observe its
     * running state.
     */
    static class Waiting extends ProgressTask<Void, Void, Void> {
        final CountDownLatch release = new CountDownLatch(1);

        Waiting(BaseActivity activity, ProgressToggle toggle) {
            super(activity, toggle);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                release.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the task then still returns null as if released.
                Thread.currentThread().interrupt();
            }
            return null;
        }

        void leaveActivity() {
            // Detaches the task from its screen while it runs.
            setActivity(null);
        }
    }

    @Test
    public void progressDialogShowsOnlyForSlowTasksOnActiveScreens() throws Exception {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        List<Boolean> loading = new ArrayList<>();
        // The toggle is loading::add, so every true or false the task passes to its toggle is
        // appended in order.
        Waiting slow = new Waiting(controller.get(), loading::add);
        slow.execute();
        // The dialog appears some time after the task starts, not at once, so the test polls for
        // it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        slow.release.countDown();
        // get blocks until doInBackground has returned; idle then runs the task's completion on
        // the main looper, which closes the dialog and calls the toggle with false.
        slow.get();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("[true, false]", loading.toString());

        // Clears the latest dialog, so a null below means that no new dialog was shown.
        ShadowDialog.reset();
        controller.pause();
        Waiting hidden = new Waiting(controller.get(), loading::add);
        hidden.execute();
        // Waits a second so that a dialog that was going to show would be due; on a paused screen
        // none appears.
        Thread.sleep(1000);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        hidden.release.countDown();
        hidden.get();

        // a task that left its screen finishes without touching it
        Waiting left = new Waiting(controller.get(), loading::add);
        left.execute();
        left.leaveActivity();
        left.release.countDown();
        left.get();
        idle();
        // The list reads as the first task's true and false, then two starts and two ends for the
        // two later tasks: the detached task still calls its toggle.
        assertEquals("[true, false, true, true, false, false]", loading.toString());

        // a dialog still up when the screen pauses goes once the task is done
        controller.resume();
        Waiting paused = new Waiting(controller.get(), loading::add);
        paused.execute();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        controller.pause();
        paused.release.countDown();
        paused.get();
        idle();
        // Pausing the screen after the dialog appeared does not keep it up once the task is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
