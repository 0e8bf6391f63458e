/*
 * Joins a friend's stored data (FriendVO), the friend's Smack roster entry and presence, and the
 * FriendView marker on the map. Getters read from whichever of these is present. A non-empty
 * roster name overrides the stored nickname, and the view's position overrides the stored
 * coordinates. Online status comes from a presence set through setPrecence; otherwise it is looked
 * up in the roster of the application's shared Jabber connection. compareTo orders friends checked
 * first, then online, then by user id.
 */
package com.obdaren.vo;

import ObdaRen.Library.DataItem.CustomMap.Markers.FriendView;
import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerView;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.obdaren.knotmaps.ObdaRenApplication;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

@SuppressWarnings("unused")
public class FriendDataElement implements Comparable<FriendDataElement>
{
   /**
    * getUsername, getPhoneNumber, getChecked and setChecked dereference this directly, so it must
    * be non-null before they are called.
    */
   private FriendVO _friendVO;
   private RosterEntry _entry;
   private FriendView _view;

   private Presence _presence = null;
   /**
    * Taken from the application singleton at construction; getOnline reaches the Jabber connection
    * through it.
    */
   private final ObdaRenApplication _application;

   public FriendDataElement(RosterEntry entry, FriendView view, FriendVO vo)
   {
      _application = ObdaRenApplication.getInstance();
      _friendVO = vo;
      _entry = entry;
      _view = view;
   }
   public FriendDataElement(FriendVO vo)
   {
        _application = ObdaRenApplication.getInstance();
        _friendVO = vo;
   }
   
   /**
    * The FriendVO gets the entry's user and name, and the entry is attached, so hasRosterEntry is
    * true and the roster name drives getDisplayname.
    */
   public static FriendDataElement createDefault(RosterEntry entry)
   {
      FriendVO vo = FriendVO.createDefault(entry);
      FriendDataElement fde = new FriendDataElement(vo);
      fde.setRosterEntry(entry);
      return fde;
   }
   
   public void setPrecence(Presence presence)
   {
      _presence = presence;
   }

   public String getUsername()
   {
      return _friendVO._userid;
   }
   
   public String getDisplayname()
   {
      String displayname =_friendVO._nickName; 
      // The roster name wins only when it is non-null and non-empty; a roster name of "" falls
      // back to the stored nickname.
      if((_entry != null) && (_entry.getName() != null))
      {
          if (_entry.getName().compareTo("") != 0) {
              displayname = _entry.getName();
          }
      }
      return displayname;
   }

   public String getNote()
   {
      return (_view != null) ? _view.getNote() : "";
   }
   
   public FriendView createDefaultFriendMarker(Context ctx, final String nickname, 
                                               View.OnClickListener markerClick,
                                               MarkerView.IMoreInfo listener)
   {
      FriendView marker = new FriendView(ctx, "peopleblue", "callout2", "defaultuser");
      // park the marker off screen until the real position is set
      marker.setPosition(-1000, -1000, false);
      marker.setOnClickListener(markerClick);
      marker.setMoreInfoListener(listener);
      marker.setName(nickname);
      marker.setFde(this);
      // Moves the marker to the stored coordinates. Keeping it in _view lets later setLocation
      // calls move it and getLocation read it.
      marker.setPosition(_friendVO._lat, _friendVO._lon, true);
      _view = marker;
      return marker;
   }

   public boolean hasRosterEntry()
   {
      return _entry != null;
   }
   
   public RosterEntry getRosterEntry()
   {
      return _entry;
   }
   
   public void setRosterEntry(RosterEntry entry)
   {
      _entry = entry;
   }

   public Presence.Type getPrecenceType()
   {
      // Without a presence, error is returned instead of null, so callers can switch on the result
      // directly.
      return (_presence != null) ? _presence.getType() : Presence.Type.error;
   }
   
   public RosterPacket.ItemType getRosterType()
   {
      return (_entry != null) ? _entry.getType() : null;
   }
   
   public FriendView getView()
   {
      return _view;
   }
   
   public void setView(FriendView view)
   {
      _view = view;
   }
   
   public boolean hasView()
   {
      return _view != null;
   }
   
   public void setVO(FriendVO vo)
   {
      _friendVO = vo;
   }
   
   public FriendVO getVO()
   {
      return _friendVO;
   }

