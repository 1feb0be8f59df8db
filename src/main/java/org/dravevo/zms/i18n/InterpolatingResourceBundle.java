package org.dravevo.zms.i18n;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An interpolating {@link ResourceBundle} that falls back to the root-locale bundle for missing keys and
 * substitutes placeholders before values are returned.
 * <p>
 * {@link #handleGetObject(String)} and {@link #getString(String, Object...)} resolve placeholders before returning values.
 * Placeholders may reference other keys in the same bundle or the fallback bundle, or numbered arguments.
 * Placeholders that cannot be resolved are left unchanged.
 * </p>
 */
public class InterpolatingResourceBundle extends ResourceBundle {

    public static class Control extends ResourceBundle.Control {

        @Override
        public ResourceBundle newBundle(
                String baseName,
                Locale locale,
                String format,
                ClassLoader loader,
                boolean reload
        ) throws IllegalAccessException,
                 InstantiationException,
                 IOException {
            ResourceBundle base = super
                    .newBundle(baseName, locale, format, loader, reload);
            ResourceBundle fallback = super
                    .newBundle(baseName, Locale.ROOT, format, loader, reload);
            // Returning null when this locale has no bundle lets ResourceBundle try the next
            // candidate locale. The root bundle may itself be null.
            return base != null
                   ? new InterpolatingResourceBundle(base, fallback)
                   : null;
        }
    }

    /**
     * Group 1 is the text between "${" and the first "}", so "${a.b}" names key "a.b". "${}" never
     * matches, and placeholders cannot nest.
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\$\\{([^}]+)}");

    private final ResourceBundle base;
    private final ResourceBundle fallback;
    // Keys whose values this thread is filling, so that a placeholder leading back to one of
    // them is left unchanged instead of recursing without end.
    private final ThreadLocal<Set<String>> resolving = ThreadLocal.withInitial(HashSet::new);

    public InterpolatingResourceBundle(
            @NotNull ResourceBundle base,
            @Nullable ResourceBundle fallback
    ) {
        this.base = base;
        this.fallback = fallback;
    }

    /**
     * Selects the bundle to use for a given key, preferring the base bundle.
     */
    @NotNull
    private ResourceBundle chooseBundle(String key) {
        // A key missing from both bundles still goes to the base bundle, so that lookup reports
        // the missing key. The parent chain from getBundle (the language bundle under a region
        // bundle) comes before the root bundle.
        if (!base.containsKey(key) && parent instanceof InterpolatingResourceBundle p) {
            ResourceBundle bundle = p.chooseBundle(key);
            if (bundle.containsKey(key)) return bundle;
        }
        if (!base.containsKey(key) && fallback != null) {
            return fallback;
        }
        return base;
    }

    private String resolvePlaceholders(String value, Object... args) {
        Matcher m = PLACEHOLDER_PATTERN.matcher(value);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String key = m.group(1);
            String replacement;
            // Digits-only names are argument indices: "${1}" with args ("a", "b") gives "b". An
            // index past the end leaves the placeholder as it is.
            if (key.matches("[0-9]+")) {
                int i = Integer.parseInt(key);
                replacement = (args != null && args.length > i) ? String.valueOf(args[i]) : m.group(0);
            }
            else {
                ResourceBundle bundle = chooseBundle(key);
                // substitute if found and not being filled, else leave placeholder unchanged
                replacement = bundle.containsKey(key) && !resolving.get().contains(key) ? getString(key, args) : m.group(0);
            }
            // Quoting keeps "$" and "\" in the substituted text literal, so they are not read as
            // group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    @Override
    protected Object handleGetObject(@NotNull String key) {
        ResourceBundle bundle = chooseBundle(key);
        Object value = bundle.getObject(key);
        // No arguments are passed here, so numbered placeholders stay as written. Non-string
        // values are returned untouched.
        if (value instanceof String) value = getString(key, new Object[0]);
        return value;
    }

    public String getString(@NotNull String key, Object... args) {
        ResourceBundle bundle = chooseBundle(key);
        resolving.get().add(key);
        try {
            return resolvePlaceholders(bundle.getString(key), args);
        } finally {
            resolving.get().remove(key);
        }
    }

    @Override
    @NotNull
    public Enumeration<String> getKeys() {
        // The set keeps a single copy of keys present in both bundles.
        Set<String> keys = new HashSet<>(Collections.list(base.getKeys()));
        if (fallback != null) {
            keys.addAll(Collections.list(fallback.getKeys()));
        }
        return Collections.enumeration(keys);
    }
}
