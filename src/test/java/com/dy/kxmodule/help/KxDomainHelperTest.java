package com.dy.kxmodule.help;

import android.app.Application;

import com.aldeza.file.helper.D;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * KxDomainHelper's choice of server environment: the stored host name and the address map built
 * from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KxDomainHelperTest {

    @Before
    public void setUp() throws Exception {
        D.init(RuntimeEnvironment.getApplication());
        // The map is cached statically for the process; each test starts without it.
        Field field = KxDomainHelper.class.getDeclaredField("domainMap");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void unknownStoredHostFallsBackToChk2() {
        KxDomainHelper.switchHost("staging");
        assertEquals("chk2", KxDomainHelper.getHost());
    }

    @Test
    public void switchedHostIsReadBack() {
        KxDomainHelper.switchHost("dev");
        assertEquals("dev", KxDomainHelper.getHost());
    }

    @Test
    public void mapHoldsTheChosenEnvironmentsAddresses() {
        KxDomainHelper.switchHost("release");
        Map<String, String> map = KxDomainHelper.getHostDomainData();
        assertEquals("release", map.get("srrel"));
        assertEquals("https://sso.campusapp.example", map.get("sso"));
        assertEquals("www.campusapp.example", KxDomainHelper.getAddress("host"));
    }
}
