/*
 * Holds the string settings for one server and persists them to app-private storage with Java
 * serialization. Each server has its own file, named serverID followed by FILENAME, so serialize
 * and deserialize with the same serverID address the same file. deserialize returns null when the
 * file is missing, empty or unreadable, and serialize returns false on failure. Failures other
 * than EOF are reported to FlurryAgent with only the exception class name. Every field starts as
 * an empty string, so a fresh object has no null settings.
 */
package com.obdaren.vo;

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

public class ConfigurationVO implements Serializable
{
   private static final long serialVersionUID = 1L;
   
   /**
    * Static, so not part of the serialized state; it is appended to the server id, and server "7"
    * reads and writes "7config.dat".
    */
   public transient static final String FILENAME = "config.dat";
   
   private static final String TAG = "ConfigurationVO";
   public String _connectionName;
   public String _jabberServer;
   public String _userPhone;
   public String _deviceID;
   public String _configVersion;
   public String _eventVersion;
   public String _eventUpdateVersion;
   public String _venueVersion;
   public String _lastVenueModData; 
   public String _catVersion;
   public String _mapVersion;
   
   public String _lastEventModData; 
   
   public String _domain;
   public String _subfolder;
   public String _flurryID;
   public String _assetAsOfDate;
   public String _admodPublisherID;
   public String _admodRefresh;
   public String _contactsLoaded;
   public String _RosterStatus;
   
   public ConfigurationVO()
   {
       _connectionName       = "";
       _jabberServer         = "";
       _userPhone            = "";
       _deviceID             = "";
       _eventVersion         = "";
       _catVersion           = "";
       _mapVersion           = "";
       _configVersion        = "";
       _venueVersion         = "";
       _domain               = "";
       _subfolder            = "";
       _flurryID             = "";
       _assetAsOfDate        =  "";
       _admodPublisherID     =  "";
       _admodRefresh         =  "";
       _contactsLoaded       = "";
       _RosterStatus         = "";
       _eventUpdateVersion = "";
       _lastEventModData = "";
       _lastVenueModData = "";
   }
   
    // object serialization ============================================================
    
    /* Read the configuration stored for the given server */
    public static ConfigurationVO deserialize(Context ctx, String serverID)
    {
        ConfigurationVO configObject = null;
        ObjectInputStream input = null;
        try
        {
            FileInputStream fIn = ctx.openFileInput(serverID+ConfigurationVO.FILENAME);
            input = new ObjectInputStream(fIn);
            Object ob = input.readObject();
            // A file holding some other class fails this cast, and the generic catch reports it
            // and leaves the result null.
            if (ob != null)
                configObject = (ConfigurationVO) ob;

            input.close();
            input = null;
        } 
        /* An empty or truncated file ends in an EOF */
        catch (EOFException eofexp)
        {
            /* squash it */
        }
        catch (Exception exp)
        {
            FlurryAgent.onError(TAG, "", exp.getClass().getName());
        }
        finally
        {
            // The try closes the stream and nulls it on success, so this close runs only when an
            // exception came after the stream was opened.
            if (input != null)
            {
                try
                {
                    input.close();
                    input = null;
                }
                catch (IOException exp)
                {
                    FlurryAgent.onError(TAG, "", exp.getClass().getName());
                }
            }
        }
        return configObject;
    }
    
    /* Write this object to the file of the given server */
    public boolean serialize(Context ctx, String serverID)
    {
        // result starts true and any catch in the try turns it false. An error while closing in
        // finally is reported but does not change it.
        boolean result = true;
        ObjectOutputStream output = null;
        String filebuff = serverID+ConfigurationVO.FILENAME;
         try
        {
            // MODE_PRIVATE replaces any existing file for this server, so each call writes a full
            // snapshot.
            FileOutputStream fOut = ctx.openFileOutput(filebuff, Context.MODE_PRIVATE);
            output = new ObjectOutputStream(fOut);
            output.writeObject(this);
            output.flush();
            output.close();
            output = null;
        }
        catch (FileNotFoundException exp)
        {
            FlurryAgent.onError(TAG, "", exp.getClass().getName());
            result = false;
        }
        catch (IOException exp)
        {
            FlurryAgent.onError(TAG, "", exp.getClass().getName());
            result = false;
        }
        catch (Exception exp)
        {
            FlurryAgent.onError(TAG, "", exp.getClass().getName());
            result = false;
        }
        finally
        {
            if (output != null)
            {
                try
                {
                    output.flush();
                    output.close();
                    output = null;
                }
                catch (IOException exp)
                {
                    FlurryAgent.onError(TAG, "", exp.getClass().getName());
                }
            }
        }
        return result;
    }

    /**
     * Both hooks only delegate to default serialization. Changing serialVersionUID makes older
     * files fail to read, and deserialize then returns null.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
    }

    private void readObject(java.io.ObjectInputStream in) 
    throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }
}
