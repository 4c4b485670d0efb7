/*
 * Stand-in for the Alipay SDK (PayTask): billing is not reachable, so every payment comes back
 * unpaid, as cancelled (resultStatus 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String UNPAID = "resultStatus={6001};memo={支付宝不可用，未支付};result={}";

    public PayTask(Activity activity) {
    }

    /**
     * Answers at once with the result string, "resultStatus={code};memo={text};result={text}".
     */
    public String pay(String payInfo) {
        // payInfo is ignored. Alipay's pay opens its payment screen and blocks until the user
        // finishes.
        return UNPAID;
    }
}