   public int getAvatarID()
   {
      return _view != null ? _view.avatarId : -1;
   }
   
   public String getAvatarResource()
   {
      return _view != null ? _view.avatarResource : "";
   }

   /**
    * x goes into _lat and y into _lon, mirroring getLocation, which reads them back as Point.x and
    * Point.y. invalidate makes the view redraw at its new place.
    */
   public void setLocation(int x, int y, int LayerID)
   {
      if (_friendVO != null)
      {
         _friendVO._lat = x;
         _friendVO._lon = y;
         _friendVO._level = LayerID;
      }

      if(_view != null)
      {
         _view.setPosition(x, y, true);
         _view.InjectLayerID(LayerID);
         _view.invalidate();
      }
   }

   /**
    * The source is the view's marker start (bOffset is passed through) if there is a view, else
    * the stored coordinates, else the point (0,0).
    */
   public Point getLocation(boolean bOffset)
   {
      Point pt;
      if (_view != null)
      {
         pt = _view.getMarkerStart(bOffset);
      }
      else if (_friendVO != null)
      {
         pt = new Point();
         pt.x = _friendVO._lat;
         pt.y = _friendVO._lon;
      }
      else
      {
         pt = new Point();
      }
      return pt;
   }

   /**
    * Requires a view; check hasView first.
    */
   public void setMode(MarkerView.DisplayMode mode)
   {
      _view.setMode(mode);
   }

   public String getPhoneNumber()
   {
      return _friendVO._phoneNumber;
   }
   
   public void setChecked(boolean bChecked) 
   {
      _friendVO._enabled = bChecked;
   }

   public boolean getChecked() 
   {
      return _friendVO._enabled;
   }
   
   public boolean getOnline()
   {
       Presence precence = null;
       boolean bRtnValue = false;
       
       // Any exception in here, such as no Jabber connection yet, is swallowed and leaves the
       // result false.
       try
       {
           // A presence given through setPrecence decides alone via isAvailable; the roster is
           // consulted only when none was set.
           if(_presence != null)
           {
               bRtnValue = _presence.isAvailable();
           }
           else
           {
               Roster roster = _application._servicesManager._jabberConnection.getRoster();
               // Without a roster entry the lookup is skipped, and the friend counts as offline.
               if ((roster != null) && (hasRosterEntry()))
               {
                   String u = getUsername();         
                   precence = roster.getPresence(u);
               }
               if(precence != null)
               {
                   String status = (precence.getStatus() != null) ?
                                        precence.getStatus():
                                           (precence.isAvailable()?"online":"offline");

                   Presence.Mode mode = precence.getMode();
                   // Each of the five listed modes counts as online; a presence with no mode falls
                   // back to isAvailable.
                   if(mode != null)
                   {
                       switch (mode)
                       {
                       case available:
                           bRtnValue = true;
                           break;
                       case away:
                           bRtnValue = true;
                           break;
                       case chat:
                           bRtnValue = true;
                           break;
                       case dnd:
                           bRtnValue = true;
                           break;
                       case xa:
                           bRtnValue = true;
                           break;
                       }
                   }
                   else
                   {
                       if(precence.isAvailable())
                       {
                           bRtnValue = true;
                       }
                   }        
               }
           }
       }
       catch(Exception exp)
       {
           
       }

       return bRtnValue;
   }

   public void setOnline(boolean bOnline)
   {
   }

   /**
    * A null argument gives -1, so this element sorts first. A checked offline "bob" precedes an
    * unchecked online "amy". When both are checked and both are online, user ids compare as
    * strings, so "amy" precedes "bob". Each comparison may query the roster through getOnline.
    */
   public int compareTo(FriendDataElement fdeCompareTo) 
   {
       int rtnValue = 0;
       
       if(fdeCompareTo == null)
       {
           rtnValue =  -1; 
       }
       else
       {
           if (this.getChecked() == fdeCompareTo.getChecked())
           {
               if (this.getOnline() == fdeCompareTo.getOnline())
               {
                   rtnValue =  this.getUsername().compareTo(fdeCompareTo.getUsername());
               }
               else
               {
                   rtnValue =  getOnline()?-1:1;
               }
           }
           else
           {
               rtnValue = this.getChecked()?-1:1;
           }
       }
        
       return rtnValue;
   }
   
   public String toString()
   {
      return getDisplayname();
   }

}
