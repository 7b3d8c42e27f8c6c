// Stand-in for the ads SDK's AdView, which is not served here: the banner of the layouts, never filled.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdView extends h {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
