package com.smaato.sdk.core.util.collections;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Collection helpers.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * True when both collections hold equal elements, each as many times, in any order, whatever
     * their collection types; two nulls are equal.
     */
    public static boolean equalsByElements(@Nullable Collection<?> first, @Nullable Collection<?> second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null || first.size() != second.size()) {
            return false;
        }
        final List<Object> rest = new ArrayList<>(second);
        for (Object element : first) {
            if (!rest.remove(element)) {
                return false;
            }
        }
        return true;
    }
}
