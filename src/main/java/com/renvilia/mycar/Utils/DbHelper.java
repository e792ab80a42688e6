/*
 * Local SQLite store for cars and for the dated maintenance items of each car. On first open it
 * creates one cars table and nine item tables of the same shape (ID, car_id, START_DATE,
 * END_DATE). A version change drops everything and recreates it, losing all stored data. Car
 * methods find rows by ID or IMMATRICULATION; item methods take a table name and a car id and act
 * on every row with that car_id. Cursors returned by the query methods stay open until the caller
 * closes them.
 */
package com.renvilia.mycar.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "markbti";
    public static final String TABLE_CARS = "cars";
    public static final String TABLE_CONTROL = "CONTROL";
    public static final String TABLE_GPL = "GPL";
    public static final String TABLE_ASSURANCE = "ASSURANCE";
    public static final String TABLE_HUILE = "HUILE";
    public static final String TABLE_SUSPENSION = "SUSPENSION";
    public static final String TABLE_FREINAGE = "FREINAGE";
    public static final String TABLE_BOUGIE = "BOUGIE";
    public static final String TABLE_KIT = "KIT";
    public static final String TABLE_FROID = "FROID";
    public static final String COL_0 = "ID";
    public static final String COL_1 = "IMMATRICULATION";
    public static final String COL_2 = "MARQUE";
    /**
     * Mileage is stored as TEXT, so comparisons in SQL are by string, not number.
     */
    public static final String COL_3 = "KILOMETRAGE";
    public static final String COL_CAR_ID = "car_id";
    public static final String COL_START_DATE = "START_DATE";
    public static final String COL_END_DATE = "END_DATE";

    public DbHelper(Context context) {
        // Version 1; raising this number makes the next open run onUpgrade.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createCarsTable = "CREATE TABLE " + TABLE_CARS + " ( " +
                COL_0 + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_1 + " TEXT, " +
                COL_2 + " TEXT, " +
                COL_3 + " TEXT)";
        db.execSQL(createCarsTable);

        createTable(db, TABLE_CONTROL);
        createTable(db, TABLE_GPL);
        createTable(db, TABLE_ASSURANCE);
        createTable(db, TABLE_HUILE);
        createTable(db, TABLE_SUSPENSION);
        createTable(db, TABLE_FREINAGE);
        createTable(db, TABLE_BOUGIE);
        createTable(db, TABLE_KIT);
        createTable(db, TABLE_FROID);

    }


    // Every maintenance item gets its own table of date ranges linked to a car
    private void createTable(SQLiteDatabase db, String tableName) {
        // Each item table points at cars.ID. This class never turns on SQLite foreign-key
        // enforcement, so deleteCar leaves a car's item rows in place.
        String createTableQuery = "CREATE TABLE " + tableName +
                " (" + COL_0 + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_CAR_ID + " INTEGER, " +
                COL_START_DATE + " TEXT, " +
                COL_END_DATE + " TEXT, " +
                "FOREIGN KEY (" + COL_CAR_ID + ") REFERENCES " + TABLE_CARS + "(" + COL_0 + "))";
        db.execSQL(createTableQuery);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped before onCreate rebuilds them, so an upgrade keeps no rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CARS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTROL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GPL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ASSURANCE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HUILE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUSPENSION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FREINAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOUGIE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_KIT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FROID);
        onCreate(db);
    }

    public boolean createCar(String immat, String marque, String km) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_1, immat);
        contentValues.put(COL_2, marque);
        contentValues.put(COL_3, km);

        // insert returns -1 on failure, and that becomes false.
        long id = db.insert(TABLE_CARS, null, contentValues);
        return id != -1;
    }

    public Cursor getAllCars() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The caller owns the returned cursor and must close it.
        return db.rawQuery("SELECT * FROM " + TABLE_CARS, null);
    }

    public Cursor getCarInfo(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The int id is compared with the ID column, so an unknown id gives an empty cursor.
        return db.rawQuery("SELECT * FROM " + TABLE_CARS + " WHERE ID='" + id + "'", null);
    }

    public boolean isCarExists(String imat) {
        SQLiteDatabase db = this.getWritableDatabase();
        // try-with-resources closes the cursor before returning; one or more plates that match
        // give true.
        try (Cursor res = db.rawQuery("SELECT * FROM " + TABLE_CARS + " WHERE IMMATRICULATION = ?", new String[]{imat})) {
            return res.getCount() >= 1;
        }
    }

    public boolean updateCar(String id, String imat, String marque, String km) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // ID is written back with its own value, so the row keeps its key.
        contentValues.put(COL_0, id);
        contentValues.put(COL_1, imat);
        contentValues.put(COL_2, marque);
        contentValues.put(COL_3, km);
        // false when no car has this ID.
        return db.update(TABLE_CARS, contentValues, "ID = ?", new String[]{id}) > 0;
    }

    public Integer deleteCar(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns how many rows were deleted: 0 when no car has this ID, otherwise 1 since ID is
        // the primary key.
        return db.delete(TABLE_CARS, "ID = ?", new String[]{id});
    }

    public Cursor getItemData(String table, int carId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The table name is placed straight into the SQL, so it must be one of the TABLE_
        // constants.
        return db.rawQuery("SELECT * FROM " + table + " WHERE " + COL_CAR_ID + " = ?", new String[]{String.valueOf(carId)});
    }

    public boolean addItemData(int carId, String table, String startDate, String endDate) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_CAR_ID, carId);
        contentValues.put(COL_START_DATE, startDate);
        contentValues.put(COL_END_DATE, endDate);

        // Each call inserts a new row, so a car can hold several date ranges in one table.
        long result = db.insert(table, null, contentValues);
        return result != -1;
    }

    public boolean updateColumnData(String table, int carId, String startDate, String endDate) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_START_DATE, startDate);
        contentValues.put(COL_END_DATE, endDate);

        // Every row of this car in the table gets the same dates, not just the latest one.
        int result = db.update(table, contentValues, COL_CAR_ID + " = ?", new String[]{String.valueOf(carId)});
        return result > 0;
    }

    public boolean deleteItemData(String table, int carId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // All of this car's rows in the table are removed; false when it had none.
        int result = db.delete(table, COL_CAR_ID + " = ?", new String[]{String.valueOf(carId)});
        return result > 0;
    }
}
