/*
 * Stand-in for the ad SDK's AdRequest: the ad service can't be had here, so a request carries
 * nothing and the test device id is dropped.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
