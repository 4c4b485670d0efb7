/*
 * Stand-in for Fresco (com.facebook.drawee.backends.pipeline.Fresco): there is no image pipeline
 * to set up, so initialize() does nothing. SimpleDraweeView works without it.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    private Fresco() {
    }

    public static void initialize(Context context) {
    }
}
