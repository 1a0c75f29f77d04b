package com.smaato.sdk.banner.widget;

import com.smaato.sdk.core.util.fi.NullableSupplier;

/**
 * Reads controller.creativeId on each get() call, not at creation, and may return null.
 */
final class ControllerFieldSupplier implements NullableSupplier {

        private final BannerController controller;

        private ControllerFieldSupplier(BannerController controller) {
            this.controller = controller;
        }

        @Override
        public final Object get() {
            return controller.creativeId;
        }

        public static NullableSupplier create(BannerController controller) {
            return new ControllerFieldSupplier(controller);
        }
    }
