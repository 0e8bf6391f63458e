package ObdaRen.Library.DataItem.CustomMap.MapRenderer;

/**
 * 
 * MathConstants
 * 
 */
public interface MathConstants {

	/** 2 PI */
	public static final float _2PI = (float) (Math.PI * 2);

	/** PI */
	public static final float PI = (float) Math.PI;

	/** Half PI */
	public static final float _HALF_PI = (float) (Math.PI / 2);

	/** Degree to Radian conversion multiplier */
	public static final float DEG_TO_RAD = (float) (Math.PI / 180.0f);

	/** Radian to Degree conversion multiplier */
	public static final float RAD_TO_DEG = 57.295776F;

}
