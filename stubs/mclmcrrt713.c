/* Stand-in for the MATLAB Compiler Runtime's native library, which can't be had here: every symbol that
 * mcr.McrLibrary binds, working on plain in-memory arrays. The runtime's engine is not rebuilt. */
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

enum { CELL = 1, STRUCT, LOGICAL, CHAR, DOUBLE = 6, FUNCTION = 16, OPAQUE, OBJECT };
#define P sizeof(void *)
#define Z sizeof(size_t)
static const size_t esz[] = { 0, P, P, 1, 2, 0, 8, 4, 1, 1, 2, 2, 4, 4, 8, 8, 0, 0, P };
static char *names[] = { "unknown", "cell", "struct", "logical", "char", "void", "double", "single",
	"int8", "uint8", "int16", "uint16", "int32", "uint32", "int64", "uint64", "function_handle", "opaque" };

/* A cell holds numel arrays in pr, a struct or object numel * nf, element i's field f at i * nf + f. */
typedef struct {
	int cls, sparse, bits, global;
	size_t nd, *dims, nzmax, nf, *ir, *jc;
	void *pr, *pi;
	char **fn, *cname;
} mxArray;

static size_t prod(mxArray *a, size_t i) { size_t n = 1; for (; i < a->nd; i++) n *= a->dims[i]; return n; }
#define numel(a) prod(a, 0)
static size_t count(mxArray *a) { return a->sparse ? a->nzmax : numel(a) * (a->fn ? a->nf : 1); }
static int holds(mxArray *a) { return a->cls == CELL || a->fn; }
static void *copy(void *p, size_t n) { return p ? memcpy(malloc(n + 1), p, n) : NULL; }

static void setdims(mxArray *a, size_t nd, size_t *d)
{
	size_t i;
	free(a->dims);
	a->nd = nd < 2 ? 2 : nd;
	a->dims = malloc(a->nd * Z);
	for (i = 0; i < a->nd; i++) a->dims[i] = i < nd ? d[i] : 1;
}

static mxArray *alloc(mxArray *a, size_t n, int cplx)
{
	a->pr = calloc(n + 1, esz[a->cls]);
	a->pi = cplx ? calloc(n + 1, esz[a->cls]) : NULL;
	return a;
}

static mxArray *shaped(int cls, size_t nd, size_t *d)
{
	mxArray *a = calloc(1, sizeof *a);
	a->cls = cls;
	setdims(a, nd, d);
	return a;
}

static mxArray *mk(int cls, size_t nd, size_t *d, int cplx) { mxArray *a = shaped(cls, nd, d); return alloc(a, numel(a), cplx); }

static mxArray *mk2(int cls, size_t m, size_t n, int cplx) { return mk(cls, 2, (size_t[]){ m, n }, cplx); }

static mxArray *sparse(int cls, size_t m, size_t n, size_t nz, int cplx)
{
	mxArray *a = shaped(cls, 2, (size_t[]){ m, n });
	a->sparse = 1;
	a->nzmax = nz;
	a->ir = calloc(nz + 1, Z);
	a->jc = calloc(n + 1, Z);
	return alloc(a, nz, cplx);
}

void mxDestroyArray_proxy(mxArray *a);

/* Lays the fields out anew for nf fields, destroying field rm's values and moving later fields down. */
static void refield(mxArray *a, size_t nf, size_t rm)
{
	size_t i, f, n = numel(a);
	mxArray **o = a->pr, **p = calloc(n * nf + 1, P);
	for (i = 0; i < n; i++)
		for (f = 0; f < a->nf; f++)
			if (f == rm) mxDestroyArray_proxy(o[i * a->nf + f]);
			else p[i * nf + f - (f > rm)] = o[i * a->nf + f];
	free(o);
	a->pr = p;
	a->nf = nf;
}

int mclInitializeApplication_proxy(void *options, size_t n) { return 1; }
void mclTerminateApplication_proxy(void) {}

void *mxMalloc(size_t n) { return malloc(n); }
void *mxCalloc(size_t n, size_t size) { return calloc(n, size); }
void mxFree(void *p) { free(p); }
void *mxRealloc(void *p, size_t n) { return realloc(p, n); }

