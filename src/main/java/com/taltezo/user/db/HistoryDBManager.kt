/*
 * Stores picked address tips in a SQLite table and reads them back, opening a fresh helper on the
 * application context for every call and closing it when the call ends. saveHistory deletes rows
 * with the same name before inserting, so the newest pick always gets the highest _id.
 * getAddressList orders by _id descending to return the newest first, and clearHistory empties the
 * table.
 */
package com.taltezo.user.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.help.Tip

/**
 * Addresses the user picked, kept in SQLite, newest first. A name is kept once: picking it again
 * replaces the old entry.
 */
object HistoryDBManager {
    private const val TABLE = "history"

    private class Helper(context: Context) : SQLiteOpenHelper(context, "history.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE $TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, address TEXT, lat REAL, lon REAL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    /**
     * Each call opens and closes its own connection, so no caller ever holds a database. The
     * finally closes it even when block throws, and block's result is returned.
     */
    private fun <T> withDb(context: Context, block: (SQLiteDatabase) -> T): T {
        val helper = Helper(context.applicationContext)
        try {
            return block(helper.writableDatabase)
        } finally {
            helper.close()
        }
    }

    fun saveHistory(context: Context, tip: Tip) {
        // A null name is matched and stored as an empty string, so all unnamed tips share a single
        // entry.
        withDb(context) { db ->
            db.delete(TABLE, "name = ?", arrayOf(tip.name ?: ""))
            val values = ContentValues()
            values.put("name", tip.name ?: "")
            values.put("address", tip.address ?: "")
            values.put("lat", tip.point.latitude)
            values.put("lon", tip.point.longitude)
            db.insert(TABLE, null, values)
        }
    }

    fun getAddressList(context: Context): Collection<Tip> = withDb(context) { db ->
        val list = ArrayList<Tip>()
        // Newest first works because an AUTOINCREMENT _id only grows, and a re-picked name is
        // deleted and then inserted with a new, larger _id.
        val cursor = db.query(TABLE, arrayOf("name", "address", "lat", "lon"), null, null, null, null, "_id DESC")
        cursor.use {
            while (it.moveToNext()) {
                val tip = Tip()
                // Columns are read by their index in the projection above: 0 name, 1 address, 2
                // lat, 3 lon.
                tip.setName(it.getString(0))
                tip.setAddress(it.getString(1))
                tip.setPostion(LatLonPoint(it.getDouble(2), it.getDouble(3)))
                list.add(tip)
            }
        }
        list
    }

    fun clearHistory(context: Context) {
        withDb(context) { db -> db.delete(TABLE, null, null) }
    }
}
