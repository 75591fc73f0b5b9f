// Stand-in for the host server's API: static logging of caught errors, to standard error.
package com.inet.html.utils;

public class Logger {

    public static void warning( Throwable t ) {
        System.err.println( "WARNING: " + t );
    }

    public static void error( Throwable t ) {
        System.err.println( "ERROR: " + t );
    }
}