#define IS(name, test) int mxIs##name(mxArray *a) { return test; }
#define CLASS(name, id) IS(name, a->cls == id)
CLASS(Cell, CELL) CLASS(Struct, STRUCT) CLASS(Logical, LOGICAL) CLASS(Char, CHAR) CLASS(Double, 6) CLASS(Single, 7)
CLASS(Int8, 8) CLASS(Uint8, 9) CLASS(Int16, 10) CLASS(Uint16, 11) CLASS(Int32, 12) CLASS(Uint32, 13) CLASS(Int64, 14)
CLASS(Uint64, 15) CLASS(FunctionHandle, FUNCTION) CLASS(Opaque, OPAQUE) CLASS(Object, OBJECT)
IS(Numeric, a->cls >= DOUBLE && a->cls < FUNCTION) IS(Complex, a->pi != NULL) IS(Sparse, a->sparse) IS(Empty, numel(a) == 0)
IS(FromGlobalWS, a->global) IS(LogicalScalar, a->cls == LOGICAL && numel(a) == 1)
IS(LogicalScalarTrue, mxIsLogicalScalar(a) && *(uint8_t *)a->pr)

#define GET(type, name, value) type name(mxArray *a) { return value; }
#define SET(type, name, member) void name(mxArray *a, type v) { a->member = v; }
GET(int, mxGetClassID, a->cls) GET(void *, mxGetData, a->pr) SET(void *, mxSetData, pr) GET(void *, mxGetImagData, a->pi)
SET(void *, mxSetImagData, pi) GET(double *, mxGetPr_proxy, a->pr) SET(double *, mxSetPr, pr) GET(double *, mxGetPi, a->pi)
SET(double *, mxSetPi, pi) GET(int, mxGetUserBits, a->bits) SET(int, mxSetUserBits, bits) SET(int, mxSetFromGlobalWS, global)
GET(size_t, mxGetNumberOfDimensions_730_proxy, a->nd) GET(size_t *, mxGetDimensions_730_proxy, a->dims)
GET(size_t, mxGetNumberOfElements_proxy, numel(a)) GET(size_t, mxGetM, a->dims[0]) GET(size_t, mxGetN, prod(a, 1))
SET(size_t, mxSetM_730, dims[0]) GET(size_t, mxGetElementSize, esz[a->cls]) GET(size_t *, mxGetIr_730, a->ir)
SET(size_t *, mxSetIr_730, ir) GET(size_t *, mxGetJc_730, a->jc) SET(size_t *, mxSetJc_730, jc) GET(size_t, mxGetNzmax_730, a->nzmax)
GET(int, mxGetNumberOfFields, a->nf) GET(uint16_t *, mxGetChars, a->cls == CHAR ? a->pr : NULL)
GET(uint8_t *, mxGetLogicals, a->cls == LOGICAL ? a->pr : NULL)
void mxSetN_730(mxArray *a, size_t n) { setdims(a, 2, (size_t[]){ a->dims[0], n }); }
int mxSetDimensions_730(mxArray *a, size_t *d, size_t nd) { setdims(a, nd, d); return 0; }

void mxSetNzmax_730(mxArray *a, size_t nz)
{
	size_t n = nz * esz[a->cls] + 1;
	a->pr = realloc(a->pr, n);
	if (a->pi) a->pi = realloc(a->pi, n);
	a->ir = realloc(a->ir, nz * Z + 1);
	a->nzmax = nz;
}

size_t mxCalcSingleSubscript_730(mxArray *a, size_t ns, size_t *s)
{
	size_t i = 0;
	while (ns--) i = i * (ns < a->nd ? a->dims[ns] : 1) + s[ns];
	return i;
}

double mxGetScalar(mxArray *a)
{
#define AS(type) return *(type *)a->pr;
	switch (a->cls) {
	case LOGICAL: case 9: AS(uint8_t) case 8: AS(int8_t) case CHAR: case 11: AS(uint16_t) case 10: AS(int16_t)
	case 12: AS(int32_t) case 13: AS(uint32_t) case 14: AS(int64_t) case 15: AS(uint64_t) case DOUBLE: AS(double) case 7: AS(float)
	}
	return 0;
}

