/*
 * Keeps the chapter list and the downloaded hadiths in two SQLite tables and maps their rows to
 * and from HomeObject and HadithObject. Both inserts use CONFLICT_IGNORE, so a chapter whose name
 * is already stored, or a hadith whose id is, leaves the stored row as it was. Both readers,
 * readHomes and readHadiths, sort by rowid. The downloaded and favourite flags are text columns:
 * updateHome writes "1", and setFavourite changes a hadith's flag only when it holds the opposite
 * value, so the returned row count shows whether anything changed.
 */
package com.dranonor.sahih.al_muslim.l;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dranonor.sahih.al_muslim.entity.HadithObject;
import com.dranonor.sahih.al_muslim.entity.HomeObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store: the chapters (muslim_main) and the downloaded hadiths (muslim_hadith) with
 * their favourite flag. Rows come back in the order they were inserted.
 */
public class LocalDatabaseManager extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "sahih_al_muslim.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_HOME = "muslim_main";
    private static final String TABLE_HADITH = "muslim_hadith";

    /**
     * Private, so a helper is only made through getInstance.
     */
    private LocalDatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The application's store; AppController makes it once and holds it for the whole process.
     */
    public static LocalDatabaseManager getInstance(Context context) {
        // Each call builds a new helper; passing the application context keeps the helper from
        // holding on to an Activity.
        return new LocalDatabaseManager(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // chapterName is UNIQUE here, and that is what makes insertHome skip a second row for the
        // same chapter; id carries no such rule, so two chapters may share an id. In the hadith
        // table it is id that is UNIQUE.
        db.execSQL("CREATE TABLE " + TABLE_HOME + " (id INTEGER, chapterName TEXT UNIQUE, description TEXT,"
                + " titleAR TEXT, titleEN TEXT, isDownloaded TEXT, message TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_HADITH + " (id INTEGER UNIQUE, chapterName TEXT, hadithAr TEXT,"
                + " hadithEn TEXT, hadithUR TEXT, hadithNumber TEXT, favourite TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isTableEmpty(String table) {
        // True for a table with no rows. The table name is put into the SQL as given, so callers
        // pass TABLE_HOME or TABLE_HADITH.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table) == 0;
    }

    public void insertHome(HomeObject home) {
        ContentValues values = new ContentValues();
        values.put("id", home.getId());
        values.put("chapterName", home.getChapterName());
        values.put("description", home.getDescription());
        values.put("titleAR", home.getTitleAR());
        values.put("titleEN", home.getTitleEN());
        values.put("isDownloaded", home.getIsDownloaded());
        values.put("message", home.getMessage());
        // When a row with this chapterName exists, nothing is written and the stored row is kept
        // with its isDownloaded value. For example, inserting "iman" again after updateHome has
        // run leaves it marked "1".
        getWritableDatabase().insertWithOnConflict(TABLE_HOME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public List<HomeObject> getAllHomeObjects() {
        return readHomes(null, null);
    }

    /**
     * The chapter of that name, or null when the store has none.
     */
    public HomeObject getChapter(String chapterName) {
        // chapterName is unique, so this list holds at most one row.
        List<HomeObject> homes = readHomes("chapterName = ?", new String[]{chapterName});
        return homes.isEmpty() ? null : homes.get(0);
    }

    /**
     * Marks the chapter downloaded, so its hadiths are read from the store from now on.
     */
    public void updateHome(HomeObject home) {
        ContentValues values = new ContentValues();
        // Only the chapter name is read from home; its other fields are not written. A name with
        // no stored row changes nothing.
        values.put("isDownloaded", "1");
        getWritableDatabase().update(TABLE_HOME, values, "chapterName = ?", new String[]{home.getChapterName()});
    }

    /**
     * A hadith already stored keeps its row, and so its favourite flag.
     */
    public void insertHadith(HadithObject hadith) {
        ContentValues values = new ContentValues();
        values.put("id", hadith.getId());
        values.put("chapterName", hadith.getChapterName());
        values.put("hadithAr", hadith.getHadithAr());
        values.put("hadithEn", hadith.getHadithEn());
        values.put("hadithUR", hadith.getHadithUR());
        values.put("hadithNumber", hadith.getHadithNumber());
        // Any value other than "1", null included, is stored as "0", so this insert only ever
        // writes "1" or "0".
        values.put("favourite", "1".equals(hadith.getFavourite()) ? "1" : "0");
        // With a duplicate id nothing is written, which is what keeps an earlier favourite flag.
        getWritableDatabase().insertWithOnConflict(TABLE_HADITH, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public List<HadithObject> getChapterHadiths(String chapterName) {
        return readHadiths("chapterName = ?", new String[]{chapterName});
    }

    public List<HadithObject> getFavourites() {
        // Favourites of every chapter, in the order the hadiths were inserted.
        return readHadiths("favourite = ?", new String[]{"1"});
    }

    public boolean isFavourite(int hadithId) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_HADITH, "id = ? AND favourite = ?",
                new String[]{String.valueOf(hadithId), "1"}) > 0;
    }

    /**
     * @return the number of rows changed: 0 when no stored hadith has that id
     */
    public int addFavourite(int hadithId) {
        return setFavourite(hadithId, "1", "0");
    }

    /**
     * @return the number of rows changed: 0 when that hadith is not a favourite
     */
    public int deleteFavourite(int hadithId) {
        return setFavourite(hadithId, "0", "1");
    }

    /**
     * The previous-value condition makes the update a no-op when the flag already holds the target
     * value. addFavourite(202) on a row holding "0" returns 1; a second call returns 0 because the
     * row now holds "1". An id with no row also returns 0.
     */
    private int setFavourite(int hadithId, String value, String previous) {
        ContentValues values = new ContentValues();
        values.put("favourite", value);
        return getWritableDatabase().update(TABLE_HADITH, values, "id = ? AND favourite = ?",
                new String[]{String.valueOf(hadithId), previous});
    }

    private List<HomeObject> readHomes(String selection, String[] args) {
        List<HomeObject> homes = new ArrayList<>();
        // Passing null for the columns selects every column, and ordering by rowid returns rows in
        // insertion order. Try-with-resources closes the cursor even when a column lookup throws.
        try (Cursor c = getReadableDatabase().query(TABLE_HOME, null, selection, args, null, null, "rowid")) {
            while (c.moveToNext()) {
                HomeObject home = new HomeObject();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
                // rather than reading the wrong index.
                home.setId(c.getInt(c.getColumnIndexOrThrow("id")));
                home.setChapterName(c.getString(c.getColumnIndexOrThrow("chapterName")));
                home.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
                home.setTitleAR(c.getString(c.getColumnIndexOrThrow("titleAR")));
                home.setTitleEN(c.getString(c.getColumnIndexOrThrow("titleEN")));
                home.setIsDownloaded(c.getString(c.getColumnIndexOrThrow("isDownloaded")));
                home.setMessage(c.getString(c.getColumnIndexOrThrow("message")));
                homes.add(home);
            }
        }
        return homes;
    }

    private List<HadithObject> readHadiths(String selection, String[] args) {
        List<HadithObject> hadiths = new ArrayList<>();
        // Same pattern as readHomes: every column, rowid order, and the cursor closed on every
        // path.
        try (Cursor c = getReadableDatabase().query(TABLE_HADITH, null, selection, args, null, null, "rowid")) {
            while (c.moveToNext()) {
                HadithObject hadith = new HadithObject();
                hadith.setId(c.getInt(c.getColumnIndexOrThrow("id")));
                hadith.setChapterName(c.getString(c.getColumnIndexOrThrow("chapterName")));
                hadith.setHadithAr(c.getString(c.getColumnIndexOrThrow("hadithAr")));
                hadith.setHadithEn(c.getString(c.getColumnIndexOrThrow("hadithEn")));
                hadith.setHadithUR(c.getString(c.getColumnIndexOrThrow("hadithUR")));
                hadith.setHadithNumber(c.getString(c.getColumnIndexOrThrow("hadithNumber")));
                // The flag comes back as stored, "1" or "0" as written by insertHadith.
                hadith.setFavourite(c.getString(c.getColumnIndexOrThrow("favourite")));
                hadiths.add(hadith);
            }
        }
        return hadiths;
    }
}
