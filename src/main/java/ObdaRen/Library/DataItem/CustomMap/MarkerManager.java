/*
 * Keeps named markers and decoded bitmaps keyed by image name, shared through public tables. Each
 * marker has a location and a set of named modes. Each mode holds a width, a height and a list of
 * image placements. One mode is current at a time. AddImage gets a drawable ID from the
 * application's resource manager and decodes that ID with the stored context's resources.
 */
package ObdaRen.Library.DataItem.CustomMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.obdaren.knotmaps.ObdaRenApplication;

import java.util.Hashtable;
import java.util.Vector;

public class MarkerManager {
	
	public Hashtable<String,Marker> Markers=new Hashtable<String,Marker>();
	public Hashtable<String,Bitmap> Images= new Hashtable<String,Bitmap>();
	Context m_Context;

	public class Marker
	{
		Point Location;
		public MarkerModeData CurrMode=null;
		String m_sMode;
		
		Hashtable<String,MarkerModeData> m_ModeData=new Hashtable<String,MarkerModeData>();
		
		public Marker(int x, int y)
		{
			Location=new Point(x,y);
		}
		
		public void setLocation(int x,int y)
		{
			Location.x=x;
			Location.y=y;
		}
		
		public void AddMode(String sMode, int nWidth, int nHeight)
		{
			// A mode that is added again starts over with an empty image list.
			m_ModeData.remove(sMode);
			MarkerModeData data=new MarkerModeData(nWidth,nHeight);
			m_ModeData.put(sMode, data );
			// Only the first mode added becomes current on its own; later modes need setMode.
			if(m_ModeData.size()==1)
				CurrMode=data;
		}
		
		public void AddModeData(String sMode, String sImage, int x, int y)
		{
			// Placements for a mode not yet added with AddMode are silently dropped.
			if(m_ModeData.containsKey(sMode))
			{
				m_ModeData.get(sMode).Images.add(new ImageData(sImage,x,y));
			}
		}

		public void setMode(String sMode) {
			// An unknown mode name leaves the current mode unchanged.
			if(m_ModeData.containsKey(sMode))
			{
				CurrMode=m_ModeData.get(sMode);
			}
		}
	}
	
	
	public class ImageData
	{
		String Image;
		int x;
		int y;
		
		public ImageData(String sImage, int nX, int nY)
		{
			Image=sImage;
			x=nX;
			y=nY;
		}
	}
	
	public class MarkerModeData
	{
		public int Width;
		public int Height;
		
		public Vector<ImageData> Images=new Vector<ImageData>();
		
		public MarkerModeData(int nWidth, int nHeight)
		{
			Width=nWidth;
			Height=nHeight;
		}
	}

	

	public MarkerManager(Context context)
	{
		m_Context=context;
	}

	public void AddImage(String sImage) {
		
		int nImage=ObdaRenApplication.getInstance()._servicesManager._resourceManager.getDrawableID(sImage);
		Bitmap bm=BitmapFactory.decodeResource(m_Context.getResources(), nImage);
		// Adding the same name again replaces the earlier bitmap.
		Images.put(sImage, bm);
		
	}
	

	
	
}
