/*
 * Stand-in for the legacy AdMob banner view: it shows nothing, and a load is answered as a test
 * ad would be, without a network call.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setContentDescription("Test Ad");
    }
}
