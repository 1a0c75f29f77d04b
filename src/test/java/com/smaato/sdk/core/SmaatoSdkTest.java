/*
 * Tests how SmaatoSdk.init wires modules into the DI container. It uses a TestModule listed in
 * META-INF/services and a Holder whose static @Inject field AndroidsInjector.injectStatic fills
 * from the current container. setUp resets the container constructor, Holder.service and
 * SmaatoSdkVideo's videoInstance, so each test starts with the SDK not started. One test checks
 * that injection and video loading do nothing before init and work after it, along with the
 * manifest check's log. The other checks that a new id rebuilds the container while the same id
 * keeps it.
 */
package com.smaato.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdLoaderPlugin;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.configcheck.ExpectedManifestEntries;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.framework.ModuleInterface;
import com.smaato.sdk.core.log.LogLevel;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.diinjection.Inject;
import com.smaato.sdk.video.SmaatoSdkVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * The SDK start: init with a publisher id, the test module found through META-INF/services, and
 * a second init with another id.
 */
@RunWith(RobolectricTestRunner.class)
public class SmaatoSdkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Config config = Config.builder().setLogLevel(LogLevel.DEBUG).build();

    @Before
    public void setUp() throws Exception {
        // A null constructor is the not-started state, the same state BannerViewTest sets by
        // reflection.
        AndroidsInjector.setDiConstructor(null);
        Holder.service = null;
        // videoInstance is static, so the field is cleared with a null target.
        videoInstance().set(null, null);
    }

    @Test
    public void initFindsModulesAndFillsTheContainer() throws Exception {
        AndroidsInjector.injectStatic(Holder.class);
        // Before init, injection leaves the field null instead of failing.
        assertNull(Holder.service);
        // Before init this only logs under the SmaatoSdkVideo tag and leaves videoInstance null.
        SmaatoSdkVideo.loadAd(app, "1100042525", "130626426", null);
        assertNull(videoInstance().get(null));
        assertTrue(ShadowLog.getLogsForTag("SmaatoSdkVideo").get(0).msg.contains("SmaatoSdk is not initialized"));

        SmaatoSdk.init(app, config, "1100042525");

        assertTrue(SmaatoSdk.isSmaatoSdkInitialised());
        assertEquals("1100042525", SmaatoSdk.getPublisherId());
        AndroidsInjector.injectStatic(Holder.class);
        assertNotNull(Holder.service);
        // The singleton factory passes this very TestModule, so a true value shows that init ran
        // the module's init.
        assertTrue(Holder.service.module.isInitialised());
        // the manifest check: the video module's activity is declared, the test module's is not
        final String logs = ShadowLog.getLogs().toString();
        // The message names the module by its moduleDiName and the activity from its expected
        // manifest entries.
        assertTrue(logs.contains("TestModule needs the activity com.smaato.sdk.core.MissingActivity"));
        assertFalse(logs.contains("VideoModuleInterface needs"));
        // the video module was found: its registry gives the video instance
        AndroidsInjector.injectStatic(SmaatoSdkVideo.class);
        assertNotNull(videoInstance().get(null));
    }

    private static Field videoInstance() throws Exception {
        // Looked up by name on each call, so renaming the field breaks both tests here.
        final Field field = SmaatoSdkVideo.class.getDeclaredField("videoInstance");
        field.setAccessible(true);
        return field;
    }

    @Test
    public void secondInitWithAnotherIdStartsAgain() {
        SmaatoSdk.init(app, config, "1100042526");
        AndroidsInjector.injectStatic(Holder.class);
        // Kept to compare with the instance from the next container.
        final TestService first = Holder.service;

        SmaatoSdk.init(app, config, "1100042527");

        assertTrue(SmaatoSdk.isSmaatoSdkInitialised());
        assertEquals("1100042527", SmaatoSdk.getPublisherId());
        AndroidsInjector.injectStatic(Holder.class);
        final TestService second = Holder.service;
        // A different id rebuilds the container, so the singleton factory runs again and gives a
        // new TestService.
        assertNotSame(first, second);

        // the same id again: nothing starts, the container stays
        SmaatoSdk.init(app, config, "1100042527");
        AndroidsInjector.injectStatic(Holder.class);
        assertSame(second, Holder.service);
    }

    /**
     * Target for injectStatic: its static field receives the container's TestService and stays
     * null before init.
     */
    static final class Holder {
        @Inject
        static TestService service;
    }

    /**
     * Registered as a singleton, so each container has one instance; it keeps the module that
     * created it.
     */
    static final class TestService {
        final TestModule module;

        TestService(TestModule module) {
            this.module = module;
        }
    }

    /**
     * Listed in src/test/resources/META-INF/services.
     */
    public static final class TestModule implements ModuleInterface {
        /**
         * Set only by init and read back through isInitialised.
         */
        private boolean initialised;

        @NonNull @Override public String version() { return "test"; }
        @NonNull @Override public String moduleDiName() { return "TestModule"; }
        @Override public void init() { initialised = true; }
        @Override public boolean isInitialised() { return initialised; }
        @NonNull @Override public Class<? extends AdPresenter> getSupportedAdPresenterInterface() { return BannerAdPresenter.class; }
        /**
         * Returns false for every format, and the loader factory below gives null; no test here
         * loads through this module.
         */
        @Override public boolean isFormatSupported(@NonNull AdFormat adFormat, @NonNull Logger logger) { return false; }
        @NonNull @Override public ClassFactory<AdLoaderPlugin> getAdLoaderPluginFactory() { return di -> null; }
        @Override public ExpectedManifestEntries getExpectedManifestEntries() {
            // The third set names one activity, com.smaato.sdk.core.MissingActivity, which the
            // manifest check reports as needed in the log asserted above.
            return new ExpectedManifestEntries(Collections.emptySet(), Collections.emptySet(),
                    Collections.singleton("com.smaato.sdk.core.MissingActivity"));
        }

        @Override
        public DiRegistry moduleDiRegistry() {
            // The factory captures this module instance, so TestService.module is the module the
            // SDK initialised.
            return DiRegistry.of(registry -> registry.registerSingletonFactory(TestService.class, di -> new TestService(this)));
        }
    }
}
