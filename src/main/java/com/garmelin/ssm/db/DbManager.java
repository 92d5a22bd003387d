/*
 * Exposes a static gateway to one shared DbProvider for server logins, bookmarks, favorites and
 * multi-profile rows. initialize must run first: it builds and opens the provider once under a
 * lock, and unitialize closes it and clears it. Every other method first checks the provider and
 * returns a fixed fallback (-1, false or null) or does nothing when it is absent; otherwise it
 * delegates. Most read methods hand the provider's Cursor straight to the caller, while
 * selectBookmarkList turns its cursor into a list of BookmarkData and closes it itself.
 */
package com.garmelin.ssm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;
import android.util.SparseIntArray;

import com.garmelin.ssm.bookmark.BookmarkData;

import java.util.ArrayList;

/**
 * Holds no instance state; all state is the static provider field below, shared by every caller in
 * the process.
 */
public class DbManager {

	static final String Tag = "DbManager";

	/**
	 * Null before initialize, after a failed open, or after unitialize; each wrapper reads it to
	 * choose between delegating and returning its fallback value.
	 */
	private static DbProvider mDbProvider = null;
	/**
	 * Guards creation so that concurrent initialize calls build and open at most one provider.
	 */
	private static final Object PROVIDER_INIT_LOCK = new Object();

	/**
	 * DB 처리를 담당하는 DbProvider instance 를 생성하고 DB 를 open 한다.
	 *
	 * @param ctx Application Context
	 */
	public static void initialize(Context ctx) {

		// The SQLException catch wraps the whole locked block, so a failure thrown by open() is
		// handled below.
		try {
			synchronized (PROVIDER_INIT_LOCK) {
				// Once a provider exists, later calls do nothing and the new ctx is ignored.
				if (mDbProvider == null) {
					mDbProvider = new DbProvider(ctx);
					mDbProvider.open();
				}
			}
		} catch(SQLException e) {
			// A provider whose open() threw is dropped, so a later initialize call tries again
			// with a new instance.
			mDbProvider = null;
			Log.e(Tag, "[Initialize] SQLException : " + e);
		}
	}

	/**
	 * The provider is closed and cleared, so later calls take the null path until initialize
	 * opens a new one.
	 */
	public static void unitialize() {
		// The null check makes a repeated unitialize call a no-op.
		if (mDbProvider != null) {
			mDbProvider.close();
			mDbProvider = null;
		}
	}

	public static long insertServerData(String name, int addressType, String host, int port,
								 String ddnsId, String id, String password, boolean saveId, boolean autoLogin) {

		// -1 is the no-provider result for every insert wrapper; otherwise the provider's own
		// return value passes through unchanged.
		if (mDbProvider == null) {
			return -1;
		} else {
			return mDbProvider.insertServerData(name, addressType, host, port, ddnsId, id, password, saveId, autoLogin);
		}
	}

	public static boolean isExistsServerName(String name) {
		if (mDbProvider == null) {
			return false;
		} else {
			return mDbProvider.isExistsServerName(name);
		}
	}

    /**
     * The cursor is returned as is, so the caller owns it and must close it; null means no
     * provider was open.
     */
    public static Cursor getServerList() {
        if (mDbProvider == null) {
            return null;
        } else {
			return mDbProvider.getServerList();
		}
    }
    
    public static Cursor getLastLoginServer() {
        if (mDbProvider == null) {
            return null;
        } else {
            return mDbProvider.getLastLoginServer();
        }
    }
            
    /**
     * Same pattern as the other cursor readers: null without a provider, else the provider's
     * cursor for that row id.
     */
    public static Cursor getLoginServer(int rowId) {
        if (mDbProvider == null) {
            return null;
        } else {
            return mDbProvider.getLoginServer(rowId);
        }
    }    
    
    /**
     * For every boolean wrapper, false means either no provider or a false result from the
     * provider; the caller cannot tell the two apart.
     */
    public static boolean updateServerData(int rowId, String name, int addressType, String host,
                    int port, String ddnsId, String id, String password, 
                    boolean saveId, boolean autoLogin) {
    	
        if (mDbProvider == null) {
            return false;
        } else {
            return mDbProvider.updateServerData(rowId, name, addressType, host, port, 
                    ddnsId, id, password, saveId, autoLogin);
        }        
    }

