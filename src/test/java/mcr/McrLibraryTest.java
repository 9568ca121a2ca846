/*
 * Tests the native runtime bindings one call at a time against a live runtime. Each test builds
 * its own arrays and checks what the native side reports back. Two helpers turn Java values into
 * the pointer arguments that many bindings take. Only startsAndEndsASession opens a session; the
 * other tests call array functions without initializing one, and most never free what they create.
 */
package mcr;

import static mcr.McrLibrary.mxClassID.*;
import static mcr.mxArray.mxComplexity.*;
import static org.junit.Assert.*;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.StringArray;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;

import org.junit.Test;

public class McrLibraryTest
{
	static final McrLibrary mx = McrLibrary.INSTANCE;

	/**
	 * Makes the reference's own address equal to p, so native code receives p itself rather than a
	 * new slot holding p; the caller still owns p.
	 */
	static PointerByReference ref(Pointer p) {
		PointerByReference r = new PointerByReference();
		r.setPointer(p);
		return r;
	}

	/**
	 * Packs the values as consecutive 8-byte longs in fresh native memory, so longs(2, 3, 4) takes
	 * 24 bytes, for dimension and subscript arguments.
	 */
	static PointerByReference longs(long... values) {
		Memory m = new Memory(8L * values.length);
		m.write(0, values, 0, values.length);
		return ref(m);
	}

	@Test
	public void loadsTheRuntimeFromTheLibraryPath() {
		assertTrue(McrLibrary.JNA_NATIVE_LIB.getFile().getPath().endsWith("target/libmclmcrrt713.so"));
	}

	@Test
	public void startsAndEndsASession() {
		assertTrue(mx.mclInitializeApplication_proxy(null, 0));
		mx.mclTerminateApplication_proxy();
	}

	@Test
	public void allocatesNativeMemory() {
		Pointer p = mx.mxMalloc(8);
		p.setLong(0, 42);
		// Reallocating to 64 KiB may move the block, so p is reassigned, and the first long must
		// survive the move.
		p = mx.mxRealloc(p, 1 << 16);
		assertEquals(42, p.getLong(0));
		mx.mxFree(p);
		// Calloc zero-fills, so four 8-byte elements read back as four zeros.
		assertArrayEquals(new long[4], mx.mxCalloc(4, 8).getLongArray(0, 4));
	}

	@Test
	public void createsAndReplacesNumericData() {
		mxArray a = mx.mxCreateDoubleMatrix_730_proxy(2, 2, mxCOMPLEX);
		// Byte offset 8 is the second double, element (2,1) in column-major order, so the data
		// reads {0,2,0,0}.
		mx.mxGetPr_proxy(a).getPointer().setDouble(8, 2);
		mx.mxGetPi(a).getPointer().setDouble(8, 5);
		assertArrayEquals(new double[] { 0, 2, 0, 0 }, mx.mxGetData(a).getDoubleArray(0, 4), 0);
		assertEquals(5, mx.mxGetImagData(a).getDouble(8), 0);
		Pointer re = mx.mxMalloc(8), im = mx.mxMalloc(8);
		re.setDouble(0, 9);
		// The real buffer is replaced by mxMalloc memory seen through a DoubleBuffer view, and the
		// scalar then reads its first element, 9.
		mx.mxSetPr(a, re.getByteBuffer(0, 8).asDoubleBuffer());
		mx.mxSetImagData(a, im);
		assertEquals(9, mx.mxGetScalar(a), 0);
		assertEquals(im, mx.mxGetPi(a).getPointer());
		assertTrue(mx.mxIsComplex(a));
		mxArray b = mx.mxCreateNumericArray_730(3, longs(2, 2, 2), mxINT8_CLASS, mxREAL);
		mx.mxGetData(b).setByte(0, (byte) -3);
		// mxGetScalar converts the first int8 element to double, so -3 comes back as -3.0.
		assertEquals(-3, mx.mxGetScalar(b), 0);
	}

