/*
 * Stand-in for Google Mobile Ads, which is not served here. No ad server is reachable: every load
 * answers no fill unless a test turns fill on with MobileAds.setRellenoParaPruebas.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "{ Code: " + code + ", Message: " + message + ", Domain: " + domain + " }";
    }
}
