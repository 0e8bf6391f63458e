/*
 * Turns resource names into Android resource IDs by reading the static fields of the generated R
 * classes through reflection, and loads bitmaps and drawables by name with in-memory caching. Each
 * ID lookup returns -1 when no field has that name, reporting the exception class to Flurry.
 * Bitmaps from resources and from assets share one cache keyed by name, while drawables have their
 * own. The context is held weakly, so these methods need it to still be alive.
 */
package ObdaRen.Library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.flurry.android.FlurryAgent;
import com.obdaren.knotmaps.R;
import com.obdaren.utility.AssetLoader;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;

public class ResourceManager
{
	private static final String TAG = "ResourceManager";
	/**
	 * Shared by getImage and getImageAsset, so a resource name equal to an asset path returns
	 * whichever bitmap was cached first; nothing in this class removes entries.
	 */
	private final HashMap<String, Bitmap> _images = new HashMap<String, Bitmap>();
	private final HashMap<String, Drawable> _drawables = new HashMap<String, Drawable>();
    private final WeakReference<Context> _context;

	public ResourceManager (Context context)
	{
		this._context = new WeakReference<Context>(context);
	}
    
	/**
	 * An unknown name gives -1 from getStringId, and Resources.getString throws NotFoundException
	 * for an ID with no resource.
	 */
	public String getString (String resource)
	{
		return this._context.get().getResources().getString(this.getStringId(resource));
	}
	
	/**
	 * Decodes on the first request for a name and caches the bitmap; an unknown name throws
	 * IllegalArgumentException instead of returning null.
	 */
	public Bitmap getImage (String resourceName)
	{
        Bitmap image ;
        
		if (this._images.containsKey(resourceName))
		{
			image = this._images.get(resourceName);
		}
		else
		{
			final int resourceId = this.getDrawableID(resourceName);
			if (resourceId != -1)
			{
				image = BitmapFactory.decodeResource(this._context.get().getResources(), resourceId);
				this._images.put(resourceName, image);
			}  
			else
			{
				throw new IllegalArgumentException("Invalid resource name requested");
			}
		}
		return image;
	}
	
	/**
	 * Loads through AssetLoader on a cache miss and stores whatever it returns under that path.
	 */
	public Bitmap getImageAsset (String resourceName)
	{
		final Bitmap image;
		
		if (this._images.containsKey(resourceName))
		{
			image = this._images.get(resourceName);
		}
		else
		{
			image = AssetLoader.loadImage(resourceName);
			this._images.put(resourceName, image);
		}
		return image;
	}
	
	/**
	 * Falls back to the drawable named defaultuser when the name can't be loaded, and returns null
	 * if that fails too; each failure is reported to Flurry.
	 */
	public Drawable getDrawable (String resourceName)
	{
		Drawable drawable = null;
		
		try 
		{
			drawable = this.getDrawableResource(resourceName);
		}
		catch (final Exception e)
		{
	    	 FlurryAgent.onError(ResourceManager.TAG,"",e.getClass().getName());	 
			try {
				drawable = this.getDrawableResource("defaultuser");
			}
			catch (final Exception e1)
			{
		    	 FlurryAgent.onError(ResourceManager.TAG,"",e.getClass().getName());	 
			}
		}
		
		return drawable;
	}
	
	private Drawable getDrawableResource (String resourceName) throws Exception
	{
		final Drawable drawable;
		
		if (this._drawables.containsKey(resourceName))
		{
			drawable = this._drawables.get(resourceName);
		}
		else
		{
			final int resourceId = this.getDrawableID(resourceName);
			if (resourceId != -1)
			{
				drawable = this._context.get().getResources().getDrawable(resourceId);
				this._drawables.put(resourceName, drawable);
			}  
			else
			{
				throw new IllegalArgumentException("Invalid resource name requested");
			}
		}
		
		return drawable;
	}
	
	/**
	 * Loads the asset again on every call and leaves the bitmap cache untouched.
	 */
	public Bitmap getImageAssetNoCache (String resourceName)
	{
		final Bitmap image = AssetLoader.loadImage(resourceName);

		return image;
	}
	
