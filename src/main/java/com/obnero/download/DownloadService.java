/*
 * Runs the download service. onCreate builds the pending queue and the url-keyed task map, passes
 * both, with the DAO and handler, to the DownloadFacade that onBind returns, and starts a queue
 * manager on that handler. Every 500 ms the manager moves at most one waiting param into a running
 * DownloaderTask on the thread pool, while fewer than the configured maximum are active. Tasks
 * report back through handler messages, which clear their map entry, record the result and, for
 * app packages, start installation. onDestroy pauses every running task and stops the polling.
 */
package com.obnero.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.obnero.MarketApplication;
import com.obnero.R;
import com.obnero.download.DownloadConstant.DownloadStatus;
import com.obnero.util.AppPackageUtils;
import com.obnero.util.ThreadPoolFactory;

import java.io.File;
import java.math.BigInteger;
import java.util.Date;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.io.FilenameUtils;

public class DownloadService extends Service {

    private final String TAG = "Stone-DownloadService";

    private IDownloadFacade.Stub bind;
    /**
     * Shared with the facade; a url stays here from task start until the task finishes or is
     * paused, cancelled or replaced.
     */
    private Map<String, DownloaderTask> downloadingTasksHolder;
    private Queue<DownloadParam> toDownloadTaskQueue;
    private Handler handler;
    private DBDownloadDao dao;
    private MarketApplication app;
    private DownloadQueueManager downloadQueueManager;
    // 下载成功标志
    public static final int DOWNLOAD_SUCCESS = 1000;
    // 下载失败标志
    public static final int DOWNLOAD_FAILED = 1001;
    // 数据异常标志
    public static final int DOWNLOAD_DATA_ERROR = 1003;
    // 刷新UI
    public static final int REFRESH_UI = 1004;
    // 下载中
    public static final int DOWNLOADING = 1005;

