// Stand-in for the ads SDK's AdRequest, which is not served here: a request that carries nothing.
package com.google.android.gms.ads;

/**
 * Carries nothing, unlike the SDK's AdRequest with its keywords and extras.
 */
public class AdRequest {
}
