package com.dy.sdk.activity.advertising.data;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The splash ad is played only while its show window is open and all of its files are on disk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdvertisingDataHelperTest {

    private static final String IMG = "http://127.0.0.1/ad/a.jpg";
    private static final String ENTER = "http://127.0.0.1/ad/enter.png";
    private static final long NOW = 1_600_000_000_000L;

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AdvertisingDataHelper.getShared(context).edit().clear().commit();
    }

    /** A cached LoadPage with one ad, shown from begin to end, with one image and an enter button. */
    private static String loadPage(long begin, long end, int enter) {
        return "{\"code\":0,\"data\":{\"items\":{\"p_booter\":{\"key\":\"p_booter\",\"data\":{\"booterDetail\":[{"
                + "\"showBegin\":" + begin + ",\"showEnd\":" + end + ",\"stayTime\":3,\"enter\":" + enter
                + ",\"enterShow\":\"" + ENTER + "\",\"shows\":[{\"type\":\"img\",\"showUrl\":\"" + IMG + "\"}]}]}}}}}";
    }

    private void download(String url) throws IOException {
        File file = new File(context.getCacheDir(), "ad_" + Math.abs(url.hashCode()));
        FileOutputStream out = new FileOutputStream(file);
        out.write(1);
        out.close();
        AdvertisingDataHelper.saveAdvertisingFile(context, url, file.getAbsolutePath());
    }

    @Test
    public void adInItsWindowWithItsFilesOnDiskIsPlayed() throws IOException {
        AdvertisingDataHelper.saveData(context, loadPage(NOW - 1000, NOW + 1000, 0));
        download(IMG);

        assertNotNull(AdvertisingDataHelper.getWithTimeAdvertisingDetail(context, NOW));
        assertEquals(3, AdvertisingDataHelper.getWithTimeAdvertisingDetail(context, NOW).getStayTime());
    }

    @Test
    public void windowBoundsAreInclusiveAndOutsideIsNotPlayed() throws IOException {
        AdvertisingDataHelper.saveData(context, loadPage(NOW - 1000, NOW + 1000, 0));
        download(IMG);

        assertNotNull(AdvertisingDataHelper.getWithTimeAdvertisingDetail(context, NOW + 1000));
        assertNull(AdvertisingDataHelper.getWithTimeAdvertisingDetail(context, NOW + 1001));
        assertNull(AdvertisingDataHelper.getWithTimeAdvertisingDetail(context, NOW - 1001));
    }

    @Test
    public void adWhoseImageIsNotDownloadedIsNotPlayed() {
        AdvertisingDataHelper.saveData(context, loadPage(NOW - 1000, NOW + 1000, 0));

        assertNull(AdvertisingDataHelper.getWithTimeAdvertisingDetail(context, NOW));
    }

    @Test
    public void enterButtonImageMustAlsoBeDownloaded() throws IOException {
        AdvertisingDataHelper.saveData(context, loadPage(NOW - 1000, NOW + 1000, 1));
        download(IMG);
        assertNull(AdvertisingDataHelper.getWithTimeAdvertisingDetail(context, NOW));

        download(ENTER);
        assertNotNull(AdvertisingDataHelper.getWithTimeAdvertisingDetail(context, NOW));
    }

    @Test
    public void noOrBrokenCacheMeansNoAd() {
        assertFalse(AdvertisingDataHelper.isPlayAdvertising(context));
        assertTrue(AdvertisingDataHelper.getAdvertisingList(context).isEmpty());

        AdvertisingDataHelper.saveData(context, "{not json");
        assertNull(AdvertisingDataHelper.getSpecData(context));
        assertFalse(AdvertisingDataHelper.isPlayAdvertising(context));
    }
}
