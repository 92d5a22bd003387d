package com.garmelin.ssm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseIntArray;

import com.garmelin.ssm.TheApp;
import com.garmelin.ssm.util.MyCrypto;

/**
 * 데이터 베이스 관련 클래스.
 */
public class DbProvider
{
    /**
     * Tag shared by every log line in this class and in DatabaseHelper.
     */
    private static final String TAG = "DbProvider";

    /**
     * None of the CREATE statements declares rowid, so this names SQLite's implicit row key. The
     * projections list it first, which is why cursor.getInt(0) reads the row key.
     */
    public static final String KEY_SERVER_ROWID      = "rowid";
    public static final String KEY_SERVER_ID         = "id";

    public static final String KEY_SERVER_NAME       = "name";
    public static final String KEY_SERVER_ADDRESS_TYPE = "address_type";
    public static final String KEY_SERVER_HOST       = "host";
    public static final String KEY_SERVER_PORT       = "port";
    public static final String KEY_SERVER_DDNS_ID    = "ddns_id";
    public static final String KEY_SERVER_PASSWORD   = "password";
    public static final String KEY_SERVER_SAVE_ID    = "save_id";
    public static final String KEY_SERVER_AUTO_LOGIN = "auto_login";
    public static final String KEY_SERVER_LOGIN_TIME = "login_time";

    /**
     * The bookmark, favorite and multiprofile rows point to a server through server_rowid, which
     * holds the server table's implicit rowid.
     */
    static final String KEY_BOOKMARK_ROWID = "rowid";
    static final String KEY_BOOKMARK_SERVER_ROWID = "server_rowid";
    static final String KEY_BOOKMARK_THUMBNAIL = "thumbnail";
    static final String KEY_BOOKMARK_DEVICE_UID = "device_uid";
    static final String KEY_BOOKMARK_DEVICE_NAME = "device_name";
    static final String KEY_BOOKMARK_TIME = "time";
    static final String KEY_BOOKMARK_COMMENT = "comment";
    static final String KEY_BOOKMARK_CAMERA_UID = "camera_uid";
    static final String KEY_BOOKMARK_CAMERA_NAME = "camera_name";
    static final String KEY_BOOKMARK_OVERLAP = "overlap";
    static final String KEY_BOOKMARK_DST = "dst";

    public static final String KEY_FAVORITE_ROWID = "rowid";
    public static final String KEY_FAVORITE_SERVER_ROWID = "server_rowid";
    public static final String KEY_FAVORITE_THUMBNAIL = "thumbnail";
    public static final String KEY_FAVORITE_CAMERA_UID = "camera_uid";
    public static final String KEY_FAVORITE_COMMENT = "comment";
    public static final String KEY_FAVORITE_SEQUENCE = "sequence";
    public static final String KEY_FAVORITE_UPDATE_TIME = "update_time";

    public static final String KEY_MULTIPROFILE_ROWID = "rowid";
    public static final String KEY_MULTIPROFILE_SERVER_ROWID = "server_rowid";
    public static final String KEY_MULTIPROFILE_CAMERA_UID = "camera_uid";
    public static final String KEY_MULTIPROFILE_PROFILE_INDEX = "profile_index";

    private static final String DATABASE_NAME = "ssm.db";
    private static final String SERVER_TABLE_NAME = "server";
    private static final String BOOKMARK_TABLE_NAME = "bookmark";
    private static final String FAVORITE_TABLE_NAME = "favorite";
    private static final String MULTIPROFILE_TABLE_NAME = "multiprofile";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file. Raising it makes
     * onUpgrade run on existing databases, which adds the tables that their version lacks.
     */
    private static final int DATABASE_VERSION = 201610301;

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private Context mCtx = null;

    /**
     * Server 항목 가져오기 위한 변수
     */
    private static final String[] server_full_projection = new String[] {
            KEY_SERVER_ROWID,
            KEY_SERVER_NAME,
            KEY_SERVER_ADDRESS_TYPE,
            KEY_SERVER_HOST,
            KEY_SERVER_PORT,
            KEY_SERVER_DDNS_ID,
            KEY_SERVER_ID,
            KEY_SERVER_PASSWORD,
            KEY_SERVER_SAVE_ID,
            KEY_SERVER_AUTO_LOGIN,
            KEY_SERVER_LOGIN_TIME
    };

