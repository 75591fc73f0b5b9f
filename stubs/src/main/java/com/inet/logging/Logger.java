// Stand-in for the host server's API: a named logger.
package com.inet.logging;

public class Logger {

    private final String name;

    Logger( String name ) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
