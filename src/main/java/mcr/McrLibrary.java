/*
 * Binds Java to the native run-time library through JNA, so that each abstract method of the
 * interface forwards to the exported native function with the same name. The static fields below
 * run once, when the interface is first initialized, and load the library by a single name.
 * Callers reach every function through INSTANCE, passing the mxArray handles returned by the
 * create and get functions back into the accessor, set and destroy functions. Each deprecated
 * overload takes raw Pointer or PointerByReference arguments, and its current twin takes String,
 * String[], ByteBuffer or DoubleBuffer, which JNA converts at the call.
 */
package mcr;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;

/**
 * Extending Library is what allows Native.loadLibrary to build a proxy for this interface, where
 * each call looks up its native symbol by method name. Overloads of one name therefore reach the
 * same native function and differ only in how JNA marshals their arguments.
 */
public interface McrLibrary extends Library
{
	/************************************************************************
	 * Java interface for mcl MCR run-time library (mclmcrrt* or mclmcr*)   *
	 *                                                                      *
	 ************************************************************************/

	String JNA_LIBRARY_NAME = "mclmcrrt713";
	/**
	 * Initializing this field loads the library, so a missing library surfaces as an error while
	 * the interface is being initialized. After that first failure, any later use of the interface
	 * fails too, because class initialization is not retried.
	 */
	NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance(JNA_LIBRARY_NAME);
	
	// Singleton instance bound to the native run-time library
	McrLibrary INSTANCE = Native.loadLibrary(JNA_LIBRARY_NAME, McrLibrary.class);

	/**
	 * JNA needs a Callback interface with exactly one method before native code can call into Java
	 * through a function pointer. None of the methods declared here takes this type.
	 */
	interface mxFunctionPtr extends Callback {
		/**
		 * The two counts give how many entries each PointerByReference refers to, following the
		 * usual native convention of left-hand (output) and right-hand (input) arguments.
		 */
		void apply(int nlhs, PointerByReference plhs, int nrhs, PointerByReference prhs);
	}

	static final int MX_API_VER = 0x07040000;

	/* MathWorks API */
	public static interface mxClassID {
		/**
		 * These codes are compared with the int returned by mxGetClassID and passed as the classid
		 * argument of the numeric create functions. They run without gaps from 0 to 18.
		 */
		static final int mxUNKNOWN_CLASS = 0;
		static final int mxCELL_CLASS = 1;
		static final int mxSTRUCT_CLASS = 2;
		static final int mxLOGICAL_CLASS = 3;
		static final int mxCHAR_CLASS = 4;
		static final int mxVOID_CLASS = 5;
		static final int mxDOUBLE_CLASS = 6;
		static final int mxSINGLE_CLASS = 7;
		static final int mxINT8_CLASS = 8;
		static final int mxUINT8_CLASS = 9;
		static final int mxINT16_CLASS = 10;
		static final int mxUINT16_CLASS = 11;
		static final int mxINT32_CLASS = 12;
		static final int mxUINT32_CLASS = 13;
		static final int mxINT64_CLASS = 14;
		static final int mxUINT64_CLASS = 15;
		static final int mxFUNCTION_CLASS = 16;
		static final int mxOPAQUE_CLASS = 17;
		static final int mxOBJECT_CLASS = 18;
		/**
		 * This alias shares code 13 with mxUINT32_CLASS, so a class ID read back from an array
		 * cannot tell the two names apart.
		 */
		static final int mxINDEX_CLASS = mxUINT32_CLASS;
		/**
		 * This alias shares code 5 with mxVOID_CLASS, so a comparison against it also matches
		 * void-class arrays.
		 */
		static final int mxSPARSE_CLASS = mxVOID_CLASS;
	}

	/**
	 * JNA passes pOptions as a pointer to an array of option pointers and cOptions as the number
	 * of entries in that array. The boolean result is read from a native int, so any non-zero
	 * value maps to true.
	 */
	boolean mclInitializeApplication_proxy(PointerByReference pOptions, int cOptions);
	
	/**
	 * This takes no arguments and returns nothing, so callers cannot tell from it whether shutdown
	 * succeeded. It pairs with the initialize call above.
	 */
	void mclTerminateApplication_proxy();
	
