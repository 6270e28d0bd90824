/*
 * Uploads local files as multipart POSTs through OkHttp. Progress, per-file success or error, and
 * per-task completion are reported to listeners on the main thread. FileUploadingService wraps
 * each addTask call in an UploadService and runs these on one background thread. It keeps pending
 * tasks in a shared list that removeTask and isCurrentUpload scan under its lock. UploadService
 * walks its paths in order: for each file it builds a ProgressBody that posts byte counts while
 * OkHttp writes it, then parses the reply into an UpLoadFileBean. A removal is recorded per task
 * and checked before each file and before each callback; it also cancels the in-flight call when
 * the path matches.
 */
package com.dy.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aldeza.util.GsonUtil;
import com.aldeza.util.OkHttpHelper;
import com.dy.sdk.bean.UpLoadFileBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 文件上传: files go to the fs server's upload address (usr/api/uload) as the multipart part
 * "file", one after another. The server answers an UpLoadFileBean: code 0 with data (the file's
 * address) and base (its id, size, ext, pub). Every callback runs on the main thread.
 */
public class FileUploadingServiceUtil {

    /** 网络错误 */
    public static final int CODE_NET_ERROR = -1;
    /** 文件不存在或为空 */
    public static final int CODE_FILE_ERROR = 2;
    /** 服务器返回错误或无法解析 */
    public static final int CODE_SERVER_ERROR = 3;
    /** 登录失效 */
    public static final int CODE_LOGIN_INVALID = 301;

    /**
     * A Handler on the main looper. Every listener call is posted through it, so listeners run on
     * the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private FileUploadingServiceUtil() {
    }

    /**
     * Queues upload tasks; each task is a list of files sent in order, and ends with
     * uploadTaskComplete. Tasks run one at a time on the service's own thread.
     */
    public static class FileUploadingService {

        /**
         * A single thread, so tasks run strictly in the order added, and only one file is in
         * flight across all tasks.
         */
        private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
        /**
         * Tasks queued or running. They are guarded by synchronizing on the list itself, because
         * addTask, the executor thread and removeTask reach it from different threads.
         */
        private final List<UploadService> mTasks = new ArrayList<UploadService>();
        private String mUploadUrl;
        /**
         * The listeners are read once per post without locking. A listener changed mid-upload
         * takes effect from the next event.
         */
        private OnUploadSucceedListener mSucceedListener;
        private OnUploadErrorListener mErrorListener;
        private OnUpLoadProgressListener mProgressListener;

        /**
         * The address (with its token) used by the tasks added after this call.
         */
        public void setDefaultUploadUrl(String url) {
            this.mUploadUrl = url;
        }

        public void setOnUploadSucceedListener(OnUploadSucceedListener listener) {
            this.mSucceedListener = listener;
        }

        public void setOnLoadErrorListener(OnUploadErrorListener listener) {
            this.mErrorListener = listener;
        }

        public void setOnProgressListener(OnUpLoadProgressListener listener) {
            this.mProgressListener = listener;
        }

        public void addTask(String filePath) {
            addTask(Collections.singletonList(filePath));
        }

