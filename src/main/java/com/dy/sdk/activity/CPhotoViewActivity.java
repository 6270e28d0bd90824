/*
 * Full-screen image viewer that pages through a list of image paths and can save the shown image
 * to external storage. Callers build the launch Intent with the getIntent or getDocIntent
 * factories. onCreate reads those extras, then finds views, sets the title, fills the pager and
 * binds listeners, in that order, since each later step uses views found by the first.
 * SamplePagerAdapter picks how to load each path by its type and reuses the views the pager
 * discards. The save menu checks storage permissions, fetches the encoded bytes through Fresco and
 * writes them to a file, remembering saved URLs so that a repeat save is refused.
 */
package com.dy.sdk.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.sdk.R;
import com.dy.sdk.utils.CBitmapTool;
import com.dy.sdk.utils.CFileTool;
import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.StreamHelper;
import com.dy.sdk.view.CPhotoViewPager;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cny.awf.net.http.H;

public class CPhotoViewActivity extends CollectActionActivity {

    /**
     * Extra keys. The URL list and the URL array may both be given; initDatas appends the array to
     * the list.
     */
    public static final String PHOTO_URL_LIST="PhotoUrlList";
    public static final String PHOTO_URL_ARRAY="PhotoUrl";
    /**
     * Base address for relative paths; none of the factories here sets it.
     */
    public static final String IP="IP";
    public static final String POSITION="Position";
    public static final String TITLE_CONTENT="TitleContent";

    /**
     * Set only by getDocIntent; makes back press return the current position as a result.
     */
    public static final String ISPICTUREDOC = "isPicDoc";
    /**
     * Used both as the storage permission request code and as the result code sent back on back
     * press.
     */
    public static final int PhotoResultCode = 99;

    private KxToolbar mToolbar;
    private CPhotoViewPager mViewPager;
    private SamplePagerAdapter adapter;
    /**
     * The list the adapter reads; after initDatas it holds the list extra followed by any array
     * extra.
     */
    private ArrayList<String> photoList = null;
    private String[] photoUrls = null;
    /**
     * Zero-based page shown; set from the POSITION extra, kept current by onPageSelected, and read
     * by save and back press.
     */
    private int curPosition;
    private String ip;
    private Context context;
    private LinearLayout lin_page;
    private TextView tv_page_current;
    private TextView tv_page_count;
    private String title;

    private boolean isPicDoc;

    /**
     * Views detached by destroyItem, waiting for instantiateItem to reuse them, so paging doesn't
     * inflate a new view each time.
     */
    private ArrayList<View> recycledViews;


    /**
     * Created with the activity, so posted runnables run on the looper of the thread that built
     * it; onDestroy clears them.
     */
    public Handler mHandler = new Handler();

    /**
     * Folder name passed to CFileTool when choosing where a saved image goes.
     */
    private static final String FOLDERNAME = "kuxiao";
    private String currentUrl;
    /**
     * URLs whose save left a file on disk; created on the first save and checked before each
     * fetch.
     */
    private List<String> savedPhotos;
    protected String saveLocalPath;

    /**
     * Single-image launch: wraps the path in a one-element list at position 0, which also hides
     * the page counter.
     */
    public static Intent getIntent(Context activity, String path, String title) {
        Intent viewPagerActivity = new Intent(activity, CPhotoViewActivity.class);
        ArrayList<String> tempPhotoUrlList=new ArrayList<>();
        tempPhotoUrlList.add(path);
        viewPagerActivity.putStringArrayListExtra(PHOTO_URL_LIST, tempPhotoUrlList);
        viewPagerActivity.putExtra(POSITION, 0);
        viewPagerActivity.putExtra(TITLE_CONTENT, title);
        return viewPagerActivity;
    }

    public static Intent getIntent(Context activity, ArrayList<String> phoroUrlList, int position, String title) {
        Intent viewPagerActivity = new Intent(activity, CPhotoViewActivity.class);
        viewPagerActivity.putStringArrayListExtra(PHOTO_URL_LIST, phoroUrlList);
        viewPagerActivity.putExtra(POSITION, position);
        viewPagerActivity.putExtra(TITLE_CONTENT, title);
        return viewPagerActivity;
    }

