package builders.are.we.keyplan.database;

import android.content.Context;

import java.lang.reflect.Constructor;

import builders.are.we.keyplan.BuildConfig;
import builders.are.we.keyplan.WabApplication;
import builders.are.we.keyplan.database.contract.Contracts;
import builders.are.we.waf.database.AbstractSQLiteHelper;
import builders.are.we.waf.database.contract.AbstractContract;

/**
 * Helper for the app database "app.db". The schema version comes from
 * BuildConfig.DATABASE_VERSION, and the tables come from the contract classes listed in
 * Contracts.CONTRACTS.
 */
public class WabSQLiteHelper extends AbstractSQLiteHelper {

    protected static WabSQLiteHelper instance;

    public WabSQLiteHelper(Context context) {
        super(BuildConfig.APPLICATION_ID, BuildConfig.DATABASE_NAME, BuildConfig.DATABASE_VERSION, Contracts.CONTRACTS, context);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper. Later calls return that
     * same instance and ignore the context they pass in.
     */
    public static synchronized WabSQLiteHelper getHelper(Context context) {
        if (instance == null) {
            instance = new WabSQLiteHelper(context);
        }

        return instance;
    }

    /**
     * Closes and drops the shared helper so the next getHelper call builds a fresh one. Does
     * nothing when no helper exists.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    /**
     * Every listed contract class needs a public constructor taking exactly a WabSQLiteHelper. Any
     * failure while looking it up or constructing it is reported and returns null.
     */
    @Override protected AbstractContract createNewTableContract(String className) {
        // Use reflection to create the contract object. We need this to be contract implementation aware.
        // If you are getting lots of exceptions here then you probably forgot to include your contracts in Contracts.CONTRACTS
        try {
            Class<?> contractClas = Class.forName(className);
            Constructor<?> ctor = contractClas.getConstructor(WabSQLiteHelper.class);
            return (AbstractContract) ctor.newInstance(this);
        } catch (Exception e) {
            WabApplication.captureException(e);
            return null;
        }
    }
}
