package com.smaato.sdk.core.log;

/**
 * The part of the SDK a log line comes from; it is written in front of the message.
 */
public enum LogDomain {
    CORE,
    API,
    AD,
    FRAMEWORK,
    WIDGET,
    MRAID,
    UNIFIED_BIDDING
}
