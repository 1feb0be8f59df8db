package org.dravevo.zms.i18n;

import java.util.ResourceBundle;
import java.util.spi.ResourceBundleControlProvider;

/**
 * Service provider that installs {@link InterpolatingResourceBundle.Control} for all bundle loads.
 */
public class InterpolatingResourceBundleControlProvider implements ResourceBundleControlProvider {
    @Override
    public ResourceBundle.Control getControl(String baseName) {
        // Every base name gets the interpolating control, with a new instance per call.
        return new InterpolatingResourceBundle.Control();
    }
}
