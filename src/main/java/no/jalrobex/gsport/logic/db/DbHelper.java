/*
 * Opens the app's SQLite database through ORMLite and keeps its tables in step with the Coupon,
 * RedeemState, Tip and Store classes. onCreate builds one table per class. onUpgrade either drops
 * and rebuilds every table for old databases or adds columns step by step. In both, an
 * SQLException is logged and rethrown as a RuntimeException.
 */
package no.jalrobex.gsport.logic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

import no.jalrobex.gsport.domain.Coupon;
import no.jalrobex.gsport.domain.RedeemState;
import no.jalrobex.gsport.domain.Store;
import no.jalrobex.gsport.domain.Tip;

public class DbHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "gsport.jalrobex.no";
    /**
     * Raising this number runs onUpgrade on existing installs, so each schema change needs a
     * matching oldVersion check below.
     */
    private static final int DATABASE_VERSION = 17;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The list order is the order tables are created in; onUpgrade reverses it when dropping.
     */
    private ArrayList<Class<?>> getTableClasses() {
        ArrayList<Class<?>> tablesClasses = new ArrayList<Class<?>>();
        tablesClasses.add(Coupon.class);
        tablesClasses.add(RedeemState.class);
        tablesClasses.add(Tip.class);
        tablesClasses.add(Store.class);
        return tablesClasses;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource conn) {
        try {
            ArrayList<Class<?>> tableClasses = getTableClasses();
            for (Class<?> clazz : tableClasses) {
                TableUtils.createTable(conn, clazz);
            }
        } catch (SQLException e) {
            Log.e(DbHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource conn,
                          int oldVersion, int newVersion) {
        try {
            // Databases older than 14 lose all stored data, because their tables are dropped and
            // recreated.
            if (oldVersion < 14) {
                // versions before 14 are rebuilt from scratch
                ArrayList<Class<?>> tableClasses = new ArrayList<Class<?>>(
                        getTableClasses());
                // Tables are dropped in reverse creation order. The true argument makes dropTable
                // ignore errors, such as a table that does not exist.
                Collections.reverse(tableClasses);
                for (Class<?> clazz : tableClasses) {
                    TableUtils.dropTable(conn, clazz, true);
                }
                onCreate(db, conn);
            } else {
                // These are separate ifs rather than else-ifs, so a version 14 database gets all
                // three columns in order, while a version 16 one gets only the phone column.
                if (oldVersion < 15)
                    getDao(Coupon.class).executeRaw("ALTER TABLE coupons ADD COLUMN is_poster INTEGER DEFAULT 0;");
                if (oldVersion < 16)
                    getDao(Coupon.class).executeRaw("ALTER TABLE coupons ADD COLUMN is_for_selected_stores INTEGER DEFAULT 0;");
                if (oldVersion < 17)
                    getDao(Store.class).executeRaw("ALTER TABLE stores ADD COLUMN phone TEXT;");
            }
        } catch (SQLException e) {
            Log.e(DbHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

}
