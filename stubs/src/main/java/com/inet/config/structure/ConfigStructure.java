// Stand-in for the host server's API: the configuration structure's shared types.
package com.inet.config.structure;

public class ConfigStructure {

    /**
     * What a provider's save did: SAVE if it saved the value, NONE if the key is not its own.
     */
    public enum SaveState {
        SAVE, NONE
    }
}
