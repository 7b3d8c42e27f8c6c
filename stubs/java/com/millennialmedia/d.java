// Stand-in for the start call of an ad SDK that is not served here: it starts nothing.
package com.millennialmedia;

import android.content.Context;

public class d {

    public static void a(Context context) {
    }
}
