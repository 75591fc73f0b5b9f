// Stand-in for the host server's API: string helpers.
package com.inet.lib.util;

public class StringFunctions {

    public static boolean isEmpty( String value ) {
        return value == null || value.isEmpty();
    }

    /**
     * @return the error's message, or its class name when it has none
     */
    public static String getUserFriendlyErrorMessage( Throwable t ) {
        return t.getMessage() != null ? t.getMessage() : t.getClass().getSimpleName();
    }
}
