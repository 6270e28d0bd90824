package com.dy.rcp;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.aldeza.file.helper.D;
import com.dy.kxmodule.help.KxDomainHelper;

import org.cny.awf.net.http.H;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * RCPApp.setHost: the manifest's "sr-rel" meta-data picks the server environment that
 * KxDomainHelper keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RCPAppSetHostTest {

    private Application context;
    private RCPApp app;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // What BaseApp.onCreate sets up before RCPApp.onCreate calls setHost.
        D.init(context);
        H.CTX = context;
        app = new RCPApp();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ClassParameter.from(Context.class, context));
    }

    private void setSrRel(String value) {
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        Bundle metaData = new Bundle();
        if (value != null) {
            metaData.putString("sr-rel", value);
        }
        info.applicationInfo.metaData = metaData;
    }

    private void setHost() {
        ReflectionHelpers.callInstanceMethod(app, "setHost");
    }

    @Test
    public void releaseAndChk2NamesMapToTheirEnvironments() {
        KxDomainHelper.switchHost("dev");
        setSrRel("kuxiao");
        setHost();
        assertEquals("release", KxDomainHelper.getHost());

        setSrRel("dyfchk2");
        setHost();
        assertEquals("chk2", KxDomainHelper.getHost());
    }

    @Test
    public void unknownValueLeavesTheHostAsItWas() {
        KxDomainHelper.switchHost("chk");
        setSrRel("staging");
        setHost();
        assertEquals("chk", KxDomainHelper.getHost());
    }
}
