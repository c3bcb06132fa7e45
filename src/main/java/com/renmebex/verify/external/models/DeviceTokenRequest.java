/*
 * Body for registerDeviceToken: the FCM token from the constructor plus fixed device name, app
 * version and platform values.
 */
package com.renmebex.verify.external.models;

public class DeviceTokenRequest {
    public String fcm_token;
    public String device_name  = "Android External App";
    public String app_version  = "1.0.0";
    public String platform     = "android";

    public DeviceTokenRequest(String fcmToken) {
        this.fcm_token = fcmToken;
    }
}
