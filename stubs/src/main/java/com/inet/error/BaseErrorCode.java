// Stand-in for the host server's API: the error codes that a service answers with.
package com.inet.error;

public enum BaseErrorCode {
    AccessDeniedOrFileNotExists
}
