package com.smaato.sdk.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.diinjection.Inject;

import org.junit.After;
import org.junit.Test;

public class AndroidsInjectorTest {

    @Inject
    private static StringBuilder injected;
    @Inject
    private static Integer notRegistered;
    private static StringBuilder notAnnotated;

    @After
    public void tearDown() {
        AndroidsInjector.setDiConstructor(null);
        injected = null;
    }

    @Test
    public void injectStaticFillsAnnotatedFieldsByTypeOnceTheSdkIsInitialised() {
        AndroidsInjector.setDiConstructor(null);
        AndroidsInjector.injectStatic(AndroidsInjectorTest.class);
        assertNull(injected);

        DiConstructor di = DiConstructor.create(DiRegistry.of(r ->
                r.registerSingletonFactory(StringBuilder.class, d -> new StringBuilder("sdk"))));
        AndroidsInjector.setDiConstructor(di);
        AndroidsInjector.injectStatic(AndroidsInjectorTest.class);

        assertSame(di.get(StringBuilder.class), injected);
        assertNull(notRegistered);
        assertNull(notAnnotated);
    }
}
