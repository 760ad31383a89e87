/* Stand-in for the uni-app host's JS callback: invoke answers once, invokeAndKeepAlive may answer again. */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
