/*
 * Holds a named category with an integer id, plus lists of map-item ids and sub-category ids.
 * Default serialization writes the name and id. writeObject then adds each list as a count
 * followed by its ints, map items first, and readObject reads them back in that order. Equality
 * and hash use only _id.
 */
package com.obdaren.vo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class CategoryVO implements Serializable
{
    /**
     * Transient and not written by writeObject, so a deserialized category has _dbid 0.
     */
    public transient long       _dbid;
    public String               _name;
    public int                  _id;
    public transient ArrayList<Integer> _mapItems;
    public transient ArrayList<Integer> _subCats;
    private static final long serialVersionUID = 1L;
  
    public CategoryVO() 
    {
        _mapItems   = new ArrayList<Integer>();
        _subCats    = new ArrayList<Integer>();
    }
    
    private void writeObject(java.io.ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();

        out.writeInt(_mapItems.size());
        for (int idx = 0; idx < _mapItems.size(); idx++)
        {
            int mapID = _mapItems.get(idx);
            out.writeInt(mapID);
        }

        out.writeInt(_subCats.size());
        for (int idx = 0; idx < _subCats.size(); idx++)
        {
            int catID = _subCats.get(idx);
            out.writeInt(catID);
        }
    }

    private void readObject(java.io.ObjectInputStream in)
    throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        
        // Deserialization does not run this class's constructor, so the transient lists are null
        // until recreated here.
        _mapItems = new ArrayList<Integer>();
        _subCats = new ArrayList<Integer>();
       
        int numActionDateRanges = in.readInt();
        for (int idx = 0; idx < numActionDateRanges; idx++)
        {
            int mapID = in.readInt();
            _mapItems.add(mapID);      
        }
 
        numActionDateRanges = in.readInt();
        for (int idx = 0; idx < numActionDateRanges; idx++)
        {
            int catID = in.readInt();
            _subCats.add(catID);      
        }
    }

    public String toString() {
        return _name;
    }
    
    @Override
    public int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        // The hash comes to 31 + _id; for example, id 4 gives 35.
        final int fieldHash = _id;
        result = prime * result + fieldHash;
        return result;
    }

    @Override
    public boolean equals(Object obj) 
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final CategoryVO other = (CategoryVO) obj;
        return (_id == other._id);
    }
}
