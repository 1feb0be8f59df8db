/*
 * Tests check that an InterpolatingResourceBundle, whether loaded through its Control, through a
 * plain getBundle call, or built around any bundle, resolves ${key} placeholders, fills numbered
 * placeholders from arguments, and leaves unresolvable or looping placeholders as written. Each
 * test starts from an empty bundle cache, and most load the "msg" bundle for German.
 */
package org.dravevo.zms.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.HashSet;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InterpolatingResourceBundleTest {

    @BeforeEach
    void clearCache() {
        // Bundles are cached by name and locale whatever Control loaded them.
        ResourceBundle.clearCache();
    }

    private static InterpolatingResourceBundle german() {
        return (InterpolatingResourceBundle) ResourceBundle.getBundle("msg", Locale.GERMAN);
    }

    @Test
    void controlBuildsInterpolatingBundleAndSkipsMissingLocale() {
        // Asking for Locale.GERMANY but expecting Locale.GERMAN means no country-level bundle is
        // found and lookup falls back to the language bundle.
        ResourceBundle bundle = ResourceBundle.getBundle(
                "msg", Locale.GERMANY, new InterpolatingResourceBundle.Control());
        assertInstanceOf(InterpolatingResourceBundle.class, bundle);
        assertEquals(Locale.GERMAN, bundle.getLocale());
    }

    @Test
    void plainGetBundleGoesThroughProvider() {
        // No Control is passed, so the interpolating bundle can only come from the service
        // provider.
        assertEquals("Hallo, World!", ResourceBundle.getBundle("msg", Locale.GERMAN).getString("greeting"));
    }

    @Test
    void unresolvablePlaceholdersStay() {
        assertEquals("${missing} ${} ${0}", german().getObject("kept"));
    }

    @Test
    void argumentsFillNumberedPlaceholdersLiterally() {
        // Argument text containing $ and a backslash must appear unchanged, and with only two
        // arguments a ${2} placeholder stays as written.
        assertEquals("a$1 and b\\, not ${2}", german().getString("args", "a$1", "b\\"));
    }

    @Test
    void rootBundleServesMissingKeys() {
        InterpolatingResourceBundle bundle = german();
        assertEquals("from root", bundle.getString("root.only"));
        assertThrows(MissingResourceException.class, () -> bundle.getString("nowhere"));
    }

    @Test
    void regionBundleTakesLanguageKeysBeforeRoot() {
        // The de_AT bundle supplies its own greeting, while kept still resolves through the German
        // level.
        ResourceBundle bundle = ResourceBundle.getBundle("msg", new Locale("de", "AT"));
        assertEquals("Hallo, Wien!", bundle.getString("greeting"));
        assertEquals("${missing} ${} ${0}", bundle.getString("kept"));
    }

    @Test
    void placeholderLoopsStayUnresolved() {
        // A placeholder chain through loop.a and loop.b that returns to loop.a stops and keeps the
        // repeated placeholder.
        assertEquals("a b ${loop.a}", german().getString("loop.a"));
    }

    @Test
    void keysOfBothBundles() {
        // The expected set mixes German keys with root.only, so getKeys includes the root bundle's
        // keys.
        assertEquals(Set.of("name", "greeting", "root.only", "args", "kept", "loop.a", "loop.b"),
                new HashSet<>(Collections.list(german().getKeys())));
    }

    @Test
    void wrapsAnyBundleWithoutFallback() {
        ResourceBundle list = new ListResourceBundle() {
            @Override
            protected Object[][] getContents() {
                return new Object[][] {{"count", 3}, {"unit", "items"}, {"text", "3 ${unit}"}};
            }
        };
        // A null fallback leaves no second bundle to search, so a missing key throws.
        InterpolatingResourceBundle bundle = new InterpolatingResourceBundle(list, null);
        // A non-string value such as the Integer 3 comes back from getObject unchanged.
        assertEquals(3, bundle.getObject("count"));
        assertEquals("3 items", bundle.getString("text"));
        assertThrows(MissingResourceException.class, () -> bundle.getString("nowhere"));
    }
}
