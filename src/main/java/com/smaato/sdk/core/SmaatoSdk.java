/*
 * Starts the SDK once per publisher id and keeps the publisher's targeting settings. init, under
 * the class lock, finds modules through ServiceLoader and keeps those that report themselves
 * initialised. It builds one DiRegistry from the core, those modules and any service modules, and
 * installs the resulting DiConstructor in AndroidsInjector. Then it records the publisher id,
 * checks each module's manifest needs and notifies the SdkInitialisationObserver services. The
 * remaining statics are volatile fields, set and read from any thread without the lock; they only
 * hold values and check none of them.
 */
package com.smaato.sdk.core;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdLoaderPlugin;
import com.smaato.sdk.core.ad.DiAdLayer;
import com.smaato.sdk.core.configcheck.ExpectedManifestEntries;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.framework.ModuleInterface;
import com.smaato.sdk.core.framework.SdkInitialisationObserver;
import com.smaato.sdk.core.framework.ServiceModuleInterface;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.network.DiNetworkLayer;
import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.util.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;

/**
 * The SDK's entry point: {@link #init(Application, Config, String)} starts it, and the other
 * statics hold the settings and the user data that every ad request carries.
 */
public final class SmaatoSdk {

    /**
     * Written only at the end of a successful init, after the DI container is installed.
     */
    @Nullable
    private static volatile String publisherId;
    /**
     * No method here sets it back to false, so once true it stays true, even across a restart with
     * another id.
     */
    private static volatile boolean initialised;
    private static volatile boolean coppa;
    /**
     * On unless the publisher turns it off.
     */
    private static volatile boolean gpsEnabled = true;
    @Nullable
    private static volatile String keywords;
    @Nullable
    private static volatile String searchQuery;
    @Nullable
    private static volatile Gender gender;
    /**
     * Boxed so that null can mean not given; no range is checked.
     */
    @Nullable
    private static volatile Integer age;
    @Nullable
    private static volatile LatLng latLng;
    @Nullable
    private static volatile String region;
    @Nullable
    private static volatile String zip;
    @Nullable
    private static volatile String language;

    private SmaatoSdk() {
    }

    /**
     * Starts the SDK: finds the modules on the class path, builds the DI container from the core
     * and the modules, and tells the observers. A second call with the same publisher id does
     * nothing; with another id the SDK starts again with that id.
     */
    public static synchronized void init(@NonNull Application application, @NonNull Config config,
                                         @NonNull String publisherId) {
        // TextUtils.isEmpty is true for null and for an empty string; both are logged and leave
        // any earlier start in place.
        if (TextUtils.isEmpty(publisherId)) {
            Log.e(LogDomain.CORE.name(), "SmaatoSdk is not initialized: publisherId is empty");
            return;
        }
        // Same id as the running SDK: nothing to do. A different id falls through and rebuilds
        // everything, replacing the container.
        if (initialised && publisherId.equals(SmaatoSdk.publisherId)) {
            return;
        }
        final List<ModuleInterface> found = new ArrayList<>();
        // ServiceLoader creates each listed implementation as the loop reaches it; a module whose
        // init leaves isInitialised false is dropped quietly.
        for (ModuleInterface module : load(ModuleInterface.class)) {
            module.init();
            if (module.isInitialised()) {
                found.add(module);
            }
        }
        // Unmodifiable, since the same list is registered in the container and handed to each
        // service module.
        final List<ModuleInterface> modules = Collections.unmodifiableList(found);
        // Registries are added in a fixed order: first the core, then the module list and plugin
        // factories, then each module's own registry, then the service modules.
        final DiRegistry registry = coreRegistries(application, config).addFrom(modulesRegistry(modules));
        for (ModuleInterface module : modules) {
            registry.addFrom(module.moduleDiRegistry());
        }
        for (ServiceModuleInterface serviceModule : load(ServiceModuleInterface.class)) {
            // Service modules see only the modules that initialised.
            serviceModule.init(modules);
            registry.addFrom(serviceModule.moduleDiRegistry());
        }
        final DiConstructor diConstructor = DiConstructor.create(registry);
        // Installed before publisherId and initialised are written; as all three are volatile, a
        // thread that reads initialised as true also sees the installed container.
        AndroidsInjector.setDiConstructor(diConstructor);
        SmaatoSdk.publisherId = publisherId;
        initialised = true;
        // Taken from the new container, so the config's logging settings apply to the messages
        // below.
        final Logger logger = DiLogLayer.getLoggerFrom(diConstructor);
        for (ModuleInterface module : modules) {
            // Only logs; a manifest that lacks entries does not stop the start.
            checkManifest(application, logger, module);
        }
        logger.info(LogDomain.CORE, "SmaatoSdk initialised with publisherId %s and %d modules", publisherId, modules.size());
        // Observers are loaded and told last, once the container and publisher id are in place; a
        // restart with another id tells them again.
        for (SdkInitialisationObserver observer : load(SdkInitialisationObserver.class)) {
            observer.onInitialised();
        }
    }