mxArray *mxCreateNumericArray_730(size_t nd, size_t *d, int cls, int cplx) { return mk(cls, nd, d, cplx); }
mxArray *mxCreateNumericMatrix_730(size_t m, size_t n, int cls, int cplx) { return mk2(cls, m, n, cplx); }
mxArray *mxCreateDoubleMatrix_730_proxy(size_t m, size_t n, int cplx) { return mk2(DOUBLE, m, n, cplx); }
mxArray *mxCreateDoubleScalar_proxy(double v) { mxArray *a = mk2(DOUBLE, 1, 1, 0); *(double *)a->pr = v; return a; }
mxArray *mxCreateCharArray_730(size_t nd, size_t *d) { return mk(CHAR, nd, d, 0); }
mxArray *mxCreateLogicalArray_730(size_t nd, size_t *d) { return mk(LOGICAL, nd, d, 0); }
mxArray *mxCreateLogicalMatrix_730(size_t m, size_t n) { return mk2(LOGICAL, m, n, 0); }
mxArray *mxCreateLogicalScalar(int v) { mxArray *a = mk2(LOGICAL, 1, 1, 0); *(uint8_t *)a->pr = v != 0; return a; }
mxArray *mxCreateCellArray_730(size_t nd, size_t *d) { return mk(CELL, nd, d, 0); }
mxArray *mxCreateCellMatrix_730(size_t m, size_t n) { return mk2(CELL, m, n, 0); }
mxArray *mxCreateSparse_730(size_t m, size_t n, size_t nz, int cplx) { return sparse(DOUBLE, m, n, nz, cplx); }
mxArray *mxCreateSparseLogicalMatrix_730(size_t m, size_t n, size_t nz) { return sparse(LOGICAL, m, n, nz, 0); }

mxArray *mxCreateStructArray_730(size_t nd, size_t *d, int nf, char **fn)
{
	mxArray *a = shaped(STRUCT, nd, d);
	a->fn = calloc(nf + 1, P);
	for (; a->nf < (size_t)nf; a->nf++) a->fn[a->nf] = strdup(fn[a->nf]);
	return alloc(a, numel(a) * nf, 0);
}

mxArray *mxCreateStructMatrix_730(size_t m, size_t n, int nf, char **fn) { return mxCreateStructArray_730(2, (size_t[]){ m, n }, nf, fn); }

mxArray *mxCreateStringFromNChars_730(char *s, size_t n)
{
	mxArray *a = mk2(CHAR, 1, n, 0);
	while (n--) ((uint16_t *)a->pr)[n] = (unsigned char)s[n];
	return a;
}

mxArray *mxCreateString(char *s) { return mxCreateStringFromNChars_730(s, strlen(s)); }

mxArray *mxCreateCharMatrixFromStrings_730(size_t m, char **s)
{
	size_t r, c, len, n = 0;
	mxArray *a;
	for (r = 0; r < m; r++) if ((len = strlen(s[r])) > n) n = len;
	a = mk2(CHAR, m, n, 0);
	for (r = 0; r < m; r++)
		for (c = 0, len = strlen(s[r]); c < n; c++) ((uint16_t *)a->pr)[c * m + r] = c < len ? (unsigned char)s[r][c] : ' ';
	return a;
}

void mxGetNChars_730(mxArray *a, char *buf, size_t n)
{
	size_t i;
	for (i = 0; a->cls == CHAR && i < n && i < numel(a); i++) buf[i] = (char)((uint16_t *)a->pr)[i];
}

int mxGetString_730(mxArray *a, char *buf, size_t len)
{
	size_t n = numel(a);
	if (a->cls != CHAR || !len) return 1;
	mxGetNChars_730(a, buf, len - 1);
	buf[n < len ? n : len - 1] = 0;
	return n >= len;
}

char *mxArrayToString(mxArray *a)
{
	char *s = a->cls == CHAR ? malloc(numel(a) + 1) : NULL;
	if (s) mxGetString_730(a, s, numel(a) + 1);
	return s;
}

mxArray *mxGetCell_730(mxArray *a, size_t i) { return ((mxArray **)a->pr)[i]; }
void mxSetCell_730(mxArray *a, size_t i, mxArray *v) { ((mxArray **)a->pr)[i] = v; }
char *mxGetFieldNameByNumber(mxArray *a, int f) { return a->fn[f]; }

