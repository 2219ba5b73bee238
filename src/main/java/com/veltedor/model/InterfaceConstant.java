/*
 * Holds the broadcast action string that receivers match to detect incoming SMS messages.
 */
package com.veltedor.model;

public interface InterfaceConstant {
    // 短信广播
    public static final String SMS_BROAD_RECEIVE= "android.provider.Telephony.SMS_RECEIVED";
}
