package com.fentero.xf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * Plays the uni-app host for the example and the tests: loads the module that the app's
 * dcloud_uniplugins.json registers, runs it in an Activity, hands permission answers to it and
 * keeps (or prints) every callback's data.
 */
public class Host {
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final SRModule module;
    /** Each callback's data as "name data", in order. */
    public final List<String> calls = new ArrayList<>();
    public boolean print;

    public Host() throws Exception {
        try (InputStream in = activity.getAssets().open("dcloud_uniplugins.json")) {
            JSONObject plugin = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("nativePlugins").getJSONObject(0).getJSONArray("plugins").getJSONObject(0);
            module = (SRModule) Class.forName(plugin.getString("class")).getDeclaredConstructor().newInstance();
        }
        module.mUniSDKInstance = new UniModule.SDKInstance(activity);
    }

    /** A host whose module has the example's appId and whose user granted these permissions. */
    public static Host ready(String... permissions) throws Exception {
        Host host = new Host();
        host.grant(permissions);
        host.module.init("xfdemo01");
        return host;
    }

    public UniJSCallback callback(String name) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                invokeAndKeepAlive(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                String call = name + " " + data;
                calls.add(call);
                if (print) {
                    System.out.println(call);
                }
            }
        };
    }

    /** The codes that the named callback was given, in order. */
    public List<Integer> codes(String name) throws JSONException {
        List<Integer> codes = new ArrayList<>();
        for (String call : calls) {
            if (call.startsWith(name + " ")) {
                codes.add(new JSONObject(call.substring(name.length() + 1)).getInt("code"));
            }
        }
        return codes;
    }

    public void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    /** Answers the last permission request as the user did and hands the answer on as the host does. */
    public void answer(boolean granted) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        if (granted) {
            grant(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