    public static boolean updateServerLoginId(int rowId, String id) {
        if (mDbProvider == null) {
            return false;
        } else {
            return mDbProvider.updateServerLoginId(rowId, id);
        }        
    }
    
    public static boolean updateServerLoginPassword(int rowId, String password) {
        if (mDbProvider == null) {
            return false;
        } else {
            return mDbProvider.updateServerLoginPassword(rowId, password);
        }        
    }
    
    public static boolean updateServerSaveId(int rowId, boolean saveId) {   	
        if (mDbProvider == null) {
            return false;
        } else {
            return mDbProvider.updateServerSaveId(rowId, saveId);
        }        
    }
    
    public static boolean updateServerAutoLogin(int rowId, boolean autoLogin) {
        if (mDbProvider == null) {
            return false;
        } else {
            return mDbProvider.updateServerAutoLogin(rowId, autoLogin);
        }         
    }

	public static boolean updateServerLoginTime(int rowId, long loginTime) {
		if (mDbProvider == null) {
			return false;
		} else {
			return mDbProvider.updateServerLoginTime(rowId, loginTime);
		}
	}
    /**
     * Unlike the bookmark and favorite deletes, this one matches the server by name rather than by
     * row id.
     */
    public static boolean deleteServerData(String dev_name) {
        if (mDbProvider == null) {
            return false;
        } else {
            return mDbProvider.deleteServerData(dev_name);
        }        
    }

