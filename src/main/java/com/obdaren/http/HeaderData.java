/*
 * Holds a file's size, last-modified time and a connection; the two numbers stay at -1 until set.
 */
package com.obdaren.http;

import org.apache.http.HttpConnection;

public class HeaderData {

    public HeaderData (){}
    public long lastModified = -1;
    public long sizeOfFile = -1;
    public HttpConnection connection = null;
}
