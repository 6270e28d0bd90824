package com.dy.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.aldeza.util.OkHttpHelper;
import com.dy.photopicker.activity.PhotoPickerActivity;
import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.PhotoPicker;
import com.dy.photopicker.util.theme.BaseTheme;
import com.dy.photopicker.util.theme.BlueTheme;
import com.dy.photopicker.util.theme.GreenTheme;
import com.dy.rcp.JobTestBase;
import com.dy.sdk.R;
import com.dy.sdk.view.CPhotoViewPager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking photos from the device's media store (the avatar pick of UpdateUserInfoActivity,
 * the attachments of a short answer in QuestionShortAnswerView) and viewing pictures full screen
 * (the images of a learning-circle comment, DiscussCommentDetailAdapter).
 */
public class PhotoJobTest extends JobTestBase {

    /** the device's media store, holding the rows a test gives it */
    public static class MediaRows extends ContentProvider {
        static MatrixCursor rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            rows.moveToPosition(-1);
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final ArrayList<String> paths = new ArrayList<String>();

    /** two pictures on the device, newest first */
    @Before
    public void putPicturesOnDevice() throws Exception {
        Robolectric.buildContentProvider(MediaRows.class).create("media");
        for (String name : Arrays.asList("IMG_2.jpg", "IMG_1.jpg")) {
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
            paths.add(f.getAbsolutePath());
        }
        MediaRows.rows = new MatrixCursor(new String[]{MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE});
        for (String p : paths) {
            MediaRows.rows.addRow(new Object[]{p, new File(p).getName(), new File(p).length()});
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private PhotoPickerActivity openPicker(BaseTheme theme) throws Exception {
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class,
                PhotoPicker.getPickerIntent(RuntimeEnvironment.getApplication(), theme, null)).setup().get();
        final GridView grid = picker.findViewById(R.id.photopicker_grid);
        waitUntil(() -> grid.getAdapter().getCount() >= 2);
        shadowOf(grid).populateItems();
        return picker;
    }

    private static void tap(PhotoPickerActivity picker, int position) {
        GridView grid = picker.findViewById(R.id.photopicker_grid);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<Photo> picked(PhotoPickerActivity picker) {
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent data = shadow.getResultIntent();
        return (ArrayList<Photo>) data.getSerializableExtra(PhotoPicker.EXTRA_PHOTOS);
    }

    @Test
    public void avatarPickReturnsTappedPicture() throws Exception {
        BaseTheme theme = new BlueTheme();
        theme.setIsCanTakePhoto(false);
        theme.setContentType(2);
        theme.setIsPickSinglePhoto(true);
        theme.setSinglePhotoStartActivityName(null);
        PhotoPickerActivity picker = openPicker(theme);
        tap(picker, 1);

        assertTrue(picker.isFinishing());
        assertEquals(paths.get(1), picked(picker).get(0).getDataPath());
    }

    @Test
    public void attachmentPickStopsAtRemainingSlots() throws Exception {
        BaseTheme theme = new GreenTheme();
        theme.setIsCanTakePhoto(true);
        theme.setContentType(2);
        theme.setMaxSelectImageSize(1);
        PhotoPickerActivity picker = openPicker(theme);
        tap(picker, 1);
        tap(picker, 2);
        assertEquals(picker.getString(R.string.photopicker_max_select, 1), ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.photopicker_done).performClick();

        ArrayList<Photo> photos = picked(picker);
        assertEquals(1, photos.size());
        assertEquals(paths.get(0), photos.get(0).getDataPath());
    }

    @Test
    public void viewerPagesThroughCommentPictures() {
        ArrayList<String> urls = new ArrayList<String>(Arrays.asList("file://" + paths.get(0),
                "file://" + paths.get(1), server().address("fs") + "/files/f9/IMG_3.jpg"));
        CPhotoViewActivity viewer = Robolectric.buildActivity(CPhotoViewActivity.class,
                CPhotoViewActivity.getIntent(RuntimeEnvironment.getApplication(), urls, 1, "")).setup().get();
        TextView current = viewer.findViewById(R.id.tv_page_current);
        assertEquals("2", current.getText().toString());
        assertEquals("3", ((TextView) viewer.findViewById(R.id.tv_page_count)).getText().toString());

        ((CPhotoViewPager) viewer.findViewById(R.id.photo_viewpager)).setCurrentItem(2);
        assertEquals("3", current.getText().toString());
    }

    /**
     * Fresco keeps pictures in native memory chunks and transcodes them with its native library on
     * a device; the JVM has neither, so here it is given its Java heap buffers and Java code
     * instead, and Robolectric's native graphics to decode into the bitmaps it reuses.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewerSavesShownPicture() throws Exception {
        CPhotoViewActivity viewer = openRemotePicture();
        // a device's window manager shows the screen's window (Robolectric's leaves it hidden), and
        // the picture loads; the user saves it once it is shown
        viewer.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        final CPhotoViewPager pager = viewer.findViewById(R.id.photo_viewpager);
        waitUntil(() -> ((SimpleDraweeView) pager.getChildAt(0)).getHierarchy().hasImage());
        save(viewer);

        assertSaved(ShadowToast.getTextOfLatestToast());
        shadowOf(viewer).clickMenuItem(R.id.menuSavePhone);
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
    }

    /** the user saves the picture while the file server is still slow to send it */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewerSavesPictureThatComesSlowly() throws Exception {
        int shown = ShadowToast.shownToastCount();
        // the stand-in answers no request while its data is held, as a slow server takes its time:
        // the picture has not come yet when the user saves it
        synchronized (server().data()) {
            shadowOf(openRemotePicture()).clickMenuItem(R.id.menuSavePhone);
        }
        waitUntil(() -> ShadowToast.shownToastCount() > shown);

        assertSaved(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens a comment's picture on the file server in the viewer, with Fresco set up for the JVM
     * as viewerSavesShownPicture's comment says.
     */
    private CPhotoViewActivity openRemotePicture() {
        Fresco.shutDown();
        Fresco.initialize(RuntimeEnvironment.getApplication(), OkHttpImagePipelineConfigFactory
                .newBuilder(RuntimeEnvironment.getApplication(), OkHttpHelper.getClient())
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).experiment().setNativeCodeDisabled(true).build());
        server().data().insert("files", Data.o("id", "f9", "name", "IMG_2.jpg", "type", "image/jpeg", "path", paths.get(0)));
        return Robolectric.buildActivity(CPhotoViewActivity.class, CPhotoViewActivity.getIntent(
                RuntimeEnvironment.getApplication(), server().address("fs") + "/files/f9/IMG_2.jpg", "图片")).setup().get();
    }

    /** taps save and waits for its answer, which comes once the picture's bytes are fetched */
    private void save(CPhotoViewActivity viewer) throws Exception {
        int shown = ShadowToast.shownToastCount();
        shadowOf(viewer).clickMenuItem(R.id.menuSavePhone);
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
    }

    /** the toast names the saved file, which holds the picture's bytes */
    private void assertSaved(String toast) {
        assertTrue(toast, toast.startsWith("图片成功保存至："));
        File saved = new File(toast.substring("图片成功保存至：".length()));
        assertEquals(new File(paths.get(0)).length(), saved.length());
    }
}
