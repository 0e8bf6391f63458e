/*
 * Wraps the app's private SharedPreferences file with typed getters and savers. loadSharedPrefs
 * must run before anything else, because every other method reads _preferences. Each save commits
 * at once unless a transaction is open. Between beginTransaction and commitTransaction, every
 * savePreference call writes into one shared editor, and all of them are stored by a single
 * commit. Transaction state is a plain flag on the instance with no locking.
 */
package com.obdaren.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdaren.knotmaps.ObdaRenApplication;

public class PreferencesManager
{
    private static final String TAG = "PreferencesManager";
    
    /**
     * Name of the preferences file. Changing it leaves values saved under the old name
     * unreachable.
     */
    private static final String PREFS_APP = "ThisAppPrefs";
    
    /**
     * Zero default used by the one-argument getFloat.
     */
    private static final float FLOAT_ZERO = new Float("0");
    
    /********************************[ Instance Variables ]******************************************/
    
    private SharedPreferences _preferences;
    
    /**
     * Valid only while _transactionActive is true, and replaced on each beginTransaction.
     */
    private SharedPreferences.Editor _editor;
    
    private boolean _transactionActive = false;
    
    /********************************[ Obdaren PreferencesManager ]**********************************/
    
    public void loadSharedPrefs()
    {
        _preferences = ObdaRenApplication.getInstance().getSharedPreferences(PREFS_APP, Context.MODE_PRIVATE);
    }
    
    /**
     * Encapsulates saving a preference and or set of preferences
     * Can save time when multiple preferences could be saved at the same time
     */
    public void beginTransaction()
    {
        // Nested transactions are refused here, because opening a new editor would discard the
        // edits already pending in the first one.
        if(_transactionActive)
        {
            // this occurs when we more than once begin a prefs transaction
            throw new IllegalStateException(" Transaction is already active!");
        }
        
        // Throws NullPointerException if loadSharedPrefs has not been called.
        _editor = _preferences.edit();
        _transactionActive = true;
    }

    public void commitTransaction()
    {
        if( !_transactionActive )
        {
            // this occurs when we did not begin a transaction
            throw new IllegalStateException(" No Transaction active!");
        }
        // commit writes synchronously on the calling thread. Clearing the flag afterwards makes
        // later saves commit on their own again.
        _editor.commit();
        _transactionActive = false;
    }

    /**
     * The first argument is the key. defVal is returned when the key is absent, and
     * SharedPreferences throws ClassCastException if the stored value has another type.
     */
    public String getString(String value, String defVal)
    {
        return _preferences.getString(value, defVal);
    }

    public boolean getBoolean(String value, boolean defValue)
    {
        return _preferences.getBoolean(value, defValue);
    }
    
    public int getInt(String value, int defValue)
    {
        return _preferences.getInt(value, defValue);
    }
    
    public long getLong(String value, long defValue)
    {
        return _preferences.getLong(value, defValue);
    }
    
    public float getFloat(String value, float defValue)
    {
        return _preferences.getFloat(value, defValue);
    }


    /**
     * The one-argument getters default to "", false, 0, 0L and 0f.
     */
    public String getString(String value)
    {
        return _preferences.getString(value, "");
    }

    
    public boolean getBoolean(String value)
    {
        return _preferences.getBoolean(value, false);
    }
    
    public int getInt(String value)
    {
        return _preferences.getInt(value, 0);
    }
    
    public long getLong(String value)
    {
        return _preferences.getLong(value, 0);
    }
    
    public float getFloat(String value)
    {
        return _preferences.getFloat(value, FLOAT_ZERO);
    }
    
    public void savePreference(String pref, String value)
    {
        // Example: after beginTransaction, savePreference("a","x") and savePreference("b",true)
        // both land in _editor and nothing is stored until commitTransaction. Without a
        // transaction, each call gets a fresh editor and commits by itself.
        SharedPreferences.Editor editor =  _transactionActive ? _editor : _preferences.edit();
        editor.putString(pref, value);
        if( !_transactionActive )
        {
            editor.commit();
        }
    }

    public void savePreference(String pref, boolean value)
    {
        SharedPreferences.Editor editor =  _transactionActive ? _editor : _preferences.edit();
        editor.putBoolean(pref, value);
        if( !_transactionActive )
        {
            editor.commit();
        }
    }
    
    public void savePreference(String pref, float value)
    {
        SharedPreferences.Editor editor =  _transactionActive ? _editor : _preferences.edit();
        editor.putFloat(pref, value);
        if( !_transactionActive )
        {
            editor.commit();
        }
    }

    public void savePreference(String pref, int value)
    {
        SharedPreferences.Editor editor =  _transactionActive ? _editor : _preferences.edit();
        editor.putInt(pref, value);
        if( !_transactionActive )
        {
            editor.commit();
        }
    }
    

    public void savePreference(String pref, long value)
    {
        SharedPreferences.Editor editor =  _transactionActive ? _editor : _preferences.edit();
        editor.putLong(pref, value);
        if( !_transactionActive )
        {
            editor.commit();
        }
    }
    
}