        public void addTask(List<String> filePaths) {
            if (filePaths == null || filePaths.isEmpty())
                return;
            // The task copies filePaths and captures the current mUploadUrl, so later changes to
            // either do not reach a queued task.
            final UploadService task = new UploadService(this, mUploadUrl, filePaths);
            synchronized (mTasks) {
                // The task is added before it is submitted, so removeTask and isCurrentUpload
                // already see it while it waits behind other tasks.
                mTasks.add(task);
            }
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    task.run();
                    synchronized (mTasks) {
                        // Removal happens after run returns, by which point postTaskComplete has
                        // been posted, though not necessarily delivered.
                        mTasks.remove(task);
                    }
                }
            });
        }

        /**
         * Takes the file out of every queued task; one being sent is stopped. Nothing more is
         * reported for it.
         */
        public void removeTask(String filePath) {
            synchronized (mTasks) {
                for (UploadService task : mTasks) {
                    // Each task records the path even if it does not hold it. Only a task that
                    // actually holds the path changes behaviour.
                    task.remove(filePath);
                }
            }
        }

        /**
         * True while a queued or running task still has to send filePath to url.
         */
        public boolean isCurrentUpload(String filePath, String url) {
            synchronized (mTasks) {
                for (UploadService task : mTasks) {
                    // A match needs both the same address and a path that is still pending in the
                    // task.
                    if (task.has(filePath, url))
                        return true;
                }
            }
            return false;
        }

        void postProgress(final String filePath, final long total, final long current) {
            final OnUpLoadProgressListener listener = mProgressListener;
            // The listener is captured at post time, so events already posted still reach it even
            // if it is cleared later.
            if (listener == null)
                return;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.uploadProgress(filePath, total, current);
                }
            });
        }

        void postSucceed(final String url, final String filePath, final String httpUrl, final UpLoadFileBean bean) {
            final OnUploadSucceedListener listener = mSucceedListener;
            if (listener == null)
                return;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.uploadSucceed(url, filePath, httpUrl, bean);
                }
            });
        }

        void postError(final String url, final String filePath, final int code) {
            final OnUploadErrorListener listener = mErrorListener;
            if (listener == null)
                return;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.LoadError(url, filePath, code);
                }
            });
        }

        void postTaskComplete(final List<UploadService.ReturnEntity> list) {
            final OnUploadSucceedListener listener = mSucceedListener;
            // Completion goes to the success listener. Without one, a task's results are not
            // delivered anywhere.
            if (listener == null)
                return;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.uploadTaskComplete(list);
                }
            });
        }

        public interface OnUploadSucceedListener {
            /**
             * @param url      the upload address
             * @param filePath the local file
             * @param httpUrl  the file's address on the server
             */
            void uploadSucceed(String url, String filePath, String httpUrl, UpLoadFileBean upLoadFileBean);

            /**
             * All files of a task are done: one ReturnEntity per file sent, in order.
             */
            void uploadTaskComplete(List<UploadService.ReturnEntity> list);
        }

        public interface OnUploadErrorListener {
            /**
             * @param code CODE_NET_ERROR, CODE_FILE_ERROR, CODE_LOGIN_INVALID or CODE_SERVER_ERROR
             */
            void LoadError(String url, String filePath, int code);
        }

        public interface OnUpLoadProgressListener {
            /**
             * @param total   the file's length in bytes
             * @param current the bytes sent so far
             */
            void uploadProgress(String filePath, long total, long current);
        }
    }

    /**
     * One upload task: sends its files to one address, one by one.
     */
    public static class UploadService {

        /**
         * Fallback type used when the content-type string from MimeUtils does not parse.
         */
        private static final MediaType OCTET = MediaType.parse("application/octet-stream");

        private final FileUploadingService mService;
        private final String mUrl;
        private final List<String> mPaths;
        /**
         * Removals are tracked here rather than by editing mPaths, which run iterates without
         * holding the lock.
         */
        private final List<String> mRemoved = new ArrayList<String>();
        /**
         * The path and Call in flight. They are set for the length of one upload so that remove
         * can cancel it, and are guarded by this.
         */
        private String mCurrent;
        private Call mCurrentCall;

        UploadService(FileUploadingService service, String url, List<String> paths) {
            this.mService = service;
            this.mUrl = url;
            this.mPaths = new ArrayList<String>(paths);
        }

        synchronized void remove(String filePath) {
            mRemoved.add(filePath);
            // Cancelling makes call.execute throw an IOException, which upload turns into
            // CODE_NET_ERROR. fail stays silent because the path is already marked removed.
            if (filePath != null && filePath.equals(mCurrent) && mCurrentCall != null)
                mCurrentCall.cancel();
        }

        synchronized boolean has(String filePath, String url) {
            // A task built with a null address never matches.
            return mUrl != null && mUrl.equals(url) && mPaths.contains(filePath) && !mRemoved.contains(filePath);
        }

        private synchronized boolean isRemoved(String filePath) {
            return mRemoved.contains(filePath);
        }

        void run() {
            List<ReturnEntity> results = new ArrayList<ReturnEntity>();
            for (String path : mPaths) {
                // Skipped files add no ReturnEntity, so the completion list can be shorter than
                // the path list: for paths A, B, C with B removed, it holds entries for A and C
                // only.
                if (isRemoved(path))
                    continue;
                ReturnEntity result = upload(path);
                // A file removed while it was being sent is also left out of the results.
                if (!isRemoved(path))
                    results.add(result);
            }
            // Completion is posted even when every file was removed, in which case the list is
            // empty.
            mService.postTaskComplete(results);
        }

        private ReturnEntity upload(final String path) {
            ReturnEntity result = new ReturnEntity();
            result.entity = new UploadEntity();
            File file = path == null ? null : new File(path);
            // Missing, non-regular or zero-length files fail with CODE_FILE_ERROR before any
            // network work.
            if (file == null || !file.isFile() || file.length() <= 0) {
                return fail(result, path, CODE_FILE_ERROR);
            }
            // An empty upload address is reported as a network error.
            if (TextUtils.isEmpty(mUrl)) {
                return fail(result, path, CODE_NET_ERROR);
            }
            final long total = file.length();
            // The file length is passed in, so the part's length is known before sending.
            RequestBody fileBody = new ProgressBody(file, MimeUtils.getPathContentType(path), path, total);
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), fileBody)
                    .build();
            Request request = new Request.Builder().url(mUrl).post(body).build();
            Call call = OkHttpHelper.getClient().newCall(request);
            // The path and call are published under the lock so remove sees them together. A
            // remove that lands before this point only marks the path; the request still runs, but
            // the isRemoved checks suppress its callbacks.
            synchronized (this) {
                mCurrent = path;
                mCurrentCall = call;
            }
            Response response = null;
            try {
                response = call.execute();
                // The body is read fully into a string. A non-2xx status or an empty body counts
                // as a server error.
                String text = response.body() == null ? null : response.body().string();
                if (!response.isSuccessful() || TextUtils.isEmpty(text)) {
                    return fail(result, path, CODE_SERVER_ERROR);
                }
                UpLoadFileBean bean = GsonUtil.fromJson(text, UpLoadFileBean.class);
                if (bean == null) {
                    return fail(result, path, CODE_SERVER_ERROR);
                }
                if (bean.getCode() != 0) {
                    // Only the server's 301 passes through unchanged. Any other non-zero code
                    // collapses to CODE_SERVER_ERROR, so a server code of 500 or of 1 both reach
                    // the listener as 3.
                    return fail(result, path, bean.getCode() == CODE_LOGIN_INVALID ? CODE_LOGIN_INVALID : CODE_SERVER_ERROR);
                }
                String httpUrl = bean.getData();
                // The result is marked successful even if the path was removed meanwhile; run then
                // leaves it out of the list.
                result.uploadSucceed = true;
                result.entity.httpUrl = httpUrl;
                if (!isRemoved(path))
                    mService.postSucceed(mUrl, path, httpUrl, bean);
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                // This covers connection failures, timeouts and cancellation by remove.
                return fail(result, path, CODE_NET_ERROR);
            } finally {
                // Closing the response releases the connection. The fields are cleared so that a
                // later remove cannot cancel a finished call.
                if (response != null)
                    response.close();
                synchronized (this) {
                    mCurrent = null;
                    mCurrentCall = null;
                }
            }
        }

        private ReturnEntity fail(ReturnEntity result, String path, int code) {
            result.uploadSucceed = false;
            // Removed paths get no error callback.
            if (!isRemoved(path))
                mService.postError(mUrl, path, code);
            return result;
        }

        /**
         * A file's body that reports the bytes written.
         */
        private class ProgressBody extends RequestBody {
            private final File file;
            private final MediaType type;
            private final String path;
            private final long total;

            ProgressBody(File file, String contentType, String path, long total) {
                this.file = file;
                // MediaType.parse returns null for a malformed string, and OCTET is used then.
                MediaType t = MediaType.parse(contentType);
                this.type = t == null ? OCTET : t;
                this.path = path;
                this.total = total;
            }

            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() {
                // Matches the file size read before sending. While the file is unchanged, the last
                // progress post reports current equal to total.
                return total;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = Okio.source(file);
                try {
                    Buffer buffer = new Buffer();
                    long sent = 0;
                    long read;
                    // Reads up to 8192 bytes per pass and posts progress after each: a 20000-byte
                    // file typically posts 8192, then 16384, then 20000.
                    while ((read = source.read(buffer, 8192)) != -1) {
                        sink.write(buffer, read);
                        sent += read;
                        // One post per chunk to the main thread. With no progress listener,
                        // postProgress returns at once.
                        mService.postProgress(path, total, sent);
                    }
                } finally {
                    // The file source is closed even when writing to the sink fails, for example
                    // on cancel.
                    source.close();
                }
            }
        }

        /**
         * The result of one file of a task.
         */
        public static class ReturnEntity {
            /**
             * upload sets entity before any failure path, so getEntity is non-null for every
             * result in a task's list.
             */
            private boolean uploadSucceed;
            private UploadEntity entity;

            public boolean isUploadSucceed() {
                return uploadSucceed;
            }

            public UploadEntity getEntity() {
                return entity;
            }
        }

        /**
         * After a success, the address of the file sent.
         */
        public static class UploadEntity {
            /**
             * The server bean's data. It stays null unless the upload succeeded.
             */
            private String httpUrl;

            public String getHttpUrl() {
                return httpUrl;
            }
        }
    }
}