int mxGetFieldNumber(mxArray *a, char *name)
{
	size_t f;
	for (f = 0; f < a->nf; f++) if (!strcmp(a->fn[f], name)) return f;
	return -1;
}

static mxArray **slot(mxArray *a, size_t i, int f) { return f < 0 ? NULL : (mxArray **)a->pr + i * a->nf + f; }
static mxArray **named(mxArray *a, size_t i, char *name) { return slot(a, i, mxGetFieldNumber(a, name)); }
mxArray *mxGetFieldByNumber_730(mxArray *a, size_t i, int f) { return *slot(a, i, f); }
void mxSetFieldByNumber_730(mxArray *a, size_t i, int f, mxArray *v) { *slot(a, i, f) = v; }
mxArray *mxGetField_730(mxArray *a, size_t i, char *name) { mxArray **s = named(a, i, name); return s ? *s : NULL; }
void mxSetField_730(mxArray *a, size_t i, char *name, mxArray *v) { mxArray **s = named(a, i, name); if (s) *s = v; }

int mxAddField(mxArray *a, char *name)
{
	a->fn = realloc(a->fn, (a->nf + 2) * P);
	a->fn[a->nf] = strdup(name);
	a->fn[a->nf + 1] = NULL;
	refield(a, a->nf + 1, (size_t)-1);
	return a->nf - 1;
}

void mxRemoveField(mxArray *a, int f)
{
	free(a->fn[f]);
	memmove(a->fn + f, a->fn + f + 1, (a->nf - f) * P);
	refield(a, a->nf - 1, f);
}

char *mxGetClassName(mxArray *a) { return a->cls == OBJECT ? a->cname : names[a->cls]; }
int mxIsClass(mxArray *a, char *name) { return !strcmp(mxGetClassName(a), name); }

int mxSetClassName(mxArray *a, char *name)
{
	if (a->cls != STRUCT) return 1;
	a->cls = OBJECT;
	a->cname = strdup(name);
	return 0;
}

mxArray *mxDuplicateArray(mxArray *s)
{
	size_t i, n;
	mxArray *a;
	if (!s) return NULL;
	a = copy(s, sizeof *s);
	n = count(s);
	a->dims = copy(s->dims, s->nd * Z);
	a->pr = copy(s->pr, n * esz[s->cls]);
	a->pi = copy(s->pi, n * esz[s->cls]);
	a->ir = copy(s->ir, s->nzmax * Z);
	a->jc = copy(s->jc, (s->dims[1] + 1) * Z);
	a->fn = copy(s->fn, (s->nf + 1) * P);
	a->cname = s->cname ? strdup(s->cname) : NULL;
	for (i = 0; i < s->nf; i++) a->fn[i] = strdup(s->fn[i]);
	for (i = 0; holds(s) && i < n; i++) ((mxArray **)a->pr)[i] = mxDuplicateArray(((mxArray **)s->pr)[i]);
	return a;
}

void mxDestroyArray_proxy(mxArray *a)
{
	size_t i, n;
	if (!a) return;
	for (i = 0, n = count(a); holds(a) && i < n; i++) mxDestroyArray_proxy(((mxArray **)a->pr)[i]);
	for (i = 0; i < a->nf; i++) free(a->fn[i]);
	free(a->fn); free(a->cname); free(a->dims); free(a->pr); free(a->pi); free(a->ir); free(a->jc); free(a);
}

mxArray *mxGetProperty_730(mxArray *a, size_t i, char *name) { return mxDuplicateArray(mxGetField_730(a, i, name)); }

void mxSetProperty_730(mxArray *a, size_t i, char *name, mxArray *v)
{
	mxArray **s = named(a, i, name);
	if (s) mxDestroyArray_proxy(*s), *s = mxDuplicateArray(v);
}

double mxGetEps(void) { return 0x1p-52; }
double mxGetInf(void) { return INFINITY; }
double mxGetNaN(void) { return NAN; }
int mxIsFinite(double v) { return isfinite(v) != 0; }
int mxIsInf(double v) { return isinf(v) != 0; }
int mxIsNaN(double v) { return isnan(v) != 0; }
