/*
 * A black vertical panel that callers show with Animate and hide with closeSheet, with visibility
 * tracked in m_bVisible. Unless _noBackHandler is set, Animate pushes the sheet on the
 * application's back-key handler stack and closeSheet pops it. A back press then goes through
 * handleBackKey, and the default Close button goes through onCloseClick, and both reach
 * closeSheet. The Close button is built in the constructor but enters the view tree only when
 * addCloseButton is called.
 */
package ObdaRen.Library.DataItem.CustomMap;

import ObdaRen.Library.AnimUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.library.BackKeyHandler;

public class CustomActionSheet extends LinearLayout implements Animation.AnimationListener, BackKeyHandler {
    private static final String TAG = CustomActionSheet.class.getSimpleName();

    /**
     * Values accepted as nMode by the constructor and stored in m_Mode.
     */
    public static final int SheetModeTop = 0;
    public static final int SheetModeBottom = 1;
    public static final int SheetModeCenter = 2;
    public static final int SheetModeLeft = 3;
    public static final int SheetModeRight = 4;
    
  boolean m_bVisible = false;
  boolean _transparent = false;
  /**
   * Must be set before Animate and kept until closeSheet, so that the push and the pop stay
   * paired.
   */
  boolean _noBackHandler = false; // set this only if you want to not use automatic back key handler
  
  protected LinearLayout m_CloseButtonLayout = null;
  protected Button m_btnClose = null;
  /**
   * Screen density taken from the shared display metrics, for example 2.0 on a 320 dpi screen.
   */
  protected float m_fScale = 1.f;
  protected int m_Mode = SheetModeBottom;
  
  public CustomActionSheet(Context context, int nMode) {
    super(context);
    m_fScale = ObdaRenApplication.getInstance()._servicesManager._displayMetrics.density;
    m_Mode = nMode;
    setBackgroundColor(Color.BLACK);
    
    m_CloseButtonLayout = new LinearLayout(context);
    m_btnClose = new Button(context);
    m_btnClose.setText("Close");
    m_btnClose.setOnClickListener(onCloseClick);
    m_CloseButtonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    
  }
  
  /**
   * Combines a 100 ms fade-in with a 500 ms slide from one own width to the right into place. Used
   * as a layout animation with delay 0.25, each child starts about 125 ms (0.25 × 500) after the
   * one before.
   */
  public void addAnimation() {
      AnimationSet set = new AnimationSet(true);

      Animation animation = new AlphaAnimation(0.0f, 1.00f);
      animation.setDuration(100);
      set.addAnimation(animation);

      animation = new TranslateAnimation(
          Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
          Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
      );
      animation.setDuration(500);
      set.addAnimation(animation);
      set.setAnimationListener(this);

      LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
      setLayoutAnimation(controller);
  }
  
  @Override
  public boolean handleBackKey() {
      closeSheet();
      return true;
  }
  
  /**
   * Call at most once. A second call would add the button and its layout again while they already
   * have parents, which throws IllegalStateException.
   */
  public void addCloseButton(int nWidth) {
    m_CloseButtonLayout.addView(m_btnClose, new LinearLayout.LayoutParams(nWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
    this.addView(m_CloseButtonLayout);
  }
  
  /**
   * Replaces the default listener, so the Close button no longer reaches closeSheet unless the new
   * listener calls it.
   */
  public void setOnCloseClick(View.OnClickListener closeClick) {
    m_btnClose.setOnClickListener(closeClick);
  }
  
  View.OnClickListener onCloseClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      closeSheet();
    }
  };
  
  /**
   * Only clears the flag and pops the handler stack. It pops whatever is on top without checking
   * it is this sheet, so calls must pair one-for-one with Animate.
   */
  public void closeSheet() {
    m_bVisible = false;
    if(!_noBackHandler) { ObdaRenApplication.getInstance()._servicesManager._backKeyHandlerStack.pop(); }
  }
  
  public void Animate() {
      if(!_noBackHandler) { ObdaRenApplication.getInstance()._servicesManager._backKeyHandlerStack.push(this); }
      // Moves the sheet to the end of its parent's child order, so it draws over its siblings
      // before the slide-up runs.
      this.bringToFront();
      AnimUtils.setLayoutAnim_slideupfrombottom(this, this.getContext());
      
      m_bVisible = true;
  }

  public boolean getActive() { return m_bVisible; }
  
    @Override
    public void onAnimationEnd(Animation animation) { }

    @Override
    public void onAnimationRepeat(Animation animation) { }

    @Override
    public void onAnimationStart(Animation animation) { }
}
