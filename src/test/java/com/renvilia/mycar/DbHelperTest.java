/*
 * Runs DbHelper against Robolectric's application context in one test. Two cars are created, read
 * and updated, and one is deleted; then one item's start and end dates for the remaining car are
 * added, read, updated and deleted.
 */
package com.renvilia.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.renvilia.mycar.Utils.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local store: cars, and each item's date ranges per car. */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
    /**
     * Closes the cursor once read, and fails if it holds no row.
     */
    private static String read(Cursor cursor, String column) {
        try (cursor) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        }
    }

    @Test
    public void carsAndItemRangesAreCreatedReadUpdatedAndDeleted() {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        assertTrue(db.createCar("AB-123-CD", "Peugeot", "12000"));
        assertTrue(db.createCar("EF-456-GH", "Renault", "3000"));
        try (Cursor all = db.getAllCars()) {
            assertEquals(2, all.getCount());
        }
        assertTrue(db.isCarExists("EF-456-GH"));
        // Row ids follow insertion into a fresh database, so the second car is 2.
        assertEquals("Renault", read(db.getCarInfo(2), DbHelper.COL_2));

        db.updateCar("2", "EF-456-GH", "Dacia", "3500");
        assertEquals("3500", read(db.getCarInfo(2), DbHelper.COL_3));
        // One row removed gives 1, as an Integer.
        assertEquals(Integer.valueOf(1), db.deleteCar("1"));
        assertFalse(db.isCarExists("AB-123-CD"));

        assertTrue(db.addItemData(2, DbHelper.TABLE_HUILE, "2026-01-01", "2026-07-01"));
        assertEquals("2026-07-01", read(db.getItemData(DbHelper.TABLE_HUILE, 2), DbHelper.COL_END_DATE));
        assertTrue(db.updateColumnData(DbHelper.TABLE_HUILE, 2, "2026-02-01", "2027-02-01"));
        assertEquals("2026-02-01", read(db.getItemData(DbHelper.TABLE_HUILE, 2), DbHelper.COL_START_DATE));
        // Updating a table that has no row for this car gives false.
        assertFalse(db.updateColumnData(DbHelper.TABLE_GPL, 2, "2026-02-01", "2027-02-01"));
        assertTrue(db.deleteItemData(DbHelper.TABLE_HUILE, 2));
        try (Cursor none = db.getItemData(DbHelper.TABLE_HUILE, 2)) {
            assertEquals(0, none.getCount());
        }
    }
}
