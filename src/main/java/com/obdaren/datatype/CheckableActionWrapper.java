/*
 * Wraps an EventVO with a checked flag, exposes the event's id, and sorts checked items first.
 */
package com.obdaren.datatype;

import com.obdaren.vo.EventVO;

public class CheckableActionWrapper implements VOWrapper<CheckableActionWrapper>, Comparable<CheckableActionWrapper>{
	private boolean _checked = false;
	public final EventVO _vo;
	
	public CheckableActionWrapper(EventVO vo){
		this._vo = vo;
	}
	@Override
	public long getVOId() {
		return _vo._id;
	}

	@Override
	public boolean isChecked() {
		return _checked;
	}

	@Override
	public void setChecked(boolean checked) {
		_checked = checked;
	}

	@Override
	public void toggle() {
		_checked = !_checked;
	}

	@Override
	public int compareTo(CheckableActionWrapper another) {
		// A null argument or an unchecked other gives -1, and equal flags give 0, so a stable sort
		// keeps equal items in their existing order.
		int rtnValue = 0;
		
		if (another == null){
			rtnValue = -1;
		} else {
			if (_checked != another._checked){
				if (_checked){
					rtnValue = -1;
				} else {
					rtnValue = 1;
				}
			}
		}
		
		return rtnValue;
	}


}
