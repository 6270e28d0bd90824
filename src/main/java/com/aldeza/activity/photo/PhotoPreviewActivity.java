/*
 * Shows a list of image addresses full screen in a swipeable pager built entirely in code, with a
 * "current/total" label at the top and an optional save button at the bottom right. Callers build
 * the launch intent with getJumpIntent, which turns mixed File, Uri and String inputs into one
 * string list. onCreate reads that list back, and both the pager adapter and the saver pass each
 * string through toUri. Saving copies or downloads the current page's image on a new thread into
 * the directory named in the intent, then reports the outcome with a toast on the UI thread.
 */
package com.aldeza.activity.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldeza.util.FileUtil;
import com.dy.kxmodule.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Description：大图预览，左右滑动翻页，可把当前图片保存到指定目录
 * <p>
 */
public class PhotoPreviewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Extra keys shared by getJumpIntent, which writes them, and onCreate, which reads them back.
     */
    private static final String KEY_POSITION = "position";
    private static final String KEY_SAVE_DIR = "saveDir";
    private static final String KEY_PHOTOS = "photos";

    private ViewPager mViewPager;
    private TextView mTvIndex;
    /**
     * Image addresses as strings, one per pager page in the same order; never null once onCreate
     * has run.
     */
    private ArrayList<String> mPhotos;
    /**
     * Directory that saved images go into; when null or empty the save button is hidden, so
     * savePhoto is only reached with a non-empty value.
     */
    private String mSaveDir;

    /**
     * @param position 开始显示的图片下标
     * @param saveDir  保存图片的目录
     * @param objs     图片地址（String、Uri、File）
     */
    public static Intent getJumpIntent(Context context, int position, String saveDir, Object[] objs) {
        ArrayList<String> photos = new ArrayList<>();
        if (objs != null) {
            for (Object obj : objs) {
                if (obj instanceof File) {
                    photos.add(Uri.fromFile((File) obj).toString());
                } else if (obj != null) {
                    photos.add(obj.toString());
                }
            }
        }
        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        intent.putExtra(KEY_POSITION, position);
        intent.putExtra(KEY_SAVE_DIR, saveDir);
        intent.putStringArrayListExtra(KEY_PHOTOS, photos);
        return intent;
    }

    /**
     * 没有scheme的地址按本地文件处理
     */
    public static Uri toUri(String path) {
        if (TextUtils.isEmpty(path)) {
            // Null or empty input gives Uri.EMPTY instead of being parsed.
            return Uri.EMPTY;
        }
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(path));
        }
        return uri;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhotos = getIntent().getStringArrayListExtra(KEY_PHOTOS);
        // A missing extra becomes an empty list so the adapter count and showIndex still work,
        // showing no pages and a blank label.
        if (mPhotos == null) {
            mPhotos = new ArrayList<>();
        }
        mSaveDir = getIntent().getStringExtra(KEY_SAVE_DIR);
        int position = getIntent().getIntExtra(KEY_POSITION, 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mViewPager = new ViewPager(this);
        mViewPager.setAdapter(new PhotoAdapter());
        root.addView(mViewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        int padding = dip(12);
        mTvIndex = new TextView(this);
        mTvIndex.setTextColor(Color.WHITE);
        mTvIndex.setPadding(padding, padding, padding, padding);
        root.addView(mTvIndex, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        TextView tvSave = new TextView(this);
        tvSave.setTextColor(Color.WHITE);
        tvSave.setPadding(padding, padding, padding, padding);
        tvSave.setText(R.string.views_photo_save);
        tvSave.setOnClickListener(this);
        // Saving needs a target directory, so the button is shown only when one was passed.
        tvSave.setVisibility(TextUtils.isEmpty(mSaveDir) ? View.GONE : View.VISIBLE);
        root.addView(tvSave, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        setContentView(root);

        // Keeps the label in step with swipes.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // An out-of-range start index, for example 5 with three photos, falls back to the first
        // page.
        if (position < 0 || position >= mPhotos.size()) {
            position = 0;
        }
        mViewPager.setCurrentItem(position, false);
        // Called directly because staying on page 0 raises no page-selected event, which would
        // leave the label empty.
        showIndex(position);
    }

    private void showIndex(int position) {
        // Page index 0 of three photos shows "1/3"; an empty list shows nothing.
        mTvIndex.setText(mPhotos.isEmpty() ? "" : (position + 1) + "/" + mPhotos.size());
    }

    private int dip(float value) {
        // Converts dp to pixels; 12 dp at density 2.0 gives 24, and the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 保存当前图片
     */
    @Override
    public void onClick(View v) {
        if (mPhotos.isEmpty()) {
            return;
        }
        // Read on the UI thread before the worker starts, so swiping during the save does not
        // change which image is stored.
        final String photo = mPhotos.get(mViewPager.getCurrentItem());
        // Network and file work runs off the main thread, where Android rejects network access.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = savePhoto(photo);
                // Toasts must be shown from the UI thread, so the result is handed back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null) {
                            Toast.makeText(PhotoPreviewActivity.this,
                                    getString(R.string.views_photo_save_success, file.getPath()), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PhotoPreviewActivity.this, R.string.views_photo_save_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 网络图片下载、本地图片复制到保存目录
     * @return 保存后的文件，失败为null
     */
    private File savePhoto(String photo) {
        Uri uri = toUri(photo);
        // mSaveDir is non-empty here because the button is only visible with a directory; a
        // directory that is missing and cannot be created fails the save.
        File dir = new File(mSaveDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String name = uri.getLastPathSegment();
        if (TextUtils.isEmpty(name) || name.indexOf('.') < 0) {
            name = System.currentTimeMillis() + ".jpg";
        }
        File dest = new File(dir, name);
        InputStream input = null;
        HttpURLConnection connection = null;
        try {
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                connection = (HttpURLConnection) new URL(photo).openConnection();
                // Any status other than 200 counts as a failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                input = connection.getInputStream();
            } else if ("file".equals(uri.getScheme())) {
                input = new FileInputStream(uri.getPath());
            } else {
                // Any other scheme, such as content, is opened through the ContentResolver, which
                // can return null; the null check below covers that.
                input = getContentResolver().openInputStream(uri);
            }
            boolean success = input != null && FileUtil.copy(input, new FileOutputStream(dest), true);
            return success ? dest : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every return path, including the early non-200 return, so the stream and the
            // connection are always released.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Each page gets a new SimpleDraweeView, and that view is itself the page key returned to the
     * pager, so isViewFromObject compares by identity and destroyItem removes that same view.
     */
    class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SimpleDraweeView imageView = new SimpleDraweeView(container.getContext());
            // FIT_CENTER shows the whole image scaled inside the page, leaving black bars from the
            // root background.
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            imageView.setImageURI(toUri(mPhotos.get(position)));
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
