/*
 * Downloads files over HTTP with OkHttp and can resume them, keeping each file's progress in a
 * LitePal table row keyed by DBFileName, the folder and file name joined with "/". A caller sets
 * url, filePath and fileName on the shared instance and then calls execute. execute validates the
 * settings, loads or creates the row, wraps it in a FileDownHandle and submits that to a
 * fixed-size executor. The handle fetches the total size if it is unknown, sends a Range request
 * and writes into a RandomAccessFile from lastIndex. It reports progress through a local broadcast
 * and through Handler posts, and saves the row when it ends. allTaskList, futureHashMap and
 * loadingTaskMap are shared between the calling thread and the workers and are changed under this
 * instance's lock, and changeTask reorders and resubmits work through them.
 */
package com.valrivik.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.valrivik.R;
import com.valrivik.constant.Constant;
import com.valrivik.domain.DownloadData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class DownloadUtil {

    private static final String TAG = "DownloadUtil";
    /**
     * Single instance created lazily by getInstance; every caller shares its task list, maps and
     * executor.
     */
    private static DownloadUtil downloadUtil;
    private Context mContext;
    /**
     * The context is read back from this weak reference into mContext in the constructor, and
     * mContext keeps it strongly from then on.
     */
    private WeakReference<Context> mReference;
    private OkHttpClient mOkHttpClient;
    private Handler mHandler;
    /**
     * url, filePath and fileName hold only the values most recently set, and execute reads them at
     * call time, so each execute call needs its own setter calls first.
     */
    private String url;
    private String filePath;
    private String fileName;
    /**
     * Handles whose run has started, keyed by DBFileName; run adds an entry, and saveFile or a
     * cancel removes it.
     */
    private HashMap<String, FileDownHandle> loadingTaskMap;
    /**
     * Futures of submitted handles that have not started; run removes a handle's entry the moment
     * it begins.
     */
    private HashMap<String, Future<?>> futureHashMap;
    /**
     * Every handle execute or changeTask knows of: queued, running or paused. Its order decides
     * which handle changeTask looks at next and the order of resubmission.
     */
    private ArrayList<FileDownHandle> allTaskList;
    private ExecutorService mExecutor;
    /**
     * With the default of 1, the pool runs one download at a time and queues the rest.
     */
    private Integer nThreads = 1;
    /**
     * Holds the "is_wifi_download" flag that execute reads.
     */
    private SharedPreferences mStatusSP;

    /**
     * The Handler is bound to the Looper of the thread running this constructor, so every callback
     * posted later runs on that thread. The first getInstance call must therefore come from a
     * thread with a Looper, such as the main thread.
     */
    public DownloadUtil(Context mContext) {
        if (null == mReference) {
            mReference = new WeakReference<Context>(mContext);
        }

        this.mContext = mReference.get();

        mOkHttpClient = new OkHttpClient();
        Connector.getDatabase();        //获得litepal创建数据库的实例
        mHandler = new Handler();
        loadingTaskMap = new HashMap<>();
        futureHashMap = new HashMap<>();
        allTaskList = new ArrayList<>();
        mStatusSP = PreferenceUtils.getPreferences(mContext);
        mExecutor = Executors.newFixedThreadPool(nThreads);
    }

    /**
     * Double-checked creation on the class lock. The context passed in matters only on the first
     * call; later calls return the existing instance unchanged.
     */
    public static DownloadUtil getInstance(Context mContext) {
        if (null == downloadUtil) {
            synchronized (DownloadUtil.class) {
                if (null == downloadUtil) {
                    downloadUtil = new DownloadUtil(mContext);
                }
            }
        }
        return downloadUtil;
    }

    public DownloadUtil url(String url) {
        this.url = url;
        return this;
    }

    public DownloadUtil fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /**
     * Replaces the executor. Handles submitted earlier keep running on the old pool, and only
     * later submissions use the new size.
     */
    public DownloadUtil multitask(int nThreads) {
        this.nThreads = nThreads;
        mExecutor = Executors.newFixedThreadPool(nThreads);
        return this;
    }

    /**
     * mkdir creates only the last directory level, so the parent folder has to exist already. Its
     * result is not checked.
     */
    public DownloadUtil filePath(String filePath) {
        this.filePath = filePath;
        File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        return this;
    }

    public HashMap<String, FileDownHandle> getLoadingTaskMap() {
        return loadingTaskMap;
    }

    /**
     * Linear scan of the given list, returning the first handle whose row has the given
     * DBFileName, or null.
     */
    public FileDownHandle getTaskHandle(ArrayList<FileDownHandle> taskList, String DBFileName) {
        FileDownHandle task = null;
        for (FileDownHandle next : taskList) {
            if (next.loadRecord.getDBFileName().equals(DBFileName)) {
                task = next;
                break;
            }
        }
        return task;
    }

    /**
     * 文件下载
     */
    public void execute(final FileDownCallBack fileDownCallBack) {
        // Checks and submission are serialized on this (single) instance's lock, which guards the
        // task list and maps everywhere, so two calls for the same file cannot both pass the
        // duplicate check.
        synchronized (this) {
            // The checks run in this order, and only the first one that fails is reported, through
            // onError posted to the Handler. Nothing is thrown to the caller.
            if(!NetStatusUtil.isNetworkOpen(mContext)){
                fileDownCallBackErr(fileDownCallBack, mContext.getString(R.string.network_error));
            }else if (mStatusSP.getBoolean("is_wifi_download", true) && !NetStatusUtil.isWifiOpen(mContext)) {
                fileDownCallBackErr(fileDownCallBack, "仅WIFI下载");
            } else if (TextUtils.isEmpty(url)) {
                fileDownCallBackErr(fileDownCallBack, "下载地址不能为空");
            } else if (TextUtils.isEmpty(filePath)) {
                fileDownCallBackErr(fileDownCallBack, "下载路径不能为空");
            } else if (TextUtils.isEmpty(fileName)) {
                fileDownCallBackErr(fileDownCallBack, "文件名不能为空");
            } else {
                //读数据库获得下载进度
                DownloadData loadRecord;
                // For example, filePath "/sdcard/dl" with fileName "a.apk" looks up
                // "/sdcard/dl/a.apk".
                DownloadData rec = getRecord(createDBFileName(filePath, fileName));
                if (rec == null) {
                    loadRecord = createRecord(url, filePath, fileName);
                    Log.d("DownloadUtil", loadRecord.getFileName() + ":创建下载记录 :" + loadRecord.toString());
                } else {
                    loadRecord = rec;
                    Log.d("DownloadUtil", loadRecord.getFileName() + ":读取到下载记录 :" + loadRecord.toString());
                    // A row whose file is gone is deleted and replaced by a fresh one, so the
                    // download restarts from byte 0 instead of resuming into a missing file.
                    if (!isExists(loadRecord.getDBFileName())) {
                        delRecord(loadRecord.getDBFileName());
                        loadRecord = createRecord(url, filePath, fileName);
                        Log.d("DownloadUtil", fileName + ":文件已删除,删除原记录,创建新记录");
                    } else if (loadRecord.isComplete()) {
                        Log.d("DownloadUtil", fileName + ":已经下载过此文件");
                        fileDownCallBackErr(fileDownCallBack, "您已经下载过此文件");
                        loadingTaskMap.remove(loadRecord.getDBFileName());
                        return;
                    }
                }

                // The duplicate check covers paused handles too, because they stay in allTaskList.
                // A paused file is therefore refused here and is resumed through changeTask.
                FileDownHandle taskHandle = getTaskHandle(allTaskList, loadRecord.getDBFileName());
                if (taskHandle == null) {
                    FileDownHandle fileDownHandle = new FileDownHandle(loadRecord, fileDownCallBack);
                    allTaskList.add(fileDownHandle);
                    Future<?> future = mExecutor.submit(fileDownHandle);

                    futureHashMap.put(loadRecord.getDBFileName(), future);
                    Log.d("DownloadUtil", loadRecord.getFileName() + ":开启新的下载");
                    // onStart is posted only after the handle is submitted, so the download may
                    // already have begun when it arrives.
                    fileDownCallBackStart(fileDownCallBack, "开始下载");
                } else {
                    Log.d("DownloadUtil", loadRecord.getFileName() + ":正在下载中,不要重复点击");
                    fileDownCallBackErr(fileDownCallBack, "正在下载,不要重复点击");
                }
            }
        }
    }

    /**
     * 获取某任务的状态,仅当任务在DownloadUtil存在时才能成功获取,不能获取数据库中的任务
     *
     * @param DBFileName 数据库记录的唯一值
     */
    public synchronized String getTackStatus(String DBFileName) {
        // Returns the string "null" for names not in allTaskList, such as finished downloads or
        // rows only in the database. isWait is tested first because a new handle has both flags
        // true.
        String status = "null";
        FileDownHandle clickHandle = getTaskHandle(allTaskList, DBFileName);
        if (clickHandle != null) {
            if (clickHandle.isWait) {
                status = "wait";
            } else if (clickHandle.isStop) {
                status = "pause";
            } else {
                status = "loading";
            }
        }
        return status;
    }

    /**
     * Toggles one download. A running handle is stopped, and the first later handle whose isStop
     * is false is picked; only a running handle has that, since queued ones also carry isStop
     * true. A stopped or queued handle is picked itself. Returns true whenever the name is found.
     */
    public synchronized boolean changeTask(String DBFileName) {
        boolean isSucceed = false;
        FileDownHandle clickHandle = getTaskHandle(allTaskList, DBFileName);
        FileDownHandle nextHandle = null;
        if (clickHandle != null) {
            if (!clickHandle.isStop) {
                clickHandle.cancel();
                for (int index = allTaskList.indexOf(clickHandle) + 1; index < allTaskList.size(); index++) {
                    if (!allTaskList.get(index).isStop) {
                        nextHandle = allTaskList.get(index);
                        break;
                    }
                }
            } else {
                nextHandle = clickHandle;
            }
            isSucceed = true;
            if (nextHandle != null) {
                // Handles the user paused, the one just paused among them, stay paused unless
                // chosen here.
                ArrayList<FileDownHandle> paused = new ArrayList<>();
                for (FileDownHandle item : allTaskList) {
                    if (item.isStop && !item.isWait && item != nextHandle) {
                        paused.add(item);
                    }
                }
                // The chosen handle goes to the front. Then every queued future and every running
                // task is cancelled, and the rest of the list is resubmitted in order, so it is
                // picked up first.
                allTaskList.remove(nextHandle);
                allTaskList.add(0, nextHandle);
                cancelWaitTask();
                cancelLoadingTask();
                //将已取消的任务重新提交
                for (FileDownHandle item : allTaskList) {
                    if (paused.contains(item)) {
                        continue;
                    }
                    // Marking every resubmitted handle as queued makes getTackStatus report "wait"
                    // and makes delFile cancel its future. For example, with [A running, B queued,
                    // C paused], clicking C gives [C, A, B]: B's future is cancelled, A is
                    // stopped, and all three are resubmitted. C runs once A's stopped run returns,
                    // and A resumes from its saved lastIndex.
                    item.isWait = true;
                    Future<?> future = mExecutor.submit(item);
                    futureHashMap.put(item.loadRecord.getDBFileName(), future);
                }
            }
        }
        return isSucceed;
    }

    /**
     * Running handles only get their stop flag set; the worker ends at its next read. Every entry
     * is removed, including any still marked as waiting.
     */
    public synchronized void cancelLoadingTask() {
        Iterator<Map.Entry<String, FileDownHandle>> iterator = loadingTaskMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FileDownHandle> next = iterator.next();
            FileDownHandle job = next.getValue();
            if(!job.isWait){
                job.cancel();
            }
            iterator.remove();
        }
    }

    /**
     * cancel(true) keeps a future that has not started from ever running, and interrupts a future
     * that has. The map is emptied either way.
     */
    public synchronized void cancelWaitTask(){
        Iterator<Map.Entry<String, Future<?>>> iterator = futureHashMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, Future<?>> next = iterator.next();
            Future<?> job = next.getValue();
            job.cancel(true);
            iterator.remove();
        }
    }

    /**
     * 获取文件总大小
     *
     * @param url 下载地址
     * @return 总大小
     */
    public long getFileSize(String url) {
        // Returns -1 when the call throws or the answer is not a success. A success with no known
        // length also yields -1 from contentLength. This is a blocking network call, so Android
        // refuses it on the main thread.
        long total = -1;
        Request request = new Request.Builder()
                .url(url).build();

        try {
            Response response = mOkHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                total = response.body().contentLength();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return total;
    }

    /**
     * Only sets the handle's stop flag. run clears that flag when it starts, so this stops only a
     * handle that is already running, and its future and map entries stay as they are.
     */
    public void cancel(String DBFileName) {
        FileDownHandle handle = getTaskHandle(allTaskList, DBFileName);
        if (handle != null) {
            handle.cancel();
        }
    }


    /**
     * 接口回调
     */
    public interface FileDownCallBack {
        void onStart(String msg);

        void onSuccess(String file);

        /**
         * Reached on the Handler's thread, at most about every 500 ms and once more when the
         * handle ends. The same values also go out as a local broadcast.
         */
        void inProgress(String DBFileName, long total, long current, float percent);

        void onError(String e);
    }

    //线程开始 回调
    public void fileDownCallBackStart(final FileDownCallBack fileDownCallBack, final String msg) {
        // Posted so that callers are always called back on the Handler's thread. A null callback
        // is skipped there instead of failing in the worker.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fileDownCallBack != null) {
                    fileDownCallBack.onStart(msg);
                }
            }
        });
    }

    //线程出错，回调至主线程处理
    public void fileDownCallBackErr(final FileDownCallBack fileDownCallBack, final String e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fileDownCallBack != null) {
                    fileDownCallBack.onError(e);
                }
            }
        });
    }

    //线程完成，回调至主线程处理
    public void fileDownCallBackonSuccess(final FileDownCallBack fileDownCallBack, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fileDownCallBack != null) {
                    fileDownCallBack.onSuccess(msg);
                }
            }
        });
    }

    //进度 回调
    public void fileDownCallBackinProgress(final FileDownCallBack fileDownCallBack, final String DBFileName, final long total, final long current, final float percent) {
        // The broadcast is sent right away from the worker thread under Constant.ACTION_DOWNLOAD,
        // so receivers can track any download by DBFileName without holding a callback.
        Intent intent = new Intent();
        intent.setAction(Constant.ACTION_DOWNLOAD);
        intent.putExtra("DBFileName", DBFileName);
        intent.putExtra("total", total);
        intent.putExtra("current", current);
        intent.putExtra("percent", percent);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fileDownCallBack != null) {
                    fileDownCallBack.inProgress(DBFileName, total, current, percent);
                }
            }
        });
    }

    /**
     * execute passes a DBFileName here, which is already the full path of the file.
     */
    public boolean isExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    public void delRecord(String DBFileName) {
        // Removes every row with this DBFileName, not just the first.
        DataSupport.deleteAll(DownloadData.class, "DBFileName = ?", DBFileName);
    }

    /**
     * Takes the first matching row; execute relies on DBFileName being unique to get the right
     * one.
     */
    public DownloadData getRecord(String DBFileName) {
        DownloadData rec = null;
        List<DownloadData> recList = DataSupport.where("DBFileName = ?", DBFileName).find(DownloadData.class);
        if (recList != null && recList.size() > 0) {
            rec = recList.get(0);
        }
        return rec;
    }

    public List<DownloadData> getAllRecord() {
        return DataSupport.findAll(DownloadData.class);
    }

    /**
     * Percentage done from the saved row: lastIndex 2500 of total 10000 gives 25.0. Returns 0 when
     * no row exists, and NaN for a new row whose lastIndex and total are both 0.
     */
    public float getLastProcess(String DBFileName) {
        float process = 0;
        List<DownloadData> recList = DataSupport.where("DBFileName = ?", DBFileName).find(DownloadData.class);
        if (recList != null && recList.size() > 0) {
            DownloadData rec = recList.get(0);
            process = (1.0f * rec.getLastIndex() / rec.getFileTotal()) * 100;
        }
        return process;
    }

    public void updateRecord(DownloadData loadRecord, String DBFileName) {
        // Writes this object's fields into every row matching DBFileName. saveFile calls this to
        // persist lastIndex and the complete flag.
        loadRecord.updateAll("DBFileName = ?", DBFileName);
    }

    /**
     * The row is saved at once with lastIndex and total 0. run reads a total of 0 as size still
     * unknown.
     */
    public DownloadData createRecord(String url, String filePath, String fileName) {
        DownloadData rec = new DownloadData();
        rec.setDownUrl(url);
        rec.setFileName(fileName);
        rec.setFilePath(filePath);
        rec.setDBFileName(createDBFileName(filePath, fileName));
        rec.setLastIndex(0);
        rec.setFileTotal(0);
        rec.setComplete(false);
        rec.setSel(false);
        rec.save();
        return rec;
    }

    public String createDBFileName(String filePath, String fileName) {
        return filePath + "/" + fileName;
    }

    /**
     * The file and its row are removed before the handle is stopped. A running handle is only
     * flagged, so its worker may still write and save the row once more before it ends.
     */
    public synchronized void delFile(String DBFileName) {
        File file = new File(DBFileName);
        if (file.exists()) {
            file.delete();
        }
        delRecord(DBFileName);
        FileDownHandle handle = getTaskHandle(allTaskList, DBFileName);
        if (handle != null) {
            if (!handle.isWait) {
                handle.cancel();
            } else {
                // A queued handle has no worker to read its flag, so its future is cancelled
                // instead.
                Future<?> future = futureHashMap.get(DBFileName);
                future.cancel(true);

            }
        }
        // Removing from all three structures lets execute start this file again as a new download.
        allTaskList.remove(handle);
        loadingTaskMap.remove(DBFileName);
        futureHashMap.remove(DBFileName);
        FileUtil.deleteFile(new File(DBFileName));

        Log.d("DownloadUtil", "futureHashMap:" + futureHashMap.size());
        Log.d("DownloadUtil", "allTaskList:" + allTaskList.size());
        Log.d("DownloadUtil", "loadingTaskMap:" + loadingTaskMap.size());
    }

    /**
     * One download job per DBFileName, run on mExecutor. isWait means queued, isStop means stopped
     * or not yet started. Its changes to the task list and maps hold the DownloadUtil lock, as the
     * UI thread's calls do.
     */
    public class FileDownHandle implements Runnable {
        private DownloadData loadRecord;
        private FileDownCallBack fileDownCallBack;
        /**
         * Set by cancel from other threads and polled by saveFile between reads.
         */
        private boolean isStop;
        private boolean isWait;

        /**
         * A new handle counts as queued and not running until run starts.
         */
        public FileDownHandle(DownloadData loadRecord, FileDownCallBack fileDownCallBack) {
            this.fileDownCallBack = fileDownCallBack;
            this.loadRecord = loadRecord;
            this.isWait = true;
            this.isStop = true;
        }

        @Override
        public void run() {
            // Moves the handle from queued to running under the same lock that execute and
            // changeTask hold, so status reads never see it in both maps.
            synchronized (DownloadUtil.this) {
                isWait = false;
                isStop = false;
                futureHashMap.remove(loadRecord.getDBFileName());
                loadingTaskMap.put(loadRecord.getDBFileName(), this);
            }

            Log.d("DownloadUtil", "futureHashMap:" + futureHashMap.size());
            Log.d("DownloadUtil", "allTaskList:" + allTaskList.size());
            Log.d("DownloadUtil", "loadingTaskMap:" + loadingTaskMap.size());

            // createRecord stores 0, so a total of 0 means the size has not been fetched yet. It
            // is fetched once and saved before the ranged download; an answer without a length
            // saves nothing, so a later try asks again.
            if (loadRecord.getFileTotal() == 0) {
                try {
                    Request request = new Request.Builder()
                            .url(loadRecord.getDownUrl())
                            .build();
                    Response response = mOkHttpClient.newCall(request).execute();
                    if (response.isSuccessful() && response.body().contentLength() > 0) {
                        loadRecord.setFileTotal(response.body().contentLength());
                        Log.d("DownloadUtil", loadRecord.getFileName() + ":从服务器取得文件尺寸:" + loadRecord.getFileTotal());
                        updateRecord(loadRecord, loadRecord.getDBFileName());
                        // startDown catches its own exceptions, so the catch below covers only the
                        // size request.
                        startDown(loadRecord, fileDownCallBack);
                    } else {
                        taskException();
                        fileDownCallBackErr(fileDownCallBack, "下载出错");
                    }
                } catch (IOException e) {
                    taskException();
                    fileDownCallBackErr(fileDownCallBack, "下载出错");
                }
            } else {
                startDown(loadRecord, fileDownCallBack);
            }
        }

        /**
         * 任务异常,移除记录
         */
        private void taskException() {
            // Drops the handle from all three structures so a later execute can start the file
            // again. The row keeps its lastIndex, so that start resumes.
            synchronized (DownloadUtil.this) {
                allTaskList.remove(this);
                loadingTaskMap.remove(loadRecord.getDBFileName());
                futureHashMap.remove(loadRecord.getDBFileName());
            }
        }

        /**
         * setLength sizes the file to the full total in advance, and seek places the write
         * position at the saved progress. With lastIndex 4096 and total 10000, the request asks
         * for "bytes=4096-10000".
         */
        private void startDown(DownloadData loadRecord, FileDownCallBack fileDownCallBack) {
            try {
                File downFile = new File(loadRecord.getFilePath(), loadRecord.getFileName());

                final RandomAccessFile randomAccessFile = new RandomAccessFile(downFile, "rw");
                randomAccessFile.setLength(loadRecord.getFileTotal());
                randomAccessFile.seek(loadRecord.getLastIndex());

                Request downRequest = new Request.Builder()
                        .url(loadRecord.getDownUrl())
                        .addHeader("Range", "bytes=" + loadRecord.getLastIndex() + "-" + loadRecord.getFileTotal())
                        .build();
                Log.d("DownloadUtil", "setRangebytes= " + loadRecord.getLastIndex() + " - " + loadRecord.getFileTotal());
                Response response = mOkHttpClient.newCall(downRequest).execute();

                if (response.isSuccessful()) {
                    // A server that ignores the range sends the whole file, written from the start.
                    if (response.code() != 206 && loadRecord.getLastIndex() > 0) {
                        loadRecord.setLastIndex(0);
                        randomAccessFile.seek(0);
                    }
                    saveFile(loadRecord, fileDownCallBack, response, randomAccessFile);
                } else {
                    taskException();
                    fileDownCallBackErr(fileDownCallBack, "下载出错");
                }
            } catch (Exception e) {
                taskException();
                fileDownCallBackErr(fileDownCallBack, "下载出错");
            }
        }

        /**
         * Copies the body in 4 KiB reads. time starts at 0, so the first chunk always reports
         * progress; after that, reports are at most 500 ms apart, plus one when current reaches
         * total.
         */
        private void saveFile(DownloadData loadRecord, FileDownCallBack fileDownCallBack, Response response, RandomAccessFile raf) {

            InputStream is = null;
            byte[] buf = new byte[1024 * 4];
            long time = 0;
            long current = 0;
            long total = 0;
            String DBFileName = "x";
            try {
                is = response.body().byteStream();
                int len = 0;
                long sum = (int) loadRecord.getLastIndex();
                current += sum;
                total = loadRecord.getFileTotal();
                DBFileName = loadRecord.getDBFileName();
                int getTotal = 0;
                while ((len = is.read(buf)) != -1) {

                    // The check comes after a read and before it is written, so a stop drops that
                    // one buffer. lastIndex covers only bytes already written, so a resume asks
                    // for exactly the first missing byte.
                    if (isStop) {
                        break;
                    }
                    raf.write(buf, 0, len);
                    current += len;
                    getTotal += len;
                    // Progress lives only in memory during the loop and is saved to the row in the
                    // finally block.
                    loadRecord.setLastIndex(current);

                    long thTime = System.currentTimeMillis();
                    if (current >= total || thTime - time > 500) {
                        float percent = (1.0f * current / total) * 100;
                        fileDownCallBackinProgress(fileDownCallBack, DBFileName, total, current, percent);
                        time = System.currentTimeMillis();
                    }
                }
                Log.d("DownloadUtil", "getTotal:" + getTotal);

                is.close();
                raf.close();
            } catch (Exception e) {
                LogOrange.d("DownloadUtil", "读写文件异常" + e.getMessage());
                taskException();
                fileDownCallBackErr(fileDownCallBack, "下载出错");
            } finally {
                // Runs after a stop, a finish or an error, and reports the last position reached.
                // For example, current 10000 of total 10000 gives 100.0.
                float percent = (1.0f * current / total) * 100;
                fileDownCallBackinProgress(fileDownCallBack, DBFileName, total, current, percent);

                // A stopped handle stays in allTaskList so changeTask can resume it. Only a
                // finished one is removed and marked complete.
                // The name reported is this record's own, not the one last configured.
                if (isStop) {
                    Log.d("DownloadUtil", loadRecord.getFileName() + ":停止下载 " + current);
                } else if (current >= total) {
                    Log.d("DownloadUtil", loadRecord.getFileName() + "下载完成");
                    loadRecord.setComplete(true);
                    synchronized (DownloadUtil.this) {
                        allTaskList.remove(this);
                    }
                    fileDownCallBackonSuccess(fileDownCallBack, loadRecord.getFileName());  //回调本次下载完成
                }

                synchronized (DownloadUtil.this) {
                    loadingTaskMap.remove(DBFileName);
                }
                // Persists lastIndex and the complete flag under this handle's own DBFileName, so
                // a later execute resumes or refuses the file from this row.
                updateRecord(loadRecord, DBFileName);

                try {
                    is.close();
                    raf.close();
                } catch (IOException e) {
                    LogOrange.d("DownloadUtil", e.getMessage());
                    taskException();
                    fileDownCallBackErr(fileDownCallBack, "下载出错");
                }
            }
        }

        /**
         * Only sets the flag; the worker sees it after its next read and ends through the stop
         * branch of saveFile.
         */
        public void cancel() {
            isStop = true;
        }

        /**
         * True from creation until run starts, and again after changeTask resubmits the handle.
         */
        public boolean isWait() {
            return isWait;
        }
    }


}
