/*
 * Checks that the two WeChat callback activities are declared in the manifest under their own
 * names and exported, and that they finish themselves as soon as they are set up.
 */
package com.fentero.xf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    @Test
    public void callbacksReachTheirActivitiesByName() throws Exception {
        for (String name : new String[]{"com.sl.enduser.wxapi.WXEntryActivity", "com.sl.enduser.wxapi.WXPayEntryActivity"}) {
            Intent intent = new Intent().setComponent(new ComponentName("com.sl.enduser", name));
            // The explicit intent resolves only through the manifest, so a missing or renamed
            // entry fails here before the class is loaded.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertEquals(name, info.activityInfo.name);
            // Being exported lets another app start them with this intent.
            assertTrue(info.activityInfo.exported);
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            assertTrue(activity.isFinishing());
        }
    }
}
