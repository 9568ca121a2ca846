/*
 * Runs one runtime session. Initialization must succeed before any array call, and termination
 * comes last, after the arrays are destroyed.
 */
package mcr;

import com.sun.jna.Pointer;

import java.util.Arrays;

// What a caller does: builds a matrix, a string and a struct, reads them back and frees them.
public class Example
{
	public static void main(String[] args) {
		McrLibrary mx = McrLibrary.INSTANCE;
		if (!mx.mclInitializeApplication_proxy(null, 0))
			return;
		mxArray matrix = mx.mxCreateDoubleMatrix_730_proxy(2, 3, mxArray.mxComplexity.mxREAL);
		// Writes six doubles into the real-data buffer, which holds exactly six elements for a 2x3
		// double matrix.
		mx.mxGetPr_proxy(matrix).getPointer().write(0, new double[] { 1, 2, 3, 4, 5, 6 }, 0, 6);
		mxArray text = mx.mxCreateString("hello");
		mxArray struct = mx.mxCreateStructMatrix_730(1, 1, 1, new String[] { "data" });
		mx.mxSetField_730(struct, 0, "data", matrix);

		System.out.println("shape: " + mx.mxGetM(matrix) + "x" + mx.mxGetN(matrix));
		System.out.println("class: " + mx.mxGetClassName(matrix).getString(0));
		System.out.println("values: " + Arrays.toString(mx.mxGetPr_proxy(matrix).getPointer().getDoubleArray(0, 6)));
		Pointer string = mx.mxArrayToString(text);
		System.out.println("string: " + string.getString(0));
		mx.mxFree(string);
		mxArray field = mx.mxGetField_730(struct, 0, "data");
		System.out.println("struct.data: " + Arrays.toString(mx.mxGetPr_proxy(field).getPointer().getDoubleArray(0, 6)));

		// Only the struct and the string are destroyed, because the matrix set as the struct's
		// field is released together with the struct.
		mx.mxDestroyArray_proxy(struct);
		mx.mxDestroyArray_proxy(text);
		mx.mclTerminateApplication_proxy();
	}
}
