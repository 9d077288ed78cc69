/*
 * Stores and reads download records in a single SQLite table, with one row per download keyed by a
 * unique id, and maps each row to and from a DownloadBean. Every public method opens its own
 * database handle from the shared DatabaseHelper, runs one query or write, and closes the handle
 * before returning, so calls do not depend on each other's order. Inserts, deletes and the
 * field-by-field update methods pass their result to updateMarketApplication, which rebuilds the
 * application-wide map of downloaded apps whenever that result is not -1. List queries select rows
 * by literal status codes and build beans through getDownloadBeanFromCursor.
 */
package com.obnero.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obnero.MarketApplication;
import com.obnero.download.DownloadConstant.DownloadStatus;
import com.obnero.util.AppPackageUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBDownloadDao {
    private final static String TAG = "DownloadDao";
    /**
     * Builds each database handle. One helper per DAO, and every method closes the handle it
     * opened.
     */
    private DatabaseHelper dbHelper;

    /**
     * Kept only so updateMarketApplication can pass it to AppPackageUtils.loadAllDownloadApp when
     * the app map is rebuilt.
     */
    private Context context;

    public DBDownloadDao(Context context) {
        dbHelper = new DatabaseHelper(context);
        this.context = context;

    }
    /**
     * Projection shared by every full-row query. getDownloadBeanFromCursor looks columns up by
     * name, so their order here does not matter, but each column it reads must be listed here or
     * getColumnIndexOrThrow throws. IS_COLLECT is selected but never copied into the bean.
     */
    private String[] columns = new String[] { DownloadBeanColumn.KEY_UNIUQE_ID, DownloadBeanColumn.KEY_RESOURCE_ID, DownloadBeanColumn.KEY_DOWNLOAD_URL, DownloadBeanColumn.KEY_LOCAL_PATH,
            DownloadBeanColumn.KEY_STATUS, DownloadBeanColumn.KEY_FILENAME, DownloadBeanColumn.KEY_DOWNLOAD_PROGRESS,DownloadBeanColumn.KEY_FILESIZE, DownloadBeanColumn.KEY_CURRENT_DOWNLOAD_SIZE, DownloadBeanColumn.KEY_DOWNLOAD_TIME,DownloadBeanColumn.KEY_APP_VERSIONCODE, DownloadBeanColumn.KEY_EXTEND, DownloadBeanColumn.KEY_ICONDOWNLOAD_URL,
            DownloadBeanColumn.IS_COLLECT };

    /**
     * Inserts one new row from every bean field except the detail URL, which goes to IS_COLLECT
     * only through updateDownloadBeanByUrl. The unique id column is the table's primary key, so
     * inserting an id that already exists fails and the row is not replaced.
     */
    public void add(DownloadBean downloadBean) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DownloadBeanColumn.KEY_UNIUQE_ID, downloadBean.getUniqueId());
        values.put(DownloadBeanColumn.KEY_DOWNLOAD_URL, downloadBean.getUrl());
        values.put(DownloadBeanColumn.KEY_RESOURCE_ID, downloadBean.getResourceId());
        values.put(DownloadBeanColumn.KEY_STATUS, downloadBean.getStatus());
        Log.e("StoneDownloadDao", "status:"+downloadBean.getStatus());
        values.put(DownloadBeanColumn.KEY_FILENAME, downloadBean.getFilename());
        values.put(DownloadBeanColumn.KEY_DOWNLOAD_PROGRESS, downloadBean.getProgress());
        values.put(DownloadBeanColumn.KEY_LOCAL_PATH, downloadBean.getLocalPath());
        values.put(DownloadBeanColumn.KEY_FILESIZE, downloadBean.getFileSize());
        values.put(DownloadBeanColumn.KEY_CURRENT_DOWNLOAD_SIZE, downloadBean.getCurrentDownloadSize());
        // A missing download time is filled with the current time on the caller's bean itself, so
        // after the call the caller sees the same time that was stored.
        if (downloadBean.getDownloadTime() == null) {
            downloadBean.setDownloadTime(new Date());
        }
        // Time is stored as epoch milliseconds in an integer column. getDownloadBeanFromCursor
        // turns it back into a Date, and the lists sorted by download time rely on this number.
        values.put(DownloadBeanColumn.KEY_DOWNLOAD_TIME, downloadBean.getDownloadTime().getTime());
        values.put(DownloadBeanColumn.KEY_EXTEND, downloadBean.getExtend());
        values.put(DownloadBeanColumn.KEY_APP_VERSIONCODE, downloadBean.getAppVersionCode());
        values.put(DownloadBeanColumn.KEY_ICONDOWNLOAD_URL, downloadBean.getIconDownloadUrl());
        // SQLiteDatabase.insert reports failure, such as a duplicate unique id, by returning -1
        // rather than throwing. Success returns the new row id.
        long index=db.insert(DBInfo.T_DOWNLOAD, null, values);
        Log.e("DownloadDaoStone", "插入数据到数据库里返回值是："+index);
        if(index!=-1){
        	Log.e("DownloadDaoStone", "插入成功");
        }

        // Passes the row id on, so a failed insert (-1) leaves the app map as it was and any
        // successful insert rebuilds it.
        updateMarketApplication(index);
        if (db != null)
            db.close();
    }

    /**
     * 修改下载app信息，刷新下载信息列表
     *
     * @param i
     */
    private void updateMarketApplication(long i) {

        // Callers pass a row id or an affected-row count, and only -1 means failure. A count of 0
        // therefore still rebuilds the map, for example after a delete or update that matched no
        // row.
        if (i != -1) {
            MarketApplication marketApplication = MarketApplication
                    .getInstance();
            marketApplication.setDownLoadAppMap(AppPackageUtils
                    .loadAllDownloadApp(context));
        }
    }

    /**
     * Deletes every row whose download URL equals the argument. String.valueOf turns a null URL
     * into the text "null", so a null argument matches only rows storing that exact text.
     */
    public void delete(String url) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long i = db.delete(DBInfo.T_DOWNLOAD, DownloadBeanColumn.KEY_DOWNLOAD_URL + "=?",
                new String[] { String.valueOf(url) });
        if (db != null)
            db.close();
        // The delete count is never -1, so the app map is rebuilt after every call, even one that
        // removed nothing. The handle is closed first here, while deleteByResourceID rebuilds
        // before closing.
        updateMarketApplication(i);
    }

    /**
     * Removes every row with this resource id. The count, even 0, drives the reload.
     */
    public void deleteByResourceID(String resourceID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count=db.delete(DBInfo.T_DOWNLOAD, DownloadBeanColumn.KEY_RESOURCE_ID + "=?",
                new String[] { String.valueOf(resourceID) });
        Log.e(TAG, "deleteByResourceID()~~a"+count);
        updateMarketApplication(count);
        if (db != null)
            db.close();
    }

    /**
     * Returns the row stored for this download URL, or null when no row matches or the query
     * throws.
     */
    public DownloadBean getByDownloadUrl(String url) {
        Log.i("getByDownloadUrl", url);
        SQLiteDatabase db = null;
        Cursor mCursor = null;
        DownloadBean downloadBean = null;
        try {

            db = dbHelper.getReadableDatabase();
            String selection = DownloadBeanColumn.KEY_DOWNLOAD_URL + "=?";

            // This is a DISTINCT query over all projected columns. Rows that differ in any column
            // still come back separately.
            mCursor = db.query(true, DBInfo.T_DOWNLOAD, columns, selection, new String[] { String.valueOf(url) }, null, null, null, null);
            if (mCursor!=null) {
                mCursor.moveToFirst();
                // Each pass overwrites the bean, so if several rows share the URL the last one the
                // cursor returns wins. With no rows, moveToFirst leaves the cursor after the end,
                // the loop is skipped and null is returned.
                while (!mCursor.isAfterLast()) {
                    downloadBean = getDownloadBeanFromCursor(mCursor);
                    mCursor.moveToNext();
                }
                // Returning inside try still runs the finally block, so the cursor and database
                // are closed on this path too.
                return downloadBean;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            downloadBean = null;
        } finally {
            if (mCursor != null)
                mCursor.close();
            if (db != null)
                db.close();
        }
        return downloadBean;
    }

    /**
     * Same lookup as getByDownloadUrl but matched on the local file path. The last matching row
     * wins and null means no row or an error.
     */
    public DownloadBean getByLocalPath(String path) {
        SQLiteDatabase db = null;
        Cursor mCursor = null;
        DownloadBean downloadBean = null;
        try {
            db = dbHelper.getReadableDatabase();
            String selection = DownloadBeanColumn.KEY_LOCAL_PATH + "=?";

            mCursor = db.query(true, DBInfo.T_DOWNLOAD, columns, selection, new String[] { String.valueOf(path) }, null, null, null, null);
            if (mCursor!=null) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    downloadBean = getDownloadBeanFromCursor(mCursor);
                    mCursor.moveToNext();
                }
                return downloadBean;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            downloadBean = null;
        } finally {
            if (mCursor != null)
                mCursor.close();
            if (db != null)
                db.close();
        }
        return downloadBean;
    }

    /**
     * Looks up the row for a unique id. Because that column is the primary key, at most one row
     * can match.
     */
    public DownloadBean getByUniqueId(String uniqueId) {
        SQLiteDatabase db = null;
        Cursor mCursor = null;
        DownloadBean downloadBean = null;
        try {
            db = dbHelper.getReadableDatabase();


            String selection = DownloadBeanColumn.KEY_UNIUQE_ID + "=?";
            // If the handle is not open, no query runs and the method falls through to return
            // null, just as when nothing matches.
            if(db.isOpen())
            {
                mCursor = db.query(true, DBInfo.T_DOWNLOAD, columns, selection, new String[] { String.valueOf(uniqueId) },null, null, null, null);
                if (mCursor!=null) {
                    mCursor.moveToFirst();
                    while (!mCursor.isAfterLast()) {
                        downloadBean = getDownloadBeanFromCursor(mCursor);
                        mCursor.moveToNext();
                    }
                    return downloadBean;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            downloadBean = null;
        } finally {
            if (mCursor != null)
                mCursor.close();
            if (db != null)
                db.close();
        }
        return downloadBean;
    }

    /**
     * Returns 0 both when no row has this URL and when the lookup failed, so callers cannot tell
     * those cases apart from a stored status of 0.
     */
    public int getDownloadStatus(String url) {
        DownloadBean downloadBean = getByDownloadUrl(url);
        int status = 0;
        if (downloadBean != null) {
            status = downloadBean.getStatus();
        }
        return status;
    }

    /**
     * 根据downloadUrl修改数据库数据
     * @param downloadBean
     */
    public void updateDownloadBeanByUrl(DownloadBean downloadBean) {
        SQLiteDatabase db = null;
        try {

            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Starts at -1 so that, when the handle is not open and no update runs,
            // updateMarketApplication skips the rebuild.
            long i = -1l;
            if (downloadBean.getCurrentDownloadSize() != 0) {
                values.put(DownloadBeanColumn.KEY_CURRENT_DOWNLOAD_SIZE, downloadBean.getCurrentDownloadSize());
            }
            if (downloadBean.getFilename() != null) {
                values.put(DownloadBeanColumn.KEY_FILENAME, downloadBean.getFilename());
            }
            if (downloadBean.getFileSize() != 0) {
                values.put(DownloadBeanColumn.KEY_FILESIZE, downloadBean.getFileSize());
            }
            if (downloadBean.getLocalPath() != null) {
                values.put(DownloadBeanColumn.KEY_LOCAL_PATH, downloadBean.getLocalPath());
            }
            // The progress column is touched only when the bean's progress is non-zero. A cancel
            // with progress 50 stores 0, while a cancel with progress 0 leaves the stored progress
            // unchanged.
            if (downloadBean.getProgress() != 0) {
                if(downloadBean.getStatus()==DownloadStatus.CANCEL){
                    values.put(DownloadBeanColumn.KEY_DOWNLOAD_PROGRESS, 0);
                }else{
                    values.put(DownloadBeanColumn.KEY_DOWNLOAD_PROGRESS, downloadBean.getProgress());
                }

            }
            if (downloadBean.getResourceId() != null) {
                values.put(DownloadBeanColumn.KEY_RESOURCE_ID, downloadBean.getResourceId());
            }
            // Status 0 counts as "not set", so a status of 0 cannot be written through this
            // method.
            if (downloadBean.getStatus() != 0) {
                Log.i("db.getStatus()", downloadBean.getStatus()+"     db.getStatus()");
                values.put(DownloadBeanColumn.KEY_STATUS, downloadBean.getStatus());
            }
            if (downloadBean.getExtend() != null) {
                values.put(DownloadBeanColumn.KEY_EXTEND, downloadBean.getExtend());
            }
            if (downloadBean.getIconDownloadUrl() != null) {
                values.put(DownloadBeanColumn.KEY_ICONDOWNLOAD_URL, downloadBean.getIconDownloadUrl());
            }
            // The bean's detail URL is stored in the IS_COLLECT column. This is the only method in
            // this class that writes that column.
            if (downloadBean.getAppDetailUrl() != null) {
                values.put(DownloadBeanColumn.IS_COLLECT, downloadBean.getAppDetailUrl());
            }

            // Every row whose download URL equals the bean's URL gets the same values. A null URL
            // is matched as the text "null".
            String whereCause = DownloadBeanColumn.KEY_DOWNLOAD_URL + "=?";
            if(db.isOpen())
            {
                i = db.update(DBInfo.T_DOWNLOAD, values, whereCause, new String[] { String.valueOf(downloadBean.getUrl()) });
            }
            // Runs inside try, so an exception from the update skips the rebuild and is only
            // logged.
            updateMarketApplication(i);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Same partial update as updateDownloadBeanByUrl, with the same zero and null skipping. It is
     * keyed on the unique id, so it changes at most one row. It has no CANCEL progress rule, no
     * IS_COLLECT write and no isOpen check.
     */
    public void updateDownloadBeanByUniqueId(DownloadBean downloadBean) {
        SQLiteDatabase db = null;
        try {

            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (downloadBean.getCurrentDownloadSize() != 0) {
                values.put(DownloadBeanColumn.KEY_CURRENT_DOWNLOAD_SIZE, downloadBean.getCurrentDownloadSize());
            }
            if (downloadBean.getFilename() != null) {
                values.put(DownloadBeanColumn.KEY_FILENAME, downloadBean.getFilename());
            }
            if (downloadBean.getFileSize() != 0) {
                values.put(DownloadBeanColumn.KEY_FILESIZE, downloadBean.getFileSize());
            }
            if (downloadBean.getLocalPath() != null) {
                values.put(DownloadBeanColumn.KEY_LOCAL_PATH, downloadBean.getLocalPath());
            }
            if (downloadBean.getProgress() != 0) {
                values.put(DownloadBeanColumn.KEY_DOWNLOAD_PROGRESS, downloadBean.getProgress());
            }
            if (downloadBean.getResourceId() != null) {
                values.put(DownloadBeanColumn.KEY_RESOURCE_ID, downloadBean.getResourceId());
            }
            if (downloadBean.getStatus() != 0) {
                values.put(DownloadBeanColumn.KEY_STATUS, downloadBean.getStatus());
            }
            if (downloadBean.getExtend() != null) {
                values.put(DownloadBeanColumn.KEY_EXTEND, downloadBean.getExtend());
            }
            if (downloadBean.getIconDownloadUrl() != null) {
                values.put(DownloadBeanColumn.KEY_ICONDOWNLOAD_URL, downloadBean.getIconDownloadUrl());
            }
            String whereCause = DownloadBeanColumn.KEY_UNIUQE_ID + "=?";
            // Returns the number of rows changed, 0 or 1 here. Either value rebuilds the app map.
            long i = db.update(DBInfo.T_DOWNLOAD, values, whereCause, new String[] { String.valueOf(downloadBean.getUniqueId()) });
            Log.e(TAG, "updateDownloadBeanByUniqueId（)--受影响的行数："+i);
            updateMarketApplication(i);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Partial update keyed on the local path. It can change the stored download URL but not the
     * local path, since the path is the match key.
     */
    public void updateDownloadBeanByLocalPath(DownloadBean downloadBean) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (downloadBean.getCurrentDownloadSize() != 0) {
                values.put(DownloadBeanColumn.KEY_CURRENT_DOWNLOAD_SIZE, downloadBean.getCurrentDownloadSize());
            }
            if (downloadBean.getFilename() != null) {
                values.put(DownloadBeanColumn.KEY_FILENAME, downloadBean.getFilename());
            }
            if (downloadBean.getFileSize() != 0) {
                values.put(DownloadBeanColumn.KEY_FILESIZE, downloadBean.getFileSize());
            }
            // Writing the URL here lets a row be re-pointed to a new URL that is found by its file
            // path.
            if (downloadBean.getUrl() != null) {
                values.put(DownloadBeanColumn.KEY_DOWNLOAD_URL, downloadBean.getUrl());
            }
            if (downloadBean.getProgress() != 0) {
                values.put(DownloadBeanColumn.KEY_DOWNLOAD_PROGRESS, downloadBean.getProgress());
            }
            if (downloadBean.getResourceId() != null) {
                values.put(DownloadBeanColumn.KEY_RESOURCE_ID, downloadBean.getResourceId());
            }
            if (downloadBean.getStatus() != 0) {
                values.put(DownloadBeanColumn.KEY_STATUS, downloadBean.getStatus());
            }
            if (downloadBean.getExtend() != null) {
                values.put(DownloadBeanColumn.KEY_EXTEND, downloadBean.getExtend());
            }
            if (downloadBean.getIconDownloadUrl() != null) {
                values.put(DownloadBeanColumn.KEY_ICONDOWNLOAD_URL, downloadBean.getIconDownloadUrl());
            }

            String whereCause = DownloadBeanColumn.KEY_LOCAL_PATH + "=?";
            long i = db.update(DBInfo.T_DOWNLOAD, values, whereCause, new String[] { String.valueOf(downloadBean.getLocalPath()) });
            updateMarketApplication(i);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Wraps the status in a bean that has only URL and status set, so the update writes just the
     * status column. Passing status 0 produces empty values, and the update fails and is logged.
     */
    public void updateDownloadStatus(String url, int status) {
        DownloadBean downloadBean = new DownloadBean();
        downloadBean.setUrl(url);
        downloadBean.setStatus(status);
        updateDownloadBeanByUrl(downloadBean);
    }

    /**
     * 获取下载任务列表 未下载完成 下载中 停止
     */
    public List<DownloadBean> getDownloadNotCompleteBeans() {
        // Collects rows in any of the three listed status codes. It returns an empty list when
        // none match and null when the cursor is null or the query throws.
        SQLiteDatabase db = null;
        Cursor mCursor = null;
        DownloadBean downloadBean = null;
        List<DownloadBean> downloadBeans = null;
        try {
            downloadBeans = new ArrayList<DownloadBean>();
            db = dbHelper.getReadableDatabase();
            // Status codes are written as literals in the SQL rather than taken from
            // DownloadStatus, so if those constants change, this filter must be changed by hand.
            String selection = DownloadBeanColumn.KEY_STATUS + " in (6, 4,3)";
            mCursor = db.query(true, DBInfo.T_DOWNLOAD, columns, selection, null, null, null, null, null);
            // This early return still runs finally, so resources are closed even though the
            // prepared list is discarded.
            if (mCursor == null) {
                return null;
            }
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                downloadBean = getDownloadBeanFromCursor(mCursor);
                downloadBeans.add(downloadBean);
                mCursor.moveToNext();
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            downloadBeans = null;
        } finally {
            if (mCursor != null)
                mCursor.close();
            if (db != null)
                db.close();
        }
        return downloadBeans;
    }

    /**
     * 获取下载任务列表 完成 正常 已安装
     *
     * @return
     */
    public List<DownloadBean> getOverBeans() {
        // Same pattern as getDownloadNotCompleteBeans, for status codes 2, 7 and 8. The result is
        // an empty list when nothing matches and null on error.
        SQLiteDatabase db = null;
        Cursor mCursor = null;
        DownloadBean downloadBean = null;
        List<DownloadBean> downloadBeans = null;
        try {
            downloadBeans = new ArrayList<DownloadBean>();
            db = dbHelper.getReadableDatabase();
            String selection = DownloadBeanColumn.KEY_STATUS + " in (2,7,8)";
            mCursor = db.query(true, DBInfo.T_DOWNLOAD, columns, selection, null, null, null, null, null);
            if (mCursor == null) {
                return null;
            }
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                downloadBean = getDownloadBeanFromCursor(mCursor);
                downloadBeans.add(downloadBean);
                mCursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG+"异常：", e.getMessage(), e);
            downloadBeans = null;
        }
        finally {
            if (mCursor != null)
                mCursor.close();
            if (db != null)
                db.close();
        }
        return downloadBeans;
    }

    /**
     * 获取 所有下载信息列表
     *
     * @return
     */
    public List<DownloadBean> getDownloadAllBeans() {
        // Reads every row with no filter and no sort order, so the list order is whatever SQLite
        // returns.
        SQLiteDatabase db = null;
        Cursor mCursor = null;
        DownloadBean downloadBean = null;
        List<DownloadBean> downloadBeans = null;
        try {
            downloadBeans = new ArrayList<DownloadBean>();
            db = dbHelper.getReadableDatabase();
            // DISTINCT over the full projection removes only rows that are identical in every
            // selected column.
            mCursor = db.query(true, DBInfo.T_DOWNLOAD, columns, null, null, null, null, null, null);
            if (mCursor == null) {
                return null;
            }
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                downloadBean = getDownloadBeanFromCursor(mCursor);
                downloadBeans.add(downloadBean);
                mCursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG+"异常", e.getMessage(), e);
            downloadBeans = null;
        }finally {
            if (mCursor != null)
                mCursor.close();
            if (db != null)
                db.close();
        }
        return downloadBeans;
    }

    /**
     * 根据UNIQUEID修改信息状态
     * @param uniqueId
     * @param status
     */
    public void updateStatusByUniqueId(String uniqueId, int status) {
        DownloadBean downloadBean = new DownloadBean();
        downloadBean.setUniqueId(uniqueId);
        downloadBean.setStatus(status);
        // Status 0 is skipped by the partial update, so updateStatusByUniqueId(id, 0) writes
        // nothing and only logs the resulting exception.
        updateDownloadBeanByUniqueId(downloadBean);
    }



    /**
     * 获取已完成的信息列表
     *
     * @return
     */
    public List<DownloadBean> getDownloadedBeans() {
        // Returns status-2 rows, newest download time first. The result is empty when none match
        // and null on error.
        SQLiteDatabase db = null;
        Cursor mCursor = null;
        DownloadBean downloadBean = null;
        List<DownloadBean> downloadBeans = null;
        try {

            downloadBeans = new ArrayList<DownloadBean>();
            db = dbHelper.getReadableDatabase();
            String selection = DownloadBeanColumn.KEY_STATUS + " in (2)";
            String sortOrder = DownloadBeanColumn.KEY_DOWNLOAD_TIME + " DESC";
            mCursor = db.query(true, DBInfo.T_DOWNLOAD, columns, selection, null, null, null, sortOrder, null);
            if (mCursor == null) {
                return null;
            }
            mCursor.getCount();
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                downloadBean = getDownloadBeanFromCursor(mCursor);
                downloadBeans.add(downloadBean);
                mCursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            downloadBeans = null;
        } finally {
            if (mCursor != null)
                mCursor.close();
            if (db != null)
                db.close();
        }
        return downloadBeans;
    }
    /**
     * 获取已经安装的信息列表
     *
     * @return
     */
    public List<DownloadBean> getAllInstalledBeans() {
        // Unlike the other list queries, this one returns null for an empty result as well as on
        // error, so callers must null-check even when there is simply nothing to show.
        SQLiteDatabase db = null;
        Cursor mCursor = null;
        DownloadBean downloadBean = null;
        List<DownloadBean> downloadBeans = null;
        try {
            downloadBeans = new ArrayList<DownloadBean>();
            db = dbHelper.getReadableDatabase();
            // Code 0 is in the set because it is also the value read from a row whose status
            // column is NULL, and because the partial updates never write 0.
            String selection = DownloadBeanColumn.KEY_STATUS + " in (7,0)";
            String sortOrder = DownloadBeanColumn.KEY_DOWNLOAD_TIME + " DESC";
            mCursor = db.query(true, DBInfo.T_DOWNLOAD, columns, selection,
                    null, null, null,
                    sortOrder, null);

            if (mCursor == null || mCursor.getCount() == 0) {
                return null;
            }
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                downloadBean = getDownloadBeanFromCursor(mCursor);
                downloadBeans.add(downloadBean);
                mCursor.moveToNext();
            }
            Log.e(TAG, "getAllInstalledBeans()~~~downloadBeans.size():"+downloadBeans.size());

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            downloadBeans = null;
        } finally {
            if (mCursor != null)
                mCursor.close();
            if (db != null)
                db.close();
        }
        return downloadBeans;
    }
    /**
     * 获取正在下载的信息列表
     *
     */
    public List<DownloadBean> getDownloadingBeans() {
        // Rows with status code 6 only, in unspecified order. The result is empty when none match
        // and null on error.
        SQLiteDatabase db = null;
        Cursor mCursor = null;
        DownloadBean downloadBean = null;
        List<DownloadBean> downloadBeans = null;
        try {
            downloadBeans = new ArrayList<DownloadBean>();
            db = dbHelper.getReadableDatabase();
            String selection = DownloadBeanColumn.KEY_STATUS + " in (6)";
            mCursor = db.query(true, DBInfo.T_DOWNLOAD, columns, selection, null, null, null, null, null);
            if (mCursor == null) {
                return null;
            }
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                downloadBean = getDownloadBeanFromCursor(mCursor);
                downloadBeans.add(downloadBean);
                mCursor.moveToNext();
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            downloadBeans = null;
        } finally {
            if (mCursor != null)
                mCursor.close();
            if (db != null)
                db.close();
        }
        return downloadBeans;
    }
    /**
     * 获取等待中的下载列表
     *
     * @return
     */
    public List<DownloadBean> getQueueBeans() {
        // Rows with status code 5 only, in unspecified order. The result is empty when none match
        // and null on error.
        SQLiteDatabase db = null;
        Cursor mCursor = null;
        DownloadBean downloadBean = null;
        List<DownloadBean> downloadBeans = null;
        try {

            downloadBeans = new ArrayList<DownloadBean>();
            db = dbHelper.getReadableDatabase();
            String selection = DownloadBeanColumn.KEY_STATUS + " in (5)";
            mCursor = db.query(true, DBInfo.T_DOWNLOAD, columns, selection, null,
                    null, null, null, null);
            if (mCursor == null) {
                return null;
            }

            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                downloadBean = getDownloadBeanFromCursor(mCursor);
                downloadBeans.add(downloadBean);
                mCursor.moveToNext();
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            downloadBeans = null;
        } finally {
            if (mCursor != null)
                mCursor.close();
            if (db != null)
                db.close();
        }
        return downloadBeans;
    }
    /**
     * 扩展获取已完成下载信息列表
     *
     * @return
     */
    public List<DownloadBean> getDownloadedBeansByExtend() {
        // Same query as getDownloadedBeans, including the download-time ordering. It applies no
        // extend filter even though the name mentions one.
        SQLiteDatabase db = null;
        Cursor mCursor = null;
        DownloadBean downloadBean = null;
        List<DownloadBean> downloadBeans = null;
        try {
            downloadBeans = new ArrayList<DownloadBean>();
            db = dbHelper.getReadableDatabase();
            String selection = DownloadBeanColumn.KEY_STATUS + " in (2)";
            String sortOrder = DownloadBeanColumn.KEY_DOWNLOAD_TIME + " DESC";
            mCursor = db.query(true, DBInfo.T_DOWNLOAD, columns, selection, null, null, null, sortOrder,
                    null);
            if (mCursor == null) {
                return null;
            }
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                downloadBean = getDownloadBeanFromCursor(mCursor);
                downloadBeans.add(downloadBean);
                mCursor.moveToNext();
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            downloadBeans = null;
        } finally {
            if (mCursor != null)
                mCursor.close();
            if (db != null)
                db.close();
        }
        return downloadBeans;
    }

    /**
     * 扩展获取已完成下载信息列表
     *
     * @return
     */
    public List<DownloadBean> getDownloadedBeansByExtend(String extend) {
        SQLiteDatabase db = null;
        Cursor mCursor = null;
        DownloadBean downloadBean = null;
        List<DownloadBean> downloadBeans = null;
        try {
            downloadBeans = new ArrayList<DownloadBean>();
            db = dbHelper.getReadableDatabase();
            // The extend argument is used as a LIKE pattern, so callers supply any % or _
            // wildcards. Without them it matches only the whole value, and SQLite's default LIKE
            // ignores ASCII letter case.
            String selection = DownloadBeanColumn.KEY_STATUS + " in (2)"
                    + " AND _extend LIKE ?";
            String sortOrder = DownloadBeanColumn.KEY_DOWNLOAD_TIME + " DESC";
            // String.valueOf on a null extend gives the text "null", which is then used as the
            // pattern.
            mCursor = db.query(true, DBInfo.T_DOWNLOAD, columns, selection, new String[] { String.valueOf(extend) }, null, null, sortOrder,
                    null);
            if (mCursor == null) {
                return null;
            }
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                downloadBean = getDownloadBeanFromCursor(mCursor);
                downloadBeans.add(downloadBean);
                mCursor.moveToNext();
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            downloadBeans = null;
        } finally {
            if (mCursor != null)
                mCursor.close();
            if (db != null)
                db.close();
        }
        return downloadBeans;

    }
    /**
     * 扩展获取未完成下载的信息列表
     *
     * @return
     */
    public List<DownloadBean> getDownloadNotCompleteBeansByExtend(String extend) {
        SQLiteDatabase db = null;
        Cursor mCursor = null;
        DownloadBean downloadBean = null;
        List<DownloadBean> downloadBeans = null;
        try {
            downloadBeans = new ArrayList<DownloadBean>();
            db = dbHelper.getReadableDatabase();
            // Adds code 5 to the set used by getDownloadNotCompleteBeans and filters on extend
            // with LIKE, using the same wildcard and null rules as the method above. The result is
            // in unspecified order.
            String selection = DownloadBeanColumn.KEY_STATUS + " in (6, 4,3,5) and _extend like ?";
            mCursor = db.query(true, DBInfo.T_DOWNLOAD, columns, selection, new String[] { String.valueOf(extend) }, null, null, null, null);
            if (mCursor == null) {
                return null;
            }
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                downloadBean = getDownloadBeanFromCursor(mCursor);
                downloadBeans.add(downloadBean);
                mCursor.moveToNext();
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            downloadBeans = null;
        } finally {
            if (mCursor != null)
                mCursor.close();
            if (db != null)
                db.close();
        }
        return downloadBeans;
    }

    /**
     * 获取停止下载的列表
     *
     * @return
     */
    public List<DownloadBean> getStopedDownloadingBeans() {
        // Rows with status code 4 or 3, which is the not-complete set without code 6. The result
        // is empty when none match and null on error.
        SQLiteDatabase db = null;
        Cursor mCursor = null;
        DownloadBean downloadBean = null;
        List<DownloadBean> downloadBeans = null;
        try {

            downloadBeans = new ArrayList<DownloadBean>();
            db = dbHelper.getReadableDatabase();
            String selection = DownloadBeanColumn.KEY_STATUS + " in (4,3)";
            mCursor = db.query(true, DBInfo.T_DOWNLOAD, columns, selection, null,
                    null, null, null, null);
            if (mCursor == null) {
                return null;
            }
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                downloadBean = getDownloadBeanFromCursor(mCursor);
                downloadBeans.add(downloadBean);
                mCursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            downloadBeans = null;
        } finally {
            if (mCursor != null)
                mCursor.close();
            if (db != null)
                db.close();
        }
        return downloadBeans;
    }

    /**
     * Returns the stored progress for a URL: 0 when no row matches, -1 if the query throws, and
     * otherwise the value from the last matching row.
     */
    public int getDownloadingProgressByUrl(String url) {
        SQLiteDatabase db = null;
        Cursor mCursor = null;
        int progress = 0;

        try {
            db = dbHelper.getReadableDatabase();
            // This local projection hides the field of the same name and fetches only the two
            // columns this method reads.
            String[] columns = new String[]{DownloadBeanColumn.KEY_DOWNLOAD_URL, DownloadBeanColumn.KEY_DOWNLOAD_PROGRESS};
            String selection = DownloadBeanColumn.KEY_DOWNLOAD_URL + "=?";
            // Uses the non-distinct query overload. This does not change the result, since only
            // one progress value is kept.
            mCursor = db.query(DBInfo.T_DOWNLOAD, columns, selection, new String[] { String.valueOf(url) }, null, null, null);
            if (mCursor == null) {
                return 0;
            }
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                progress = mCursor.getInt(mCursor.getColumnIndexOrThrow(DownloadBeanColumn.KEY_DOWNLOAD_PROGRESS));
                mCursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            progress = -1;
        } finally {
            if (mCursor != null)
                mCursor.close();
            if (db != null)
                db.close();
        }
        return progress;
    }

    /**
     * Writes both values unconditionally, so unlike the partial updates it can reset progress or
     * size to 0. It changes every row with this URL.
     */
    public void updateDownloadProgress(String url, int progress, long currentDownloadSize) {

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(DownloadBeanColumn.KEY_CURRENT_DOWNLOAD_SIZE, currentDownloadSize);
            values.put(DownloadBeanColumn.KEY_DOWNLOAD_PROGRESS, progress);
            String wherseCause = DownloadBeanColumn.KEY_DOWNLOAD_URL + "=?";

            if(db.isOpen())
            {
                // The row count is discarded and the app map is not rebuilt, so progress writes do
                // not trigger the map reload the other writes cause.
                db.update(DBInfo.T_DOWNLOAD, values, wherseCause, new String[] { String.valueOf(url) });
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {

            if (db != null)
                db.close();
        }
    }

    /**
     * Maps the cursor's current row into a new bean. The caller must have moved the cursor onto a
     * valid row and queried with the shared columns projection, or getColumnIndexOrThrow throws
     * IllegalArgumentException.
     */
    private DownloadBean getDownloadBeanFromCursor(Cursor mCursor) {
        String uniqueId = mCursor.getString(mCursor.getColumnIndexOrThrow(DownloadBeanColumn.KEY_UNIUQE_ID));
        String resourceId = mCursor.getString(mCursor.getColumnIndexOrThrow(DownloadBeanColumn.KEY_RESOURCE_ID));
        String url = mCursor.getString(mCursor.getColumnIndexOrThrow(DownloadBeanColumn.KEY_DOWNLOAD_URL));
        // SQLite cursors return 0 from getInt and getLong for NULL values, so missing numeric
        // columns come back as 0 rather than failing.
        int status = mCursor.getInt(mCursor.getColumnIndexOrThrow(DownloadBeanColumn.KEY_STATUS));
        String fileName = mCursor.getString(mCursor.getColumnIndexOrThrow(DownloadBeanColumn.KEY_FILENAME));
        String localPath = mCursor.getString(mCursor.getColumnIndexOrThrow(DownloadBeanColumn.KEY_LOCAL_PATH));
        int progress = mCursor.getInt(mCursor.getColumnIndexOrThrow(DownloadBeanColumn.KEY_DOWNLOAD_PROGRESS));
        long fileSize = mCursor.getLong(mCursor.getColumnIndexOrThrow(DownloadBeanColumn.KEY_FILESIZE));
        long currentDownloadSize = mCursor.getLong(mCursor.getColumnIndexOrThrow(DownloadBeanColumn.KEY_CURRENT_DOWNLOAD_SIZE));
        long downloadTime = mCursor.getLong(mCursor.getColumnIndexOrThrow(DownloadBeanColumn.KEY_DOWNLOAD_TIME));
        int versionCode = mCursor.getInt(mCursor.getColumnIndexOrThrow(DownloadBeanColumn.KEY_APP_VERSIONCODE));
        String extend = mCursor.getString(mCursor.getColumnIndexOrThrow(DownloadBeanColumn.KEY_EXTEND));
        String iconDownloadUrl = mCursor.getString(mCursor.getColumnIndexOrThrow(DownloadBeanColumn.KEY_ICONDOWNLOAD_URL));
        DownloadBean downloadBean = new DownloadBean();
        downloadBean.setUniqueId(uniqueId);
        downloadBean.setResourceId(resourceId);
        downloadBean.setUrl(url);
        downloadBean.setLocalPath(localPath);
        downloadBean.setFilename(fileName);
        downloadBean.setStatus(status);
        downloadBean.setProgress(progress);
        downloadBean.setFileSize(fileSize);
        downloadBean.setAppVersionCode(versionCode);
        downloadBean.setCurrentDownloadSize(currentDownloadSize);
        // Turns the stored milliseconds back into a Date. A NULL time reads as 0, which gives the
        // epoch start instead of null.
        downloadBean.setDownloadTime(new Date(downloadTime));
        downloadBean.setExtend(extend);
        downloadBean.setIconDownloadUrl(iconDownloadUrl);
        return downloadBean;
    }



    /**
     * 已经暂停的 底部按钮为 从新下载的
     */
    public List<DownloadBean> getSuspendBeans() {
        SQLiteDatabase db = null;
        Cursor mCursor = null;
        DownloadBean downloadBean = null;
        List<DownloadBean> downloadBeans = null;
        try {

            downloadBeans = new ArrayList<DownloadBean>();
            db = dbHelper.getReadableDatabase();
            String selection = DownloadBeanColumn.KEY_STATUS + " in (4)";
            mCursor = db.query(true, DBInfo.T_DOWNLOAD, columns, selection, null,
                    null, null, null, null);
            if (mCursor == null) {
                return null;
            }
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                downloadBean = getDownloadBeanFromCursor(mCursor);
                downloadBeans.add(downloadBean);
                mCursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            downloadBeans = null;
        } finally {
            if (mCursor != null)
                mCursor.close();
            if (db != null)
                db.close();
        }
        return downloadBeans;
    }

    /**
     * Column names as stored in the database. The spellings are what existing tables on disk use,
     * so changing a value without a schema change makes queries fail against old data.
     */
    public static final class DownloadBeanColumn {
        public static final String KEY_UNIUQE_ID = "_uniuqe_id";
        public static final String KEY_RESOURCE_ID = "_resouce_id";
        public static final String KEY_DOWNLOAD_URL = "_download_url";
        public static final String KEY_FILENAME = "_filename";
        public static final String KEY_LOCAL_PATH = "_local_path";
        /**
         * Not a column in the CREATE TABLE statement below, so it cannot be used in a projection
         * against this table.
         */
        public static final String ICON = "bitmap";
        public static final String KEY_STATUS = "_status";
        public static final String KEY_DOWNLOAD_PROGRESS = "_download_progress";
        public static final String KEY_FILESIZE = "_filesize";
        public static final String KEY_CURRENT_DOWNLOAD_SIZE = "_current_download_size";
        public static final String KEY_DOWNLOAD_TIME = "_download_time";
        public static final String KEY_APP_VERSIONCODE = "_app_versioncode";
        public static final String KEY_EXTEND = "_extend";
        public static final String KEY_ICONDOWNLOAD_URL= "_icondownload_url";
        public static final String IS_COLLECT = "is_collect";
    }

    /**
     * Raising DB_VERSION makes DatabaseHelper.onUpgrade run on the next open, and that deletes all
     * stored downloads.
     */
    public static final class DBInfo {
        public static final String DB_NAME = "download_manager.db";
        public static final String T_DOWNLOAD = "t_download";
        public static final int DB_VERSION = 6;
    }

    /**
     * Opens the download database file named in DBInfo. It creates the table on first use and
     * rebuilds it on any version increase.
     */
    public static final class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * The unique id is declared as unique primary key, which makes duplicate inserts fail. No
         * other column has a constraint, so URLs and local paths may repeat, and the lookups that
         * use them keep only the last row.
         */
        public static final String SQL_CREATE_LOCALBEAN_TAB = "CREATE TABLE " + DBInfo.T_DOWNLOAD + " ("
                + DownloadBeanColumn.KEY_UNIUQE_ID + " text unique primary key, "
                + DownloadBeanColumn.KEY_RESOURCE_ID + " text, "
                + DownloadBeanColumn.KEY_DOWNLOAD_URL + " text , "
                + DownloadBeanColumn.KEY_FILENAME + " text , "
                + DownloadBeanColumn.KEY_LOCAL_PATH + " text , "
                + DownloadBeanColumn.KEY_STATUS + " integer , "
                + DownloadBeanColumn.KEY_DOWNLOAD_PROGRESS + " integer, "
                + DownloadBeanColumn.KEY_FILESIZE + " integer, "
                + DownloadBeanColumn.KEY_CURRENT_DOWNLOAD_SIZE + " integer, "
                + DownloadBeanColumn.KEY_DOWNLOAD_TIME + " integer, "
                + DownloadBeanColumn.KEY_APP_VERSIONCODE + " integer, "
                + DownloadBeanColumn.KEY_EXTEND + " text, "
                + DownloadBeanColumn.KEY_ICONDOWNLOAD_URL + " text,"
                + DownloadBeanColumn.IS_COLLECT + " text "
                + ");";
        private static final String TAG = DatabaseHelper.class.getSimpleName();

        public DatabaseHelper(Context context) {
            super(context, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_LOCALBEAN_TAB);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            // The upgrade drops the whole table and recreates it empty, so every download record
            // is lost rather than migrated.
            db.execSQL("DROP TABLE IF EXISTS " + DBInfo.T_DOWNLOAD);
            onCreate(db);
        }
    }
}
