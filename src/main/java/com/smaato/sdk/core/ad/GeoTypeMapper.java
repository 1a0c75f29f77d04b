package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;

class GeoTypeMapper {

    /**
     * @param geoType cannot be null
     * @return cannot be null
     */
    @NonNull
    static Integer toCode(@NonNull GeoType geoType) {
        // Only GPS (1) and USER_PROVIDED (3) have codes; any other GeoType falls through and
        // throws.
        switch (geoType) {
            case GPS: return 1;
            case USER_PROVIDED: return 3;
        }
        throw new IllegalArgumentException(
                String.format("Unexpected %s: %s", GeoType.class.getSimpleName(), geoType));
    }
}
