package com.smaato.sdk.core.network;

/**
 * The kind of network the device is connected through.
 */
public enum NetworkConnectionType {
    ETHERNET,
    WIFI,
    CARRIER_2G,
    CARRIER_3G,
    CARRIER_4G,
    OTHER
}
