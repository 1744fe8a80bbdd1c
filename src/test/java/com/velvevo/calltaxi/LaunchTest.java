package com.velvevo.calltaxi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends JobTestBase {

    @Test
    public void launcherLogsInAndOpensTheMap() {
        MapActivity map = logInToMap();
        assertEquals(server.tokens.keySet().iterator().next(), MainUtils.sp.getString("Token", ""));
    }
}
