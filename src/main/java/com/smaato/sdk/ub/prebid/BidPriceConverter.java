/*
 * Counts the digits after the decimal point in a double's String.valueOf text and returns 0 when
 * there is no point; for example "0.25" has length 4 with the point at index 1, which gives 2.
 */
package com.smaato.sdk.ub.prebid;

class BidPriceConverter {

    static int getNumberOfPrecisionDecimals(double value) {
        final String strValue = String.valueOf(value);
        final int delimiterIndex = strValue.indexOf('.');

        if (delimiterIndex < 0) {
            return 0;
        }

        return strValue.length() - 1 - delimiterIndex;
    }
}
