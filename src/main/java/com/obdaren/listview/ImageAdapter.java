/*
 * Gallery adapter that shows a fixed array of drawable resource IDs as 100×120 images stretched to
 * fit, each on the theme's gallery item background. That background is resolved once, in the
 * constructor, from a styleable the resource manager looks up by name. getItemId returns a
 * position's drawable ID, while getItem returns the position itself.
 */
package com.obdaren.listview;

import ObdaRen.Library.ResourceManager;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obdaren.knotmaps.ObdaRenApplication;

public class ImageAdapter extends BaseAdapter 
{
	    /**
	     * Resource ID of the item background, or 0 if the attribute is not set in the theme.
	     */
	    int mGalleryItemBackground;
	    private Context mContext;
	    private Integer[] _imageIds;

        
        public ImageAdapter(Context c, Integer[] imageIds) 
        {
        	mContext = c;
        	_imageIds = imageIds;
        	
			ResourceManager resources = ObdaRenApplication.getInstance()._servicesManager._resourceManager;
			
            TypedArray styledAttrs = c.obtainStyledAttributes(resources.getStylableArray("imagegallery"));
            mGalleryItemBackground = styledAttrs.getResourceId(resources.getStylableId("imagegallery_android_galleryItemBackground"), 0);
            // The TypedArray must be recycled once its value has been read.
            styledAttrs.recycle();
        }

        public int getCount() 
        {
            return _imageIds.length;
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return _imageIds[position];
        }        

        public View getView(int position, View convertView, ViewGroup parent) 
        {
            // convertView is not reused, so a new ImageView is created on every call.
            ImageView picaView = new ImageView(mContext);
              
            
            picaView.setImageResource(_imageIds[position]);
            // Gallery.LayoutParams are in pixels, here 100 wide by 120 high.
            picaView.setLayoutParams(new Gallery.LayoutParams(100, 120));
            picaView.setScaleType(ImageView.ScaleType.FIT_XY);
            picaView.setBackgroundResource(mGalleryItemBackground);
            
            return picaView;
        }        
}
