/*
 * Runnable that fixes a controller and a visibility flag at creation and, when run, applies that
 * flag through BannerController.applyVisibility. Changes in visibility after creation do not alter
 * what a given instance applies.
 */
package com.smaato.sdk.banner.widget;

final class VisibilityRunnable implements Runnable {

        private final BannerController controller;
        private final boolean visible;

        private VisibilityRunnable(BannerController controller, boolean visible) {
            this.controller = controller;
            this.visible = visible;
        }

        @Override
        public final void run() {
            BannerController.applyVisibility(controller, visible);
        }

        public static Runnable create(BannerController controller, boolean visible) {
            return new VisibilityRunnable(controller, visible);
        }
    }
