/*
 * Declares an empty public class with no fields or methods.
 */
package com.obdaren.utility;

public class PhoneUtilities {
}
