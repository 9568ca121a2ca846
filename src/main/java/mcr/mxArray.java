/*
 * Gives Java a typed handle for native mxArray pointers and the complexity flags used when
 * creating numeric arrays.
 */
package mcr;

import com.sun.jna.PointerType;

/**
 * Opaque handle to a native mxArray. JNA makes one through the public no-argument constructor when
 * a method returns it.
 */
public class mxArray extends PointerType
{
	public static interface mxComplexity {
		static final int mxREAL = 0;
		static final int mxCOMPLEX = 1;
	}
}
