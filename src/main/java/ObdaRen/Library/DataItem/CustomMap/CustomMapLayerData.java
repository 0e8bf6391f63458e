/*
 * One level layer of a custom map. It is a CustomMapView that draws the level item's bitmap and
 * fills its parent. It also hit-tests a coordinate, returning the id of the first map item on this
 * level whose polygon contains it. cleanup releases the level bitmap after the base cleanup and
 * drops the level item, so the getters must not be called afterwards.
 */
package ObdaRen.Library.DataItem.CustomMap;

import ObdaRen.Library.ObdaRenServicesManager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.obdaren.dataitems.DataItemCustomMap;
import com.obdaren.datamanager.MapItemDataManager;
import com.obdaren.knotmaps.ObdaRenApplication;

import java.util.List;
import java.util.Vector;

public class CustomMapLayerData extends CustomMapView {
  @SuppressWarnings("unused")
  private static final String TAG = CustomMapLayerData.class.getSimpleName();
  
  private final ObdaRenServicesManager _services = ObdaRenApplication.getInstance()._servicesManager;
  /**
   * Static, so one value is shared by every layer instance.
   */
  static float m_fScale = 1.f;
  
  MapItemDataManager.LevelItem _levelItem;
  
  public CustomMapLayerData(Context ctx, DataItemCustomMap parent, MapItemDataManager.LevelItem levelItem) {
    super(ctx, parent, levelItem._bmImage);
    _levelItem = levelItem;
    DisplayMetrics dm = ObdaRenApplication.getInstance()._servicesManager._displayMetrics;
    BitmapFactory.Options op = new BitmapFactory.Options();
    op.inTargetDensity = (int) (dm.densityDpi / m_fScale);
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
  }
  
  @Override
  public void cleanup() {
      super.cleanup();
      // Frees the bitmap's pixel memory. Nulling the field afterwards keeps later code from
      // drawing a recycled bitmap through the level item.
      _levelItem._bmImage.recycle();
      _levelItem._bmImage = null;
      _levelItem = null;
  }
  
  // even-odd ray casting test
  public static boolean pointInPolygon(Point p, Vector<Point> vecIn) {
      boolean c = false;
      int nX = p.x;
      int nY = p.y;
      // Starting from the last vertex closes the polygon. An empty vector throws
      // NoSuchElementException here.
      Point iPrev = vecIn.lastElement();
      for(int i=0;i<vecIn.size();i++) {
          Point ivertex = vecIn.elementAt(i);
          // An edge counts when it straddles the horizontal line through the point and crosses it
          // to the right of the point. The straddle test guarantees the two y values differ, so
          // the division never divides by zero, and integer division truncates the crossing x. For
          // the square (0,0),(10,0),(10,10),(0,10) and point (5,5), only the edge from (10,0) to
          // (10,10) crosses at x 10 > 5, so c ends true.
          if(((ivertex.y > nY) != (iPrev.y > nY)) &&
             (nX < (iPrev.x - ivertex.x) * (nY - ivertex.y) / (iPrev.y - ivertex.y) + ivertex.x)) {
              if(c) { c = false; }
              else { c = true; }
          }
          iPrev = ivertex;
      }
      return c;
  }
  
  public int getPixelID(int nX, int nY, List<MapItem> items) {
      int nReturn = -1; // -1 when no item is hit
      for(int i=0;i<items.size();i++) {
          MapItem item = items.get(i);
          if(_levelItem.ID == item.getLayerID())
          { // only check bounding box on the current layer
              int nMinX = item.getMin().x;
              int nMinY = item.getMin().y;
              int nMaxX = item.getMax().x;
              int nMaxY = item.getMax().y;
              // A cheap bounding-box check with inclusive edges runs before the polygon test.
              if(nX >= nMinX && nX <= nMaxX && nY >= nMinY && nY <= nMaxY)
              {
                  if(pointInPolygon(new Point(nX, nY), item.getPoints())) {
                      nReturn = item.getID();
                      // Stops at the first hit, so where items overlap, the one earlier in the
                      // list wins.
                      break;
                  }
              }
          }
      }
      return nReturn;
  }
  
  public String getName() { return _levelItem.name; }
  public int getLayerID() { return _levelItem.ID; }
  public int getImageWidth() { return _levelItem.width; }
  public int getImageHeight() { return _levelItem.height; }
}
