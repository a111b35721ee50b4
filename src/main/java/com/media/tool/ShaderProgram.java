package com.media.tool;

import android.opengl.GLES20;
import android.util.Log;

/**
 * A linked GL ES 2 program made of one vertex and one fragment shader. It must be created and
 * released on the GL thread.
 */
public class ShaderProgram {
    private static final String TAG = "ShaderProgram";
    private int shaderHandle;

    /**
     * Compiles both shaders and links them. A shader that fails to compile or a program that fails
     * to link throws, with the GL info log in the message.
     */
    public ShaderProgram(String vertexShaderCode, String fragmentShaderCode) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        shaderHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(shaderHandle, vertexShader);
        GLES20.glAttachShader(shaderHandle, fragmentShader);
        GLES20.glLinkProgram(shaderHandle);
        int[] status = new int[1];
        GLES20.glGetProgramiv(shaderHandle, GLES20.GL_LINK_STATUS, status, 0);
        // The shaders are flagged for deletion; they go once the program is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(shaderHandle);
            GLES20.glDeleteProgram(shaderHandle);
            shaderHandle = 0;
            throw new RuntimeException("Could not link program: " + log);
        }
    }

    private static int loadShader(int type, String code) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            Log.e(TAG, "Could not compile shader " + type + ": " + log);
            throw new RuntimeException("Could not compile shader " + type + ": " + log);
        }
        return shader;
    }

    public int getShaderHandle() {
        return shaderHandle;
    }

    /** Location of the named attribute, -1 when the program has none. */
    public int getAttribute(String name) {
        return GLES20.glGetAttribLocation(shaderHandle, name);
    }

    /** Location of the named uniform, -1 when the program has none. */
    public int getUniform(String name) {
        return GLES20.glGetUniformLocation(shaderHandle, name);
    }

    public void release() {
        GLES20.glDeleteProgram(shaderHandle);
        shaderHandle = 0;
    }
}