	@Test
	public void shapesAndIndexes() {
		mxArray a = mx.mxCreateNumericArray_730(3, longs(2, 3, 4), mxINT32_CLASS, mxREAL);
		assertEquals(3, mx.mxGetNumberOfDimensions_730_proxy(a));
		assertArrayEquals(new long[] { 2, 3, 4 }, mx.mxGetDimensions_730_proxy(a).getPointer().getLongArray(0, 3));
		// For an N-d array, mxGetN is the product of every dimension after the first: 3*4 = 12.
		assertEquals(12, mx.mxGetN(a));
		// Zero-based subscripts (1,2,3) in a 2x3x4 array map column-major to 1 + 2*2 + 3*(2*3) =
		// 23.
		assertEquals(1 + 2 * 2 + 3 * 6, mx.mxCalcSingleSubscript_730(a, 3, longs(1, 2, 3)));
		// Zero means success and turns the array into 4x6.
		assertEquals(0, mx.mxSetDimensions_730(a, longs(4, 6), 2));
		// Setting N and then M gives 3x8 = 24 elements.
		mx.mxSetN_730(a, 8);
		mx.mxSetM_730(a, 3);
		assertEquals(24, mx.mxGetNumberOfElements_proxy(a));
		assertFalse(mx.mxIsEmpty(a));
		// An M of zero empties the array while N stays 8.
		mx.mxSetM_730(a, 0);
		assertTrue(mx.mxIsEmpty(a));
		assertEquals(0, mx.mxGetM(a));
		assertEquals(8, mx.mxGetN(a));
	}

	@Test
	public void tellsEachNumericClass() {
		String[] names = { "double", "single", "int8", "uint8", "int16", "uint16", "int32", "uint32", "int64", "uint64" };
		int[] sizes = { 8, 4, 1, 1, 2, 2, 4, 4, 8, 8 };
		for (int k = 0; k < names.length; k++) {
			// Adding k to mxDOUBLE_CLASS must give the class named names[k], and sizes[k] holds
			// that class's byte width; the ID and name assertions check this mapping.
			mxArray a = mx.mxCreateNumericMatrix_730(1, 1, mxDOUBLE_CLASS + k, mxREAL);
			// Exactly one type predicate should be true: the one at index k.
			boolean[] is = new boolean[names.length];
			is[k] = true;
			assertArrayEquals(names[k], is, new boolean[] { mx.mxIsDouble(a), mx.mxIsSingle(a), mx.mxIsInt8(a), mx.mxIsUint8(a),
					mx.mxIsInt16(a), mx.mxIsUint16(a), mx.mxIsInt32(a), mx.mxIsUint32(a), mx.mxIsInt64(a), mx.mxIsUint64(a) });
			assertEquals(mxDOUBLE_CLASS + k, mx.mxGetClassID(a));
			assertEquals(names[k], mx.mxGetClassName(a).getString(0));
			assertTrue(mx.mxIsClass(a, names[k]) && mx.mxIsNumeric(a));
			assertEquals(sizes[k], mx.mxGetElementSize(a));
			assertFalse(mx.mxIsSparse(a) || mx.mxIsOpaque(a) || mx.mxIsFunctionHandle(a));
		}
	}

	@Test
	public void makesAndReadsText() {
		mxArray s = mx.mxCreateString("hello");
		assertEquals('h', mx.mxGetScalar(s), 0);
		assertEquals("hello", mx.mxArrayToString(s).getString(0));
		// A 6-byte buffer fits five chars plus the terminator, so the call returns 0. With 4 bytes
		// the copy is cut to "hel" plus a zero and the call returns 1.
		assertEquals(0, mx.mxGetString_730(s, ByteBuffer.allocate(6), 6));
		ByteBuffer b = ByteBuffer.allocate(4);
		assertEquals(1, mx.mxGetString_730(s, b, 4));
		assertEquals("hel\0", new String(b.array()));
		// Copies two characters with no terminator, overwriting the start of b.
		mx.mxGetNChars_730(s, b, 2);
		assertEquals("he", new String(b.array(), 0, 2));
		assertEquals("hel", mx.mxArrayToString(mx.mxCreateStringFromNChars_730("hello", 3)).getString(0));
		mxArray m = mx.mxCreateCharMatrixFromStrings_730(2, new String[] { "ab", "cde" });
		// Rows are padded to the longest string and read column by column: "ab " and "cde" give a,
		// c, b, d, space, e.
		assertEquals("acbd e", mx.mxArrayToString(m).getString(0));
		// A new 1x2 char array is zero-filled, so its first char is 0.
		assertEquals(0, mx.mxGetChars(mx.mxCreateCharArray_730(2, longs(1, 2))).getValue());
		mxArray d = mx.mxCreateDoubleScalar_proxy(1);
		// For a non-char array, both string accessors return null.
		assertNull(mx.mxArrayToString(d));
		assertNull(mx.mxGetChars(d));
	}

