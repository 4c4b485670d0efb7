/*
 * Stand-in for the Calnenix analytics SDK (CalnenixConfigurator): the collector needs no set-up,
 * because it sends nothing.
 */
package com.calnenix.mobile.analytics;

import android.content.Context;

public class CalnenixConfigurator {

    private CalnenixConfigurator() {
    }

    public static void ConfigureDC(Context context) {
    }
}
