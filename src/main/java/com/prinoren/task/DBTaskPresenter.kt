/*
 * Keeps purchases awaiting server verification in a local SQLite database with two tables: in-game
 * orders keyed by platform order id, and outside-game orders keyed by purchase signature. An
 * insert replaces any row with the same key, and a delete matches that key. Reads map rows back by
 * column position into InGameOrder or OutsideGameOrder. The database opens on first use from the
 * application context, and every call runs on the caller's thread.
 */
package com.prinoren.task

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.task.db.InGameOrder
import com.prinoren.task.db.OutsideGameOrder

/** The local record of purchases that the server has not verified yet, in SQLite. */
internal object DBTaskPresenter {
    private const val IN_GAME = "in_game_order"
    private const val OUTSIDE = "outside_game_order"

    /**
     * Because onUpgrade does nothing, raising the version number alone leaves the existing tables
     * unchanged.
     */
    private class Helper(context: Context) : SQLiteOpenHelper(context, "mg_orders.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE $IN_GAME (platformOrderId TEXT PRIMARY KEY, goodsId TEXT NOT NULL, purchaseData TEXT NOT NULL, " +
                    "purchaseSign TEXT NOT NULL, purchaseAmount INTEGER NOT NULL, purchaseCurrency TEXT NOT NULL)"
            )
            db.execSQL("CREATE TABLE $OUTSIDE (purchaseSign TEXT PRIMARY KEY, goodsId TEXT NOT NULL, purchaseData TEXT NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /**
     * SYNCHRONIZED, so two threads reaching the store at the same moment do not open two helpers.
     */
    private val db by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Helper(ContextUtil.getApplicationContext()).writableDatabase }

    fun insertInGameOrder(o: InGameOrder) {
        // CONFLICT_REPLACE makes a second insert with the same platformOrderId overwrite the
        // stored row instead of failing.
        db.insertWithOnConflict(IN_GAME, null, ContentValues().apply {
            put("platformOrderId", o.platformOrderId)
            put("goodsId", o.goodsId)
            put("purchaseData", o.purchaseData)
            put("purchaseSign", o.purchaseSign)
            put("purchaseAmount", o.purchaseAmount)
            put("purchaseCurrency", o.purchaseCurrency)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun deleteInGameOrder(o: InGameOrder) {
        db.delete(IN_GAME, "platformOrderId = ?", arrayOf(o.platformOrderId))
    }

    /**
     * The primary key allows at most one match; null when no row has that id.
     */
    fun getInGameOrder(platformOrderId: String) = inGameOrders("platformOrderId = ?", arrayOf(platformOrderId)).firstOrNull()

    fun getAllInGameOrders() = inGameOrders(null, null)

    fun insertOutsideGameOrder(o: OutsideGameOrder) {
        db.insertWithOnConflict(OUTSIDE, null, ContentValues().apply {
            put("purchaseSign", o.purchaseSign)
            put("goodsId", o.goodsId)
            put("purchaseData", o.purchaseData)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun deleteOutsideGameOrder(o: OutsideGameOrder) {
        db.delete(OUTSIDE, "purchaseSign = ?", arrayOf(o.purchaseSign))
    }

    fun getOutsideGameOrder(purchaseSign: String) = outsideGameOrders("purchaseSign = ?", arrayOf(purchaseSign)).firstOrNull()

    fun getAllOutsideGameOrders() = outsideGameOrders(null, null)

    private fun inGameOrders(where: String?, args: Array<String>?) = read(IN_GAME, where, args) {
        // query is given null columns, so it returns all columns in CREATE TABLE order: 0
        // platformOrderId, 1 goodsId, 2 purchaseData, 3 purchaseSign, 4 purchaseAmount (read as
        // int), 5 purchaseCurrency.
        InGameOrder(getString(0), getString(1), getString(2), getString(3), getInt(4), getString(5))
    }

    private fun outsideGameOrders(where: String?, args: Array<String>?) = read(OUTSIDE, where, args) {
        // The table order is purchaseSign, goodsId, purchaseData, so the constructor receives
        // column 1, then column 2, then column 0.
        OutsideGameOrder(getString(1), getString(2), getString(0))
    }

    /**
     * use closes the cursor even if mapping a row throws; an empty table or no match gives an
     * empty list.
     */
    private fun <T> read(table: String, where: String?, args: Array<String>?, row: Cursor.() -> T): List<T> =
        db.query(table, null, where, args, null, null, null).use { c ->
            ArrayList<T>().apply { while (c.moveToNext()) add(c.row()) }
        }
}
