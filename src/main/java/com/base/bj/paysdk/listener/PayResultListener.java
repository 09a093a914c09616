/*
 * Receives a finished payment: its flow, state, result text, pay type and sum.
 */
package com.base.bj.paysdk.listener;

import android.content.Context;

public interface PayResultListener {
    void onPayFinish(Context context, String payflow, int state, String result, int payTypeId, Long sumPrice, String payProjectInfo);
}
