/* The JNI library of triangle.Triangle: its natives call triangulate() of Triangle 1.6. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <triangle.h>

/* Even-odd rule: a triangle is inside when a ray from its centroid crosses an odd number of
   the segments. */
static int inside(double *pointlist, int *corners, double *xys, int *segments, int m) {
    double x = 0, y = 0;
    for (int k = 0; k < 3; k++) {
        x += pointlist[2*corners[k]]/3;
        y += pointlist[2*corners[k]+1]/3;
    }
    int crossings = 0;
    for (int i = 0; i < m; i++) {
        double *a = xys+2*segments[2*i], *b = xys+2*segments[2*i+1];
        if ((a[1] > y) != (b[1] > y) && x < a[0]+(y-a[1])*(b[0]-a[0])/(b[1]-a[1])) {
            crossings++;
        }
    }
    return crossings%2;
}

/* Triangulates n points with m segments (pairs of point indices) and h hole points, switches
   pzQ, and returns the triangle list, three indices a triangle; with even_odd, only the
   triangles whose centroid is inside the segments are kept. */
static jintArray triangulate_points(JNIEnv *env, double *xys, int n, int *segments, int m,
        double *holes_xys, int h, int even_odd) {
    struct triangulateio in, out;
    memset(&in, 0, sizeof in);
    memset(&out, 0, sizeof out);
    in.pointlist = xys;
    in.numberofpoints = n;
    in.segmentlist = segments;
    in.numberofsegments = m;
    in.holelist = holes_xys;
    in.numberofholes = h;
    triangulate("pzQ", &in, &out, NULL);

    int count = 0;
    for (int i = 0; i < out.numberoftriangles; i++) {
        int *corners = out.trianglelist+3*i;
        if (!even_odd || inside(out.pointlist, corners, xys, segments, m)) {
            memmove(out.trianglelist+3*count++, corners, 3*sizeof(int));
        }
    }

    jintArray triangles = (*env)->NewIntArray(env, 3*count);
    (*env)->SetIntArrayRegion(env, triangles, 0, 3*count, out.trianglelist);
    // holelist is in's, copied to out, so it is not freed here
    trifree(out.pointlist);
    trifree(out.pointmarkerlist);
    trifree(out.trianglelist);
    trifree(out.segmentlist);
    trifree(out.segmentmarkerlist);
    return triangles;
}

/* The boundary vertices form one closed loop of segments; the inner vertices, numbered after
   them, are free points. */
static jintArray triangulate_loop(JNIEnv *env, jdoubleArray boundary_xys, jdoubleArray inner_xys) {
    int n = (*env)->GetArrayLength(env, boundary_xys)/2;
    int m = inner_xys == NULL ? 0 : (*env)->GetArrayLength(env, inner_xys)/2;
    double *xys = malloc(2*(n+m)*sizeof(double));
    int *segments = malloc(2*n*sizeof(int));
    (*env)->GetDoubleArrayRegion(env, boundary_xys, 0, 2*n, xys);
    if (m > 0) {
        (*env)->GetDoubleArrayRegion(env, inner_xys, 0, 2*m, xys+2*n);
    }
    for (int i = 0; i < n; i++) {
        segments[2*i] = i;
        segments[2*i+1] = (i+1)%n;
    }
    jintArray triangles = triangulate_points(env, xys, n+m, segments, n, NULL, 0, 0);
    free(xys);
    free(segments);
    return triangles;
}

JNIEXPORT jintArray JNICALL Java_triangle_Triangle_triangulate_1polygon(JNIEnv *env, jclass cls,
        jdoubleArray xys) {
    return triangulate_loop(env, xys, NULL);
}

JNIEXPORT jintArray JNICALL Java_triangle_Triangle_triangulate_1polygon_1with_1inner_1vertices(
        JNIEnv *env, jclass cls, jdoubleArray boundary_xys, jdoubleArray inner_xys) {
    return triangulate_loop(env, boundary_xys, inner_xys);
}

JNIEXPORT jintArray JNICALL Java_triangle_Triangle_triangulate_1polygon_1with_1holes(JNIEnv *env,
        jclass cls, jdoubleArray xys, jintArray segments, jdoubleArray holes_xys) {
    double *points = (*env)->GetDoubleArrayElements(env, xys, NULL);
    int *ends = (*env)->GetIntArrayElements(env, segments, NULL);
    double *holes = (*env)->GetDoubleArrayElements(env, holes_xys, NULL);
    jintArray triangles = triangulate_points(env, points, (*env)->GetArrayLength(env, xys)/2,
            ends, (*env)->GetArrayLength(env, segments)/2, holes,
            (*env)->GetArrayLength(env, holes_xys)/2, 1);
    (*env)->ReleaseDoubleArrayElements(env, xys, points, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, segments, ends, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, holes_xys, holes, JNI_ABORT);
    return triangles;
}