    /**
     * Bookmark 항목 가져오기 위한 변수
     */
    private static final String[] bookmark_full_projection = new String[] {
            KEY_BOOKMARK_ROWID,
            KEY_BOOKMARK_SERVER_ROWID,
            KEY_BOOKMARK_THUMBNAIL,
            KEY_BOOKMARK_DEVICE_UID,
            KEY_BOOKMARK_DEVICE_NAME,
            KEY_BOOKMARK_TIME,
            KEY_BOOKMARK_COMMENT,
            KEY_BOOKMARK_CAMERA_UID,
            KEY_BOOKMARK_CAMERA_NAME,
            KEY_BOOKMARK_OVERLAP,
            KEY_BOOKMARK_DST
    };

    /**
     * Favorite 항목 가져오기 위한 변수
     */
    private static final String[] favorite_full_projection = new String[] {
            KEY_FAVORITE_ROWID,
            KEY_FAVORITE_SERVER_ROWID,
            KEY_FAVORITE_THUMBNAIL,
            KEY_FAVORITE_CAMERA_UID,
            KEY_FAVORITE_COMMENT,
            KEY_FAVORITE_SEQUENCE,
            KEY_FAVORITE_UPDATE_TIME
    };


    /**
     * Multi Profile 항목 가져오기 위한 변수
     */
    private static final String[] multiprofile_full_projection = new String[] {
            KEY_MULTIPROFILE_ROWID,
            KEY_MULTIPROFILE_SERVER_ROWID,
            KEY_MULTIPROFILE_CAMERA_UID,
            KEY_MULTIPROFILE_PROFILE_INDEX
    };

    /**
     * Server Table 생성 스트링
     */
    private static final String TABLE_DEVICE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + SERVER_TABLE_NAME + " ("
                    + KEY_SERVER_NAME        + " TEXT,"
                    + KEY_SERVER_ADDRESS_TYPE + " INTEGER,"
                    + KEY_SERVER_HOST        + " TEXT,"
                    + KEY_SERVER_PORT        + " INTEGER,"
                    + KEY_SERVER_DDNS_ID     + " TEXT,"
                    + KEY_SERVER_ID          + " TEXT,"
                    + KEY_SERVER_PASSWORD    + " TEXT,"
                    + KEY_SERVER_SAVE_ID     + " BOOLEAN,"
                    + KEY_SERVER_AUTO_LOGIN  + " BOOLEAN,"
                    + KEY_SERVER_LOGIN_TIME  + " TEXT);";

    /**
     * Bookmark Table 생성 스트링
     */
    private static final String TABLE_BOOKMARK_CREATE =
            "CREATE TABLE IF NOT EXISTS " + BOOKMARK_TABLE_NAME + " ("
                    + KEY_BOOKMARK_SERVER_ROWID + " INTEGER,"
                    + KEY_BOOKMARK_THUMBNAIL + " BLOB,"
                    + KEY_BOOKMARK_DEVICE_UID + " INTEGER,"
                    + KEY_BOOKMARK_DEVICE_NAME + " TEXT,"
                    + KEY_BOOKMARK_TIME + " TEXT,"
                    + KEY_BOOKMARK_COMMENT + " TEXT,"
                    + KEY_BOOKMARK_CAMERA_UID + " INTEGER,"
                    + KEY_BOOKMARK_CAMERA_NAME + " TEXT,"
                    + KEY_BOOKMARK_OVERLAP + " INTEGER,"
                    + KEY_BOOKMARK_DST + " TEXT);";

    /**
     * Favorite Table 생성 스트링
     */
    private static final String TABLE_FAVORITE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + FAVORITE_TABLE_NAME + " ("
                    + KEY_FAVORITE_SERVER_ROWID + " INTEGER,"
                    + KEY_FAVORITE_THUMBNAIL + " BLOB,"
                    + KEY_FAVORITE_CAMERA_UID + " BLOB,"
                    + KEY_FAVORITE_COMMENT + " TEXT,"
                    + KEY_FAVORITE_SEQUENCE + " INTEGER,"
                    + KEY_FAVORITE_UPDATE_TIME + " TEXT);";

    /**
     * Multi Profile Table 생성 스트링
     */
    private static final String TABLE_MULTIPROFILE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + MULTIPROFILE_TABLE_NAME + " ("
                    + KEY_MULTIPROFILE_SERVER_ROWID + " TEXT,"
                    + KEY_MULTIPROFILE_CAMERA_UID + " TEXT,"
                    + KEY_MULTIPROFILE_PROFILE_INDEX + " INTEGER);";


