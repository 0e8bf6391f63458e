package ObdaRen.Library.DataItem.CustomMap.MapRenderer;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Vertex buffer object calls on GL11.
 */
public class GLHelper {

	public static void bindBuffer(GL11 pGL11, int pHardwareBufferID) {
		pGL11.glBindBuffer(GL11.GL_ARRAY_BUFFER, pHardwareBufferID);
	}

	/**
	 * Uploads the whole of the buffer object's floats into the bound buffer.
	 */
	public static void bufferData(GL11 pGL11, BufferObject pBufferObject, int pUsage) {
		((Buffer) pBufferObject.getFloatBuffer()).position(0);
		// The buffer was rewound just above because GL reads from its current position; the byte
		// count must match the floats held.
		pGL11.glBufferData(GL11.GL_ARRAY_BUFFER, pBufferObject.getByteCount(), pBufferObject.getFloatBuffer(), pUsage);
	}

	public static void deleteBuffer(GL11 pGL11, int pHardwareBufferID) {
		// Frees one buffer name; GL ignores 0 and names that are not buffers.
		pGL11.glDeleteBuffers(1, new int[] { pHardwareBufferID }, 0);
	}
}
