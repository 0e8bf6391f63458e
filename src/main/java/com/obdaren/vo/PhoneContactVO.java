/*
 * Holds one phone contact with its number, display name and a roster status that starts at 0;
 * toString shows "name - number", and equality and hashing use _id only.
 */
package com.obdaren.vo;

public class PhoneContactVO {
	public long _id;
	public String _phoneNumber;
	public String _displayName;
	public int _rosterStatus;

	public PhoneContactVO() {
		_rosterStatus = 0;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(_displayName);
		builder.append(" - ");
		builder.append(_phoneNumber);
		return builder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For _id = 7 the high half is 0, so the hash is 31 + 7 = 38.
		result = prime * result + (int) (_id ^ (_id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PhoneContactVO other = (PhoneContactVO) obj;
		if (_id != other._id)
			return false;
		return true;
	}
}
