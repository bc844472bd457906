/*
 * Exercises the app's framework layer under Robolectric: task runners and loading tasks that
 * report to listeners on the main thread, a helper that runs work off the main thread,
 * reference-counted databases, and small helpers for tags, intent results and notifications.
 * Background tasks are driven to completion with finish, which blocks on the task's result and
 * then runs the main looper so that posted callbacks arrive before the asserts. Database tests
 * open files in the app's files directory, and a case that needs a fresh file gets a directory of
 * its own.
 */
package de.mirorix.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.widget.CheckBox;

import com.common.util.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import de.mirorix.activities.StartActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.bundles.MenuTree;
import de.mirorix.framework.DynamicPathDatabase;
import de.mirorix.framework.IntentResults;
import de.mirorix.framework.LoadingTask;
import de.mirorix.framework.NotificationFactory;
import de.mirorix.framework.RefCountedDatabase;
import de.mirorix.framework.TagSet;
import de.mirorix.framework.TaskListener;
import de.mirorix.framework.TaskRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static de.mirorix.jobs.Host.idle;
import static de.mirorix.jobs.Host.waitFor;

/** Background work, shared databases, framework pieces. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Listener that logs every callback in arrival order, so a test can compare a whole sequence,
     * such as start, finish, then the data, with one list equality.
     */
    static class Recorder implements TaskListener<String> {
        final List<String> events = new ArrayList<>();

        public void onStart() { events.add("start"); }
        public void onFinish() { events.add("finish"); }
        public void onData(String data) { events.add(data); }
        public void onEmpty() { events.add("empty"); }
    }

    /**
     * Task whose result is its first parameter, so the caller decides whether onData or onEmpty
     * follows; called with no parameters, params[0] would throw.
     */
    static class Echo extends LoadingTask<String, String> {
        @Override
        protected String doInBackground(String... params) {
            return params[0];
        }
    }

    /**
     * Task that stays in the background until the test counts down release, which keeps it running
     * while listeners, activities or dialogs are swapped.
     */
    static class Slow extends LoadingTask<Void, String> {
        final CountDownLatch release = new CountDownLatch(1);

        @Override
        protected String doInBackground(Void... params) {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return "done";
        }
    }

    /**
     * Blocks until the background result exists, then drains the main looper; without idle, the
     * listener callbacks posted to the main thread would not have run yet.
     */
    private static void finish(LoadingTask<?, ?> task) throws Exception {
        task.get();
        idle();
    }

    @Test
    public void taskRunnerDeliversToAReattachedListener() throws Exception {
        TaskRunner<String, String> runner = new TaskRunner<>();
        Echo task = new Echo();
        runner.setTask(task);
        Recorder first = new Recorder();
        runner.executeTask(first, "result");
        // Detaching before the task finishes leaves the first recorder with only start; the runner
        // keeps the finish and the result and hands them to whichever listener attaches next.
        runner.detachListener();
        finish(task);
        assertEquals(Arrays.asList("start"), first.events);

        Recorder second = new Recorder();
        runner.attachListener(second);
        assertEquals(Arrays.asList("finish", "result"), second.events);

        Echo empty = new Echo();
        Recorder third = new Recorder();
        runner.setTask(empty);
        // The cast makes the varargs array hold a single null instead of being null itself, so
        // Echo returns null and the runner reports empty instead of data.
        runner.executeTask(third, (String) null);
        finish(empty);
        assertEquals(Arrays.asList("start", "finish", "empty"), third.events);
    }

    @Test
    public void loadingDialogGoesWithTheActivityOrCallbackAttachedLast() throws Exception {
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Slow slow = new Slow();
        slow.withActivity(activity, null).executeInParallel();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog first = ShadowDialog.getLatestDialog();
        // Attaching the same activity again while the task runs dismisses the dialog shown so far,
        // and the wait that follows expects a new dialog to appear for it.
        slow.withActivity(activity, null);
        assertFalse(first.isShowing());
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        Dialog second = ShadowDialog.getLatestDialog();
        // Switching to a plain callback is expected to leave no dialog showing once the task is
        // done.
        slow.withCallback(new Recorder());
        slow.release.countDown();
        finish(slow);
        assertFalse(second.isShowing());

        // detached before the dialog's 400 ms are up: no dialog, and no crash on the timer thread
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // The dialog timer runs on its own thread, whose exceptions would not otherwise fail the
        // test, so a default handler catches them in crash; the finally block puts the earlier
        // handler back for later tests.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            Slow detached = new Slow();
            detached.withActivity(activity, null).executeInParallel();
            detached.detach();
            // Sleeping twice the 400 ms delay gives the timer time to fire; the latest dialog
            // still being the one from before shows that no new dialog appeared.
            Thread.sleep(800);
            idle();
            assertNull(crash.get());
            assertTrue(ShadowDialog.getLatestDialog() == second);
            // Releases the task so that finish can return; if the task stayed blocked, task.get
            // would wait forever.
            detached.release.countDown();
            finish(detached);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void asyncResultReachesTheMainThread() throws Exception {
        AtomicReference<Thread> worker = new AtomicReference<>();
        AtomicReference<Integer> result = new AtomicReference<>();
        // The first lambda runs on a worker and records that thread; the second receives 42, and
        // waitFor keeps running the main looper until it has.
        Tasks.runAsyncResult(task -> { worker.set(Thread.currentThread()); return 42; }, result::set);
        waitFor(() -> result.get() != null);
        assertEquals(Integer.valueOf(42), result.get());
        assertFalse(worker.get() == Thread.currentThread());
    }

    /**
     * Database whose upgrade hook counts its calls and throws when failing is set, so a test can
     * tell whether the schema step ran and can make it fail on demand; with version 2, a fresh
     * file is upgraded once.
     */
    static class Db extends RefCountedDatabase {
        final File dir;
        int upgrades;
        boolean failing;

        Db(File dir) { this.dir = dir; }

        protected int getSchemaVersion() { return 2; }
        protected File getDatabaseDirectory() { return dir; }
        protected String getDatabaseName() { return "test.db"; }
        protected String getJournalName() { return "test.db-journal"; }
        protected void upgradeSchema(SQLiteDatabase db) {
            upgrades++;
            if (failing) {
                throw new SQLiteException("upgrade failed");
            }
        }
        protected boolean useWriteAheadLogging() { return false; }
    }

    static class PathDb extends DynamicPathDatabase {
        PathDb(File dir) { super(dir); }

        protected int getSchemaVersion() { return 1; }
        protected String getDatabaseName() { return "path.db"; }
        protected String getJournalName() { return "path.db-journal"; }
        protected void upgradeSchema(SQLiteDatabase db) { db.execSQL("CREATE TABLE t (x TEXT)"); }
        protected boolean useWriteAheadLogging() { return false; }
    }

    @Test
    public void sharedDatabaseClosesOnTheLastCaller() {
        Db db = new Db(context.getFilesDir());
        db.addCaller("a");
        db.addCaller("b");
        // Adding b a second time adds no second hold: after one removeCaller("b"), only a keeps
        // the database open, and removing a closes it.
        db.addCaller("b");
        SQLiteDatabase open = db.getDatabase();
        assertEquals(2, open.getVersion());
        assertEquals(1, db.upgrades);
        db.removeCaller("b");
        assertTrue(open.isOpen());
        db.removeCaller("a");
        assertFalse(open.isOpen());
        // Getting the database again after the last caller has left reopens the file; the upgrade
        // count stays at 1 because the file already has version 2.
        SQLiteDatabase reopened = db.getDatabase();
        assertEquals(1, db.upgrades);
        // Removing a caller that was never added, while no callers are left, still closes the
        // reopened database.
        db.removeCaller("never added");
        assertFalse(reopened.isOpen());

        // a failed upgrade hands out no database with the old schema, and is tried again
        Db failed = new Db(new File(context.getFilesDir(), "failed"));
        // A directory of its own gives this case a new file, so the upgrade runs instead of
        // finding version 2 already on disk.
        failed.dir.mkdirs();
        failed.failing = true;
        // A throwing upgrade yields null rather than a database at the old version; once failing
        // is cleared, the next call runs the upgrade again and returns version 2.
        assertNull(failed.getDatabase());
        failed.failing = false;
        assertEquals(2, failed.getDatabase().getVersion());
    }

    @Test
    public void dynamicPathDatabaseKeepsCallersOnTheirPath() {
        File first = new File(context.getFilesDir(), "one");
        File second = new File(context.getFilesDir(), "two");
        first.mkdirs();
        second.mkdirs();
        PathDb db = new PathDb(first);
        // With no caller registered, getDatabase returns null.
        assertNull(db.getDatabase());
        db.addCaller("a");
        SQLiteDatabase one = db.getDatabase();
        assertTrue(new File(first, "path.db").exists());
        // Changing the directory affects only callers added afterwards: b gets a file under second
        // while a keeps its open database under first, and each caller's removal closes only its
        // own database.
        db.setDatabaseDirectory(second);
        db.addCaller("b");
        SQLiteDatabase two = db.getDatabase();
        assertTrue(new File(second, "path.db").exists());
        db.removeCaller("b");
        assertFalse(two.isOpen());
        assertTrue(one.isOpen());
        db.removeCaller("a");
        assertFalse(one.isOpen());
    }

    @Test
    public void tagsIntentResultsAndNotifications() {
        TagSet tags = new TagSet();
        // Whitespace around names is trimmed and empty pieces between commas are skipped; the
        // result is true only when the set changed, so adding a again gives false, and null
        // changes nothing.
        assertTrue(tags.addTags(" a, b,,"));
        assertFalse(tags.addTags("a"));
        assertFalse(tags.removeTags(" a"));
        assertTrue(tags.removeTags("a,b"));
        assertTrue(tags.isEmpty());
        assertFalse(tags.addTags(null));

        CheckBox checkBox = new CheckBox(context);
        checkBox.setChecked(true);
        // The result intent carries the checkbox state and the menu item's selection index 3,
        // which is read back both as a plain index and as the item.
        Intent result = IntentResults.buildResult(checkBox, new MenuTree("Metrisch", 3));
        assertTrue(IntentResults.getCheckboxResult(result));
        assertEquals(3, IntentResults.getSelectedIndex(result));
        assertEquals(3, IntentResults.getSelectedItem(result).getSelectionIndex());
        // An intent without the extra yields index -1, and a null intent yields no item.
        assertEquals(-1, IntentResults.getSelectedIndex(new Intent()));
        assertNull(IntentResults.getSelectedItem(null));

        // The builder is expected to color the notification with the app's accent color and to use
        // the given small icon.
        android.app.Notification notification = NotificationFactory.createNotification(context, android.R.drawable.ic_dialog_info).build();
        assertEquals(context.getResources().getColor(R.color.colorAccent), notification.color);
        assertEquals(android.R.drawable.ic_dialog_info, notification.getSmallIcon().getResId());
    }
}