	/* ================================================================ */
	/* MEMORY ALLOCATION INTERFACES */
	/* ================================================================ */

//	XEXPORT
	Pointer mxMalloc(int size);
//	XEXPORT
	Pointer mxCalloc(int n, int size);
//	XEXPORT
	void mxFree(Pointer ptr);
//	XEXPORT
	Pointer mxRealloc(Pointer ptr, int size);
	
	/* ================================================================ */	
	/* mxArray ACCESSOR INTERFACES */
    /* ================================================================ */	
	
//	XIEXPORT
	int mxGetClassID(mxArray pa);
//	XIEXPORT
	Pointer mxGetData(mxArray pa);
//	XIEXPORT
	void mxSetData(mxArray pa, Pointer newdata);
//	XIEXPORT
	boolean mxIsNumeric(mxArray pa);
//	XIEXPORT
	boolean mxIsCell(mxArray pa);
//	XIEXPORT
	boolean mxIsLogical(mxArray pa);
//	XIEXPORT
	boolean mxIsChar(mxArray pa);
//	XIEXPORT
	boolean mxIsStruct(mxArray pa);
//	XIEXPORT
	boolean mxIsOpaque(mxArray pa);
//	XIEXPORT
	boolean mxIsFunctionHandle(mxArray pa);
//	XIEXPORT
	boolean mxIsObject(mxArray pa);
//	XIEXPORT
	Pointer mxGetImagData(mxArray pa);
//	XIEXPORT
	void mxSetImagData(mxArray pa, Pointer newdata);
//	XIEXPORT
	boolean mxIsComplex(mxArray pa);
//	XIEXPORT
	boolean mxIsSparse(mxArray pa);
//	XIEXPORT
	boolean mxIsDouble(mxArray pa);
//	XIEXPORT
	boolean mxIsSingle(mxArray pa);
//	XIEXPORT
	boolean mxIsInt8(mxArray pa);
//	XIEXPORT
	boolean mxIsUint8(mxArray pa);
//	XIEXPORT
	boolean mxIsInt16(mxArray pa);
//	XIEXPORT
	boolean mxIsUint16(mxArray pa);
//	XIEXPORT
	boolean mxIsInt32(mxArray pa);
//	XIEXPORT
	boolean mxIsUint32(mxArray pa);
//	XIEXPORT
	boolean mxIsInt64(mxArray pa);
//	XIEXPORT
	boolean mxIsUint64(mxArray pa);
//	XIEXPORT
	int mxGetNumberOfDimensions_730_proxy(mxArray pa);
//	XIEXPORT
	PointerByReference mxGetDimensions_730_proxy(mxArray pa);
//	XIEXPORT
	int mxGetNumberOfElements_proxy(mxArray pa);
//	XIEXPORT
	DoubleByReference mxGetPr_proxy(mxArray pa);
//	XIEXPORT
	@Deprecated
	void mxSetPr(mxArray pa, DoubleByReference pr);
//	XIEXPORT
	void mxSetPr(mxArray pa, DoubleBuffer pr);
//	XIEXPORT
	DoubleByReference mxGetPi(mxArray pa);
//	XIEXPORT
	@Deprecated
	void mxSetPi(mxArray pa, DoubleByReference pi);
//	XIEXPORT
	void mxSetPi(mxArray pa, DoubleBuffer pi);
//	XIEXPORT
	ShortByReference mxGetChars(mxArray pa);
//	XIEXPORT
	int mxGetUserBits(mxArray pa);
//	XIEXPORT
	void mxSetUserBits(mxArray pa, int value);
//	XIEXPORT
	double mxGetScalar(mxArray pa);
//	XIEXPORT
	boolean mxIsFromGlobalWS(mxArray pa);
//	XIEXPORT
	void mxSetFromGlobalWS(mxArray pa, boolean global);
//	XIEXPORT
	int mxGetM(mxArray pa);
//	XIEXPORT
	void mxSetM_730(mxArray pa, int m);
//	XIEXPORT
	int mxGetN(mxArray pa);
//	EXPORT
	boolean mxIsEmpty(mxArray pa);
//	XIEXPORT
	PointerByReference mxGetIr_730(mxArray pa);
//	XIEXPORT
	void mxSetIr_730(mxArray pa, PointerByReference newir);
//	XIEXPORT
	PointerByReference mxGetJc_730(mxArray pa);
//	XIEXPORT
	void mxSetJc_730(mxArray pa, PointerByReference newjc);
//	XIEXPORT
	int mxGetNzmax_730(mxArray pa);
//	XIEXPORT
	void mxSetNzmax_730(mxArray pa, int nzmax);
//	XIEXPORT
	int mxGetElementSize(mxArray pa);
//	XIEXPORT
	int mxCalcSingleSubscript_730(mxArray pa, int nsubs, PointerByReference subs);
//	XIEXPORT
	int mxGetNumberOfFields(mxArray pa);
//	XIEXPORT
	mxArray mxGetCell_730(mxArray pa, int index);
//	XIEXPORT
	void mxSetCell_730(mxArray pa, int index, mxArray value);
//	XIEXPORT
	Pointer mxGetFieldNameByNumber(mxArray pa, int field_number);
//	XIEXPORT
	@Deprecated
	int mxGetFieldNumber(mxArray pa, Pointer fieldname);
//	XIEXPORT
	int mxGetFieldNumber(mxArray pa, String fieldname);
//	XIEXPORT
	mxArray mxGetFieldByNumber_730(mxArray pa, int index, int field_number);
//	XIEXPORT
	void mxSetFieldByNumber_730(mxArray pa, int index, int field_number, mxArray value);
//	XIEXPORT
	@Deprecated
	mxArray mxGetField_730(mxArray pa, int index, Pointer fieldname);
//	XIEXPORT
	mxArray mxGetField_730(mxArray pa, int index, String fieldname);
//	XIEXPORT
	@Deprecated
	void mxSetField_730(mxArray pa, int index, Pointer fieldname, mxArray value);
//	XIEXPORT
	void mxSetField_730(mxArray pa, int index, String fieldname, mxArray value);
//	XIEXPORT
	@Deprecated
	mxArray mxGetProperty_730(mxArray pa, int index, Pointer propname);
//	XIEXPORT
	mxArray mxGetProperty_730(mxArray pa, int index, String propname);
//	XIEXPORT
	@Deprecated
	void mxSetProperty_730(mxArray pa, int index, Pointer propname, mxArray value);	
//	XIEXPORT
	void mxSetProperty_730(mxArray pa, int index, String propname, mxArray value);		
//	XIEXPORT
	Pointer mxGetClassName(mxArray pa);
//	XIEXPORT
	@Deprecated
	boolean mxIsClass(mxArray pa, Pointer name);
//	XIEXPORT
	boolean mxIsClass(mxArray pa, String name);
	
