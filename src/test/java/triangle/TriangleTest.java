/*
 * Tests polygon triangulation by checking the face counts, total area and vertex indices that
 * Triangle returns. Helpers build vertex lists from flat coordinate pairs and sum the face areas,
 * so coverage is checked without depending on which diagonals are chosen.
 */
package triangle;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

public class TriangleTest {
    /**
     * Pairs consecutive arguments into {x, y} arrays, so an odd count throws at the last index.
     */
    static ArrayList points(double... xys) {
        ArrayList points = new ArrayList();
        for (int i = 0; i < xys.length; i += 2) {
            points.add(new double[]{xys[i], xys[i+1]});
        }
        return points;
    }

    // sum of the faces' areas
    static double area(ArrayList vertices, ArrayList faces) {
        double area = 0;
        for (Object face : faces) {
            double[]a = (double[])vertices.get(((int[])face)[0]),
                b = (double[])vertices.get(((int[])face)[1]),
                c = (double[])vertices.get(((int[])face)[2]);
            // Half the absolute cross product of ab and ac; for (0,0), (2,0), (0,2) this gives
            // |2*2 - 0*0|/2 = 2.
            area += Math.abs((b[0]-a[0])*(c[1]-a[1])-(c[0]-a[0])*(b[1]-a[1]))/2;
        }
        return area;
    }

    @Test
    public void concave_polygon_is_covered_without_crossing_the_notch() {
        ArrayList l_shape = points(0,0, 2,0, 2,1, 1,1, 1,2, 0,2);
        ArrayList faces = Triangle.triangulate_polygon(l_shape);
        // Six vertices give 6 - 2 = 4 triangles, and area 3 is the 2x2 square minus the 1x1 notch.
        assertEquals(4, faces.size());
        assertEquals(3, area(l_shape, faces), 1e-9);
    }

    @Test
    public void inner_vertices_outside_the_boundary_are_dropped_and_faces_renumbered() {
        // the outside vertex comes before the centre, so the centre moves from index 5 to 4
        ArrayList[]result = Triangle.triangulate_polygon_with_inner_vertices(
            points(0,0, 2,0, 2,2, 0,2), points(5,5, 1,1));
        ArrayList vertices = result[0], faces = result[1];
        // Four corners plus the centre, since (5,5) lies outside the square.
        assertEquals(5, vertices.size());
        assertArrayEquals(new double[]{1,1}, (double[])vertices.get(4), 0);
        assertEquals(4, faces.size());
        for (Object face : faces) {
            assertTrue(Arrays.stream((int[])face).allMatch(i -> i < 5));
            // The centre joins each of the four sides, so every face uses index 4.
            assertTrue(Arrays.stream((int[])face).anyMatch(i -> i == 4));
        }
        assertEquals(4, area(vertices, faces), 1e-9);
    }

    @Test
    public void faces_on_a_vertex_added_where_the_boundary_crosses_itself_are_dropped() {
        // a bow tie: Triangle adds vertex 4 at (1,1), where the two diagonals cross
        ArrayList[]result = Triangle.triangulate_polygon_with_inner_vertices(
            points(0,0, 2,2, 2,0, 0,2), new ArrayList());
        // Both triangles of the bow tie meet at the crossing vertex, so dropping its faces leaves
        // none.
        assertEquals(0, result[1].size());
    }

    @Test
    public void hole_is_left_out() {
        ArrayList boundary = points(0,0, 4,0, 4,4, 0,4), hole = points(1,1, 3,1, 3,3, 1,3);
        ArrayList faces = Triangle.triangulate_polygon_with_holes(boundary,
            new ArrayList(Arrays.asList(hole)));
        // Boundary vertices come first and hole vertices follow, which is the indexing the faces
        // are checked against.
        ArrayList vertices = new ArrayList(boundary);
        vertices.addAll(hole);
        // 16 for the outer square minus 4 for the hole.
        assertEquals(12, area(vertices, faces), 1e-9);
        for (Object face : faces) {
            double x = 0, y = 0;
            for (int i : (int[])face) {
                x += ((double[])vertices.get(i))[0]/3;
                y += ((double[])vertices.get(i))[1]/3;
            }
            // A centroid strictly inside the hole's square would mean that a face covers the hole.
            assertFalse(x > 1 && x < 3 && y > 1 && y < 3);
        }
    }
}
