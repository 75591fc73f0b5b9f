// Stand-in for the host server's API: the id of a user or group, written in JSON as a plain string.
package com.inet.id;

public final class GUID {

    private final String value;

    public GUID( String value ) {
        this.value = value;
    }

    @Override
    public boolean equals( Object obj ) {
        return obj instanceof GUID && ((GUID)obj).value.equals( value );
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
