/*
 * Runnable that holds one controller and calls its update method when run. Built only through
 * create, it lets that update be passed wherever a Runnable is expected.
 */
package com.smaato.sdk.banner.widget;

final class ControllerUpdateRunnable implements Runnable {

        private final BannerController controller;

        private ControllerUpdateRunnable(BannerController controller) {
            this.controller = controller;
        }

        @Override
        public final void run() {
            this.controller.update();
        }

        public static Runnable create(BannerController controller) {
            return new ControllerUpdateRunnable(controller);
        }
    }
