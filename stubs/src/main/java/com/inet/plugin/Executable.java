// Stand-in for the host server's API: work that runs later.
package com.inet.plugin;

public interface Executable {

    void execute();
}
