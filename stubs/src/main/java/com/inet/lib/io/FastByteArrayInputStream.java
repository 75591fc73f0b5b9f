// Stand-in for the host server's API: an input stream over a byte array.
package com.inet.lib.io;

import java.io.ByteArrayInputStream;

public class FastByteArrayInputStream extends ByteArrayInputStream {

    public FastByteArrayInputStream( byte[] data ) {
        super( data );
    }
}
