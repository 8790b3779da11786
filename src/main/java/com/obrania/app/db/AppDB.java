/*
 * Keeps the app's local SQLite store, obrania.db, through an SQLiteOpenHelper subclass that
 * creates five tables on first open: installed apps, two game catalogues with identical columns,
 * push tags and red-dot markers. Most write methods replace a whole table by deleting every row
 * and then inserting the given list, while red_dot is updated one gid at a time. Read methods map
 * rows back into GameBean, AppDto or plain strings, and the single-row lookups return only the
 * first matching row. Each data method that reaches the database opens it through the helper and
 * closes it before returning, so callers never hold a connection.
 */
package com.obrania.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.obrania.app.bean.GameBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 安装APP的信息
 */
public class AppDB extends SQLiteOpenHelper {
    /**
     * File name under the app's database directory; every AppDB instance uses the same name, so
     * all of them read and write one shared file.
     */
    private static final String DB_NAME = "obrania.db";
    /**
     * Bumping this number makes onUpgrade run on devices that already have the database; onCreate
     * runs only when obrania.db does not exist yet.
     */
    private static final int version = 1;

    /**
     * Passing null as the cursor factory gives the default cursors; the file is not opened here
     * but on the first getReadableDatabase or getWritableDatabase call, which is when onCreate or
     * onUpgrade runs.
     */
    public AppDB(Context context) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table has an auto-increment _id as its only key and no unique constraint on the
        // other columns, so the same gid or packageName can appear in several rows and the lookups
        // below then take whichever row the query yields first. SQLite does not enforce the
        // VARCHAR lengths, so a 150-character name is still stored whole; only not null is
        // checked.
        String table_app_sql = "create table app(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "versionName VARCHAR(100) not null, " +
                "appName VARCHAR(100) not null, " +
                "packageName VARCHAR(100) not null, " +
                "packageNameMd5 VARCHAR(32) not null)";

        // game_web and game_360 share the same eight columns, so the add and select methods for
        // each use identical column names with only the table name changed.
        String table_gameWeb_sql = "create table game_web(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id VARCHAR(100) not null, " +
                "gid VARCHAR(100) not null, " +
                "name VARCHAR(100) not null, " +
                "litpic VARCHAR(100) not null, " +
                "gameType VARCHAR(100) not null, " +
                "packageName VARCHAR(100) not null, " +
                "apkSize VARCHAR(100) not null)";

        String table_game360_sql = "create table game_360(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id VARCHAR(100) not null, " +
                "gid VARCHAR(100) not null, " +
                "name VARCHAR(100) not null, " +
                "litpic VARCHAR(100) not null, " +
                "gameType VARCHAR(100) not null, " +
                "packageName VARCHAR(100) not null, " +
                "apkSize VARCHAR(100) not null)";

