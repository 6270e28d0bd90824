package com.dy.sdk.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import org.cny.awf.net.http.H;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * CConfigUtil.getAddress reads the stored setting (SharedPreferences "dy_config") before the
 * manifest's meta-data, and keeps a meta-data value it falls back to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CConfigUtilTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        H.CTX = context;
        context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void storedSettingIsReadBeforeManifest() {
        CConfigUtil.setFs(context, "http://127.0.0.1:8080/fs/");
        assertEquals("http://127.0.0.1:8080/fs/", CConfigUtil.getAddress(CConfigUtil.NAME_FS));
    }

    @Test
    public void manifestValueIsUsedAndStoredWhenNothingIsSet() throws Exception {
        String manifest = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                .getString(CConfigUtil.NAME_DMS);
        assertNotNull(manifest);

        assertEquals(manifest, CConfigUtil.getAddress(CConfigUtil.NAME_DMS));
        assertEquals(manifest, CConfigUtil.getDms(context));
    }
}
