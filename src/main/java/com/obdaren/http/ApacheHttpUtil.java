package com.obdaren.http;

import com.obdaren.utility.CalendarUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApacheHttpUtil {
	private static final String TAG = "ApacheHttpUtil";

	/**
	 * Gets the headers for the file.
	 *
	 * @param url
	 *            The URL of the file.
	 * @param headerName
	 *            The header to fetch, or null for all headers.
	 * @return The headers of the file.
	 */
	
	public static Header[] getHeaders(String url,String headerName)
	        throws URISyntaxException, ClientProtocolException, IOException {
		URI uri = new URI(url);
		HttpHead method = new HttpHead(uri);
		// A HEAD request returns headers only, so no body is transferred.
		HttpResponse res = retrieveHttpResponse(method);
		// A null name returns every header; a name not present yields an empty array.
		return 	(headerName != null) ? res.getHeaders(headerName) : res.getAllHeaders();
	}		

	public static Header[] getHeaders(String url)
	        throws URISyntaxException, ClientProtocolException, IOException {
		return getHeaders(url,null);
	}		
	
	/**
	 * Returns an empty builder on a 404; any other status, including other errors, has its body
	 * read.
	 */
	public static StringBuilder httpGet(String url)
	        throws URISyntaxException, ClientProtocolException, IOException {
		StringBuilder sb = new StringBuilder();
		URI uri = new URI(url);
		HttpGet method = new HttpGet(uri);
		HttpResponse res = retrieveHttpResponse(method);
        StatusLine status = res.getStatusLine();

        if (status.getStatusCode() != 404) {
             InputStream in = res.getEntity().getContent();
             BufferedReader br = new BufferedReader(new InputStreamReader(in));
             String line = "";
			 // readLine strips line terminators, so a newline is appended after each line.
			 while ((line = br.readLine()) != null) {
				sb.append(line).append('\n');
			 }
         }
        
        return sb;
	}
	
	public static HttpResponse retrieveHttpResponse(HttpUriRequest  method)
	        throws URISyntaxException, ClientProtocolException, IOException {

		// A new client is built per call, so no connection or cookie state is shared between
		// requests.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpResponse res = client.execute(method);
		return res;
	}		

	 /**
	 * Gets the last modification time of the file using HTTP protocol.
	 *
	 * @return The last modification time of the file in milliseconds. Returns
	 *         -1 if the value is unavailable.
	 */
	public static long getHttpFileLastModifed(String url) throws Exception {
	    long fileTime;
	    // If the header is present, only the first value is used; parse failures propagate as
	    // exceptions.
	    Header[] lastMod = getHeaders(url,"last-modified");
	
	    if (lastMod != null && lastMod.length > 0) {
	        Calendar c = Calendar.getInstance();
	        c.setTime( CalendarUtility._daymmyyyyhhmmssz.get().parse(lastMod[0].getValue()));
	        fileTime = c.getTimeInMillis();
	    } else {
	        // Returns -1 when the server sends no last-modified header.
	        fileTime = -1;
	    }
	
	    return fileTime;
	}		

	/**
	 * Expects both Content-Length and last-modified; a missing one throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static HeaderData getHttpHeaderData(String url) throws Exception {
		Calendar c;
		URI uri = new URI(url);
		HttpHead method = new HttpHead(uri);
		HttpResponse res = retrieveHttpResponse(method);
		HeaderData data = new HeaderData();
		Header[] lengthHeader = res.getHeaders("Content-Length");
		Header[] lastModifiedHeader = res.getHeaders("last-modified");
		data.sizeOfFile = Long.parseLong(lengthHeader[0].getValue());
	
	    c = Calendar.getInstance();
	    c.setTime( CalendarUtility._daymmyyyyhhmmssz.get().parse(lastModifiedHeader[0].getValue()));
	    data.lastModified = c.getTimeInMillis();
	    
		return data;
	}

}
