/*
 * Checks that creating any engine before init(appId) reports 20001, and after it reports 0.
 */
package com.fentero.xf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    @Test
    public void eachEngineIsReadyOnlyAfterInit() throws Exception {
        // A bare Host has no appId set, unlike Host.ready, which calls init.
        Host host = new Host();
        host.module.createTts(host.callback("before"));
        host.module.createIat(host.callback("before"));
        host.module.createIvw(host.callback("before"));
        host.module.init("xfdemo01");
        host.module.createTts(host.callback("after"));
        host.module.createIat(host.callback("after"));
        host.module.createIvw(host.callback("after"));

        assertEquals(List.of(20001, 20001, 20001), host.codes("before"));
        assertEquals(List.of(0, 0, 0), host.codes("after"));
    }
}
