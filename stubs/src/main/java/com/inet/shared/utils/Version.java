// Stand-in for the host server's API: a dotted version number such as 26.10.199.
package com.inet.shared.utils;

public class Version {

    private final int[] parts;

    private final String text;

    public Version( String version ) {
        text = version;
        String[] split = version.trim().split( "\\." );
        parts = new int[split.length];
        for( int i = 0; i < split.length; i++ ) {
            parts[i] = Integer.parseInt( split[i] );
        }
    }

    /**
     * @return true if this version is the same as or newer than the other; missing parts count as 0
     */
    public boolean isHigherOrEquals( Version other ) {
        for( int i = 0; i < Math.max( parts.length, other.parts.length ); i++ ) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if( mine != theirs ) {
                return mine > theirs;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return text;
    }
}
