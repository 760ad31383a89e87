/* Stand-in for the uni-app host's module base: the host sets mUniSDKInstance and hands permission answers on. */
package io.dcloud.feature.uniapp.common;

import android.content.Context;

public class UniModule {
    public SDKInstance mUniSDKInstance;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** The host's page that the module runs in; getContext answers its Activity. */
    public static class SDKInstance {
        private final Context context;

        public SDKInstance(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }
    }
}
