/*
 * Holds one user's chat account: login details, personal fields and four preference flags, with
 * defaults applied when the object is created. save writes the whole object through Java
 * serialization to a file private to the app, and load reads it back. Both methods report failures
 * to FlurryAgent by exception class name instead of throwing, so a caller learns of a failed load
 * only from a null result.
 */
package com.obdaren.jabber;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class JabberAccount implements Serializable {

    /**
     * Saved files stay readable only while this value stays the same; a change makes load fail and
     * return null for files written earlier.
     */
    private static final long serialVersionUID = 1L;
    private static final String TAG = "JabberAccount";

    public String username = "";
    public String password = "";
    public String email = "";
    public String firstName = "";
    public String lastName = "";
    public String zip = "";
    public boolean autoLogin = true;
    public boolean groupShare = false;
    public boolean updateGPS = true;
    public boolean shareGPS = true;
    
    static final public String Filename = "JabberAccount.dat";  // file name

    public void save (Context ctx) {
        FileOutputStream fOut = null;
		ObjectOutputStream os = null;
		try {
		    // Creates a file to store our serializable object 
            fOut = ctx.openFileOutput(Filename, Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fOut);
			os.writeObject(this);
			os.flush();
			os.close();
		} catch (FileNotFoundException e) {
			FlurryAgent.onError(TAG,"",e.getClass().getName());	
		} catch (IOException e) {
			FlurryAgent.onError(TAG,"",e.getClass().getName());	
		} catch (Exception e) {
			FlurryAgent.onError(TAG,"",e.getClass().getName());	
		} 
		finally {
			// Closes the stream when writing failed partway; on success it was already closed
			// above.
			try {
				if (os != null) {
					os.flush();
					os.close();
				}
			} catch (IOException e) {
				FlurryAgent.onError(TAG,"",e.getClass().getName());	
			}
		}
        
    }
    
    /**
     * Returns null when the file is missing, empty or unreadable; only the empty-file case goes
     * unreported.
     */
    public static  JabberAccount load (Context ctx) {
    	JabberAccount acct = null;
    	
    	FileInputStream fIn = null;
    	ObjectInputStream ois = null; 	    	
    	
    	try {
		    fIn = ctx.openFileInput (Filename);
		    ois = new ObjectInputStream(fIn);
		    // A file holding any other type fails this cast, which the general catch reports.
		    acct = (JabberAccount)ois.readObject();
		    ois.close();    
    
    	} catch (EOFException e) {
    		// empty file, null returned
    	} catch (Exception e) {
			FlurryAgent.onError(TAG,"",e.getClass().getName());	
    	} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (IOException e) {
				FlurryAgent.onError(TAG,"",e.getClass().getName());	
			}
		}

    	
    	return acct;
    }
    

}
