package com.smaato.sdk.sys;

/**
 * Access to the device location, handed to the GDPR data along with the consent. No file calls a
 * member of it yet.
 */
public interface LocationAware {
}
