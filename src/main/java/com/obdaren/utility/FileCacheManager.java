/*
 * Downloads a file from a URL into the per-map directory for a UUID, running the work as an ITask
 * on a TaskAsyncPerformer. The task in loadUrl2 uses the local file's modification time to decide
 * whether to ask the server for its Last-Modified time. It streams the body to disk, reports
 * percentages to the listener, and passes a FileCacheResult to the listener's onComplete. Each
 * downloaded file's modification time is set to the server's time, and later checks compare
 * against that value.
 */
package com.obdaren.utility;

import android.content.Context;

import com.obdaren.tasks.ITask;
import com.obdaren.tasks.TaskAsyncPerformer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileCacheManager {
	private final static String TAG = "FileCacheManager";
	/**
	 * Measured in seconds: 60*60*6 is 21600, or six hours. It is multiplied by 1000 before being
	 * compared with millisecond differences.
	 */
	public long fileCheckInterval = 60*60*6;

	ITask _download = new ITask() {
		public String _url;

		@Override
		public void performTask() {
		}

		@Override
		public void onComplete(Context ctx) {
		}

		@Override
		public void onCanceled() {
		}

		@Override
		public String getName() {
			return null;
		}

		@Override
		public String getStatus() {
			return null;
		}

		@Override
		public void setStatus(String status) {
		}
	};
	
	public interface IFileCacheManagerListener {
		public void onPercent(int percent);
		public void onComplete(FileCacheResult result);
	}

	/**
	 * The task fills this in. _filename is set before any network access, so it is present even
	 * when _error is true.
	 */
	public class FileCacheResult {
		public boolean _wasUpdated = false;
		public String _filename = "";
		public boolean _error = false;
	}
	
	public void loadUrl2( final Context ctx, final boolean showPercent, final String uuid,  final String url,  final IFileCacheManagerListener listener) {
		
	    final TaskAsyncPerformer perf = new TaskAsyncPerformer(ctx);
	    perf.execute(new ITask[] {
	    	
			new ITask() {

				FileCacheResult result = new FileCacheResult();
				@Override
	            public void performTask() {
					try {
					// The local name is the text after the last '/', so "a/b/tiles.xml" becomes
					// "tiles.xml"; a URL ending in '/' gives an empty name.
					String filename = url.substring(url.lastIndexOf("/")+1, url.length());
					String localFile = MapFilePaths.getMapDirectoryFile(ctx, uuid, filename);
					
					result._filename = "file://" +localFile;
					File file = new File(localFile);
					HttpURLConnection con = null;
					URL uri = null;
					boolean loadNew = false;
					long serverModified = -555;
					long currTime = System.currentTimeMillis();
					if (file.exists()) {
						long lastModified = file.lastModified();					
						long diff = currTime - lastModified;
						// Worked case: a file touched 7 hours ago gives a diff of 25,200,000 ms,
						// more than 21,600,000, so the server is asked; a file touched 2 hours ago
						// is used as it is.
						if (diff > (fileCheckInterval*1000)) {
							try {
							uri = new URL( url);
						    con = (HttpURLConnection) uri.openConnection();
						    serverModified=  con.getLastModified();
						    if (serverModified > lastModified) {
						    	loadNew = true;
						    } else {
						    	loadNew = false;
						    	// Setting the local time to now means the server is not asked
						    	// again until another full interval has passed.
						    	file.setLastModified(currTime);
						    }
						}  catch (Exception e) {
							// If the server cannot be reached, the existing local copy is kept and
							// no error is flagged.
							loadNew = false;							
						}						
					}					
					} else {
						loadNew = true;
					}
					if (loadNew) {
						result._error = false;
						
				    	try {
				    		// Reuses the connection opened for the Last-Modified check when there
				    		// was one.
				    		if (uri == null || con == null) {
				    			uri = new URL( url);
				    			con = (HttpURLConnection) uri.openConnection();
				    		}
							double sizeOfDownload = con.getContentLength();
							// serverModified is still -555 when no check was made, as when the
							// file is missing, so the time is taken from this connection instead.
							if (serverModified <=0 ){
								serverModified = con.getLastModified();
							}
							
						    // A zero Content-Length skips the download entirely and
						    // leaves _wasUpdated false.
						    if (sizeOfDownload != 0) {	
								InputStream input = con.getInputStream();			
							    double totalDownload = 0;
							    int lenDownload = 0;
							    File outputFile = new File(localFile);
							    OutputStream output = new FileOutputStream(outputFile);
							    byte[] bufDownload = new byte[5096];
	
							    while ((lenDownload = input.read(bufDownload)) > 0) {
	
							        output.write(bufDownload, 0, lenDownload);
							        totalDownload += lenDownload;
							        // Percent is reported only when the length is known. With a
							        // 10,000-byte body, after the first 5,096 bytes it reports
							        // (5096/10000)*100, which is 50.
							        if (showPercent && sizeOfDownload > 0) {
								        int percentComplete = (int)((totalDownload/sizeOfDownload)*100);
								        listener.onPercent(percentComplete);
							        }
							    }
							    result._wasUpdated = true;
						        // Storing the server's time makes the comparison with
						        // serverModified during the next check meaningful.
						        outputFile.setLastModified(serverModified);
							    output.close();
							    input.close();
						    }
						    con.disconnect();
					    } catch (Exception e) {
					    	// Any I/O failure during the download marks the result as an error.
					    	result._error = true;
					    }							
					} 
					} catch (Exception e) {
				    	result._error = true;
				    }

	            }

				@Override
                public void onCanceled() {
					
                }

				@Override
                public void onComplete(Context ctx1) {
					// The result is delivered whether or not an error occurred; callers should
					// check _error.
					listener.onComplete(result);
	            }

				@Override
                public String getName() {
		            return null;
                }

				@Override
                public String getStatus() {
		            return null;
                }

				@Override
                public void setStatus(final String status) {
                }
	        }
	    });
	}	
}
