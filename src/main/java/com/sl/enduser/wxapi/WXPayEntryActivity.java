/*
 * Adds no code of its own; all callback handling comes from the inherited DCloud payment base
 * activity.
 */
package com.sl.enduser.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {}