    /**
     * 해당 서버의 Bookmark 데이터를 로드한다.
     *
     * @param serverRowId 서버 순번
     *
     * @return 북마크 데이터
     */
	public static ArrayList<BookmarkData> selectBookmarkList(int serverRowId) {
		// Null here signals no provider; an empty list instead means a provider was open but the
		// query returned no rows.
		if (mDbProvider == null) {
			return null;
		} else {
			ArrayList<BookmarkData> mBookmarkList = new ArrayList<BookmarkData>();

			BookmarkData mBookmarkItem;
			// This cursor is read fully and closed inside this method, unlike the cursors the
			// other readers return.
			Cursor cursor = mDbProvider.selectBookmarkList(serverRowId);

			// The count check is needed because the do/while reads the current row before it
			// moves, so an empty cursor must skip the loop entirely.
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();

				do {
					mBookmarkItem = new BookmarkData();

					// Column indexes are looked up by name on every row, so this relies on the
					// query returning these exact column names, rowid included.
					mBookmarkItem.rowId = cursor.getInt(cursor.getColumnIndex("rowid"));
					mBookmarkItem.thumbnail = cursor.getBlob(cursor.getColumnIndex("thumbnail"));
					mBookmarkItem.deviceUid = cursor.getString(cursor.getColumnIndex("device_uid"));
					mBookmarkItem.deviceName  = cursor
							.getString(cursor.getColumnIndex("device_name"));
					mBookmarkItem.time  = cursor.getLong(cursor.getColumnIndex("time"));
					mBookmarkItem.comment  = cursor.getString(cursor.getColumnIndex("comment"));
					mBookmarkItem.cameraUid = cursor.getString(cursor.getColumnIndex("camera_uid"));
					mBookmarkItem.cameraName = cursor.getString(cursor.getColumnIndex("camera_name"));
					mBookmarkItem.overlap = cursor.getInt(cursor.getColumnIndex("overlap"));
					mBookmarkItem.dst = cursor.getString(cursor.getColumnIndex("dst"));
					// Items are appended in the cursor's order, one new BookmarkData per row.
					mBookmarkList.add(mBookmarkItem);

				} while(cursor.moveToNext());
			}
			// Closed on both the empty and the non-empty path.
			cursor.close();

			return mBookmarkList;
		}
	}

	/**
	 * With no provider the insert is skipped and -1 is returned.
	 */
	public static long insertBookmarkItem(int serverRowId, byte[] thumbnail, String deviceUid,
										  String deviceName, long time, String comment, String cameraUid, String cameraName,
										  int overlap, String dst) {
		if (mDbProvider == null) {
			return -1;
		} else {
			return mDbProvider.insertBookmarkItem(serverRowId, thumbnail, deviceUid,
					deviceName, time, comment, cameraUid, cameraName, overlap, dst);
		}
	}

	public static boolean deleteBookmarkAllItem(int serverRowId) {
		if (mDbProvider == null) {
			return false;
		} else {
			return mDbProvider.deleteBookmarkAllItem(serverRowId);
		}
	}
	
	public static boolean deleteBookmarkLastItem(int serverRowId) {
		if (mDbProvider == null) {
			return false;
		} else {
			return mDbProvider.deleteBookmarkLastItem(serverRowId);
		}		
	}

	public static boolean deleteBookmarkItem(int rowId) {
		if (mDbProvider == null) {
			return false;
		} else {
			return mDbProvider.deleteBookmarkItem(rowId);
		}
	}

	public static boolean deleteBookmarkItemByServer(int serverRowId) {
		if (mDbProvider == null) {
			return false;
		} else {
			return mDbProvider.deleteBookmarkItemByServer(serverRowId);
		}
	}

	public static boolean updateBookmarkComment(int rowId, String comment) {
		if (mDbProvider == null) {
			return false;
		} else {
			return mDbProvider.updateBookmarkComment(rowId, comment);
		}
	}
        
        /**
         * This overload takes no server id and returns the provider's cursor from its no-argument
         * query; the caller must close it.
         */
        public static Cursor selectFavoriteList() {
            if (mDbProvider == null) {
                return null;
            } else {
                    return mDbProvider.selectFavoriteList();
            }
        }

	/**
	 * Same as above, but delegates to the provider query keyed by the server row id.
	 */
	public static Cursor selectFavoriteList(int serverRowId) {
		if (mDbProvider == null) {
			return null;
		} else {
			return mDbProvider.selectFavoriteList(serverRowId);
		}
	}

	public static Cursor selectFavoriteItem(int rowId) {
		if (mDbProvider == null) {
			return null;
		} else {
			return mDbProvider.selectFavoriteItem(rowId);
		}
	}

	/**
	 * The camera uid is passed as a byte array here, while bookmark and multi-profile inserts take
	 * it as a String.
	 */
	public static long insertFavoriteItem(int serverRowId, byte[] thumbnail, byte[] cameraUid,
								  String comment, long updateTime) {
		if (mDbProvider == null) {
			return -1;
		} else {
			return mDbProvider.insertFavoriteItem(serverRowId, thumbnail, cameraUid, comment, updateTime);
		}
	}

	public static boolean updateFavoriteItem(int rowId, byte[] thumbnail, long updateTime) {
		if (mDbProvider == null) {
			return false;
		} else {
			return mDbProvider.updateFavoriteItem(rowId, thumbnail, updateTime);
		}
	}

	public static boolean deleteFavoriteItem(int rowId) {
		if (mDbProvider == null) {
			return false;
		} else {
			return mDbProvider.deleteFavoriteItem(rowId);
		}
	}

	public static boolean updateFavoriteComment(int rowId, String comment) {
		if (mDbProvider == null) {
			return false;
		} else {
			return mDbProvider.updateFavoriteComment(rowId, comment);
		}
	}

	/**
	 * With no provider the sequence map is silently dropped, and as a void method it gives the
	 * caller no sign that nothing was written.
	 */
	public static void updateFavoriteSequence(SparseIntArray sequenceMap) {
		if (mDbProvider != null) {
			mDbProvider.updateFavoriteSequence(sequenceMap);
		}
	}

        public static boolean deleteFavoriteAllItem(int serverRowId) {
            if (mDbProvider == null) {
                return false;
            } else {
                    return mDbProvider.deleteFavoriteAllItem(serverRowId);
            }
        }
        
	public static boolean deleteFavoriteLastItem(int serverRowId) {
		if (mDbProvider == null) {
			return false;
		} else {
			return mDbProvider.deleteFavoriteLastItem(serverRowId);
		}		
	}
        
	/**
	 * The caller must close the returned cursor; null means no provider.
	 */
	public static Cursor selectMultiProfileList(int serverRowId) {
		if (mDbProvider == null) {
			return null;
		} else {
			return mDbProvider.selectMultiProfileList(serverRowId);
		}
	}

	public static long insertMultiProfileItem(int serverRowId, String cameraUid, int profileIndex) {
		if (mDbProvider == null) {
			return -1;
		} else {
			return mDbProvider.insertMultiProfileItem(serverRowId, cameraUid, profileIndex);
		}
	}

	/**
	 * Changes only the profile index of an existing row, found by its row id.
	 */
	public static boolean updateMultiProfileItem(int rowId, int profileIndex) {
		if (mDbProvider == null) {
			return false;
		} else {
			return mDbProvider.updateMultiProfileItem(rowId, profileIndex);
		}
	}
}
