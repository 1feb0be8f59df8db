import java.util.Locale;
import java.util.ResourceBundle;

import org.dravevo.zms.i18n.InterpolatingResourceBundle;

/**
 * Loads a bundle through a plain getBundle call, which the library's provider turns into an
 * interpolating one.
 */
public class Example {
    public static void main(String[] args) {
        InterpolatingResourceBundle bundle =
                (InterpolatingResourceBundle) ResourceBundle.getBundle("greetings", Locale.GERMAN);
        System.out.println(bundle.getString("welcome"));
        System.out.println(bundle.getString("items", 3));
        System.out.println(bundle.getString("footer"));
    }
}