	/**
	 * getField finds the public static int field of R.drawable named by resource and getInt(null)
	 * reads it, since static fields need no instance; a missing name throws NoSuchFieldException,
	 * caught here. The getters below repeat this against other R classes.
	 */
	public int getDrawableID (String resource)
	{
    	int nReturn = -1;

		try
		{
			nReturn = R.drawable.class.getField(resource).getInt(null);
		}
		catch (final Exception e)
		{
	    	 FlurryAgent.onError(ResourceManager.TAG,"",e.getClass().getName());	 
		}
		return nReturn;
	}
	
	public int getColorID (String resource)
	{
    	int nReturn = -1;

		try
		{
			nReturn = R.color.class.getField(resource).getInt(null);
		}
		catch (final Exception e)
		{
	    	 FlurryAgent.onError(ResourceManager.TAG,"",e.getClass().getName());	 
		}
		return nReturn;
	}
	
	public int getMenuID (String resource)
	{
    	int nReturn = -1;

		try
		{
			nReturn = R.menu.class.getField(resource).getInt(null);
		}
		catch (final Exception e)
		{
	    	 FlurryAgent.onError(ResourceManager.TAG,"",e.getClass().getName());	 
		}
		return nReturn;
	}
	
	public int getAnimationID (String resource)
	{
    	int nReturn = -1;

		try
		{
			nReturn = R.anim.class.getField(resource).getInt(null);
		}
		catch (final Exception e)
		{
	    	 FlurryAgent.onError(ResourceManager.TAG,"",e.getClass().getName());	 
		}
		return nReturn;
	}
	
	public int getAttributeID (String resource)
	{
    	int nReturn = -1;

		try
		{
			nReturn = R.attr.class.getField(resource).getInt(null);
		}
		catch (final Exception e)
		{
	    	 FlurryAgent.onError(ResourceManager.TAG,"",e.getClass().getName());	 
		}
		return nReturn;
	}
	
	public int getLayoutID (String resource)
	{
    	int nReturn = -1;

		try
		{
			nReturn = R.layout.class.getField(resource).getInt(null);
		}
		catch (final Exception e)
		{
	    	 FlurryAgent.onError(ResourceManager.TAG,"",e.getClass().getName());	 
		}
		return nReturn;
	}
	
	public int getResourceId (String resource)
	{
    	int nReturn = -1;

		try
		{
			nReturn = R.id.class.getField(resource).getInt(null);
		}
		catch (final Exception e)
		{
	    	 FlurryAgent.onError(ResourceManager.TAG,"",e.getClass().getName());	 
		}
		return nReturn;
	}

	/**
	 * Styleable int fields hold an attribute's index inside its styleable array, not a resource
	 * ID.
	 */
	public int getStylableId (String resource)
	{
    	int nReturn = -1;

		try
		{
			nReturn = R.styleable.class.getField(resource).getInt(null);
		}
		catch (final Exception e)
		{
	    	 FlurryAgent.onError(ResourceManager.TAG,"",e.getClass().getName());	 
		}
		return nReturn;
	}
	
	/**
	 * Reads the styleable int[] field; on any failure the one-element array created first is
	 * returned, never null.
	 */
	public int[] getStylableArray (String resource)
	{
    	int[] nReturn = new int[1];

		try
		{
			final Field field = R.styleable.class.getField(resource);
			nReturn = (int[])(field.get(nReturn));
		}
		catch (final Exception e)
		{
	    	 FlurryAgent.onError(ResourceManager.TAG,"",e.getClass().getName());	 
		}
		return nReturn;
	}
	
	public int getStringId (String resource)
	{
    	int nReturn = -1;

		try
		{
			nReturn = R.string.class.getField(resource).getInt(null);
		}
		catch (final Exception e)
		{
	    	 FlurryAgent.onError(ResourceManager.TAG,"",e.getClass().getName());	 
		}
		return nReturn;
	}
}
