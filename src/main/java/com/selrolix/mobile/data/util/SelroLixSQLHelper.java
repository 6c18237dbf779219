/*
 * Opens the app's SQLite database and keeps its schema in step with the entity classes through the
 * Cupboard library. A static block registers each persisted class and two custom converters
 * globally before any helper exists. onCreate and onUpgrade then build tables from that registry,
 * add indexes and triggers, and set up price list search tables. The triggers cascade deletes
 * through the form answer tables, cap the log table, and mark projects dirty when a form answer
 * changes. Callers reach the database through db(), which wraps the writable database once and
 * reuses it.
 */
package com.selrolix.mobile.data.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrolix.mobile.data.AspenGroveAnswer;
import com.selrolix.mobile.data.AspenGroveFormSubmission;
import com.selrolix.mobile.data.DownloadStatus;
import com.selrolix.mobile.data.EstimateType;
import com.selrolix.mobile.data.Estimator;
import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.data.ImageInfo;
import com.selrolix.mobile.data.LineItem;
import com.selrolix.mobile.data.LogEntry;
import com.selrolix.mobile.data.MobileUpdate;
import com.selrolix.mobile.data.PriceListCategorySelector;
import com.selrolix.mobile.data.PriceListItem;
import com.selrolix.mobile.data.Profile;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.data.ProjectMigration;
import com.selrolix.mobile.data.ProjectSummary;
import com.selrolix.mobile.data.User;
import com.selrolix.mobile.data.Worker;
import com.selrolix.mobile.data.ZipCodeMatch;
import com.selrolix.mobile.data.converters.LineItemConverter;
import com.selrolix.mobile.data.converters.PriceListItemConverter;
import com.selrolix.mobile.data.forms.Condition;
import com.selrolix.mobile.data.forms.Control;
import com.selrolix.mobile.data.forms.Form;
import com.selrolix.mobile.data.forms.FormAnswer;
import com.selrolix.mobile.data.forms.FormAnswerLineItem;
import com.selrolix.mobile.data.forms.FormGroupInstance;
import com.selrolix.mobile.data.forms.FormOptionAnswer;
import com.selrolix.mobile.data.forms.LineItemQuality;
import com.selrolix.mobile.data.forms.Option;
import com.selrolix.mobile.data.forms.OptionLineItem;
import com.selrolix.mobile.data.forms.ProfileForm;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.repository.PriceListItemRepository;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardBuilder;
import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;
import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.EntityConverterFactory;

import timber.log.Timber;