    /**
     * Logs what the module needs and the app's manifest does not declare.
     */
    private static void checkManifest(@NonNull Application application, @NonNull Logger logger,
                                      @NonNull ModuleInterface module) {
        final ExpectedManifestEntries entries = module.getExpectedManifestEntries();
        // A module with no expected entries has nothing to check.
        if (entries == null) {
            return;
        }
        final PackageManager packageManager = application.getPackageManager();
        final List<String> permissions = new ArrayList<>();
        try {
            final String[] requested = packageManager.getPackageInfo(application.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the app requests none; the list then stays empty
            // and every mandatory permission is reported.
            if (requested != null) {
                permissions.addAll(Arrays.asList(requested));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // an app always finds itself
        }
        // Missing mandatory permissions are logged as errors; missing recommended ones below are
        // only info.
        for (String permission : entries.permissionsMandatory) {
            if (!permissions.contains(permission)) {
                logger.error(LogDomain.FRAMEWORK, "%s needs the permission %s in AndroidManifest.xml", module.moduleDiName(), permission);
            }
        }
        for (String permission : entries.permissionsStronglyRecommended) {
            if (!permissions.contains(permission)) {
                logger.info(LogDomain.FRAMEWORK, "%s recommends the permission %s in AndroidManifest.xml", module.moduleDiName(), permission);
            }
        }
        for (String activity : entries.activities) {
            try {
                // ComponentName(Context, String) takes the app's package; an activity not declared
                // in the manifest throws NameNotFoundException, which is logged.
                packageManager.getActivityInfo(new ComponentName(application, activity), 0);
            } catch (PackageManager.NameNotFoundException e) {
                logger.error(LogDomain.FRAMEWORK, "%s needs the activity %s in AndroidManifest.xml", module.moduleDiName(), activity);
            }
        }
    }

    /**
     * The registries of the core: logging, the application, the executors, the config, the network
     * and the ad layer.
     */
    @NonNull
    private static DiRegistry coreRegistries(@NonNull Application application, @NonNull Config config) {
        // One executors object serves both Flow.Executors and Schedulers.
        final CoreExecutors executors = new CoreExecutors();
        return DiRegistry.of(registry -> {
            registry.addFrom(DiLogLayer.createRegistry(config.isLoggingEnabled(), config.getLogLevel()));
            // Each factory returns the instances given to init, so Application and Context resolve
            // to the same object.
            registry.registerFactory(Application.class, di -> application);
            registry.registerFactory(Context.class, di -> application);
            registry.registerFactory(Config.class, di -> config);
            registry.registerFactory(Flow.Executors.class, di -> executors);
            registry.registerFactory(Schedulers.class, di -> executors);
            // The httpsOnly setting reaches the network layer here.
            registry.addFrom(DiNetworkLayer.createRegistry(application, config.isHttpsOnly()));
            registry.addFrom(DiAdLayer.createRegistry());
        });
    }

    @NonNull
    private static DiRegistry modulesRegistry(@NonNull List<ModuleInterface> modules) {
        return DiRegistry.of(registry -> {
            // The module list is registered as an Iterable under DiAdLayer.MODULE_INTERFACES.
            registry.registerFactory(DiAdLayer.MODULE_INTERFACES, Iterable.class, di -> modules);
            for (ModuleInterface module : modules) {
                // Each module's plugin factory is registered under the module's DI name.
                registry.registerFactory(module.moduleDiName(), AdLoaderPlugin.class, module.getAdLoaderPluginFactory());
            }
        });
    }

    @NonNull
    private static <T> Iterable<T> load(@NonNull Class<T> service) {
        // Uses the service interface's own class loader to find the implementations listed for it.
        return ServiceLoader.load(service, service.getClassLoader());
    }

    public static boolean isSmaatoSdkInitialised() {
        return initialised;
    }

    /**
     * The publisher id of the last start, or null before the SDK is initialised.
     */
    @Nullable
    public static String getPublisherId() {
        return publisherId;
    }

    /**
     * Whether the app is directed to children (COPPA); marks every ad request.
     */
    public static void setCoppa(boolean coppa) {
        SmaatoSdk.coppa = coppa;
    }

    public static boolean getCoppa() {
        return coppa;
    }

    /**
     * Whether the SDK may collect the device location (on by default).
     */
    public static void setGPSEnabled(boolean gpsEnabled) {
        SmaatoSdk.gpsEnabled = gpsEnabled;
    }

    public static boolean isGPSEnabled() {
        return gpsEnabled;
    }

    @Nullable
    public static String getKeywords() {
        return keywords;
    }

    public static void setKeywords(@Nullable String keywords) {
        SmaatoSdk.keywords = keywords;
    }

    @Nullable
    public static String getSearchQuery() {
        return searchQuery;
    }

    public static void setSearchQuery(@Nullable String searchQuery) {
        SmaatoSdk.searchQuery = searchQuery;
    }

    @Nullable
    public static Gender getGender() {
        return gender;
    }

    public static void setGender(@Nullable Gender gender) {
        SmaatoSdk.gender = gender;
    }

    @Nullable
    public static Integer getAge() {
        return age;
    }

    public static void setAge(@Nullable Integer age) {
        SmaatoSdk.age = age;
    }

    @Nullable
    public static LatLng getLatLng() {
        return latLng;
    }

    public static void setLatLng(@Nullable LatLng latLng) {
        SmaatoSdk.latLng = latLng;
    }

    @Nullable
    public static String getRegion() {
        return region;
    }

    public static void setRegion(@Nullable String region) {
        SmaatoSdk.region = region;
    }

    @Nullable
    public static String getZip() {
        return zip;
    }

    public static void setZip(@Nullable String zip) {
        SmaatoSdk.zip = zip;
    }

    @Nullable
    public static String getLanguage() {
        return language;
    }

    public static void setLanguage(@Nullable String language) {
        // Stored as given, with no format check.
        SmaatoSdk.language = language;
    }
}