    /**
     * 생성자. 컨텍스트를 저장한다. <br>
     * @param ctx 컨텍스트
     */
    public DbProvider(Context ctx)
    {
        this.mCtx = ctx;
    }

    /**
     * 데이터 베이스를 오픈한다.
     * @return 자기 자신
     * @throws SQLException
     */
    public DbProvider open() throws SQLException
    {
        // A new helper is made on each open. getWritableDatabase may run onCreate or onUpgrade
        // first, and it throws SQLException if the file cannot be opened. Every other method needs
        // open to have been called.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();

        return this;
    }

    /**
     * 데이터 베이스를 닫는다. 모든 작업 후 반드시 닫아 주어야 한다.
     */
    public void close()
    {
        // This closes the helper, and with it mDb. Calls made after this fail until open is called
        // again.
        mDbHelper.close();
    }

    /**
     * 계정을 추가한다. 아이디와 패스워드는 암호화하여 저장한다.
     *
     *@return 추가된 레코드의 rowid, 실패 시 -1
     */
    public long insertServerData(String name,
                                 int address_type,
                                 String host,
                                 int port,
                                 String ddns_id,
                                 String id,
                                 String password,
                                 boolean saveId,
                                 boolean autoLogin)
    {
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_SERVER_NAME, name);
        initialValues.put(KEY_SERVER_ADDRESS_TYPE, address_type);
        initialValues.put(KEY_SERVER_HOST, host);
        initialValues.put(KEY_SERVER_PORT, port);
        initialValues.put(KEY_SERVER_DDNS_ID, ddns_id);
        // The id and password columns hold whatever MyCrypto.encrypt returns for
        // TheApp.randomSeed, not the arguments themselves. Code that reads these columns must
        // handle them that way.
        initialValues.put(KEY_SERVER_ID, MyCrypto.encrypt(TheApp.randomSeed, id));
        initialValues.put(KEY_SERVER_PASSWORD, MyCrypto.encrypt(TheApp.randomSeed, password));
        initialValues.put(KEY_SERVER_SAVE_ID, saveId);
        initialValues.put(KEY_SERVER_AUTO_LOGIN, autoLogin);

