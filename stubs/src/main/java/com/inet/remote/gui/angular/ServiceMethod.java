// Stand-in for the host server's API: a method the web interface calls; type 1 answers with the JSON of its result, type 2 writes the response itself.
package com.inet.remote.gui.angular;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * @param <T> the request data, read from the request's JSON body
 * @param <R> the result
 */
public abstract class ServiceMethod<T, R> {

    public abstract String getMethodName();

    public abstract short getMethodType();

    public abstract Object invoke( HttpServletRequest request, HttpServletResponse response, T requestData ) throws IOException;
}
