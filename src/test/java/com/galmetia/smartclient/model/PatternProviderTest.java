/*
 * Exercises the pattern content provider through a ContentResolver. The theme and item helpers
 * insert rows into the theme and theme-item tables, and the tests query the joined URI and the
 * theme table. An item points to its theme by the theme's GID in TID, so the join returns only
 * items whose TID matches an existing theme. A second insert with the same theme GID must leave
 * one row holding the later values.
 */
package com.galmetia.smartclient.model;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pattern provider that keeps the downloaded sound and light themes: a theme is listed with
 * its items, and saving a theme again replaces it.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // The provider is registered under its own authority, separate from the main app provider.
        Robolectric.setupContentProvider(PatternProvider.class, "com.galmetia.smartclient.pattern");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private void theme(String gid, String name) {
        ContentValues values = new ContentValues();
        values.put(PatternProvider.ThemeContract.GID, gid);
        values.put(PatternProvider.ThemeContract.NAME, name);
        // TYPE and NEW are fixed at 1 because the tests vary only GID and name.
        values.put(PatternProvider.ThemeContract.TYPE, 1);
        values.put(PatternProvider.ThemeContract.NEW, 1);
        resolver.insert(PatternProvider.ThemeContract.CONTENT_URI, values);
    }

    private void item(String gid, String themeGid) {
        ContentValues values = new ContentValues();
        values.put(PatternProvider.ThemeItemContract.GID, gid);
        values.put(PatternProvider.ThemeItemContract.TID, themeGid);
        values.put(PatternProvider.ThemeItemContract.TYPE, 1);
        values.put(PatternProvider.ThemeItemContract.SUBTYPE, 0);
        values.put(PatternProvider.ThemeItemContract.READY, 0);
        resolver.insert(PatternProvider.ThemeItemContract.CONTENT_URI, values);
    }

    /**
     * Returns the row count and closes the cursor even if getCount throws.
     */
    private int count(Cursor cursor) {
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void themeIsListedWithItsItemsOnly() {
        theme("sound-a", "Sound A");
        theme("sound-b", "Sound B");
        item("a-1", "sound-a");
        item("a-2", "sound-a");
        // The orphan item names a theme that was never inserted, so it must not appear in the
        // join.
        item("orphan", "sound-x");

        // Columns are qualified by table name because both tables have a GID column.
        String[] projection = {"ThemeItem.GID"};
        assertEquals(2, count(resolver.query(PatternProvider.THEME_JOIN_ITEM_URI, projection, "Theme.GID = ?", new String[]{"sound-a"}, null)));
        // With no selection the join still yields only the two sound-a items. sound-b has no items
        // and the orphan has no theme, and neither adds a row.
        assertEquals(2, count(resolver.query(PatternProvider.THEME_JOIN_ITEM_URI, projection, null, null, null)));
    }

    @Test
    public void savingAThemeAgainReplacesIt() {
        theme("light-a", "Old");
        // The second insert reuses GID light-a. The query below expects a single row named New, so
        // the provider must replace the row rather than add a second one or ignore the insert.
        theme("light-a", "New");

        Cursor cursor = resolver.query(PatternProvider.ThemeContract.CONTENT_URI, new String[]{PatternProvider.ThemeContract.NAME}, null, null, null);
        try {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("New", cursor.getString(0));
        } finally {
            cursor.close();
        }
    }
}
