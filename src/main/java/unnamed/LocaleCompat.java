/*
 * Static wrappers that parse a comma-separated list of language tags into a LocaleList and apply
 * it to a TextView. Both need API level 24 or later.
 */
package unnamed;

import android.os.LocaleList;
import android.widget.TextView;

/** Shim to expose new APIs. */
public abstract class LocaleCompat {

  public static LocaleList parseLocales(String languageList) {
    return LocaleList.forLanguageTags(languageList);
  }

  public static void setTextLocales(TextView view, LocaleList locales) {
    view.setTextLocales(locales);
  }
}
