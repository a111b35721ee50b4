package com.media.tool;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A UV-sphere mesh for GL ES 2: one direct buffer of interleaved vertices (x, y, z, u, v) and one
 * or more index buffers of triangles (GL_UNSIGNED_SHORT). Triangles turn counter-clockwise as
 * seen from the centre.
 * <p>
 * part 1 builds the whole sphere, textured as an equirectangular image (u along the longitude,
 * v from the top pole down). A part below 1 builds only the cap around the top pole (part > 0) or
 * the bottom pole (part < 0) that spans that fraction of the pole-to-pole angle; a cap is textured
 * as a disc, the image centre sitting on the pole. The bottom cap is the top cap mirrored, so its
 * triangles turn the other way.
 */
public class Sphere {
    private static final int FLOATS_PER_VERTEX = 5;
    private static final int BYTES_PER_FLOAT = 4;
    private static final int BYTES_PER_SHORT = 2;

    private final FloatBuffer vertices;
    private final ShortBuffer[] indices;
    private final int[] numIndices;

    /**
     * @param nSlices         segments around the vertical axis; the whole sphere has half as many rows
     * @param x               centre
     * @param y               centre
     * @param z               centre
     * @param r               radius
     * @param numIndexBuffers number of index buffers the rows are split into
     * @param part            1 for the whole sphere, else the signed fraction of a pole cap
     */
    public Sphere(int nSlices, float x, float y, float z, float r, int numIndexBuffers, float part) {
        float fraction = Math.min(Math.abs(part), 1.0f);
        int rows = Math.max(1, Math.round(nSlices / 2 * fraction));
        double maxTheta = Math.PI * fraction;
        boolean wholeSphere = fraction >= 1.0f;
        float ySign = part < 0 ? -1.0f : 1.0f;
        double capRadius = Math.sin(Math.min(maxTheta, Math.PI / 2));

        int columns = nSlices + 1;
        float[] data = new float[(rows + 1) * columns * FLOATS_PER_VERTEX];
        int n = 0;
        for (int i = 0; i <= rows; i++) {
            double theta = maxTheta * i / rows;
            double sinTheta = Math.sin(theta);
            double cosTheta = Math.cos(theta);
            for (int j = 0; j <= nSlices; j++) {
                double phi = 2.0 * Math.PI * j / nSlices;
                double cosPhi = Math.cos(phi);
                double sinPhi = Math.sin(phi);
                data[n++] = (float) (x + r * sinTheta * cosPhi);
                data[n++] = (float) (y + ySign * r * cosTheta);
                data[n++] = (float) (z + r * sinTheta * sinPhi);
                if (wholeSphere) {
                    data[n++] = (float) j / nSlices;
                    data[n++] = (float) i / rows;
                } else {
                    double d = sinTheta / capRadius;
                    data[n++] = (float) (0.5 + 0.5 * d * cosPhi);
                    data[n++] = (float) (0.5 + 0.5 * d * sinPhi);
                }
            }
        }
        vertices = ByteBuffer.allocateDirect(data.length * BYTES_PER_FLOAT)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(data);
        vertices.position(0);

        // Rows are shared out among the buffers as evenly as they go.
        indices = new ShortBuffer[numIndexBuffers];
        numIndices = new int[numIndexBuffers];
        for (int b = 0; b < numIndexBuffers; b++) {
            int firstRow = rows * b / numIndexBuffers;
            int endRow = rows * (b + 1) / numIndexBuffers;
            short[] list = new short[(endRow - firstRow) * nSlices * 6];
            int k = 0;
            for (int i = firstRow; i < endRow; i++) {
                for (int j = 0; j < nSlices; j++) {
                    short a = (short) (i * columns + j);
                    short below = (short) ((i + 1) * columns + j);
                    short next = (short) (i * columns + j + 1);
                    short belowNext = (short) ((i + 1) * columns + j + 1);
                    list[k++] = a;
                    list[k++] = below;
                    list[k++] = next;
                    list[k++] = next;
                    list[k++] = below;
                    list[k++] = belowNext;
                }
            }
            indices[b] = ByteBuffer.allocateDirect(list.length * BYTES_PER_SHORT)
                    .order(ByteOrder.nativeOrder()).asShortBuffer();
            indices[b].put(list);
            indices[b].position(0);
            numIndices[b] = list.length;
        }
    }

    /** Interleaved x, y, z, u, v; positioned at the first vertex. */
    public FloatBuffer getVertices() {
        return vertices;
    }

    /** Bytes from one vertex to the next in getVertices. */
    public int getVerticesStride() {
        return FLOATS_PER_VERTEX * BYTES_PER_FLOAT;
    }

    public ShortBuffer[] getIndices() {
        return indices;
    }

    /** Index count of each buffer of getIndices. */
    public int[] getNumIndices() {
        return numIndices;
    }
}
