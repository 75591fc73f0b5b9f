// Stand-in for the host server's API: the messages of a resource bundle, formatted with MessageFormat.
package com.inet.classloader;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class I18nMessages {

    private final String bundleName;

    private final ClassLoader loader;

    public I18nMessages( String bundleName, Class<?> owner ) {
        this.bundleName = bundleName;
        this.loader = owner.getClassLoader();
    }

    public String getMsg( String key, Object... args ) {
        return MessageFormat.format( getBundle().getString( key ), args );
    }

    /**
     * @return the bundle with all messages, for the host's combined files
     */
    public ResourceBundle getBundle() {
        return ResourceBundle.getBundle( bundleName, Locale.ROOT, loader );
    }
}
