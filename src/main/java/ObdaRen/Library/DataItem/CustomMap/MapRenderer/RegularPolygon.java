package ObdaRen.Library.DataItem.CustomMap.MapRenderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A regular polygon around (x, y) at depth z, counter-clockwise from angle 0: one vertex (three
 * floats) per corner and three indices per triangle for GL_TRIANGLES.
 */
public class RegularPolygon {

	private FloatBuffer mVertexBuffer;
	private ShortBuffer mIndexBuffer;
	private int mNumberOfIndecies;

	public RegularPolygon(float x, float y, float z, float radius, int sides) {
		// Three floats of four bytes per corner: a hexagon takes 6 * 3 * 4 = 72 bytes.
		ByteBuffer vbb = ByteBuffer.allocateDirect(sides * 3 * 4);
		// GL reads direct buffers in the device's native byte order.
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		for (int i = 0; i < sides; i++) {
			float angle = MathConstants._2PI * i / sides;
			mVertexBuffer.put(x + radius * (float) Math.cos(angle));
			mVertexBuffer.put(y + radius * (float) Math.sin(angle));
			mVertexBuffer.put(z);
		}
		((Buffer) mVertexBuffer).position(0);

		// A fan of triangles from the first corner.
		mNumberOfIndecies = (sides - 2) * 3;
		// Two bytes per short index: a hexagon gives 4 triangles, 12 indices, 24 bytes. sides must
		// be at least 3.
		ByteBuffer ibb = ByteBuffer.allocateDirect(mNumberOfIndecies * 2);
		ibb.order(ByteOrder.nativeOrder());
		mIndexBuffer = ibb.asShortBuffer();
		// Indices are shorts, so corners are limited to 32767.
		for (int i = 1; i < sides - 1; i++) {
			mIndexBuffer.put((short) 0);
			mIndexBuffer.put((short) i);
			mIndexBuffer.put((short) (i + 1));
		}
		((Buffer) mIndexBuffer).position(0);
	}

	public FloatBuffer getVertexBuffer() {
		return mVertexBuffer;
	}

	public ShortBuffer getIndexBuffer() {
		return mIndexBuffer;
	}

	public int getNumberOfIndecies() {
		return mNumberOfIndecies;
	}
}
