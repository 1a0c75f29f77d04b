/*
 * Runnable that binds a controller and a view at creation and, when run, passes both to
 * BannerController.processBannerView. The private constructor leaves create as the only way to
 * build one.
 */
package com.smaato.sdk.banner.widget;

final class BannerViewRunnable implements Runnable {

        private final BannerController controller;
        private final BannerView view;

        private BannerViewRunnable(BannerController controller, BannerView view) {
            this.controller = controller;
            this.view = view;
        }

        @Override
        public final void run() {
            BannerController.processBannerView(controller, view);
        }

        public static Runnable create(BannerController controller, BannerView view) {
            return new BannerViewRunnable(controller, view);
        }
    }
