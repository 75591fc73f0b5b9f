// Stand-in for the host server's API: collects the help providers of the plug-ins.
package com.inet.plugin;

import com.inet.plugin.help.ConfigHelpProvider;

import java.util.ArrayList;
import java.util.List;

public class HelpProviderContainer {

    private final List<ConfigHelpProvider> providers = new ArrayList<>();

    public void add( ConfigHelpProvider provider, String... topics ) {
        providers.add( provider );
    }

    public List<ConfigHelpProvider> getProviders() {
        return providers;
    }
}