        String push_tag_sql = "create table push_tag(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "tag VARCHAR(100) not null)";

        /***
         * 记录收藏是否有小红点显示
         */
        String table_red_dot_sql = "create table red_dot(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "gid VARCHAR(100) not null," +
                "kid VARCHAR(100) not null)";

        // These statements run inside the transaction SQLiteOpenHelper opens around onCreate, so
        // if one fails none of the tables are kept and onCreate runs again on the next open.
        db.execSQL(table_app_sql);
        db.execSQL(table_gameWeb_sql);
        db.execSQL(table_game360_sql);
        db.execSQL(push_tag_sql);
        db.execSQL(table_red_dot_sql);
    }


    /**
     * Empty body: with version 1 there is no upgrade path. Raising the version without adding
     * migration code would leave the existing tables unchanged, so any new column or table would
     * be missing on devices that already have obrania.db.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 更新、插入游戏红点收藏
     */
    public void addRedDots(String gid, String kid) {
        // The database is opened before the gid check, so a null or empty gid still opens and
        // closes it while writing nothing.
        SQLiteDatabase database = getWritableDatabase();
        if (!TextUtils.isEmpty(gid)) {
            // Deleting the gid's old rows first keeps at most one row per gid as written here, so
            // isShowRedDots sees the latest kid: calling with (g1, k1) and then (g1, k2) leaves
            // the single row g1/k2. kid is not checked; a null kid fails the not null constraint,
            // insert returns -1 instead of throwing, and the gid is left with no row.
            database.delete("red_dot", "gid = ?", new String[]{gid});
            ContentValues values = new ContentValues();
            values.put("gid", gid);
            values.put("kid", kid);
            database.insert("red_dot", null, values);
        }

        database.close();
    }

    /**
     * 删除游戏红点收藏
     */
    public void delRedDots(String kid) {
        SQLiteDatabase database = getWritableDatabase();
        if (!TextUtils.isEmpty(kid)) {
            // Removes every row with this kid whatever its gid, so a kid stored under several gids
            // clears all their markers at once; a null or empty kid deletes nothing.
            database.delete("red_dot", "kid = ?", new String[]{kid});
        }

        database.close();
    }

    // 该页面是否有红点
    public String isShowRedDots(String gid) {
        // A null or empty gid returns null without opening the database.
        if (!TextUtils.isEmpty(gid)) {
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.rawQuery("select * from red_dot where " +
                    "gid = ?", new String[]{gid});

            // Only the first matching row is read; the cursor and database are closed on both
            // branches, and null is returned when no row matches.
            if (cursor.moveToFirst()) {
                String kid = cursor.getString(cursor.getColumnIndex("kid"));
                cursor.close();
                database.close();
                return kid;
            } else {
                cursor.close();
                database.close();
            }
        }

        return null;
    }

    /**
     * Replaces the whole push_tag table with the given list: the old rows are deleted even when
     * tags is null, so null or an empty list leaves the table empty. Duplicate tags are stored as
     * separate rows.
     */
    public void addTags(List<String> tags) {
        SQLiteDatabase database = getWritableDatabase();
        // 先删除信息
        database.execSQL("delete from push_tag");

        if (tags != null) {
            for (String tag : tags) {
                ContentValues values = new ContentValues();
                values.put("tag", tag);
                // A null tag fails the not null constraint; insert returns -1 for it and the loop
                // goes on with the next tag.
                database.insert("push_tag", null, values);
            }
        }

        database.close();
    }

    /**
     * Returns every stored tag, or an empty list when the table is empty; the query has no ORDER
     * BY, so SQL does not guarantee insertion order.
     */
    public List<String> getTags() {
        List<String> tags = new ArrayList<String>();

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from push_tag", new String[]{});

        while (cursor.moveToNext()) {
            String tag = cursor.getString(cursor.getColumnIndex("tag"));
            tags.add(tag);
        }

        cursor.close();
        db.close();

        return tags;
    }

    /**
     * Replaces all app rows with the given list. Every column is not null, so an AppDto with any
     * null field is not inserted while the others still are.
     */
    public void addApps(List<AppDto> apps) {
        SQLiteDatabase database = getWritableDatabase();
        // 先删除所有数据
        database.execSQL("delete from app");

        for (AppDto app : apps) {
            ContentValues values = new ContentValues();
            values.put("appName", app.getAppName());
            values.put("versionName", app.getVersionName());
            values.put("packageName", app.getPackageName());
            values.put("packageNameMd5", app.getPackageNameMd5());
            database.insert("app", null, values);
        }

        database.close();
    }

    /**
     * 增加游戏网站的游戏
     */
    public void addGamesWeb(List<GameBean> games) {
        // Clears game_web and refills it from games; a null list leaves the table empty. A null
        // getter value makes that row's insert fail under the not null columns while the loop
        // continues.
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("delete from game_web");
        if (games != null) {
            for (GameBean game : games) {
                ContentValues values = new ContentValues();
                values.put("id", game.getId());
                values.put("gid", game.getGid());
                values.put("name", game.getName());
                values.put("gameType", game.getGameType());
                values.put("litpic", game.getLitpic());
                values.put("packageName", game.getPackageName());
                values.put("apkSize", game.getApkSize());
                database.insert("game_web", null, values);
            }
        }

        database.close();
    }

    /**
     * 增加360游戏网站游戏
     */
    public void addGames360(List<GameBean> games) {
        // Same replace-all flow as addGamesWeb but on game_360; the two tables are filled
        // independently, so refreshing one leaves the other's rows as they were.
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("delete from game_360");
        if (games != null) {
            for (GameBean game : games) {
                ContentValues values = new ContentValues();
                values.put("id", game.getId());
                values.put("gid", game.getGid());
                values.put("name", game.getName());
                values.put("gameType", game.getGameType());
                values.put("litpic", game.getLitpic());
                values.put("packageName", game.getPackageName());
                values.put("apkSize", game.getApkSize());
                database.insert("game_360", null, values);
            }
        }

        database.close();
    }

    /**
     * Copies the seven data columns of every game_web row, but not _id, into a new GameBean; an
     * empty table gives an empty list, never null.
     */
    public ArrayList<GameBean> selectAllGameWeb() {
        ArrayList<GameBean> gameBeanList = new ArrayList<>();

        GameBean gameBean;

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from game_web", new String[]{});
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String gid = cursor.getString(cursor.getColumnIndex("gid"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String litpic = cursor.getString(cursor.getColumnIndex("litpic"));
            String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
            String apkSize = cursor.getString(cursor.getColumnIndex("apkSize"));
            String gameType = cursor.getString(cursor.getColumnIndex("gameType"));
            gameBean = new GameBean();
            gameBean.setId(id);
            gameBean.setGid(gid);
            gameBean.setName(name);
            gameBean.setLitpic(litpic);
            gameBean.setPackageName(packageName);
            gameBean.setApkSize(apkSize);
            gameBean.setGameType(gameType);
            gameBeanList.add(gameBean);

        }
        cursor.close();
        db.close();

        return gameBeanList;
    }

    /**
     * Matches an installed app in two steps: first a row whose packageName column equals the app's
     * packageNameMd5 value, and only if none is found, a row whose name equals the app name. An
     * app with no packageName match whose name equals a stored game name gets that game_web row;
     * with neither match the result is null.
     */
    public GameBean selectGameWeb(AppDto appDto) {
        GameBean gameBean = null;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from game_web where packageName = ?", new String[]{appDto.getPackageNameMd5()});
        if (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String gid = cursor.getString(cursor.getColumnIndex("gid"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String litpic = cursor.getString(cursor.getColumnIndex("litpic"));
            String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
            String apkSize = cursor.getString(cursor.getColumnIndex("apkSize"));
            String gameType = cursor.getString(cursor.getColumnIndex("gameType"));
            gameBean = new GameBean();
            gameBean.setId(id);
            gameBean.setGid(gid);
            gameBean.setName(name);
            gameBean.setLitpic(litpic);
            gameBean.setPackageName(packageName);
            gameBean.setApkSize(apkSize);
            gameBean.setGameType(gameType);
        } else {
            // The first cursor is closed before the variable is reused for the name query, because
            // the single close after the if/else reaches only the cursor current at that point.
            cursor.close();
            cursor = db.rawQuery("select * from game_web where name = ?", new String[]{appDto.getAppName()});
            if (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String gid = cursor.getString(cursor.getColumnIndex("gid"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String litpic = cursor.getString(cursor.getColumnIndex("litpic"));
                String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                String apkSize = cursor.getString(cursor.getColumnIndex("apkSize"));
                String gameType = cursor.getString(cursor.getColumnIndex("gameType"));
                gameBean = new GameBean();
                gameBean.setId(id);
                gameBean.setGid(gid);
                gameBean.setName(name);
                gameBean.setLitpic(litpic);
                gameBean.setPackageName(packageName);
                gameBean.setApkSize(apkSize);
                gameBean.setGameType(gameType);
            }
        }
        cursor.close();
        db.close();

        return gameBean;
    }

    /**
     * Mirror of selectAllGameWeb for game_360, with the same mapping and the same empty-list
     * result.
     */
    public ArrayList<GameBean> selectAllGame360() {
        ArrayList<GameBean> gameBeanList = new ArrayList<>();
        GameBean gameBean;

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from game_360", new String[]{});
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String gid = cursor.getString(cursor.getColumnIndex("gid"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String litpic = cursor.getString(cursor.getColumnIndex("litpic"));
            String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
            String apkSize = cursor.getString(cursor.getColumnIndex("apkSize"));
            String gameType = cursor.getString(cursor.getColumnIndex("gameType"));
            gameBean = new GameBean();
            gameBean.setId(id);
            gameBean.setGid(gid);
            gameBean.setName(name);
            gameBean.setLitpic(litpic);
            gameBean.setPackageName(packageName);
            gameBean.setApkSize(apkSize);
            gameBean.setGameType(gameType);
            gameBeanList.add(gameBean);

        }
        cursor.close();
        db.close();

        return gameBeanList;
    }

    /**
     * Same two-step match as selectGameWeb, packageNameMd5 against packageName and then app name
     * against name, but only within game_360.
     */
    public GameBean selectGame360(AppDto appDto) {
        GameBean gameBean = null;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from game_360 where packageName = ?", new String[]{appDto.getPackageNameMd5()});
        if (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String gid = cursor.getString(cursor.getColumnIndex("gid"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String litpic = cursor.getString(cursor.getColumnIndex("litpic"));
            String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
            String apkSize = cursor.getString(cursor.getColumnIndex("apkSize"));
            String gameType = cursor.getString(cursor.getColumnIndex("gameType"));
            gameBean = new GameBean();
            gameBean.setId(id);
            gameBean.setGid(gid);
            gameBean.setName(name);
            gameBean.setLitpic(litpic);
            gameBean.setPackageName(packageName);
            gameBean.setApkSize(apkSize);
            gameBean.setGameType(gameType);
        } else {
            cursor.close();
            cursor = db.rawQuery("select * from game_360 where name = ?", new String[]{appDto.getAppName()});
            if (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String gid = cursor.getString(cursor.getColumnIndex("gid"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String litpic = cursor.getString(cursor.getColumnIndex("litpic"));
                String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                String apkSize = cursor.getString(cursor.getColumnIndex("apkSize"));
                String gameType = cursor.getString(cursor.getColumnIndex("gameType"));
                gameBean = new GameBean();
                gameBean.setId(id);
                gameBean.setGid(gid);
                gameBean.setName(name);
                gameBean.setLitpic(litpic);
                gameBean.setPackageName(packageName);
                gameBean.setApkSize(apkSize);
                gameBean.setGameType(gameType);
            }
        }
        cursor.close();
        db.close();

        return gameBean;
    }

    /**
     * 通过packageNameMd5获取packageName
     */
    public String getPackageNameByMd5(String packageNameMd5) {
        // Maps an MD5 key back to a package name using the app table filled by addApps; returns
        // null when no row has that key, and the first row when several do.
        SQLiteDatabase database = getReadableDatabase();

        Cursor cursor = database.rawQuery("select * from app where packageNameMd5 = ?", new String[]{packageNameMd5});

        String packageName = null;

        if (cursor.moveToFirst()) {
            packageName = cursor.getString(cursor.getColumnIndex("packageName"));
        }

        cursor.close();
        database.close();

        return packageName;
    }

    public String getVersionNameByPackageName(String packageName) {
        SQLiteDatabase database = getReadableDatabase();

        Cursor cursor = database.rawQuery("select * from app where packageName = ?", new String[]{packageName});

        // Starts as the empty string, so unlike the other lookups this one returns "" rather than
        // null when the package is not in the app table.
        String versionName = "";

        if (cursor.moveToFirst()) {
            versionName = cursor.getString(cursor.getColumnIndex("versionName"));
        }

        cursor.close();
        database.close();

        return versionName;
    }


    /**
     * appName is not unique in the table, so two installed apps with the same name resolve to
     * whichever row the query returns first; null when none matches.
     */
    public String getPackageNameByName(String name) {
        SQLiteDatabase database = getReadableDatabase();

        Cursor cursor = database.rawQuery("select * from app where appName = ?", new String[]{name});

        String packageName = null;

        if (cursor.moveToFirst()) {
            packageName = cursor.getString(cursor.getColumnIndex("packageName"));
        }

        cursor.close();
        database.close();

        return packageName;
    }

    /**
     * The returned AppDto objects carry appName, packageName and packageNameMd5; versionName is
     * not read into them, so callers that need it use getVersionNameByPackageName.
     */
    public ArrayList<AppDto> selectAllApps() {
        ArrayList<AppDto> apps = new ArrayList<>();
        AppDto appDto;
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from app", new String[]{});
        while (cursor.moveToNext()) {
            String appName = cursor.getString(cursor.getColumnIndex("appName"));
            String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
            String packageNameMd5 = cursor.getString(cursor.getColumnIndex("packageNameMd5"));
            appDto = new AppDto();
            appDto.setAppName(appName);
            appDto.setPackageName(packageName);
            appDto.setPackageNameMd5(packageNameMd5);
            apps.add(appDto);
        }
        cursor.close();
        db.close();

        return apps;
    }


    /**
     * Returns the first app row with this exact package name, filled like selectAllApps, or null
     * when there is none.
     */
    public AppDto selectAppsByPackageName(String packageName) {
        AppDto appDto = null;
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from app where packageName = ?", new String[]{packageName});
        if (cursor.moveToNext()) {
            String appName = cursor.getString(cursor.getColumnIndex("appName"));
            String packageName1 = cursor.getString(cursor.getColumnIndex("packageName"));
            String packageNameMd5 = cursor.getString(cursor.getColumnIndex("packageNameMd5"));
            appDto = new AppDto();
            appDto.setAppName(appName);
            appDto.setPackageName(packageName1);
            appDto.setPackageNameMd5(packageNameMd5);
            // Both branches close the cursor and database before the single return, so nothing
            // stays open whichever way the lookup goes.
            cursor.close();
            db.close();
        } else {
            cursor.close();
            db.close();
        }


        return appDto;
    }

}