    public DownloadService() {
        super();
        // Handler() with no looper binds to the thread that constructs the service, the main
        // thread. So every message and the polling runnable run there, one at a time.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWNLOAD_SUCCESS:// 下载成功 更新状态

                        Log.i(TAG, "handleMessage()下载成功!");
                        DownloadBean db = (DownloadBean) msg.obj;
                        // Removing the entry frees a slot that the queue manager can refill on its
                        // next pass.
                        downloadingTasksHolder.remove(db.getUrl());
                        // 将新添加的数据添加到已下载列表中
                        Map<String, DownloadBean> overMap = app.getOverMap();
                        // The task's bean has no version code; the row has it.
                        db.setAppVersionCode(dao.getByUniqueId(db.getUniqueId()).getAppVersionCode());
                        // Finished downloads are recorded in the application's map, keyed by
                        // unique id.
                        overMap.put(db.getUniqueId(), db);
                        app.setOverMap(overMap);
                        // Data packets are not installed and their row is not updated here; app
                        // packages are installed from the local path and their row marked
                        // DOWNLOADED.
                        if (!"FLAG_DATA_PACKET".equals(db.getExtend())) {
                            AppPackageUtils.installApp(DownloadService.this, db.getLocalPath());
                            db.setDownloadTime(new Date());
                            db.setStatus(DownloadStatus.DOWNLOADED);
                            dao.updateDownloadBeanByUniqueId(db);
                            Log.i(TAG, "handleMessage()下载后的状态：" + db.getStatus());
                        }

                        break;

                    case DOWNLOAD_FAILED: // 下载失败
                        Log.i(TAG, "handleMessage()下载失败!!!!!!!!!!!");
                        DownloadBean failedDB = (DownloadBean) msg.obj;
                        downloadingTasksHolder.remove(failedDB.getUrl());
                        Toast.makeText(DownloadService.this, getString(R.string.download_error), Toast.LENGTH_SHORT).show();
                        // The failed bean is written back through the DAO with status ERROR.
                        failedDB.setStatus(DownloadStatus.ERROR);
                        dao.add(failedDB);
                        break;
                    case DOWNLOAD_DATA_ERROR: // 数据包下载异常
                        Log.i(TAG, "handleMessage()数据异常~~");
                        Toast.makeText(DownloadService.this, getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                        break;
                    case REFRESH_UI:
                        refreshUI(DownloadService.this);
                        break;
                    case DOWNLOADING:
                        handleDownloading(msg);
                        break;
                    default:

                        break;
                }
            }
        };
    }

    @Override
    public void onCreate() {
        // Concurrent collections, because facade calls and the main-thread handler both reach
        // them.
        downloadingTasksHolder = new ConcurrentHashMap<String, DownloaderTask>();
        toDownloadTaskQueue = new LinkedBlockingQueue<DownloadParam>();
        dao = new DBDownloadDao(this);
        // The facade receives these same queue and map instances, so its changes are what the
        // queue manager sees.
        bind = new DownloadFacade(this, this.toDownloadTaskQueue, this.downloadingTasksHolder, dao, handler);
        downloadQueueManager = new DownloadQueueManager();
        downloadQueueManager.start();
        app = MarketApplication.getInstance();
        Log.e(TAG, "onCreate()-服务创建");
    }

    /**
     * Broadcasts progress from the message's "size" value together with the "appId" extra; values
     * above 100 send nothing. For size 42 the intent carries progress 42.
     */
    private void handleDownloading(Message msg) {
        int progress = msg.getData().getInt("size");
        if (progress > 98) {
            Log.i(TAG, "handleMessage()~~progress:" + progress);
        }
        Intent intent = null;
        if (progress <= 100) {
            String appId = msg.getData().getString("appId");
            intent = new Intent("com.android.myborder");
            Bundle bundle = new Bundle();
            if (msg.what == DOWNLOADING) {// 正常的下载
                bundle.putInt("progress", progress);
                Log.i(TAG, "handleMessage()~~progress:" + progress);
                bundle.putString("appId", appId);
                intent.putExtras(bundle);
                sendBroadcast(intent);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind:服务返回" + bind);
        return bind;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // pause removes entries while this loop iterates; ConcurrentHashMap iterators tolerate
        // that without ConcurrentModificationException.
        for (DownloaderTask task : downloadingTasksHolder.values()) {
            this.pause(task.getUrl());
        }
        downloadQueueManager.stop();
        downloadingTasksHolder.clear();
        Log.v("Stone-DownloadService", "onDestroy（）");
    }

    /**
     * Marks the row PAUSED and cancels the task, without the queue handling or UI refresh that the
     * facade's pause does.
     */
    private void pause(String url) {
        // 根据url 把某一个下载文件暂停应用下载
        if (null != url) {
            dao.updateDownloadStatus(url, DownloadStatus.PAUSED);
            DownloaderTask pauseTask = downloadingTasksHolder.get(url);
            if (pauseTask != null) {
                pauseTask.cancel();
                downloadingTasksHolder.remove(url);
            }
        }
    }

    /**
     * Finds a free name by bumping a trailing _N. Example: "a.apk" exists gives "a_1.apk"; if that
     * exists too, "a_2.apk". The suffix may be any number of digits, such as a timestamp.
     */
    private static String generateFilename(String destDir, String fileName) {
        // Recurses until a name is free; BigInteger parses a digit suffix of any length without
        // overflow.
        File file = new File(destDir, fileName);
        if (!file.exists()) {
            return fileName;
        } else {
            String baseName = FilenameUtils.getBaseName(fileName);
            String extension = FilenameUtils.getExtension(fileName);
            // Only a trailing underscore plus digits is bumped: "a_9.apk" becomes "a_10.apk",
            // while "a_b.apk" becomes "a_b_1.apk".
            if (baseName.matches(".*_\\d+$")) {
                int idx = baseName.lastIndexOf("_");
                String numberPart = baseName.substring(idx + 1);
                BigInteger num = new BigInteger(numberPart);
                return generateFilename(destDir, baseName.substring(0, idx)
                        + "_" + num.add(BigInteger.ONE) + "." + extension);
            } else {
                return generateFilename(destDir, baseName + "_1." + extension);
            }
        }
    }

    /**
     * Reloads the downloaded-app map from AppPackageUtils and calls refresh on each registered
     * listener. It is synchronized because facade methods and handler messages can call it from
     * different threads.
     */
    public synchronized void refreshUI(Context context) {
        MarketApplication app = (MarketApplication) context.getApplicationContext();
        // 加载下载完成的App信息（重新加载appmap）
        app.setDownLoadAppMap(AppPackageUtils.loadAllDownloadApp(context));
        for (MarketApplication.RefreshListInterface refreshListInterface : app.getRefreshListInterfaceSet()) {
            refreshListInterface.refresh();
            Log.e(TAG, "去测试界面了00000000000000000000");
        }
    }

    /**
     * Self-rescheduling poll on the service handler: start posts it once, and stop removes the
     * pending post.
     */
    class DownloadQueueManager {
        private Runnable downloadQueueTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Each pass starts at most one task. With a limit of 3 and 5 queued, three
                    // passes (about a second) fill the slots, and the other two wait for
                    // completions.
                    if (downloadingTasksHolder.size() < Settings
                            .getMaxDownloadingCount(DownloadService.this)) {
                        // poll returns null on an empty queue instead of blocking the main thread.
                        DownloadParam dp = toDownloadTaskQueue.poll();

                        if (dp != null) {
                            String destDir = Settings.getDownloadDir(DownloadService.this);
                            String fileName = dp.getFileName();

                            // 如果是补单下载的， 不需要生成新的文件名
                            if (dp.getReqType() == DownloadFacade.Param.REQ_TYPE_VALUE.ADD) {
                                // Collisions are checked in the download dir root, not in the
                                // resourceId subdirectory held in the local path.
                                fileName = generateFilename(destDir, fileName);
                            }
                            DownloadBean db = new DownloadBean();
                            db.setUrl(dp.getUrl());
                            db.setFilename(fileName);
                            db.setLocalPath(dp.getmLocalPath());
                            db.setExtend(dp.getExtend());
                            Log.e(TAG, " run()extend:" + dp.getExtend());
                            db.setAppDetailUrl(dp.getExtend());
                            // The row is updated by url with the chosen file name, local path and
                            // extend. The task itself is built from the param's original file
                            // name.
                            dao.updateDownloadBeanByUrl(db);
                            // Each task gets its own DAO instance.
                            DownloaderTask downloadTask = new DownloaderTask(DownloadService.this,
                                    dp.getUrl(),
                                    dp.getFileName(),
                                    dp.getmLocalPath(),
                                    dp.getResourceId(),
                                    dp.getExtend(),
                                    new DBDownloadDao(DownloadService.this),
                                    handler);
                            downloadTask.setID(dp.getID());
                            downloadTask.setIconUrl(dp.getIconUrl());
                            Log.d(TAG, "run()Icon:" + dp.getIconUrl());
                            // 修改下载状态
                            dao.updateDownloadStatus(dp.getUrl(), DownloadStatus.DOWNLOADING);
                            // The entry is put before execution, so the next pass counts this task
                            // toward the limit.
                            downloadingTasksHolder.put(dp.getUrl(), downloadTask);
                            ThreadPoolFactory.getInstance().execute(downloadTask);
                        }
                    }
                } finally {
                    // The finally block re-posts the runnable after every pass, whether it found
                    // nothing or threw, so polling continues until stop.
                    handler.postDelayed(DownloadQueueManager.this.downloadQueueTask, 500);
                }
            }
        };

        public void start() {
            handler.post(downloadQueueTask);
        }

        public void stop() {
            handler.removeCallbacks(downloadQueueTask);
        }
    }

    /**
     * Same polling loop as DownloadQueueManager, except that it also copies the unique id into the
     * row, does not copy extend, and passes the shared DAO to each task.
     */
    class DetailDownload {

        /**
         * 定时检查 downloadQueue 如果 downloadTaskQueue 不为空，并且正在下载的任务数小于允许的最大数，
         * 则将任务从 downloadTaskQueue中取出,放入到 downloadingTasksHolder中,同时使用 ThreadPoolFactory 执行
         * “下载任务”
         */
        private Runnable downloadTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (downloadingTasksHolder.size() < Settings
                            .getMaxDownloadingCount(DownloadService.this)) {
                        DownloadParam dp = toDownloadTaskQueue.poll();

                        if (dp != null) {
                            String destDir = Settings.getDownloadDir(DownloadService.this);
                            String fileName = dp.getFileName();

                            // 如果是补单下载的， 不需要生成新的文件名
                            if (dp.getReqType() == DownloadFacade.Param.REQ_TYPE_VALUE.ADD) {
                                fileName = generateFilename(destDir, fileName);
                            }
                            Log.i(TAG, "run()~~fileName:" + fileName);
                            DownloadBean db = new DownloadBean();
                            db.setUniqueId(dp.getID());
                            Log.i(TAG, "run()~~~~ID:" + dp.getID());
                            db.setUrl(dp.getUrl());
                            db.setFilename(fileName);
                            db.setLocalPath(dp.getmLocalPath());
                            dao.updateDownloadBeanByUrl(db);
                            DownloaderTask downloadTask = new DownloaderTask(DownloadService.this,
                                    dp.getUrl(),
                                    dp.getFileName(),
                                    dp.getmLocalPath(),
                                    dp.getResourceId(),
                                    dp.getExtend(),
                                    dao,
                                    handler);
                            downloadTask.setID(dp.getID());
                            downloadTask.setIconUrl(dp.getIconUrl());
                            // 修改下载状态
                            dao.updateDownloadStatus(dp.getUrl(), DownloadStatus.DOWNLOADING);
                            downloadingTasksHolder.put(dp.getUrl(), downloadTask);
                            ThreadPoolFactory.getInstance().execute(downloadTask);
                        }
                    }
                } finally {
                    handler.postDelayed(DetailDownload.this.downloadTask, 500);
                }
            }
        };

        public void start() {
            handler.post(downloadTask);
        }

        public void stop() {
            handler.removeCallbacks(downloadTask);
        }
    }

}
