/*
 * Previews one file, either already local or fetched by URL, inside this activity. onCreate picks
 * the source from three options: a local path, an earlier completed download found by
 * getFileDownPath, or a new download through CDownLoad. For a new download, progress, success and
 * error are reported back to this activity. Once a path is known, show picks a kind via getKind
 * and replaces the loading view. It puts up an image, text or video view, an audio dialog, or a
 * button that hands the file to another app. onDestroy unregisters the download callback and stops
 * any video.
 */
package com.dy.sdk.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.download.DownLoadInfo;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CFileTool;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.MimeUtils;
import com.dy.sdk.view.dialog.PlayAudioDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.dlm.DlmC;

/**
 * 文件预览：网络文件先用 CDownLoad 下载到 "kuxiao/download"，再按类型显示——图片、文本、视频直接显示，
 * 音频用 PlayAudioDialog 播放，其他文件交给能打开它的应用。
 */
public class CPreviewActivity extends CollectActionActivity implements CDownLoad.DownCallBack {

    /**
     * Intent extra keys. When both VALUE_LOCAL and VALUE_URL are present, onCreate prefers
     * VALUE_LOCAL.
     */
    private static final String VALUE_TYPE = "type";
    private static final String VALUE_URL = "url";
    private static final String VALUE_NAME = "name";
    private static final String VALUE_LOCAL = "local";
    /**
     * Folder under which CFileTool.getNewExternalLocalPath places new downloads.
     */
    private static final String DOWN_FOLDER = "kuxiao/download";
    /** Longest text shown, in bytes. */
    private static final int MAX_TEXT = 512 * 1024;

    /**
     * The kind the caller gave. getKind uses it as is unless it is empty, "other" or "doc".
     */
    private String mType;
    private String mUrl;
    private String mName;
    private FrameLayout mContent;
    /**
     * Status line under the progress bar, also used for download and open-with errors.
     */
    private TextView mTvStatus;
    private ProgressBar mProgressBar;
    /**
     * Set only when show displays a video, so onDestroy stops playback only in that case.
     */
    private VideoView mVideoView;

    /**
     * 已下载完的文件的本地路径；没有下载或文件已不在时为 ""
     */
    public static String getFileDownPath(String url) {
        // A record counts only if its status is complete and its local file still exists. If the
        // file was deleted since, this returns "" and onCreate downloads again.
        DownLoadInfo info = CDownLoad.getDownLoadInfo(H.CTX, url);
        if (info != null && info.getStatus() == DownLoadInfo.STATUS_COMPLETE && info.getLocalPath() != null
                && new File(info.getLocalPath()).exists()) {
            return info.getLocalPath();
        }
        return "";
    }

    /**
     * 预览网络文件
     *
     * @param type text, audio, video, image, doc 或 other
     */
    public static Intent previewFile(Context context, String type, String url, String name, String token) {
        Intent intent = new Intent(context, CPreviewActivity.class);
        intent.putExtra(VALUE_TYPE, type);
        intent.putExtra(VALUE_URL, url);
        intent.putExtra(VALUE_NAME, name);
        return intent;
    }

    /**
     * 预览文件服务上的文件：没有 url 时用 fid 生成下载地址
     */
    public static Intent previewFile(Context context, String type, String url, String title, String fid, String token) {
        // An explicit url wins. fid builds a download address only when url is empty, and with
        // both empty the preview reports an empty address.
        String downUrl = url;
        if (TextUtils.isEmpty(downUrl) && !TextUtils.isEmpty(fid)) {
            downUrl = CConfigUtil.getFileDownLoadUrl(token, fid, 1);
        }
        return previewFile(context, type, downUrl, title, token);
    }