	/* ================================================================ */
	/* mxArray CONSTRUCTION INTERFACES */
	/* ================================================================ */
//	XIEXPORT
	mxArray mxCreateNumericMatrix_730(int m, int n, int classid, int ComplexFlag);
//	XIEXPORT
	void mxSetN_730(mxArray pm, int n);
//	XIEXPORT
	int mxSetDimensions_730(mxArray pm, PointerByReference pdims, int ndims);
//	XIEXPORT
	void mxDestroyArray_proxy(mxArray pa);
//	XIEXPORT
	mxArray mxCreateNumericArray_730(int ndim, PointerByReference dims, int classid, int ComplexFlag);
//	XIEXPORT
	mxArray mxCreateCharArray_730(int ndim, PointerByReference dims);
//	XIEXPORT 
	mxArray mxCreateDoubleMatrix_730_proxy(int m, int n, int iscomplex);
//	XIEXPORT
	Pointer mxGetLogicals(mxArray pa);
//	XIEXPORT
	mxArray mxCreateLogicalArray_730(int ndim, PointerByReference dims);
//	XIEXPORT
	mxArray mxCreateLogicalMatrix_730(int m, int n);
//	XIEXPORT 
	mxArray mxCreateLogicalScalar(boolean value);
//	XIEXPORT
	boolean mxIsLogicalScalar(mxArray pa);
//	XIEXPORT
	boolean mxIsLogicalScalarTrue(mxArray pa);
//	XIEXPORT
	mxArray mxCreateDoubleScalar_proxy(double value);
//	XIEXPORT
	mxArray mxCreateSparse_730(int m, int n, int nzmax, int ComplexFlag);
//	XIEXPORT
	mxArray mxCreateSparseLogicalMatrix_730(int m, int n, int nzmax);
//	XIEXPORT
	@Deprecated
	void mxGetNChars_730(mxArray pa, Pointer buf, int nChars);
	/**
	 * The buffer replaces the raw Pointer of the deprecated overload, and the native code writes
	 * directly into its memory. nChars bounds how many characters are copied.
	 */
	void mxGetNChars_730(mxArray pa, ByteBuffer buf, int nChars);
//	XIEXPORT
	@Deprecated
	int mxGetString_730(mxArray pa, Pointer buf, int buflen);
	/**
	 * buflen tells the native code how many bytes the buffer can take. The int result is the
	 * native status code, returned unchanged.
	 */
	int mxGetString_730(mxArray pa, ByteBuffer buf, int buflen);
//    EXPORT
	Pointer mxArrayToString(mxArray pa);
//	XIEXPORT
	@Deprecated
	mxArray mxCreateStringFromNChars_730(Pointer str, int n);
	/**
	 * JNA copies the Java String into a temporary NUL-terminated native string that lasts only for
	 * this call, and n limits how many of its characters are used.
	 */
	mxArray mxCreateStringFromNChars_730(String str, int n);
//	XIEXPORT
	@Deprecated
	mxArray mxCreateString(Pointer str);
	/**
	 * The String is marshalled as a temporary native C string. The returned mxArray is a new
	 * native array, separate from the Java String.
	 */
	mxArray mxCreateString(String str);
//	XIEXPORT
	@Deprecated
	mxArray mxCreateCharMatrixFromStrings_730(int m, PointerByReference str);
	/**
	 * JNA passes the String[] as an array of native string pointers. m should match the array
	 * length, because the native side receives only the pointer and m.
	 */
	mxArray mxCreateCharMatrixFromStrings_730(int m, String[] str);
//	XIEXPORT
	mxArray mxCreateCellMatrix_730(int m, int n);
//	XIEXPORT
	mxArray mxCreateCellArray_730(int ndim, PointerByReference dims);
//	XIEXPORT
	@Deprecated
	mxArray mxCreateStructMatrix_730(int m, int n, int nfields, PointerByReference field_names);
	/**
	 * field_names is marshalled the same way as the strings of mxCreateCharMatrixFromStrings_730,
	 * and nfields tells the native side how many entries to read from it.
	 */
	mxArray mxCreateStructMatrix_730(int m, int n, int nfields, String[] field_names);
//	XIEXPORT
	@Deprecated
	mxArray mxCreateStructArray_730(int ndim, PointerByReference dims, int nfields, PointerByReference field_names);
//	XIEXPORT
	mxArray mxDuplicateArray(final mxArray in);
//	XIEXPORT
	@Deprecated
	int mxSetClassName(mxArray pa, Pointer classname);
	/**
	 * The String overload of the deprecated Pointer version. The int result is the native status
	 * code, passed back unchanged.
	 */
	int mxSetClassName(mxArray pa, String classname);
//	XIEXPORT
	@Deprecated
	int mxAddField(mxArray pa, Pointer fieldname);
	/**
	 * The String is converted to a temporary native string for the call. The int result is the
	 * native return value, with no check made in Java.
	 */
	int mxAddField(mxArray pa, String fieldname);
//	XIEXPORT
	void mxRemoveField(mxArray pa, int field);
	/* ================================================================ */
	/* MISC INTERFACES */
	/* ================================================================ */
//	XIEXPORT
	double mxGetEps();
//	XIEXPORT
	double mxGetInf();
//	XIEXPORT
	double mxGetNaN();
//	XIEXPORT
	boolean mxIsFinite(double value);
//	XIEXPORT
	boolean mxIsInf(double value);
//	XIEXPORT
	boolean mxIsNaN(double value);
}
