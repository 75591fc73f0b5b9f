// Stand-in for the host server's API: the base of a structure provider, with its translations.
package com.inet.config.structure.provider;

import com.inet.classloader.I18nMessages;

public abstract class AbstractStructureProvider implements ConfigStructureProvider {

    /**
     * @return the message of the key in the bundle "&lt;provider package&gt;.i18n.ConfigStructure", formatted with the args
     */
    public String translate( ConfigStructureSettings settings, String key, Object... args ) {
        return new I18nMessages( getClass().getPackageName() + ".i18n.ConfigStructure", getClass() ).getMsg( key, args );
    }

    /**
     * @return false: this host has no designer mode
     */
    protected boolean isDesigner() {
        return false;
    }
}