	@Test
	public void makesLogicals() {
		assertTrue(mx.mxIsLogicalScalarTrue(mx.mxCreateLogicalScalar(true)));
		assertFalse(mx.mxIsLogicalScalarTrue(mx.mxCreateLogicalScalar(false)));
		mxArray m = mx.mxCreateLogicalMatrix_730(2, 3);
		assertTrue(mx.mxIsLogical(m) && !mx.mxIsLogicalScalar(m));
		assertNull(mx.mxGetLogicals(mx.mxCreateDoubleScalar_proxy(1)));
		// Setting the first logical byte to 1 makes mxGetScalar read 1.0.
		mx.mxGetLogicals(m).setByte(0, (byte) 1);
		assertEquals(1, mx.mxGetScalar(m), 0);
		assertTrue(mx.mxIsLogical(mx.mxCreateLogicalArray_730(2, longs(1, 2))));
	}

	@Test
	public void holdsArraysInCells() {
		mxArray c = mx.mxCreateCellArray_730(3, longs(1, 2, 2));
		assertTrue(mx.mxIsCell(c));
		// Index 3 is the last of the four cells, and a fresh cell array holds null there.
		assertNull(mx.mxGetCell_730(c, 3));
		mxArray x = mx.mxCreateString("x");
		mx.mxSetCell_730(c, 3, x);
		assertEquals(x, mx.mxGetCell_730(c, 3));
		assertEquals(6, mx.mxGetNumberOfElements_proxy(mx.mxCreateCellMatrix_730(2, 3)));
	}

	@Test
	public void holdsNamedFieldsInStructs() {
		mxArray s = mx.mxCreateStructMatrix_730(1, 2, 2, new String[] { "a", "b" }), v = mx.mxCreateDoubleScalar_proxy(7);
		assertTrue(mx.mxIsStruct(s));
		assertEquals("b", mx.mxGetFieldNameByNumber(s, 1).getString(0));
		mx.mxSetField_730(s, 1, "b", v);
		assertEquals(v, mx.mxGetFieldByNumber_730(s, 1, 1));
		mx.mxSetFieldByNumber_730(s, 0, 0, mx.mxCreateString("a"));
		assertTrue(mx.mxIsChar(mx.mxGetField_730(s, 0, "a")));
		// An unknown field name gives -1 from mxGetFieldNumber and null from mxGetField.
		assertEquals(-1, mx.mxGetFieldNumber(s, "z"));
		assertNull(mx.mxGetField_730(s, 0, "z"));
		// The new field is appended at index 2. Removing field 0 then shifts "b" to 0 and "c" to
		// 1, and element 1 still holds v under "b".
		assertEquals(2, mx.mxAddField(s, "c"));
		mx.mxRemoveField(s, 0);
		assertEquals(2, mx.mxGetNumberOfFields(s));
		assertEquals(1, mx.mxGetFieldNumber(s, "c"));
		assertEquals(v, mx.mxGetFieldByNumber_730(s, 1, 0));
		// Field names are passed as a native char array pointer built from a StringArray.
		mxArray t = mx.mxCreateStructArray_730(3, longs(1, 1, 2), 2, ref(new StringArray(new String[] { "x", "y" })));
		assertEquals(1, mx.mxGetFieldNumber(t, "y"));
	}