    /**
     * Array variant; initDatas copies the array into photoList, after any list extra.
     */
    public static Intent getIntent(Context activity,String[] phoroUrlList,int position, String title) {
        Intent viewPagerActivity = new Intent(activity, CPhotoViewActivity.class);
        viewPagerActivity.putExtra(PHOTO_URL_ARRAY, phoroUrlList);
        viewPagerActivity.putExtra(POSITION, position);
        viewPagerActivity.putExtra(TITLE_CONTENT, title);
        return viewPagerActivity;
    }

    /**
     * Same as the list factory plus ISPICTUREDOC, so onBackPressed reports the final position.
     */
    public static Intent getDocIntent(Context activity,ArrayList<String> phoroUrlList,int position, String title) {
        Intent viewPagerActivity = new Intent(activity, CPhotoViewActivity.class);
        viewPagerActivity.putStringArrayListExtra(PHOTO_URL_LIST, phoroUrlList);
        viewPagerActivity.putExtra(POSITION, position);
        viewPagerActivity.putExtra(TITLE_CONTENT, title);
        viewPagerActivity.putExtra(ISPICTUREDOC, true);
        return viewPagerActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_photo_view);
        context = this;
        isPicDoc = getIntent().getBooleanExtra(ISPICTUREDOC,false);
        photoList = getIntent().getStringArrayListExtra(PHOTO_URL_LIST);
        photoUrls = getIntent().getStringArrayExtra(PHOTO_URL_ARRAY);
        curPosition = getIntent().getIntExtra(POSITION, 0);
        title = getIntent().getStringExtra(TITLE_CONTENT);
        // A missing IP, an empty one or the literal "null" leaves ip null, and relative paths then
        // load no image.
        final String ipUrl = getIntent().getStringExtra(IP);
        if (!TextUtils.isEmpty(ipUrl) && !"null".equals(ipUrl)) {
            ip = ipUrl;
        }
        // Must exist before the adapter creates any page, since instantiateItem reads it.
        recycledViews = new ArrayList<View>();
        initViews();
        initTitleBar();
        initDatas();
        bindEvent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu_save_phone, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving needs both storage permissions; without them a request is made, and
        // permissionSuccess resumes the save under PhotoResultCode.
        if (item.getItemId() == R.id.menuSavePhone) {
            if (checkPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE})) {
                savePictureToLocal();
            } else {
                requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, PhotoResultCode);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        if (requestCode == PhotoResultCode) {
            savePictureToLocal();
        }
    }

    @Override
    protected void permissionFail(int requestCode) {
        super.permissionFail(requestCode);
        if (requestCode == PhotoResultCode) {
            CToastUtil.toastLong(H.CTX,"图片保存失败，请到权限设置中允许写入本地文件");
        }
    }

    private void initTitleBar() {
        // A null, empty or "null" title shows blank. A title longer than 10 characters shows its
        // first 9 plus "...", so a 12-character title becomes 9 characters and "..."; exactly 10
        // characters are shown whole.
        if (title == null || "".equals(title) || "null".equals(title)) {
            mToolbar.setTitle("");
        } else {
            if (title.length() > 10) {
                mToolbar.setTitle(title.substring(0, 9) + "...");
            } else {
                mToolbar.setTitle(title);
            }
        }
    }

    private void initViews() {
        mToolbar = findViewById(R.id.toolbar);
        mViewPager = findViewById(R.id.photo_viewpager);
        lin_page = findViewById(R.id.lin_page);
        tv_page_current = findViewById(R.id.tv_page_current);
        tv_page_count = findViewById(R.id.tv_page_count);
    }

    private void initDatas() {
        try {
            // Without the array extra, the list extra is used as given. With it, the array is
            // appended to the list, which is created if needed. A single photo hides the page
            // counter.
            if (null == photoUrls) {
                {
                    if (null == photoList) {
                        // The current-page text set here is replaced below with curPosition + 1.
                        tv_page_current.setText("0");
                        tv_page_count.setText("0");
                    } else {
                        if (photoList.size() == 1) {
                            lin_page.setVisibility(View.GONE);
                        }
                        tv_page_count.setText(photoList.size()+"");
                    }
                }
            } else {
                {
                    if (null == photoList) {
                        photoList = new ArrayList<String>();
                    }
                    photoList.addAll(Arrays.asList(photoUrls));
                    if (photoList.size() == 1) {
                        lin_page.setVisibility(View.GONE);
                    }
                    tv_page_count.setText(photoList.size()+"");
                }
            }

            // The counter shows 1-based pages: curPosition 0 shows "1".
            adapter = new SamplePagerAdapter();
            mViewPager.setAdapter(adapter);
            mViewPager.setCurrentItem(curPosition);
            tv_page_current.setText((curPosition + 1) + "");
        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    private void bindEvent() {
        // Tapping the pager closes the viewer.
        mViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps curPosition on the visible page so save and back press use it; position 2
                // shows "3".
                tv_page_current.setText((position + 1) + "");
                curPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void savePictureToLocal() {
        // With a null or empty list, currentUrl keeps its previous value, which is null before any
        // save.
        if (photoList != null && photoList.size() > 0) {
            currentUrl = photoList.get(curPosition);
        }

        if (currentUrl == null || "".equals(currentUrl)) {
            CToastUtil.toastShort(H.CTX,"图片保存失败");
            return;
        }

        if (savedPhotos == null) {
            savedPhotos = new ArrayList<>();
        }
        // A URL already saved in this instance is refused without fetching again.
        if (savedPhotos.contains(currentUrl)) {
            CToastUtil.toastShort(H.CTX,"图片已保存");
            return;
        }

        // Target file path for this save, taken from CFileTool with the fixed folder name.
        saveLocalPath = CFileTool.getNewExternalLocalPath(CPhotoViewActivity.this, FOLDERNAME, "");


        // Fetches the encoded, undecoded bytes, so the file gets the image as downloaded rather
        // than a re-encoded bitmap.
        DataSource<CloseableReference<PooledByteBuffer>>
                dataSource = Fresco.getImagePipeline().fetchEncodedImage(
                ImageRequest.fromUri(currentUrl),
                CPhotoViewActivity.this);
        // This save's URL and path, as a later save may change the fields before the fetch ends.
        final String url = currentUrl;
        final String localPath = saveLocalPath;
        // The result is written once the fetch ends, however long it takes, on the UI thread,
        // which is not held while it waits.
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // Intermediate results are skipped; only the final result is written.
                if (!dataSource.isFinished()) {
                    return;
                }
                try {
                    // The reference is closed in the inner finally and the data source in the
                    // outer one, so pooled memory is released even when writing fails.
                    CloseableReference<PooledByteBuffer> bytes = dataSource.getResult();
                    if (bytes != null) {
                        Log.e("PooledByteBuffer", "PooledByteBuffer!=NULL");
                        PooledByteBuffer pooledByteBuffer = null;
                        try {
                            pooledByteBuffer = bytes.get();
                            writeByteToFile(pooledByteBuffer, localPath);// 保存到指定文件
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            CloseableReference.closeSafely(bytes);
                        }
                    } else {
                        Log.e("PooledByteBuffer", "PooledByteBuffer!=NULL");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dataSource.close();
                }
                // Success is judged by the file existing, since writeByteToFile prints its errors
                // and deletes a partial file instead of throwing.
                Boolean isSaveOk = false;
                String message;
                File savedFile = new File(localPath);
                if (savedFile.exists()) {
                    isSaveOk = true;
                }

                message = isSaveOk ? "图片成功保存至：" + localPath : getString(R.string.common_error_save_photo);

                // Only a save that left a file marks the URL as saved, so a failed save can be
                // tried again.
                if (isSaveOk) {
                    savedPhotos.add(url);
                }
                CToastUtil.toastShort(H.CTX,message);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // A failed fetch shows the save-error message and leaves savedPhotos unchanged.
                CToastUtil.toastShort(H.CTX,getString(R.string.common_error_save_photo));
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Copies the buffer in 1024-byte chunks. A size of 2500 writes 1024, 1024, then 452. A size of
     * 0 writes nothing and leaves an empty file. IO errors are printed here, not rethrown, and the
     * partial file is deleted, so the caller only notices them through a missing file.
     */
    private void writeByteToFile(PooledByteBuffer pooledByteBuffer, String newPath) throws IOException {

        File newFile = new File(newPath);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(newFile);
            // Reused for every chunk; only its first len bytes are written on each pass.
            byte[] bytes = new byte[1024];
            int offset = 0;
            do {
                int len = 1024;
                // The chunk length is 1024 unless fewer bytes remain. At offset 0 both branches
                // give the full size, so a buffer under 1024 bytes goes in one pass.
                if (offset + 1024 > pooledByteBuffer.size()) {
                    if (offset == 0) {
                        len = pooledByteBuffer.size();
                    } else {
                        len = pooledByteBuffer.size() - offset;
                    }
                }
                // Copies len bytes, starting at offset in the pooled buffer, into the start of
                // bytes.
                pooledByteBuffer.read(offset, bytes, 0, len);

                if (bytes != null) {
                    offset += len;
                }
                fileOutputStream.write(bytes, 0, len);


            } while (offset < pooledByteBuffer.size() && offset != pooledByteBuffer.size());
            fileOutputStream.flush();

        } catch (Exception e) {
            e.printStackTrace();
            StreamHelper.close(fileOutputStream);
            newFile.delete();
        } finally {
            StreamHelper.close(fileOutputStream);
        }
    }

    private boolean isMainThread() {
        // Compares the id of the main looper's thread with the id of the current thread.
        return (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId());
    }


    /**
     * Each page is a SimpleDraweeView built or reused per position. destroyItem returns it to
     * recycledViews, and isViewFromObject treats the returned view itself as the page key.
     */
    public class SamplePagerAdapter extends PagerAdapter {
        public SamplePagerAdapter() {
        }

        @Override
        public int getCount() {
            // No list means no pages; both the list and the array extras end up in photoList.
            return photoList == null ? 0 : photoList.size();
        }

        @Override
        public View instantiateItem(final ViewGroup container, final int position) {
            SimpleDraweeView photoView;
            // Takes the oldest recycled view before inflating a new one.
            if (recycledViews.isEmpty()) {
                photoView = (SimpleDraweeView) LayoutInflater.from(container.getContext()).inflate(R.layout.item_common_photo_view, null);
            } else {
                photoView = (SimpleDraweeView) recycledViews.remove(0);
            }
            try {
                if (null != photoList && photoList.size() > 0) {
                    // A null or empty path adds the view without starting a load.
                    if (photoList.get(position) != null && !"".equals(photoList.get(position))) {
                        // The path type chooses how the URI is formed.
                        final int type = CFileTool.getPathType(photoList.get(position));
                        final SimpleDraweeView view = photoView;

                        // Loading is posted to mHandler, so it runs after the current call has
                        // added the view to the container below.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // TYPE_RES and TYPE_FILE go through updateView, which sets an
                                // image only for these two types.
                                if (type == CBitmapTool.TYPE_RES) {
                                    if (isMainThread()) {
                                        updateView(view, type, position);
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateView(view, type, position);
                                            }
                                        });

                                    }

                                } else if (type == CBitmapTool.TYPE_FILE) {

                                    if (isMainThread()) {
                                        updateView(view, type, position);
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateView(view, type, position);
                                            }
                                        });
                                    }

                                } else if (type == 3) {
                                    // Type 3 paths are handed to Fresco unchanged.
                                    view.setImageURI(photoList.get(position));
                                } else {
                                    // relative path: prefix it with the server address minus its last character
                                    if (!TextUtils.isEmpty(ip)) {
                                        String newIp = ip.substring(0, ip.length() - 1);
                                        String url = newIp + photoList.get(position);
                                        view.setImageURI(url);
                                    } else {
                                        // Without a base address, a null URI is set, so no image
                                        // is requested.
                                        view.setImageURI((String) null);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    Log.i("CPhotoViewActivity", "未发现图片");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The black background is set on the container each time a page is created.
            container.setBackgroundColor(getResources().getColor(R.color.black));
            container.addView(photoView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            return photoView;
        }

        private void updateView(SimpleDraweeView photoView, int type, int position) {
            String path = photoList.get(position);
            if (type == CBitmapTool.TYPE_RES) {
                photoView.setImageURI("res://" + path);
            } else if (type == CBitmapTool.TYPE_FILE) {
                photoView.setImageURI("file://" + path);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed view goes into the pool for a later instantiateItem to reuse.
            container.removeView((View) object);
            if (object != null) {
                recycledViews.add((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onBackPressed() {
        // Only doc launches send the position back, under the key "Position" (the same as
        // POSITION) and the code PhotoResultCode.
        if (isPicDoc){
            Intent intent = new Intent();
            intent.putExtra("Position",curPosition);
            setResult(PhotoResultCode,intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clearing mHandler drops image loads that were posted but have not yet run, so none of
        // them touches views after destroy.
        super.onDestroy();
        mViewPager = null;
        adapter = null;
        mHandler.removeCallbacksAndMessages(null);
        System.gc();
    }
}
