// Stand-in for AdError of the Google Mobile Ads SDK (com.google.android.gms:play-services-ads),
// which the registry doesn't serve: the code and message of a failed ad.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Gives only code and message, whereas the SDK's text also carries the domain and cause.
        return "{ \"Code\": " + code + ", \"Message\": \"" + message + "\" }";
    }
}