	@Test
	public void keepsPropertiesOfObjects() {
		mxArray o = mx.mxCreateStructMatrix_730(1, 1, 1, new String[] { "p" }), v = mx.mxCreateDoubleScalar_proxy(2);
		// Renaming a double fails with a nonzero result, while a struct becomes an object of class
		// Point.
		assertNotEquals(0, mx.mxSetClassName(v, "Point"));
		assertEquals(0, mx.mxSetClassName(o, "Point"));
		assertTrue(mx.mxIsObject(o) && mx.mxIsClass(o, "Point") && !mx.mxIsStruct(o));
		mx.mxSetProperty_730(o, 0, "p", v);
		mxArray got = mx.mxGetProperty_730(o, 0, "p");
		assertEquals(2, mx.mxGetScalar(got), 0);
		// Property access copies, so neither the value that was set nor the one returned is the
		// field's own handle.
		assertNotEquals(v, mx.mxGetField_730(o, 0, "p"));
		assertNotEquals(got, mx.mxGetField_730(o, 0, "p"));
		assertNull(mx.mxGetProperty_730(o, 0, "q"));
	}

	@Test
	public void storesSparseArrays() {
		mxArray s = mx.mxCreateSparse_730(3, 2, 2, mxREAL);
		assertTrue(mx.mxIsSparse(s) && mx.mxIsDouble(s));
		// Writes row index 2 into the second ir slot, and it must survive growing nzmax to 4.
		mx.mxGetIr_730(s).getPointer().setLong(8, 2);
		mx.mxSetNzmax_730(s, 4);
		assertEquals(4, mx.mxGetNzmax_730(s));
		assertEquals(2, mx.mxGetIr_730(s).getPointer().getLong(8));
		// The replacement ir holds nzmax = 4 entries and jc holds n+1 = 3 column offsets, all
		// zero.
		Pointer ir = mx.mxCalloc(4, 8), jc = mx.mxCalloc(3, 8);
		mx.mxSetIr_730(s, ref(ir));
		mx.mxSetJc_730(s, ref(jc));
		assertEquals(ir, mx.mxGetIr_730(s).getPointer());
		assertEquals(jc, mx.mxGetJc_730(s).getPointer());
		assertTrue(mx.mxIsLogical(mx.mxCreateSparseLogicalMatrix_730(2, 2, 1)));
	}

	@Test
	public void copiesDeeplyAndFrees() {
		mxArray s = mx.mxCreateStructMatrix_730(1, 1, 1, new String[] { "f" }), c = mx.mxCreateCellMatrix_730(1, 1);
		mx.mxSetCell_730(c, 0, mx.mxCreateString("kept"));
		mx.mxSetField_730(s, 0, "f", c);
		// The duplicate is deep: its nested cell content is a different handle, and it outlives
		// destroying s.
		mxArray kept = mx.mxGetCell_730(mx.mxGetField_730(mx.mxDuplicateArray(s), 0, "f"), 0);
		assertNotEquals(mx.mxGetCell_730(c, 0), kept);
		mx.mxDestroyArray_proxy(s);
		assertEquals("kept", mx.mxArrayToString(kept).getString(0));
	}

	@Test
	public void keepsFlags() {
		mxArray a = mx.mxCreateDoubleScalar_proxy(1);
		mx.mxSetUserBits(a, 5);
		assertEquals(5, mx.mxGetUserBits(a));
		assertFalse(mx.mxIsFromGlobalWS(a));
		mx.mxSetFromGlobalWS(a, true);
		assertTrue(mx.mxIsFromGlobalWS(a));
	}

	@Test
	public void givesIeeeValues() {
		// Eps equals the gap between 1.0 and the next double, 2^-52.
		assertEquals(Math.ulp(1.0), mx.mxGetEps(), 0);
		// Negated infinity still counts as infinite.
		assertTrue(mx.mxIsInf(-mx.mxGetInf()) && mx.mxIsNaN(mx.mxGetNaN()) && mx.mxIsFinite(1));
		assertFalse(mx.mxIsFinite(mx.mxGetInf()) || mx.mxIsFinite(mx.mxGetNaN()) || mx.mxIsInf(1) || mx.mxIsNaN(1));
	}
}