        // Returns the new implicit rowid, or -1 when the insert fails. No uniqueness is declared,
        // so the same name can be inserted twice unless the caller checks isExistsServerName
        // first.
        return mDb.insert(SERVER_TABLE_NAME, null, initialValues);
    }

    /**
     * 등록된 계정명 존재유무를 확인한다.
     *
     *@param name 등록 계정명
     *@return 계정명 중복 존재유무 return
     */
    public boolean isExistsServerName(String name)
    {
        boolean isExists = false;

        try {
            // Single quotes are doubled so the name fits inside a quoted SQL literal. For example,
            // O'Neil becomes 'O''Neil'.
            String where = String.format("%s='%s'", KEY_SERVER_NAME, name.replace("'", "''"));

            Cursor mCursor = mDb.query(false, SERVER_TABLE_NAME, server_full_projection,
                    where, null, null, null, null, null);
            if (mCursor != null) {
                // Any count above zero counts as a duplicate. On SQLException the method logs and
                // returns false, the same result as "not found".
                if (mCursor.getCount() > 0)
                    isExists = true;
            }
            if (mCursor != null)
                mCursor.close();
        }
        catch (SQLException e) {
            Log.e(TAG, "[isExistsServerName] SQLException : " + e);
        }
        return isExists;
    }

    /**
     * 등록된 계정 리스트 커서를 반환
     *
     *@return 계정 전체 리스트
     */
    public Cursor getServerList()
    {
        return mDb.query(SERVER_TABLE_NAME, server_full_projection, null, null, null, null, KEY_SERVER_NAME);
    }

    /**
     * 로그인 시간이 가장 최근인 레코드 가져오기
     *
     * @return 최신 로그인 시간을 포함하는 Cursor를 return
     */
    public Cursor getLastLoginServer()
    {
        // Only one row is returned, the one with the greatest login_time. In SQLite, NULL sorts
        // lowest, so servers that never logged in come last.
        return mDb.query(SERVER_TABLE_NAME, server_full_projection,
                null, null, null, null, KEY_SERVER_LOGIN_TIME + " DESC", "1");
    }

    /**
     * 최신 로그인 시간을 가장 큰 순서로 정렬 하여 rowId 레코드 가져오기
     *
     * @param rowId DB Index
     * @return 최신 로그인 시간을 포함하는 Cursor를 return
     */
    public Cursor getLoginServer(int rowId)
    {
        // rowid has integer affinity, so the quoted literal '7' still compares equal to row 7.
        String where = String.format("%s='%s'", KEY_SERVER_ROWID, rowId);

        return mDb.query(SERVER_TABLE_NAME, server_full_projection,
                where, null, null, null, KEY_SERVER_LOGIN_TIME + " DESC", "1");
    }

    /**
     * rowId 계정을 업데이트 한다.
     *
     *@param rowId 계정 DB 레코드 index
     *@return 계정 업데이트 result
     */
    public boolean updateServerData(int rowId, String name,
                                    int address_type,
                                    String host,
                                    int port,
                                    String ddns_id,
                                    String id,
                                    String password,
                                    boolean saveId,
                                    boolean autoLogin)
    {
        ContentValues newValues = new ContentValues();

        newValues.put(KEY_SERVER_NAME, name);
        newValues.put(KEY_SERVER_ADDRESS_TYPE, address_type);
        newValues.put(KEY_SERVER_HOST, host);
        newValues.put(KEY_SERVER_PORT, port);
        newValues.put(KEY_SERVER_DDNS_ID, ddns_id);
        newValues.put(KEY_SERVER_ID, MyCrypto.encrypt(TheApp.randomSeed, id));
        newValues.put(KEY_SERVER_PASSWORD, MyCrypto.encrypt(TheApp.randomSeed, password));
        newValues.put(KEY_SERVER_SAVE_ID, saveId);
        newValues.put(KEY_SERVER_AUTO_LOGIN, autoLogin);

        String where = String.format("%s='%s'", KEY_SERVER_ROWID, rowId);

        // Returns true when at least one row changed, so a missing rowId gives false. The id and
        // password are re-encrypted the same way as in insertServerData.
        return mDb.update(SERVER_TABLE_NAME, newValues, where, null) > 0;
    }

    /**
     * rowId 로 계정의 로그인 아이디를 업데이트
     *
     *@param rowId 계정 DB 레코드 index
     *@param id 업데이트 할 로그인 아이디
     *@return 계정 로그인 아이디 업데이트 result
     */
    public boolean updateServerLoginId(int rowId, String id)
    {
        ContentValues newValues = new ContentValues();

        newValues.put(KEY_SERVER_ID, MyCrypto.encrypt(TheApp.randomSeed, id));

        String where = String.format("%s='%s'", KEY_SERVER_ROWID, rowId);

        return mDb.update(SERVER_TABLE_NAME, newValues, where, null) > 0;
    }

    /**
     * rowId 로 계정의 로그인 패스워드를 업데이트
     *
     *@param rowId 계정 DB 레코드 index
     *@param password 업데이트 할 로그인 패스워드
     *@return 계정 로그인 패스워드 업데이트 result
     */
    public boolean updateServerLoginPassword(int rowId, String password)
    {
        ContentValues newValues = new ContentValues();

        newValues.put(KEY_SERVER_PASSWORD, MyCrypto.encrypt(TheApp.randomSeed, password));

        String where = String.format("%s='%s'", KEY_SERVER_ROWID, rowId);

        return mDb.update(SERVER_TABLE_NAME, newValues, where, null) > 0;
    }

    /**
     * rowId 로 계정 Save Id 상태 업데이트
     *
     *@param rowId 계정 DB 레코드 index
     *@param isSaveId  Save Id 상태 값
     *@return Save Id 상태값 업데이트 result
     */
    public boolean updateServerSaveId(int rowId, boolean isSaveId)
    {
        ContentValues newValues = new ContentValues();

        newValues.put(KEY_SERVER_SAVE_ID, isSaveId);

        String where = String.format("%s='%s'", KEY_SERVER_ROWID, rowId);

        return mDb.update(SERVER_TABLE_NAME, newValues, where, null) > 0;
    }

    /**
     * rowId 로 계정 Auto Login 상태 업데이트
     *
     *@param rowId 계정 DB 레코드 index
     *@param isAutoLogin  Auto Login 상태 값
     *@return Auto Login 상태값 업데이트 result
     */
    public boolean updateServerAutoLogin(int rowId, boolean isAutoLogin)
    {
        ContentValues newValues = new ContentValues();

        newValues.put(KEY_SERVER_AUTO_LOGIN, isAutoLogin);

        String where = String.format("%s='%s'", KEY_SERVER_ROWID, rowId);

        return mDb.update(SERVER_TABLE_NAME, newValues, where, null) > 0;
    }

    /**
     * rowId 로 계정의 로그인 시간 업데이트
     *
     *@param rowId 계정 DB 레코드 index
     *@param time 업데이트 할 로그인 시간
     *@return 계정 업데이트 result
     */
    public boolean updateServerLoginTime(int rowId, long time)
    {
        ContentValues newValues = new ContentValues();

        // The long value goes into a column declared TEXT, and the ordering in getLastLoginServer
        // and getLoginServer reads this column.
        newValues.put(KEY_SERVER_LOGIN_TIME, time);
        String where = String.format("%s='%s'", KEY_SERVER_ROWID, rowId);

        return mDb.update(SERVER_TABLE_NAME, newValues, where, null) > 0;
    }

    /**
     * 서버명을 가지고 있는 서버 정보를 삭제한다.
     *
     *@param name 서버 명
     *@return 서버정보 삭제 result
     */
    public boolean deleteServerData(String name)
    {
        // Deletes every server row with this name, not only one. The related bookmark, favorite
        // and multiprofile rows are not touched here.
        String where = String.format("%s='%s'", KEY_SERVER_NAME, name.replace("'", "''"));

        return  mDb.delete(SERVER_TABLE_NAME, where, null) > 0;

    }

    /**
     * bookmark 항목 추가
     *
     *@param server_rowid
     *@param thumbnail
     *@param device_uid
     *@param device_name
     *@param time
     *@param comment
     *@param camera_uid
     *@param camera_name
     *@param overlap
     *@param dst
     *@return bookmark 항목 추가 result
     */
    public long insertBookmarkItem (int server_rowid, byte[] thumbnail,
                                    String device_uid, String device_name, long time, String comment,
                                    String camera_uid, String camera_name, int overlap, String dst)
    {
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_BOOKMARK_SERVER_ROWID, server_rowid);
        initialValues.put(KEY_BOOKMARK_THUMBNAIL, thumbnail);
        initialValues.put(KEY_BOOKMARK_DEVICE_UID, device_uid);
        initialValues.put(KEY_BOOKMARK_DEVICE_NAME, device_name);
        initialValues.put(KEY_BOOKMARK_TIME, time);
        initialValues.put(KEY_BOOKMARK_COMMENT, comment);
        initialValues.put(KEY_BOOKMARK_CAMERA_UID, camera_uid);
        initialValues.put(KEY_BOOKMARK_CAMERA_NAME, camera_name);
        initialValues.put(KEY_BOOKMARK_OVERLAP, overlap);
        initialValues.put(KEY_BOOKMARK_DST, dst);

        return mDb.insert(BOOKMARK_TABLE_NAME, null, initialValues);
    }

    /**
     * select bookmark 항목 리스트 가져오기
     *
     *@param server_rowid
     *@return bookmark 항목 리스트 커서
     */
    public Cursor selectBookmarkList (int server_rowid)
    {
        // The %d output is wrapped in quotes, and the INTEGER column's affinity still converts it
        // for the comparison.
        String where = String.format("%s='%d'", KEY_BOOKMARK_SERVER_ROWID, server_rowid);

        return mDb.query(BOOKMARK_TABLE_NAME, bookmark_full_projection, where, null, null, null, KEY_BOOKMARK_TIME + " DESC");
    }

    /**
     * delete bookmark 항목 전체 삭제
     *
     *@param server_rowid
     *@return bookmark 항목 삭제 result
     */
    public boolean deleteBookmarkAllItem (int server_rowid)
    {
        String where = String.format("%s='%d'", KEY_BOOKMARK_SERVER_ROWID, server_rowid);

        return mDb.delete(BOOKMARK_TABLE_NAME, where, null) > 0;
    }

    /**
     * delete bookmark 항목의 마지막 레코드 항목 삭제
     *
     *@param server_rowid
     *@return bookmark 항목 삭제 result
     */
    public boolean deleteBookmarkLastItem(int server_rowid)
    {
        boolean isDeleted = false;

        try {
            String where = String.format("%s='%d'", KEY_BOOKMARK_SERVER_ROWID, server_rowid);
            String order = KEY_BOOKMARK_TIME + " DESC";

            // Because the rows are ordered by time DESC, the last cursor row is the one with the
            // oldest time. "Last item" therefore means the oldest bookmark.
            Cursor cursor = mDb.query(BOOKMARK_TABLE_NAME, bookmark_full_projection, where, null, null, null, order);
            if (cursor != null) {
                if (cursor.moveToLast()) {
                    // Index 0 is the rowid, because the projection lists it first.
                    int rowid = cursor.getInt(0);

                    where = String.format("%s='%s'", KEY_BOOKMARK_ROWID, rowid);
                    // The cursor is closed before the delete, so no cursor stays open on the table
                    // while it changes. With no matching rows, the method returns false.
                    cursor.close();

                    isDeleted = mDb.delete(BOOKMARK_TABLE_NAME, where, null) > 0;
                }
                else
                    cursor.close();
            }

        }
        catch (SQLException e) {
            // On SQLException the method logs and falls through to return false, and nothing is
            // rethrown.
            Log.e(TAG, "[deleteBookmarkLastItem] SQLException : " + e);
        }

        return isDeleted;
    }

    /**
     * delete bookmark 특정 항목 삭제
     *
     *@param rowId
     *@return bookmark 항목 삭제 result
     */
    public boolean deleteBookmarkItem(int rowId)
    {
        String where = String.format("%s='%s'", KEY_BOOKMARK_ROWID, rowId);

        return mDb.delete(BOOKMARK_TABLE_NAME, where, null) > 0;
    }

    /**
     * delete bookmark에 해당 기기 항목 삭제
     *
     *@param server_rowid
     *@return bookmark 항목 삭제 result
     */
    public boolean deleteBookmarkItemByServer(int server_rowid)
    {
        String where = String.format("%s='%s'", KEY_BOOKMARK_SERVER_ROWID, server_rowid);

        return mDb.delete(BOOKMARK_TABLE_NAME, where, null) > 0;
    }

    /**
     * update bookmark 항목 코멘트 업데이트
     *
     *@param rowId
     *@param comment
     *@return bookmark 항목 업데이트 result
     */
    public boolean updateBookmarkComment(int rowId, String comment)
    {
        ContentValues newValues = new ContentValues();

        newValues.put(KEY_BOOKMARK_COMMENT, comment);

        String where = String.format("%s='%s'", KEY_BOOKMARK_ROWID, rowId);

        return mDb.update(BOOKMARK_TABLE_NAME, newValues, where, null) > 0;
    }

    /**
     * select favorite 전체 항목 리스트 가져오기
     *
     *@return favorite 항목 리스트 커서
     */
    public Cursor selectFavoriteList()
    {
        // Favorites are listed in the user's order, smallest sequence first.
        // getFavoriteLastSequence relies on this ascending order.
        return mDb.query(FAVORITE_TABLE_NAME, favorite_full_projection, null, null, null, null, KEY_FAVORITE_SEQUENCE + " ASC");
    }

    /**
     * 특정 recid로 select favorite 항목 리스트 가져오기
     *
     *@return favorite 항목 리스트 커서
     */
    public Cursor selectFavoriteList(int recid)
    {
        String where = String.format("%s='%d'", KEY_FAVORITE_SERVER_ROWID, recid);

        return mDb.query(FAVORITE_TABLE_NAME, favorite_full_projection, where, null, null, null, KEY_FAVORITE_SEQUENCE + " ASC");
    }

    /**
     * select favorite 항목 중 하나 가져오기
     *
     *@return favorite 항목 리스트
     */
    public Cursor selectFavoriteItem(int rowId)
    {
        String where = String.format("%s='%s'", KEY_FAVORITE_ROWID, rowId);

        return mDb.query(FAVORITE_TABLE_NAME, favorite_full_projection, where, null, null, null, null);
    }

    /**
     * insert favorite 항목 추가
     *
     *@param serverRecid
     *@param thumbnail
     *@param cameraUID
     *@param comment
     *@param timestamp
     *@return favorite 항목 추가 result
     */
    public long insertFavoriteItem(int serverRecid, byte[] thumbnail, byte[] cameraUID, String comment, long timestamp)
    {
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_FAVORITE_SERVER_ROWID, serverRecid);
        initialValues.put(KEY_FAVORITE_THUMBNAIL, thumbnail);
        initialValues.put(KEY_FAVORITE_CAMERA_UID, cameraUID);
        initialValues.put(KEY_FAVORITE_COMMENT, comment);
        // The new item goes after the current maximum sequence for this server. On an empty list
        // the maximum is 0, so the first item gets 1. Two inserts without a transaction between
        // them could read the same maximum.
        initialValues.put(KEY_FAVORITE_SEQUENCE, getFavoriteLastSequence(serverRecid) + 1);
        initialValues.put(KEY_FAVORITE_UPDATE_TIME, timestamp);

        return mDb.insert(FAVORITE_TABLE_NAME, null, initialValues);
    }

    /**
     * update favorite 항목 썸네일 업데이트
     *
     *@param rowId
     *@param thumbnail
     *@param timestamp
     *@return update 항목 result
     */
    public boolean updateFavoriteItem(int rowId, byte[] thumbnail, long timestamp)
    {
        ContentValues newValues = new ContentValues();

        newValues.put(KEY_FAVORITE_THUMBNAIL, thumbnail);
        newValues.put(KEY_FAVORITE_UPDATE_TIME, timestamp);

        String where = String.format("%s='%s'", KEY_FAVORITE_ROWID, rowId);

        return mDb.update(FAVORITE_TABLE_NAME, newValues, where, null) > 0;
    }

    /**
     * favorite 의 레코드 항목에 sequence 마지막 값 리턴
     *
     *@return sequence 최대 값
     */
    private long getFavoriteLastSequence(int serverRecid)
    {
        long sequence = 0;

        // This list is sorted ascending by sequence, so the last row holds the largest sequence
        // value.
        Cursor cursor = selectFavoriteList(serverRecid);
        if (cursor == null)
            sequence = 0;
        else {
            // With no rows, or a null cursor, the method returns 0.
            if (cursor.getCount() > 0) {
                cursor.moveToLast();
                sequence = cursor.getInt(cursor.getColumnIndex(KEY_FAVORITE_SEQUENCE));
            }
            cursor.close();
        }

        return sequence;
    }

    /**
     * favorite 의 해당 Id 항목 레코드 삭제
     *
     *@param rowId
     *@return 해당 Id 항목 레코드 삭제 result
     */
    public boolean deleteFavoriteItem(int rowId)
    {
        String where = String.format("%s='%s'", KEY_FAVORITE_ROWID, rowId);

        return mDb.delete(FAVORITE_TABLE_NAME, where, null) > 0;
    }

    /**
     * favorite 의 해당 Id의 코멘트 업데이트
     *
     *@param rowId
     *@param comment
     *@return 해당 Id 항목 레코드 업데이트 result
     */
    public boolean updateFavoriteComment(int rowId, String comment)
    {
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_FAVORITE_COMMENT, comment);

        String where = String.format("%s='%s'", KEY_FAVORITE_ROWID, rowId);

        return mDb.update(FAVORITE_TABLE_NAME, newValues, where, null) > 0;
    }

    /**
     * favorite 항목들의 sequence 를 한 트랜잭션으로 업데이트
     *
     * @param sequenceMap rowId 별 sequence 값
     */
    public void updateFavoriteSequence(SparseIntArray sequenceMap)
    {
        // One ContentValues is reused; each put replaces the sequence value from the loop before.
        ContentValues newValues = new ContentValues();

        // All updates either commit together or, if any throws, roll back in endTransaction. This
        // means a reorder is never left half applied.
        mDb.beginTransaction();
        try {
            for (int i = 0, count = sequenceMap.size(); i < count; i++) {
                int rowId = sequenceMap.keyAt(i);
                // keyAt gives the rowId, and get returns the sequence stored for it. For example,
                // the map {12→1, 9→2} puts row 12 first and row 9 second.
                int sequence = sequenceMap.get(rowId);
                newValues.put(KEY_FAVORITE_SEQUENCE, sequence);
                String where = String.format("%s='%s'", KEY_FAVORITE_ROWID, rowId);
                // A rowId that matches no row updates nothing, and that alone does not stop the
                // transaction.
                mDb.update(FAVORITE_TABLE_NAME, newValues, where, null);
            }
            mDb.setTransactionSuccessful();
        }
        finally {
            mDb.endTransaction();
        }
    }

    /**
     * delete Favorite 항목 전체 삭제
     *
     *@param server_rowid
     *@return favorite 항목 삭제 result
     */
    public boolean deleteFavoriteAllItem(int server_rowid)
    {
        String where = String.format("%s='%d'", KEY_FAVORITE_SERVER_ROWID, server_rowid);

        return mDb.delete(FAVORITE_TABLE_NAME, where, null) > 0;
    }

    /**
     * delete favorite 항목의 마지막 레코드 항목 삭제
     *
     *@param server_rowid
     *@return favorite 항목 삭제 result
     */
    public boolean deleteFavoriteLastItem(int server_rowid)
    {
        boolean isDeleted = false;

        try {
            String where = String.format("%s='%d'", KEY_FAVORITE_SERVER_ROWID, server_rowid);
            // The sort is by update_time DESC, so the last cursor row is the favorite updated
            // longest ago, not the one with the highest sequence.
            String order = KEY_FAVORITE_UPDATE_TIME + " DESC";

            Cursor cursor = mDb.query(FAVORITE_TABLE_NAME, favorite_full_projection, where, null, null, null, order);
            if (cursor != null) {
                if (cursor.moveToLast()) {
                    // Index 0 is the rowid from favorite_full_projection.
                    int rowid = cursor.getInt(0);

                    where = String.format("%s='%s'", KEY_FAVORITE_ROWID, rowid);
                    cursor.close();

                    isDeleted = mDb.delete(FAVORITE_TABLE_NAME, where, null) > 0;
                }
                else
                    cursor.close();
            }
        }
        catch (SQLException e) {
            // On SQLException the method logs and returns false.
            Log.e(TAG, "[DbProvider] deleteFavoriteLastItem SQLException : " + e);
        }

        return isDeleted;
    }

    /**
     * select MultiProfile 항목 리스트 가져오기
     *
     *@param server_rowid
     *@return profile 항목 리스트 커서
     */
    public Cursor selectMultiProfileList(int server_rowid)
    {
        // The int is quoted, matching the TEXT form in which insertMultiProfileItem stores
        // server_rowid.
        String where = String.format("%s='%s'", KEY_MULTIPROFILE_SERVER_ROWID, server_rowid);

        return mDb.query(MULTIPROFILE_TABLE_NAME, multiprofile_full_projection, where, null, null, null, null);
    }

    /**
     * insert MultiProfile 항목 추가
     *
     *@param server_rowid
     *@param camera_uid
     *@param profile_index
     *@return profile 항목 추가 result
     */
    public long insertMultiProfileItem(int server_rowid, String camera_uid, int profile_index)
    {
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_MULTIPROFILE_SERVER_ROWID, server_rowid);
        initialValues.put(KEY_MULTIPROFILE_CAMERA_UID, camera_uid);
        initialValues.put(KEY_MULTIPROFILE_PROFILE_INDEX, profile_index);

        // Nothing here stops a second row for the same server and camera. Use
        // updateMultiProfileItem to change the index of a row that already exists.
        return mDb.insert(MULTIPROFILE_TABLE_NAME, null, initialValues);
    }

    /**
     * update MultiProfile 항목의 프로파일 인덱스 업데이트
     *
     *@param rowId
     *@param profile_index
     *@return profile 항목 인덱스 업데이트 result
     */
    public boolean updateMultiProfileItem(int rowId, int profile_index)
    {
        ContentValues newValues = new ContentValues();

        newValues.put(KEY_MULTIPROFILE_PROFILE_INDEX, profile_index);

        String where = String.format("%s='%s'", KEY_MULTIPROFILE_ROWID, rowId);

        return mDb.update(MULTIPROFILE_TABLE_NAME, newValues, where, null) > 0;
    }

    /**
     * 데이터 베이스 생성 및 업그레이드를 관리하는 클래스. <br>
     * 테이블 생성을 담당한다.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context)
        {
            // Passing a null factory gives the default cursors. The helper opens or creates the
            // file named DATABASE_NAME in the app's database directory.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            Log.d(TAG, "[onCreate] version : " + DATABASE_VERSION);

            // This runs only when the database file is new. All four CREATE statements use IF NOT
            // EXISTS, so running them again does no harm.
            db.execSQL(TABLE_DEVICE_CREATE);
            db.execSQL(TABLE_BOOKMARK_CREATE);
            db.execSQL(TABLE_FAVORITE_CREATE);
            db.execSQL(TABLE_MULTIPROFILE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Log.d(TAG, "[onUpgrade] from version " + oldVersion + " to " + newVersion);

            // UPDATE if older than 201309043
            if (oldVersion < 201309043) {
                try {
                    // Create the favorite table if missing
                    db.execSQL(TABLE_FAVORITE_CREATE);
                }
                catch (SQLException e) {
                    // A failure is logged and the upgrade still completes. After that, the stored
                    // version is the new one, and this step does not run again.
                    Log.e(TAG, "[onUpgrade] 201309043 update Exception " + e);
                }
            }

            // UPDATE if older than 201610301
            if (oldVersion < 201610301) {
                try {
                    // Create the multiprofile table if missing
                    db.execSQL(TABLE_MULTIPROFILE_CREATE);
                }
                catch (SQLException e) {
                    Log.e(TAG, "[onUpgrade] 201610301 update Exception " + e);
                }
            }
        }
    }

}
