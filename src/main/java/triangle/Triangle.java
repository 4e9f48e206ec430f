/*
 * Wraps a native triangulation library through JNI. Each list-based method flattens double[] {x,
 * y} points into an interleaved coordinate array, calls the matching native routine, and regroups
 * the flat int result into int[3] triangle faces. The static block must load the library before
 * any native call can run. The inner-vertex variant also compacts the vertex list to the vertices
 * the triangles reference. The holes variant encodes the boundary and each hole as closed segment
 * loops over one shared vertex numbering.
 */
package triangle;

import java.util.ArrayList;

public class Triangle {
    static {
        // Runs once, at class initialization; if the library cannot be found, Java throws
        // UnsatisfiedLinkError.
        System.loadLibrary("triangle");
    }

    public static native int[] triangulate_polygon(double[]xys);
    public static ArrayList triangulate_polygon(ArrayList boundary_vertices) {
        int n = boundary_vertices.size();
        // Layout is x0, y0, x1, y1, …; only the first two entries of each point array are read.
        double[]xys = new double[2*n];
        for (int i = 0; i < n; i++) {
            double[]xy = (double[])boundary_vertices.get(i);
            xys[2*i] = xy[0];
            xys[2*i+1] = xy[1];
        }

        int[]triangles = triangulate_polygon(xys);

        ArrayList faces = new ArrayList();
        // Integer division ignores any trailing entries that do not form a full triple.
        for (int i = 0; i < triangles.length/3; i++) {
            int[]face = {triangles[3*i], triangles[3*i+1], triangles[3*i+2]};
            faces.add(face);
        }

        return faces;
    }

    public static void main(String[] args) {
        // A unit square given as four interleaved corner coordinates.
        double[]xys = {0,0,1,0,1,1,0,1};

        int[]triangles = triangulate_polygon(xys);

        for (int i = 0; i < triangles.length; i++) {
            System.out.println(""+triangles[i]);
        }
    }

    public static native int[] triangulate_polygon_with_inner_vertices(double[]boundary_xys, 
            double[]inner_xys);
    public static ArrayList[] triangulate_polygon_with_inner_vertices(ArrayList boundary_vertices,
            ArrayList inner_vertices) {
        double[]boundary_xys = new double[2*boundary_vertices.size()];
        for (int i = 0; i < boundary_vertices.size(); i++) {
            double[]xy = (double[])boundary_vertices.get(i);
            boundary_xys[i*2] = xy[0];
            boundary_xys[i*2+1] = xy[1];
        }

        double[]inner_xys = new double[2*inner_vertices.size()];
        for (int i = 0; i < inner_vertices.size(); i++) {
            double[]xy = (double[])inner_vertices.get(i);
            inner_xys[i*2] = xy[0];
            inner_xys[i*2+1] = xy[1];
        }

        int[]triangles = triangulate_polygon_with_inner_vertices(boundary_xys, inner_xys);

        // Indices at or beyond the input vertex count are not marked here, and triangles
        // containing one are dropped below.
        boolean[]vertex_used = new boolean[boundary_vertices.size()+inner_vertices.size()];
        for (int i = 0; i < triangles.length; i++) {
            int index = triangles[i];
            if (index < boundary_vertices.size()+inner_vertices.size()) {
                if (!vertex_used[index]) {
                    vertex_used[index] = true;
                }
            }
        }

        // map original vertex indices to indices in the compacted vertex list
        int[]index_map = new int[boundary_vertices.size()+inner_vertices.size()+1];
        // Next free slot in the compacted vertex list.
        int index = 0;
        ArrayList vertices = new ArrayList();
        for (int i = 0; i < boundary_vertices.size()+inner_vertices.size(); i++) {
            if (vertex_used[i]) {
                double[]xy = null;
                if (i < boundary_vertices.size()) {
                    xy = (double[])boundary_vertices.get(i);
                } else {
                    xy = (double[])inner_vertices.get(i-boundary_vertices.size());
                }
                vertices.add(xy);
                // Example: with four inputs and vertex 1 unused, index_map becomes {0, 0, 1, 2};
                // slot 1 keeps its default and is never read by a kept face.
                index_map[i] = index++;
            }
        }

        ArrayList faces = new ArrayList();
        for (int i = 0; i < triangles.length/3; i++) {
            // A face is kept only if all three corners are input vertices, so every index in it
            // refers to a marked vertex.
            if (triangles[3*i] < boundary_vertices.size()+inner_vertices.size()) {
                if (triangles[3*i+1] < boundary_vertices.size()+inner_vertices.size()) {
                    if (triangles[3*i+2] < boundary_vertices.size()+inner_vertices.size()) {
                        int[]face = {index_map[triangles[3*i]], 
                            index_map[triangles[3*i+1]], 
                            index_map[triangles[3*i+2]]};
                        faces.add(face);
                    }
                }
            }
        }

        // Element 0 holds the compacted points and element 1 holds faces indexing into that list.
        ArrayList[]result = new ArrayList[2];
        result[0] = vertices;
        result[1] = faces;
        return result;
    }

    public static native int[] triangulate_polygon_with_holes(double[]xys, int[]segments, 
            double[]holes_xys);

    public static ArrayList triangulate_polygon_with_holes(ArrayList boundary_vertices, 
            ArrayList holes) {
        int n = boundary_vertices.size();
        for (int i = 0; i < holes.size(); i++) {
            ArrayList hole = (ArrayList)holes.get(i);
            n += hole.size();
        }

        double[]xys = new double[2*n];
        // One segment per vertex, stored as a pair of vertex indices.
        int[]segments = new int[2*n];

        ArrayList all_loops = new ArrayList();
        all_loops.add(boundary_vertices);
        all_loops.addAll(holes);

        int index = 0;
        for (int j = 0; j < all_loops.size(); j++) {
            ArrayList loop = (ArrayList)all_loops.get(j);
            for (int i = 0; i < loop.size(); i++) {
                double[]xy = (double[])loop.get(i);
                // 2*index is where this loop starts. Example: a 4-vertex boundary then a 3-vertex
                // hole puts hole vertices at xys[8..13] and, after closing, gives segments (4,5),
                // (5,6), (6,4).
                xys[2*index+i*2] = xy[0];
                xys[2*index+i*2+1] = xy[1];
                segments[2*index+i*2] = index+i;
                segments[2*index+i*2+1] = index+i+1;
            }
            // close the loop: last segment ends at the loop's first vertex
            segments[2*index+(loop.size()-1)*2+1] = index;

            index += loop.size();
        }

        // Empty, so the native call receives no hole seed points.
        double[]holes_xys = new double[0];

        int[]triangles = triangulate_polygon_with_holes(xys, segments, holes_xys);

        ArrayList faces = new ArrayList();
        // Face indices follow the concatenated order: boundary vertices first, then each hole in
        // list order.
        for (int i = 0; i < triangles.length/3; i++) {
            int[]face = {triangles[3*i], triangles[3*i+1], triangles[3*i+2]};
            faces.add(face);
        }

        return faces;
    }
}