    /**
     * 预览本地文件，类型按文件后缀判断
     */
    public static Intent previewLocalFile(Context context, String localPath, String fileName) {
        Intent intent = new Intent(context, CPreviewActivity.class);
        intent.putExtra(VALUE_LOCAL, localPath);
        // Without a file name, the last path segment becomes the title. String.valueOf keeps new
        // File from receiving null.
        intent.putExtra(VALUE_NAME, TextUtils.isEmpty(fileName) ? new File(String.valueOf(localPath)).getName() : fileName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getIntent().getStringExtra(VALUE_TYPE);
        mUrl = getIntent().getStringExtra(VALUE_URL);
        mName = getIntent().getStringExtra(VALUE_NAME);
        String local = getIntent().getStringExtra(VALUE_LOCAL);
        setTitle(mName == null ? "" : mName);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A loading layout with a progress bar and a status line fills the screen until show
        // removes it.
        mContent = new FrameLayout(this);
        LinearLayout loading = new LinearLayout(this);
        loading.setOrientation(LinearLayout.VERTICAL);
        loading.setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 lets onProcess pass a percentage straight to setProgress.
        mProgressBar.setMax(100);
        // 200dp in pixels, so at density 2 the bar is 400 px wide.
        loading.addView(mProgressBar, new LinearLayout.LayoutParams((int) (200 * getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mTvStatus = new TextView(this);
        mTvStatus.setGravity(Gravity.CENTER);
        loading.addView(mTvStatus);
        mContent.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mContent);

        // Sources are tried in this order: a local path; then an empty URL, which shows error text
        // and hides the bar; then an earlier finished download; then a new download.
        if (!TextUtils.isEmpty(local)) {
            show(local);
        } else if (TextUtils.isEmpty(mUrl)) {
            mTvStatus.setText("文件地址为空");
            mProgressBar.setVisibility(View.GONE);
        } else {
            String path = getFileDownPath(mUrl);
            if (!TextUtils.isEmpty(path)) {
                show(path);
            } else {
                startDownload();
            }
        }
    }

    private void startDownload() {
        // Without a name, the file is named after the absolute hash of the URL: a hashCode of -42
        // gives the name "42".
        String fileName = TextUtils.isEmpty(mName) ? String.valueOf(Math.abs(mUrl.hashCode())) : mName;
        String localPath = CFileTool.getNewExternalLocalPath(this, DOWN_FOLDER, fileName);
        mTvStatus.setText("正在下载…");
        CDownLoad cDownLoad = CDownLoad.getInstance(this);
        // Registered before downLoad is called, and removed again in onDestroy.
        cDownLoad.registerDownCallBack(this);
        // The download id is the URL's hashCode as text, so -42 stays "-42". mType is passed on to
        // the downloader.
        cDownLoad.downLoad(String.valueOf(mUrl.hashCode()), mUrl, localPath, mType);
    }

    @Override
    public void onProcess(DlmC c, float current, float total) {
        // Events for other URLs are ignored, and total must be positive so the division is safe
        // from zero. 512 of 2048 bytes gives 25.
        if (c.getUrl().equals(mUrl) && total > 0) {
            mProgressBar.setProgress((int) (current * 100 / total));
        }
    }

    @Override
    public void onSuccess(String id, String url, String path, DlmC c, HResp res) {
        // Shows only this activity's URL, and not once the activity is finishing, so a closing
        // screen does not rebuild its views.
        if (url.equals(mUrl) && !isFinishing()) {
            show(path);
        }
    }

    @Override
    public void onError(DlmC c, String url, Throwable e) {
        // Same URL and finishing checks as onSuccess. The loading view stays up and shows the
        // error.
        if (url.equals(mUrl) && !isFinishing()) {
            mProgressBar.setVisibility(View.GONE);
            mTvStatus.setText("文件下载失败");
        }
    }

    /**
     * The kind of the file: the given type, else guessed from the file's suffix.
     */
    private String getKind(String path) {
        String contentType = MimeUtils.getPathContentType(path);
        // A specific type from the caller wins. "other" and "doc" fall through so the content type
        // can refine them; a "doc" whose content type starts with "text" is shown as text.
        if (!TextUtils.isEmpty(mType) && !"other".equals(mType) && !"doc".equals(mType)) {
            return mType;
        }
        // Only the prefix of the content type matters. Anything that is not image, video, audio or
        // text becomes "other".
        if (contentType.startsWith("image")) {
            return "image";
        } else if (contentType.startsWith("video")) {
            return "video";
        } else if (contentType.startsWith("audio")) {
            return "audio";
        } else if (contentType.startsWith("text")) {
            return "text";
        }
        return "other";
    }

    private void show(final String path) {
        // Drops the loading layout so the chosen view fills the content area.
        mContent.removeAllViews();
        File file = new File(path);
        String kind = getKind(path);
        FrameLayout.LayoutParams match = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if ("image".equals(kind)) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundColor(Color.BLACK);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Doubles the sample until the longer side fits in 2048 px: 5000 × 3000 goes 5000,
            // 2500, then 1250 at sample 4. If the bounds cannot be read, the sizes are -1 and
            // sample stays 1.
            while (Math.max(options.outWidth, options.outHeight) / sample > 2048) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
            mContent.addView(imageView, match);
        } else if ("text".equals(kind)) {
            ScrollView scrollView = new ScrollView(this);
            TextView textView = new TextView(this);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            textView.setPadding(pad, pad, pad, pad);
            textView.setTextIsSelectable(true);
            // readText caps the amount read, so a large file shows only its start.
            textView.setText(readText(file));
            scrollView.addView(textView);
            mContent.addView(scrollView, match);
        } else if ("video".equals(kind)) {
            // Kept in the field so onDestroy can stop this playback.
            mVideoView = new VideoView(this);
            FrameLayout holder = new FrameLayout(this);
            holder.setBackgroundColor(Color.BLACK);
            holder.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            mContent.addView(holder, match);
            MediaController controller = new MediaController(this);
            controller.setAnchorView(mVideoView);
            mVideoView.setMediaController(controller);
            mVideoView.setVideoURI(Uri.fromFile(file));
            mVideoView.start();
        } else if ("audio".equals(kind)) {
            PlayAudioDialog dialog = new PlayAudioDialog(this);
            // The dialog title falls back to the file name when no name was passed.
            dialog.setTitle(mName == null ? file.getName() : mName);
            dialog.setPath(path);
            // Closing the dialog closes the activity, because nothing else is shown behind it.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    finish();
                }
            });
            dialog.show();
        } else {
            // Any other kind shows the file name and a button that hands the file to another app.
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            TextView name = new TextView(this);
            name.setText(file.getName());
            layout.addView(name);
            Button open = new Button(this);
            open.setText("用其他应用打开");
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWithOtherApp(path);
                }
            });
            layout.addView(open);
            mContent.addView(layout, match);
        }
    }

    private String readText(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer holds the whole file or MAX_TEXT bytes, whichever is smaller, so a
            // 2,000,000-byte file is read as 524,288 bytes.
            byte[] buffer = new byte[(int) Math.min(file.length(), MAX_TEXT)];
            int read = 0;
            // read may return fewer bytes than asked, so the loop goes on until the buffer is full
            // or the stream ends.
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Decodes as UTF-8 only the bytes actually read.
            return new String(buffer, 0, read, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // The error message becomes the displayed text.
            return "文件读取失败";
        } finally {
            if (in != null) {
                // A failure to close is only logged, so it does not replace text already read.
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void openWithOtherApp(String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the package name plus "_download_path". getUriForFile throws
                // IllegalArgumentException if no provider with that authority covers the file; the
                // catch below handles it.
                uri = FileProvider.getUriForFile(this, getPackageName() + "_download_path", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            // The MIME type taken from the path lets the system choose an app that handles it.
            intent.setDataAndType(uri, MimeUtils.getPathContentType(path));
            startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            // Both a missing handler and a FileProvider failure end up here.
            mTvStatus.setText("没有可以打开此文件的应用");
            CToastUtil.toastShort(this, "没有可以打开此文件的应用");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in startDownload, and runs even if no download was started.
        CDownLoad.getInstance(this).removeDownCallBack(this);
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
