/*
 * Tests BasePreferences against a SharedPreferences file named test. Doubles are stored as the
 * long holding their bits, so the same key can be read back as a long. A legacy comma-separated
 * string under a key with _support appended is turned into a set on first read and then removed,
 * and every read returns a separate copy.
 */
package com.common.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Typed preferences, doubles as bits and legacy "_support" sets. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BasePreferences prefs = new BasePreferences(context, "test") { };

    @Test
    public void doublesKeepTheirBits() {
        // A delta of 0 requires exactly the same double back, which holds because the bits are
        // stored rather than a rounded value.
        prefs.putDouble("d", 0.1);
        assertEquals(0.1, prefs.getDouble("d", 0), 0);
        assertEquals(Double.doubleToLongBits(0.1), prefs.getLong("d", 0));
        assertEquals(2.5, prefs.getDouble("missing", 2.5), 0);
    }

    @Test
    public void legacySetIsMigratedOnceAndCopied() {
        // Written straight into the file, past BasePreferences, the way old data would be; commit
        // makes it visible before the read.
        context.getSharedPreferences("test", Context.MODE_PRIVATE).edit().putString("tags_support", "a,b,a,").commit();
        // Text with a duplicate and a trailing comma yields just {a, b}.
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), prefs.getStringSet("tags", null));
        assertFalse(prefs.contains("tags_support"));
        // Changing the returned set must not change what is stored, so the next read still has 2
        // entries.
        prefs.getStringSet("tags", null).add("c");
        assertEquals(2, prefs.getStringSet("tags", null).size());

        // A leftover _support string must not override a set stored under the new key.
        prefs.putString("new_support", "x");
        prefs.putStringSet("new", Collections.singleton("y"));
        assertEquals(Collections.singleton("y"), prefs.getStringSet("new", null));
    }
}
