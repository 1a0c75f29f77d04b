/*
 * Checks DiConstructor lookups: named and unnamed entries of one type stay separate, a singleton
 * factory is shared within one constructor only, and addFrom merges registries but throws when
 * given one whose entries are already present.
 */
package com.smaato.sdk.core.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class DiConstructorTest {

    @Test
    public void namedEntriesAreSeparateFromUnnamedOnes() {
        DiConstructor di = DiConstructor.create(DiRegistry.of(r -> {
            r.registerFactory(String.class, d -> "plain");
            // The factory looks up "host" only when it runs, so host can be registered after url.
            r.registerFactory("url", String.class, d -> "http://" + d.get("host", String.class));
            r.registerFactory("host", String.class, d -> "localhost");
        }));

        assertEquals("plain", di.get(String.class));
        assertEquals("http://localhost", di.get("url", String.class));
        // A missing name gives null from getOrNull, while get throws IllegalStateException.
        assertNull(di.getOrNull("port", String.class));
        assertThrows(IllegalStateException.class, () -> di.get("port", String.class));
    }

    @Test
    public void singletonFactoryRunsOncePerConstructor() {
        DiRegistry registry = DiRegistry.of(r -> {
            r.registerSingletonFactory(StringBuilder.class, d -> new StringBuilder());
            r.registerFactory(Object.class, d -> new Object());
        });
        DiConstructor di = DiConstructor.create(registry);

        assertSame(di.get(StringBuilder.class), di.get(StringBuilder.class));
        assertNotSame(di.get(Object.class), di.get(Object.class));
        // A second constructor from the same registry builds its own singleton.
        assertNotSame(di.get(StringBuilder.class), DiConstructor.create(registry).get(StringBuilder.class));
    }

    @Test
    public void addFromMergesRegistriesAndRefusesDuplicates() {
        DiRegistry module = DiRegistry.of(r -> r.registerFactory("module", String.class, d -> "from module"));
        // addFrom(null) is accepted and adds nothing; the Integer factory returns the length of
        // "from module", which is 11.
        DiRegistry core = DiRegistry.of(r -> r.addFrom(module).addFrom(null)
                .registerFactory(Integer.class, d -> d.get("module", String.class).length()));

        assertEquals(Integer.valueOf(11), DiConstructor.create(core).get(Integer.class));
        // core already holds the module's entry, so merging the module again throws.
        assertThrows(IllegalStateException.class, () -> core.addFrom(module));
    }
}
