/*
 * Adds no code of its own; all callback handling comes from the inherited DCloud share base
 * activity.
 */
package com.sl.enduser.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {}
