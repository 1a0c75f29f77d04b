/*
 * Forwards each visibility value from a ChangeNotifier to BannerController.onVisibilityChanged for
 * the controller captured at creation. The value is cast to Boolean, so a value of another type
 * throws ClassCastException.
 */
package com.smaato.sdk.banner.widget;

import com.smaato.sdk.core.util.notifier.ChangeNotifier;

final class VisibilityChangeListener implements ChangeNotifier.Listener {

        private final BannerController controller;

        private VisibilityChangeListener(BannerController controller) {
            this.controller = controller;
        }

        @Override
        public final void onNextValue(Object visible) {
            BannerController.onVisibilityChanged(controller, (Boolean) visible);
        }

        public static ChangeNotifier.Listener create(BannerController controller) {
            return new VisibilityChangeListener(controller);
        }
    }