public class SelroLixSQLHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "xprm.db";
    /**
     * Raising this number makes SQLite call onUpgrade the next time an older database is opened,
     * which rebuilds indexes and triggers and adds new tables and columns.
     */
    private static final int DATABASE_VERSION = 557;

    static {
        // Runs when the class is first loaded, so the global Cupboard is set before onCreate or
        // onUpgrade asks CupboardFactory for it.
        initCupboard();
    }

    DefaultPreferences_ mDefaultPreferences;

    /**
     * Cached by db(), so every caller shares one compartment over the same writable database.
     */
    private DatabaseCompartment mDataBaseCompartment;

    public SelroLixSQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mDefaultPreferences = new DefaultPreferences_(context);
    }

    public static void initCupboard() {
        Cupboard cupboard = new CupboardBuilder()
                .useAnnotations()
                .registerEntityConverterFactory(new EntityConverterFactory() {
                    @Override
                    public <T> EntityConverter<T> create(Cupboard cupboard, Class<T> type) {
                        if (LineItem.class.equals(type)) {
                            return new LineItemConverter<T>(cupboard, type);
                        } else if (PriceListItem.class.equals(type)) {
                            return new PriceListItemConverter<T>(cupboard, type);
                        }
                        // Returning null leaves every other type to Cupboard's built-in
                        // converters.
                        return null;
                    }
                })
                .build();

        // Only registered classes get tables from createTables and upgradeTables, so a new
        // persisted entity must be added here.
        cupboard.register(ProjectSummary.class);
        cupboard.register(Project.class);
        cupboard.register(Group.class);
        cupboard.register(LineItem.class);
        cupboard.register(ImageInfo.class);
        cupboard.register(PriceListItem.class);
        cupboard.register(Estimator.class);
        cupboard.register(EstimateType.class);
        cupboard.register(ZipCodeMatch.class);
        cupboard.register(Profile.class);
        cupboard.register(PriceListCategorySelector.class);
        cupboard.register(DownloadStatus.class);
        cupboard.register(User.class);
        cupboard.register(Worker.class);
        cupboard.register(AspenGroveAnswer.class);
        cupboard.register(AspenGroveFormSubmission.class);
        cupboard.register(Form.class);
        cupboard.register(Control.class);
        cupboard.register(Option.class);
        cupboard.register(OptionLineItem.class);
        cupboard.register(Condition.class);
        cupboard.register(ProfileForm.class);
        cupboard.register(FormAnswer.class);
        cupboard.register(FormOptionAnswer.class);
        cupboard.register(FormAnswerLineItem.class);
        cupboard.register(LineItemQuality.class);
        cupboard.register(FormGroupInstance.class);
        cupboard.register(LogEntry.class);
        cupboard.register(ProjectMigration.class);
        cupboard.register(MobileUpdate.class);

        CupboardFactory.setCupboard(cupboard);
    }

    /**
     * The first call opens the writable database, which may run onCreate or onUpgrade, and wraps
     * it; later calls return the cached compartment.
     */
    public DatabaseCompartment db() {
        if (mDataBaseCompartment == null) {
            mDataBaseCompartment = CupboardFactory.cupboard().withDatabase(getWritableDatabase());
        }
        return mDataBaseCompartment;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Tables come first because the indexes and triggers that follow name them.
            CupboardFactory.cupboard().withDatabase(db).createTables();
            ensureIndexes(db);
            ensureTriggers(db);
            PriceListItemRepository.ensureSearchTables(db);
        } catch (Exception ex) {
            Timber.e(ex, "DBHelper onCreate error");
        }
    }

    /**
     * Index names come from the table name and column list alone, so a repeated table and column
     * list, even with a different unique flag, is skipped by the if-not-exists clause.
     */
    private void ensureIndexes(SQLiteDatabase sqLiteDatabase) {
        ensureIndex(sqLiteDatabase, "isOriginal", Project.class);
        ensureIndex(sqLiteDatabase, "id", Project.class);
        ensureIndex(sqLiteDatabase, "dirty", Project.class);
        ensureIndex(sqLiteDatabase, "name", ProjectSummary.class);
        ensureIndex(sqLiteDatabase, "id", ProjectSummary.class);
        ensureIndex(sqLiteDatabase, "isDeleted", ProjectSummary.class);
        // Unique across shared price list name, category and selector taken together.
        ensureIndex(sqLiteDatabase, "sharedPriceListName, category, selector", PriceListCategorySelector.class, true);
        ensureIndex(sqLiteDatabase, "category, selector", PriceListItem.class, true);
        ensureIndex(sqLiteDatabase, "id", ImageInfo.class);
        ensureIndex(sqLiteDatabase, "parentLocalId", ImageInfo.class);
        ensureIndex(sqLiteDatabase, "id", LineItem.class);
        ensureIndex(sqLiteDatabase, "groupId", LineItem.class);
        ensureIndex(sqLiteDatabase, "isOriginal", LineItem.class);
        ensureIndex(sqLiteDatabase, "isDeleted", LineItem.class);
        ensureIndex(sqLiteDatabase, "id", Group.class);
        ensureIndex(sqLiteDatabase, "projectId", Group.class);
        ensureIndex(sqLiteDatabase, "isDeleted", Group.class);
        ensureIndex(sqLiteDatabase, "name", Group.class);
        ensureIndex(sqLiteDatabase, "isOriginal", Group.class);
        ensureIndex(sqLiteDatabase, "startZip", ZipCodeMatch.class);
        ensureIndex(sqLiteDatabase, "endZip", ZipCodeMatch.class);
        // Unique, so two Form rows cannot share an id.
        ensureIndex(sqLiteDatabase, "id", Form.class, true);
        ensureIndex(sqLiteDatabase, "profileId", ProfileForm.class);
        ensureIndex(sqLiteDatabase, "formId", LineItemQuality.class);
        ensureIndex(sqLiteDatabase, "projectId", FormAnswer.class);
        ensureIndex(sqLiteDatabase, "projectId, isDirty", FormAnswer.class);
        ensureIndex(sqLiteDatabase, "headerId", FormAnswer.class);
        ensureIndex(sqLiteDatabase, "projectId, controlId", FormAnswer.class);
        ensureIndex(sqLiteDatabase, "headerId, groupId, projectId", FormAnswer.class);
        // Unique index allowing at most one answer per control within a given header, group and
        // project.
        ensureIndex(sqLiteDatabase, "headerId, groupId, controlId, projectId", FormAnswer.class, true);
        ensureIndex(sqLiteDatabase, "formId", Control.class);
        ensureIndex(sqLiteDatabase, "controlId", Option.class);
        ensureIndex(sqLiteDatabase, "controlId", Condition.class);
        ensureIndex(sqLiteDatabase, "optionId", OptionLineItem.class);
        ensureIndex(sqLiteDatabase, "formId", LineItemQuality.class);
        ensureIndex(sqLiteDatabase, "answerId", FormOptionAnswer.class);
        ensureIndex(sqLiteDatabase, "optionAnswerId", FormAnswerLineItem.class);
        ensureIndex(sqLiteDatabase, "id", FormGroupInstance.class);
        ensureIndex(sqLiteDatabase, "category, selector", PriceListItem.class);
        ensureIndex(sqLiteDatabase, "type", MobileUpdate.class);
    }

    private void ensureTriggers(SQLiteDatabase sqLiteDatabase) {
        // Deleting a group instance removes the answers in the same project whose groupId equals
        // the instance's id column.
        sqLiteDatabase.execSQL("CREATE TRIGGER IF NOT EXISTS deleteFormGroupInstanceCascadeTrigger " +
                "AFTER DELETE ON FormGroupInstance " +
                "BEGIN " +
                "DELETE FROM FormAnswer WHERE " +
                "groupId=OLD.id and " +
                "projectId=OLD.projectId; " +
                "END ");

        // Fires for each removed FormAnswer, including those removed by the trigger above, so a
        // group delete cascades down to option answers and, through the next trigger, to their
        // line items.
        sqLiteDatabase.execSQL("CREATE TRIGGER IF NOT EXISTS deleteFormOptionAnswerCascadeTrigger " +
                "AFTER DELETE ON FormAnswer " +
                "BEGIN " +
                "DELETE FROM FormOptionAnswer WHERE " +
                "answerId=OLD._id; " +
                "END ");

        sqLiteDatabase.execSQL("CREATE TRIGGER IF NOT EXISTS deleteFormAnswerLineItemCascadeTrigger " +
                "AFTER DELETE ON FormOptionAnswer " +
                "BEGIN " +
                "DELETE FROM FormAnswerLineItem WHERE " +
                "optionAnswerId=OLD._id; " +
                "END ");

        // Keeps at most 10000 log rows by removing the oldest by _id after an insert; with 10001
        // rows the inner limit is 1, so the single lowest _id is deleted.
        sqLiteDatabase.execSQL("CREATE TRIGGER IF NOT EXISTS deleteLogEntryIfTableIsLargeTrigger " +
                "AFTER INSERT ON LogEntry " +
                "WHEN (select count(*) from LogEntry)>10000 " +
                "BEGIN " +
                "DELETE FROM LogEntry " +
                "WHERE LogEntry._id IN " +
                "(SELECT LogEntry._id FROM LogEntry ORDER BY LogEntry._id limit (select count(*) -10000 from LogEntry )); " +
                "END ");

        // Only updates fire this, not inserts; the project whose _id equals the answer's projectId
        // is marked dirty unless it is an original copy (isOriginal=1).
        sqLiteDatabase.execSQL("CREATE TRIGGER IF NOT EXISTS markProjectDirtyIfFormAnswerDirty " +
                "AFTER UPDATE ON FormAnswer " +
                "WHEN NEW.isDirty=1 " +
                "BEGIN " +
                "UPDATE Project " +
                "SET dirty=1 " +
                "WHERE _id=OLD.projectId and isOriginal=0; " +
                "END ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing indexes and triggers are dropped first because the later create statements use
        // IF NOT EXISTS and would otherwise keep stale definitions under the same names.
        dropAllIndexes(db);
        dropAllTriggers(db);
        // Cupboard creates missing tables and adds new columns for the registered classes.
        CupboardFactory.cupboard().withDatabase(db).upgradeTables();
        // Runs before ensureIndexes so the MobileUpdate type index has a table to attach to.
        ensureMobileUpdatesTable(db);
        ensureIndexes(db);
        ensureTriggers(db);
        PriceListItemRepository.ensureSearchTables(db);
        // Records a one-time preference flag when upgrading from below version 39; for example, an
        // old version of 38 sets it, while 39 or later leaves it untouched.
        if (oldVersion < 39){
            mDefaultPreferences.edit().migration39().put(true).apply();
        }
    }

    private void ensureMobileUpdatesTable(SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS 'MobileUpdate'(_id integer primary key autoincrement, 'id' TEXT, 'isOriginal' INTEGER, 'data' TEXT, 'type' TEXT, 'timeStamp' INTEGER)");
    }

    private static void ensureIndex(SQLiteDatabase db, String columns, Class<?> cls) {
        ensureIndex(db, columns, cls, false);
    }

    /**
     * For example, the columns "headerId, groupId, projectId" on FormAnswer give the index
     * FormAnswer_headerIdgroupIdprojectId; the column list is inserted into the SQL as written, so
     * it must be a comma-separated list of existing columns.
     */
    private static void ensureIndex(SQLiteDatabase db, String columns, Class<?> cls, boolean unique) {
        String tableName = CupboardFactory.cupboard().getTable(cls);
        String indexName = tableName + "_" + columns.replace(", ", "");
        db.execSQL(
                "create " + (unique ? "UNIQUE " : "") + "index if not exists " + indexName +
                        " on \"" + tableName + "\" (" + columns + ")");
    }

    private static void dropAllIndexes(SQLiteDatabase db) {
        // sqlite_master also lists SQLite's automatic indexes for UNIQUE and PRIMARY KEY
        // constraints; dropping those fails, and the catch below logs the error and moves on.
        Cursor cursor = db.rawQuery(
                "select name from sqlite_master where type == 'index'", null);
        try {
            while (cursor.moveToNext()) {
                String indexName = cursor.getString(0);
                // Each drop has its own try, so one failure does not stop the rest.
                try {
                    db.execSQL("drop index " + indexName);
                    if (!db.isDbLockedByCurrentThread())
                        Timber.d("Dropped index: %s", indexName);
                } catch (Exception ex) {
                    if (!db.isDbLockedByCurrentThread())
                        Timber.e("Error dropping index: %s %s", indexName, ex.getMessage());
                }
            }
        } finally {
            // Closed in finally so the cursor is released even when iteration throws.
            cursor.close();
        }
    }

    private static void dropAllTriggers(SQLiteDatabase db) {
        // Works like dropAllIndexes over every trigger listed in sqlite_master, with each drop in
        // its own try.
        Cursor cursor = db.rawQuery(
                "select name from sqlite_master where type == 'trigger'", null);
        try {
            while (cursor.moveToNext()) {
                String triggerName = cursor.getString(0);
                try {
                    db.execSQL("drop trigger " + triggerName);
                    if (!db.isDbLockedByCurrentThread())
                        Timber.d("Dropped trigger: %s", triggerName);
                } catch (Exception ex) {
                    if (!db.isDbLockedByCurrentThread())
                        Timber.e("Error dropping trigger: %s %s", triggerName, ex.getMessage());
                }
            }
        } finally {
            cursor.close();
        }
    }
}
