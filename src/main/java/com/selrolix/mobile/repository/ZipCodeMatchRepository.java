/*
 * Bulk-loads postal code ranges per country and checks whether a code falls inside a stored range.
 * Inserts run in one transaction that yields to other threads where allowed.
 */
package com.selrolix.mobile.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selrolix.mobile.data.ZipCodeMatch;

import java.util.List;

public class ZipCodeMatchRepository extends PrmEntityRepository<ZipCodeMatch> {

    public ZipCodeMatchRepository(Context context) {
        super(context, ZipCodeMatch.class);
    }

    public void optimizedInsert(List<ZipCodeMatch> matches) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Notes whether a caller already holds a transaction, so yielding is tried only when this
        // method opened the outermost one.
        boolean inNestedTransaction = db.inTransaction();
        db.beginTransaction();

        try {
            // One ContentValues is reused; each pass overwrites all three keys before put, so no
            // value carries over between rows.
            ContentValues values = new ContentValues();
            for (ZipCodeMatch match : matches) {
                values.put("startZip", match.getStartZip());
                values.put("endZip", match.getEndZip());
                values.put("country", match.getCountry());
                put(values);

                if (!inNestedTransaction) {
                    // Lets other threads reach the database during a long load; a yield commits
                    // the rows inserted so far.
                    db.yieldIfContendedSafely();
                }
            }

            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    public boolean IsZipCodeValid(String zipCode, String country) {
        // Canadian codes are compared on their first three characters only, e.g. "K1A0B1" becomes
        // "K1A", and shorter input fails at once. Other countries compare the whole code against
        // startZip and endZip.
        if (country.equals("CAN")) {
            if (zipCode.length() < 3) {
                return false;
            }
            zipCode = zipCode.substring(0, 3);
        }
        return query()
            .withSelection("country = ? AND startZip <= ? AND endZip >= ?", country, zipCode, zipCode).get() != null;
    }
}
