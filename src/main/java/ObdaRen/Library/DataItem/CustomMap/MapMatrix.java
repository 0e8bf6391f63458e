package ObdaRen.Library.DataItem.CustomMap;

import android.graphics.Matrix;

import java.util.Vector;

/**
 * a wrapper around Matrix, just for notifying listeners who are using a matrix
* @file MapMatrix.java
* @class MapMatrix
 */

public class MapMatrix extends Matrix {
	
	Vector<IMapMatrixChanged> m_Listeners = new Vector<IMapMatrixChanged>();
	
	public MapMatrix()
	{

	}

	public void addListener(IMapMatrixChanged listener)
	{
		m_Listeners.add(listener);
	}

	public void removeListener(IMapMatrixChanged listener)
	{
		m_Listeners.remove(listener);
	}

	public void removeAllListeners()
	{
		m_Listeners.clear();
	}

	/**
	 * Listeners are called in the order they were added; if a listener adds or removes listeners
	 * while it runs, indexing may skip one or reach a newly added one.
	 */
	public void notifyChanged()
	{
		for (int i = 0; i < m_Listeners.size(); i++)
		{
			m_Listeners.elementAt(i).matrixChanged();
		}
	}

	
	public interface IMapMatrixChanged
	{
		void matrixChanged();
	}
}
