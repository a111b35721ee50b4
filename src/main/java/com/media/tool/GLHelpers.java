package com.media.tool;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Small GL ES 2 helpers shared by the renderers. They must run on the GL thread.
 */
public class GLHelpers {
    private static final String TAG = "GLHelpers";

    /**
     * Creates a 2D texture on the given texture unit (GL_TEXTURE0...) and leaves it bound there,
     * with linear filtering and edges clamped, ready for an upload.
     */
    public static int generateTexture(int textureUnit) {
        int[] textures = new int[1];
        GLES20.glActiveTexture(textureUnit);
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("generateTexture");
        return textures[0];
    }

    /**
     * Throws if the last GL call named by op left an error.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }
}
