/*
 * Abstract holder for vertex data kept in a direct, native-order float buffer and mirrored into a
 * GL11 hardware buffer. loadToHardware only reserves a buffer name. The data is copied through
 * GLHelper on the next selectOnHardware while the dirty flag is set, and update marks it dirty
 * again. unloadFromHardware deletes the name and returns the object to its unloaded state.
 */
package ObdaRen.Library.DataItem.CustomMap.MapRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

public abstract class BufferObject {
	public static final int BYTES_PER_FLOAT = 4;

	/** The buffer holding the pFloats of the vertices. */
	private final FloatBuffer mFloatBuffer;
	private final int mDrawType;
	private final int mByteCount;

	/**
	 * -1 means no hardware buffer exists yet; while it holds, selectOnHardware skips both the bind
	 * and the upload.
	 */
	private int mHardwareBufferID = -1;
	/**
	 * One scratch array, shared by every instance, that receives the name from glGenBuffers.
	 */
	private static final int[] HARDWAREBUFFERID_FETCHER = new int[1];

	private boolean mLoadedToHardware;

	/**
	 * Starts true so the first selectOnHardware after loadToHardware uploads the contents.
	 */
	private boolean mHardwareBufferNeedsUpdate = true;

	public BufferObject(final int pByteCount, final int pDrawType) {
		this.mByteCount = pByteCount;
		this.mDrawType = pDrawType;
		this.mFloatBuffer = ByteBuffer.allocateDirect(pByteCount).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public FloatBuffer getFloatBuffer() {
		return this.mFloatBuffer;
	}

	public int getByteCount() {
		return this.mByteCount;
	}

	public int getHardwareBufferID() {
		return this.mHardwareBufferID;
	}

	public boolean isLoadedToHardware() {
		return this.mLoadedToHardware;
	}

	void setLoadedToHardware(final boolean pLoadedToHardware) {
		this.mLoadedToHardware = pLoadedToHardware;
	}

	public void setHardwareBufferNeedsUpdate(final boolean pHardwareBufferNeedsUpdate) {
		this.mHardwareBufferNeedsUpdate = pHardwareBufferNeedsUpdate;
	}

	public void update() {
		this.mHardwareBufferNeedsUpdate = true;
	}

	public void selectOnHardware(final GL11 pGL11) {
		final int bufferID = this.mHardwareBufferID;
		if(bufferID != -1) {
			/* Select the buffer. */
			GLHelper.bindBuffer(pGL11, bufferID);
			if(this.mHardwareBufferNeedsUpdate) {
				// The flag is cleared before the upload, so each update() call leads to one
				// upload, done while holding this object's monitor.
				this.mHardwareBufferNeedsUpdate = false;
				synchronized (this) {
					/* Upload the buffer to the hardware. */
					GLHelper.bufferData(pGL11, this, this.mDrawType);
				}
			}
		}
	}

	public void loadToHardware(final GL11 pGL11) {
		this.mHardwareBufferID = generateHardwareBufferID(pGL11);
		this.mLoadedToHardware = true;
	}

	public void unloadFromHardware(final GL11 pGL11) {
		deleteBufferOnHardware(pGL11);
		this.mHardwareBufferID = -1;
		this.mLoadedToHardware = false;
	}

	private void deleteBufferOnHardware(final GL11 pGL11) {
		GLHelper.deleteBuffer(pGL11, this.mHardwareBufferID);
	}

	private int generateHardwareBufferID(final GL11 pGL11) {
		pGL11.glGenBuffers(1, BufferObject.HARDWAREBUFFERID_FETCHER, 0);
		return BufferObject.HARDWAREBUFFERID_FETCHER[0];
	}
}
