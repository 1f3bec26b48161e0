// Small stand-in for the LitePal ORM (org.litepal), written for this project: base class of the
// model classes, saving and updating one row of the class's table.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.litepal.ModelTable;

public abstract class LitePalSupport {

    /**
     * Inserts the model and sets its id field to the new row id. A model that was already saved
     * (id > 0 and its row still exists) is updated instead. Returns false on failure.
     */
    public boolean save() {
        try {
            long id = ModelTable.getId(this);
            if (id > 0 && update(id) > 0) {
                return true;
            }
            SQLiteDatabase db = ModelTable.database(getClass());
            long rowId = db.insertOrThrow(ModelTable.tableName(getClass()), null, ModelTable.toValues(this));
            ModelTable.setId(this, rowId);
            return true;
        } catch (RuntimeException e) {
            Log.e("LitePal", "save failed for " + getClass().getName(), e);
            return false;
        }
    }

    /** Writes all fields except id into the row with that id; returns the number of rows changed. */
    public int update(long id) {
        ContentValues values = ModelTable.toValues(this);
        if (values.size() == 0) {
            return 0;
        }
        return ModelTable.database(getClass()).update(ModelTable.tableName(getClass()), values, "id = ?",
                new String[]{String.valueOf(id)});
    }
}
