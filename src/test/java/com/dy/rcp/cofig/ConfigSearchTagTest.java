package com.dy.rcp.cofig;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Config.searchTag's address of the tag search: the category name goes along only with the
 * chosen tags (ext).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigSearchTagTest {

    @Before
    public void setUp() {
        com.dy.rcp.cofig.Config.PES2 = "http://127.0.0.1:1/pes2/";
        com.dy.rcp.cofig.Config.RCPHOST = "&host=h";
    }

    @Test
    public void nameIsSentOnlyWithTheChosenTags() {
        HashMap<String, String> ext = new HashMap<>();
        ext.put("学科", "数学");
        String withExt = com.dy.rcp.cofig.Config.searchTag("考研", null, ext, null, 2, 10);
        assertTrue(withExt, withExt.startsWith("http://127.0.0.1:1/pes2/pub/api/searchTags?page=2"));
        assertTrue(withExt, withExt.endsWith("&name=考研&ext={\"学科\":\"数学\"}"));

        String noName = com.dy.rcp.cofig.Config.searchTag((String) null, null, ext, null, 1, 10);
        assertTrue(noName, noName.contains("&name=&ext="));

        String noExt = com.dy.rcp.cofig.Config.searchTag("考研", "java", null, "-price", 1, 10);
        assertFalse(noExt, noExt.contains("&name="));
        assertTrue(noExt, noExt.endsWith("&key=java&sort=-price"));
    }
}
