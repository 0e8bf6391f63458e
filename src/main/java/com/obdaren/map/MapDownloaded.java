/*
 * Keeps two short venue lists, recent and favorite, in one process-wide instance that getInstance
 * lazily restores from the private file MapDownloaded.dat by Java serialization. Each add or
 * remove method edits a list and then calls save, which rewrites the whole file, so the file
 * follows every change. The lists are transient. The custom writeObject and readObject store each
 * list as a count followed by its elements, and the two methods must keep the same order. Read and
 * write failures are reported through FlurryAgent and never thrown to callers.
 */
package com.obdaren.map;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.obdaren.vo.VenueVO;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class MapDownloaded implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = "MapDownloaded";
	/**
	 * Shared instance, null until the first getInstance call, which either deserializes it or
	 * creates an empty one.
	 */
	static MapDownloaded _mapDownloads = null;
		
	/*IMPORTANT!*/  //see writeObject and readObject
	transient public ArrayList<VenueVO> _recent = new ArrayList<VenueVO>();
	transient public ArrayList<VenueVO> _favorite = new ArrayList<VenueVO>();
	/**
	 * Not written by writeObject, so after loading it is always false.
	 */
	transient public boolean _isLoading = false;
	
	MapDownloaded()
	{
	}
	
	public static MapDownloaded getInstance(Context ctx)
	{
		if (_mapDownloads == null)
		{
			//did we serialize this before ?
			File file = new File(ctx.getFilesDir() + "/MapDownloaded.dat");
			if (file.exists() == true)
			{
				ObjectInputStream in = null;
				try 
				{
					FileInputStream fis = ctx.openFileInput("MapDownloaded.dat");
					in = new ObjectInputStream(fis);
					// Assigned only if the whole object reads back; any exception leaves the field
					// null for the finally block to fill.
					_mapDownloads = (MapDownloaded) in.readObject();
					in.close();
				} 
				catch (EOFException eof)  //Catch this only as it's ok
				{
					//you deserialized and it was a zero byte file ???
				}
				catch (final Exception e)
				{
					FlurryAgent.onError(TAG,"",e.getClass().getName());
				}
				finally
				{
					try 
					{
						// Whether loading worked, failed or hit an empty file, the caller always
						// receives an instance, at worst one with empty lists.
						if (_mapDownloads == null)
							_mapDownloads = new MapDownloaded();
						if (in != null)
							in.close();
					} 
					catch (IOException e) 
					{
						FlurryAgent.onError(TAG,"",e.getClass().getName());
					}
				}
			}
			else
				_mapDownloads = new MapDownloaded();
		}
		
		return _mapDownloads;
	}
	
	public boolean isAvailable(String sUUID)
	{
		for(VenueVO rcVO : _recent)
		{
			if(rcVO._UUID.equals(sUUID))
				return true;
		}
		
		for(VenueVO fvVO : _favorite)
		{
			if(fvVO._UUID.equals(sUUID))
				return true;
		}
		
		return false;		
	}

	public void addRecent(Context ctx, VenueVO venVO)
	{
		// A venue whose UUID is already listed is ignored, and nothing is saved.
		for(VenueVO vo : _recent)
		{
			if(vo._UUID.equals(venVO._UUID))
				return;
		}
		
		// Trims from the oldest end so at most two remain before the add, capping the list at
		// three; with A, B, C present, adding D drops A and leaves B, C, D.
		while(_recent.size() > 2)
		{
			//TODO:  REMOVE and unload and files left around
			_recent.remove(0);
		}
		
		_recent.add(venVO);
		save(ctx);
	}

	public void removeRecent(Context ctx, VenueVO venVO)
	{
		// Removes only the first entry with a matching UUID; the file is saved even when nothing
		// matched.
		for(int i=0; i<_recent.size(); i++)
		{
			VenueVO vo = _recent.get(i);
			if(vo._UUID.equals(venVO._UUID))
			{
				//TODO:  REMOVE and unload and files left around
				_recent.remove(i);
				break;
			}
		}

		save(ctx);
	}

	
	public void addFavorite(Context ctx, VenueVO venVO)
	{
		for(VenueVO vo : _favorite)
		{
			if(vo._UUID.equals(venVO._UUID))
				return;
		}
		
		// Same cap of three as the recent list, dropping the earliest favorite first.
		while(_favorite.size() > 2)
		{
			//TODO:  REMOVE and unload and files left around
			_favorite.remove(0);
		}
		
		_favorite.add(venVO);
		save(ctx);
	}

	public void removeFavorite(Context ctx, VenueVO venVO)
	{
		for(int i=0; i<_favorite.size(); i++)
		{
			VenueVO vo = _favorite.get(i);
			if(vo._UUID.equals(venVO._UUID))
			{
				//TODO:  REMOVE and unload and files left around
				_favorite.remove(i);
				break;
			}
		}

		save(ctx);
	}

	
	public void save(Context ctx)
	{
		ObjectOutputStream objstream = null;
		try
		{
			// MODE_PRIVATE replaces any earlier contents, so each save writes the full current
			// state.
			FileOutputStream fos = ctx.openFileOutput("MapDownloaded.dat",Context.MODE_PRIVATE);
			objstream = new ObjectOutputStream(fos);
			objstream.writeObject(this);
		}
		catch (final FileNotFoundException e) 
		{
			FlurryAgent.onError(TAG,"",e.getClass().getName());
		}  
		catch (final IOException e) 
		{
			FlurryAgent.onError(TAG,"",e.getClass().getName());
		}
		catch (final Exception e)
		{
			FlurryAgent.onError(TAG,"",e.getClass().getName());
		}
		finally
		{
			if (objstream != null)
			{
				try 
				{
					objstream.flush();
					objstream.close();
				} 
				catch (IOException e) 
				{
					FlurryAgent.onError(TAG,"",e.getClass().getName());
				}
			}
		}
	}

	
	private void writeObject(java.io.ObjectOutputStream out) throws IOException 
	{// serialize
		out.defaultWriteObject();

		out.writeInt(_recent.size());
		for (int i = 0; i < _recent.size(); i++)
			out.writeObject(_recent.get(i));

		out.writeInt(_favorite.size());
		for (int i = 0; i < _favorite.size(); i++)
			out.writeObject(_favorite.get(i));
			
	}

	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException 
	{// deserialize
		in.defaultReadObject();

		int nSize = in.readInt();
		// The list is rebuilt here because deserialization skips field initializers, which would
		// leave transient fields null.
		_recent = new ArrayList<VenueVO>();
		for (int i = 0; i < nSize; i++)
			_recent.add((VenueVO) in.readObject());

		nSize = in.readInt();
		_favorite = new ArrayList<VenueVO>();
		for (int i = 0; i < nSize; i++)
			_favorite.add((VenueVO) in.readObject());
	}

	
}
