/*
 * Draws either a video frame, supplied as three single-channel Y, U and V plane textures and
 * converted to RGB in a shader, or a bitmap photo onto one flat quad on an OpenGL ES 2.0 surface,
 * with pinch zoom, panning and an animated double-tap zoom. vertexRect holds the shown rectangle
 * in view pixels: initRectData fits the frame into the view, and the gesture methods move or scale
 * it before validateRectData clamps it to the view. onDrawFrame then maps that rectangle to clip
 * space and draws it with the program chosen by mMediaType. onSurfaceCreated has to run on the GL
 * thread before the first draw, because it builds the shader programs and plane textures. The
 * video path also needs a callback from setCallback, which fills the plane textures.
 */
package com.media.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.media.tool.interfaces.IMediaRenderer;
import com.media.tool.interfaces.RendererCallback;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * This is an implementation of flat rectangular surface background
 */

public class RectangularRenderer implements IMediaRenderer {
    private static final String TAG = "RectangularRenderer";
    /**
     * Bytes per float, used to size the direct buffers that feed vertex attributes.
     */
    public static final int FLOAT_SIZE = 4;
    /**
     * Length of the double-tap zoom animation in milliseconds.
     */
    private static final int ANIMATION_DURATION = 300;
    private static final float DRAG_FRICTION = 0.3f;
    /**
     * Locations and programs looked up once in createRenderer; the video program samples three
     * plane textures, the photo program one RGBA texture.
     */
    private ShaderProgram shaderProgramVideo;
    private ShaderProgram shaderProgramPhoto;
    private int attributePositionVideo;
    private int attributeTexCoordVideo;
    private int uniformTexture;
    private int attributePositionPhoto;
    private int attributeTexCoordPhoto;
    private int uSampleYLocation;
    private int uSampleULocation;
    private int uSampleVLocation;
    private int uniformPreferredRotationPhoto;
    private int uniformPreferredRotationVideo;

    /**
     * Set by setBig; makes initRectData start at midScale instead of 1.
     */
    private boolean mIsBig;
    /**
     * setRotate only accepts 0, 90 and -90; a quarter turn swaps the frame dimensions and picks a
     * rotated texture-coordinate table.
     */
    private int mRotateDegree;
    /**
     * 0 selects the video path in onDrawFrame; any other value selects the photo path.
     */
    private int mMediaType;
    /**
     * Pending bitmap; the next image draw uploads it on the GL thread and then recycles it, so the
     * renderer owns it after setPhoto.
     */
    private Bitmap mBmp;

    private Interpolator interpolator;
    private boolean doAnimation;
    private long startTime;
    /**
     * Either flag lets onDrawFrame draw; frameAvailable is cleared only in onSurfaceDestroyed.
     */
    private boolean frameAvailable;
    private boolean pendingCameraUpdate;

    private float viewBoundsWidth, viewBoundsHeight;
    /**
     * Frame size as displayed, i.e. already swapped for a quarter-turn rotation.
     */
    private float frameWidth, frameHeight;
    /**
     * Texture ids, with -1 meaning none has been created.
     */
    private int mediaTextureId;
    private int mediaTextureY;
    private int mediaTextureU;
    private int mediaTextureV;
    /**
     * Scales are relative to vertexInitRect: min is 1, mid fills the view along the letterboxed
     * axis, max is mid + 3.
     */
    private float curScale;
    private float maxScale;
    private float minScale;
    private float midScale;
    private float fromScale;
    private float toScale;
    private PointF tapLocation;
    /**
     * Shown rectangle in view pixels with y pointing up as in GL, so RectF.top is the lower edge
     * on screen.
     */
    private RectF vertexRect;
    private RectF vertexInitRect;

    RendererCallback rendererCallback;

    public RectangularRenderer(Context context, int mediaType) {
        mMediaType = 0;
        interpolator = new AccelerateDecelerateInterpolator();
        doAnimation = false;
        mediaTextureId = -1;
        mediaTextureY = -1;
        mediaTextureU = -1;
        mediaTextureV = -1;
        mRotateDegree = 0;
        frameWidth = 0;
        frameHeight = 0;
        viewBoundsWidth = 0;
        viewBoundsHeight = 0;
        curScale = 1.0f;
        maxScale = 1.0f;
        minScale = 1.0f;
        midScale = 1.0f;
        fromScale = minScale;
        toScale = maxScale;
        tapLocation = new PointF();
        vertexRect = new RectF();
        vertexInitRect = new RectF();

        mMediaType = mediaType;
    }

    /**
     * Needs a current GL context. It compiles both programs, reads their attribute and uniform
     * locations, and creates the plane textures on units 0, 1 and 2, matching the sampler values
     * set in onDrawFrame.
     */
    private void createRenderer() {
        // The rotation matrix is the identity in practice, because onDrawFrame always sets
        // uPreferredRotation to 0.0.
        String VERTEX_SHADER_BACKGROUND_VIDEO_EX =
                "attribute vec4 aPosition;" +
                        "attribute vec2 aTextureCoord;" +
                        "uniform float uPreferredRotation;" +
                        "varying mediump vec2 vTextureCoord;" +

                        "void main () {" +
                        "mat4 rotationMatrix = mat4(cos(uPreferredRotation), -sin(uPreferredRotation), 0.0, 0.0," +
                        "sin(uPreferredRotation), cos(uPreferredRotation), 0.0, 0.0," +
                        "0.0, 0.0, 1.0, 0.0," +
                        "0.0, 0.0, 0.0, 1.0);" +
                        "gl_Position = aPosition * rotationMatrix;" +
                        "vTextureCoord = aTextureCoord;" +
                        "}";

        // The 0.5 chroma offset is folded into the constants: for red, 1.4022 * 0.5 = 0.7011; for
        // green, 0.3456 * 0.5 + 0.7145 * 0.5 = 0.53005. Each channel is clamped to [0, 1].
        String FRAGMENT_SHADER_BACKGROUND_VIDEO_EX =
                "varying mediump vec2 vTextureCoord;" +
                        "uniform sampler2D SamplerY;" +
                        "uniform sampler2D SamplerU;" +
                        "uniform sampler2D SamplerV;" +

                        "void main () {" +
                        "highp float y = texture2D(SamplerY, vTextureCoord).r;" +
                        "highp float u = texture2D(SamplerU, vTextureCoord).r;" +
                        "highp float v = texture2D(SamplerV, vTextureCoord).r;" +
                        "highp float r = clamp(y + 1.4022 * v - 0.7011, 0.0, 1.0);" +
                        "highp float g = clamp(y - 0.3456 * u - 0.7145 * v + 0.53005, 0.0, 1.0);" +
                        "highp float b = clamp(y + 1.771 * u - 0.8855, 0.0, 1.0);" +

                        "gl_FragColor = vec4(r,g,b,1.0);" +
                        "}";
        String VERTEX_SHADER_BACKGROUND_IMAGE_EX =
                "attribute vec4 aPosition;" +
                        "attribute vec2 aTextureCoord;" +
                        "uniform float uPreferredRotation;" +
                        "varying mediump vec2 vTextureCoord;" +

                        "void main () {" +
                        "mat4 rotationMatrix = mat4(cos(uPreferredRotation), -sin(uPreferredRotation), 0.0, 0.0," +
                        "sin(uPreferredRotation), cos(uPreferredRotation), 0.0, 0.0," +
                        "0.0, 0.0, 1.0, 0.0," +
                        "0.0, 0.0, 0.0, 1.0);" +
                        "gl_Position = aPosition * rotationMatrix;" +
                        "vTextureCoord = aTextureCoord;" +
                        "}";
        // Photo fragments are just the sampled RGBA color.
        String FRAGMENT_SHADER_BACKGROUND_IMAGE_EX =
                "precision mediump float;" +
                        "varying mediump vec2 vTextureCoord;" +
                        "uniform sampler2D sTexture;" +
                        "void main () {" +
                        "vec4 color = texture2D(sTexture, vTextureCoord);" +
                        "gl_FragColor = color;" +
                        "}";
        shaderProgramVideo = new ShaderProgram(VERTEX_SHADER_BACKGROUND_VIDEO_EX, FRAGMENT_SHADER_BACKGROUND_VIDEO_EX);
        shaderProgramPhoto = new ShaderProgram(VERTEX_SHADER_BACKGROUND_IMAGE_EX, FRAGMENT_SHADER_BACKGROUND_IMAGE_EX);
        uniformPreferredRotationVideo = shaderProgramVideo.getUniform("uPreferredRotation");
        attributePositionVideo = shaderProgramVideo.getAttribute("aPosition");
        attributeTexCoordVideo = shaderProgramVideo.getAttribute("aTextureCoord");
        uSampleYLocation = shaderProgramVideo.getUniform("SamplerY");
        uSampleULocation = shaderProgramVideo.getUniform("SamplerU");
        uSampleVLocation = shaderProgramVideo.getUniform("SamplerV");
        mediaTextureY = GLHelpers.generateTexture(GLES20.GL_TEXTURE0);
        mediaTextureU = GLHelpers.generateTexture(GLES20.GL_TEXTURE1);
        mediaTextureV = GLHelpers.generateTexture(GLES20.GL_TEXTURE2);
        uniformPreferredRotationPhoto = shaderProgramPhoto.getUniform("uPreferredRotation");
        attributePositionPhoto = shaderProgramPhoto.getAttribute("aPosition");
        attributeTexCoordPhoto = shaderProgramPhoto.getAttribute("aTextureCoord");
        uniformTexture = shaderProgramPhoto.getUniform("sTexture");
        // Only one flat quad is drawn, so depth testing does nothing useful.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    /**
     * Does nothing until both the view height and the frame height are positive, so it only takes
     * effect after both onSurface* and setFrameSize have run. It resets zoom and pan.
     */
    private void initRectData() {
        if (0.0f >= viewBoundsHeight || 0.0f >= frameHeight) {
            return;
        }

        float tmpWidth = viewBoundsWidth;
        float tmpHeight = viewBoundsHeight;
        float dataWidth = frameWidth;
        float dataHeight = frameHeight;
        float dataRatio = dataWidth / dataHeight;
        float tmpRatio = tmpWidth / tmpHeight;

        // Letterboxing example: view 1080x1920 (ratio 0.5625) and frame 1920x1080 (ratio 1.778)
        // take the else branch, giving height 1080 / 1.778 = 607.5 and top (1920 - 607.5) / 2 =
        // 656.25, so the rect is (0, 656.25, 1080, 1263.75).
        if (tmpRatio >= dataRatio) {
            vertexInitRect.set((tmpWidth - dataRatio * tmpHeight) / 2.0f, 0.0f, (tmpWidth - dataRatio * tmpHeight) / 2.0f + dataRatio * tmpHeight, tmpHeight);
        } else {
            vertexInitRect.set(0.0f, (tmpHeight - tmpWidth / dataRatio) / 2.0f, tmpWidth, (tmpHeight - tmpWidth / dataRatio) / 2.0f + tmpWidth / dataRatio);
        }

        vertexRect.set(vertexInitRect);

        minScale = 1.0F;
        curScale = 1.0F;
        // A left edge of 0 means the fit touches both sides, so mid scale fills the height: in the
        // example 1920 / 607.5 ≈ 3.16, and max becomes ≈ 6.16. When the ratios are equal, mid is
        // 1.
        if (vertexRect.left == 0.0f) {
            midScale = viewBoundsHeight / vertexRect.height();
        } else {
            midScale = viewBoundsWidth / vertexRect.width();
        }
        maxScale = midScale + 3.0f;

        Log.d(TAG, "initQuadData minScale: " + minScale + ", midScale: " + midScale + ", maxScale: " + maxScale);

        // a big renderer starts zoomed to the middle scale
        if (mIsBig) {
            // curScale was just reset to 1, so this zooms straight to midScale; validateRectData
            // then re-centres the result.
            float scale = midScale / curScale;
            onScaleInternal(scale, new PointF(0.0f, 0.0f));
        }
    }

    @Override
    public void getImageTexture(Bitmap bitmap) {
        // GLUtils.texImage2D uploads into the texture bound to GL_TEXTURE_2D. onDrawFrame deletes
        // any older id before calling this.
        mediaTextureId = GLHelpers.generateTexture(GLES20.GL_TEXTURE0);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap, GLES20.GL_UNSIGNED_BYTE, 0);
        GLHelpers.checkGlError("glTexImage2D");
    }

    /**
     * Clamps the factor so curScale stays within [minScale, maxScale]; for example curScale 3, max
     * 4 and a request of 2 becomes 4 / 3. The point under the focus keeps the same fractional
     * position inside the rect while it grows.
     */
    private void onScaleInternal(float scale, PointF focusPoint) {
        if (curScale * scale > maxScale) {
            scale = maxScale / curScale;
        } else if (curScale * scale < minScale) {
            scale = minScale / curScale;
        }

        curScale *= scale;
        float newScaleWidth = scale * vertexRect.width();
        float newScaleHeight = scale * vertexRect.height();
        float lastFocalX = (focusPoint.x - vertexRect.left) / (vertexRect.width());
        // Touch y grows downward but the rect's y grows upward, so the focus is flipped with
        // viewBoundsHeight before taking its fraction.
        float lastFocalY = (this.viewBoundsHeight - focusPoint.y - vertexRect.top) / (vertexRect.height());
        float newLeft = vertexRect.left - (newScaleWidth - vertexRect.width()) * lastFocalX;
        float newTop = vertexRect.top - (newScaleHeight - vertexRect.height()) * lastFocalY;

        vertexRect.set(newLeft, newTop, newLeft + newScaleWidth, newTop + newScaleHeight);
        // Scaling can leave gaps at the edges, so the rect is clamped and a redraw is requested.
        validateRectData();
        pendingCameraUpdate = true;
    }

    /**
     * Runs once per draw and turns the absolute interpolated scale into a factor relative to
     * curScale. Example: 150 ms into 300 ms, the interpolator gives 0.5, so a zoom from 1 to 3.16
     * asks for 2.08.
     */
    private void updateAnimation() {
        if (!doAnimation) {
            return;
        }

        int elapsed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
        if (elapsed < ANIMATION_DURATION) {
            float t = interpolator.getInterpolation((float) elapsed / ANIMATION_DURATION);
            float currentScale = fromScale + t * (toScale - fromScale);
            onScaleInternal(currentScale / curScale, tapLocation);
        } else {
            // The last step lands on toScale and then assigns it exactly, so clamping or rounding
            // in the earlier steps cannot leave a stray value.
            onScaleInternal(toScale / curScale, tapLocation);
            curScale = toScale;
            doAnimation = false;
            if (rendererCallback != null) {
                rendererCallback.onAnimationEnd();
            }
        }
    }

    /**
     * For each axis: if the rect is smaller than the view, it is forced to the centre; otherwise
     * it is pushed so no gap shows at either edge. bottom and top are reused as the lower and
     * upper limits for that axis.
     */
    private void validateRectData() {
        float bottom = 0.0f;
        float top = 0.0f;
        if (vertexRect.width() < viewBoundsWidth) {
            bottom = (viewBoundsWidth - vertexRect.width()) / 2.0f;
            top = (viewBoundsWidth + vertexRect.width()) / 2.0f;
        } else {
            bottom = 0.0f;
            top = viewBoundsWidth;
        }
        if (vertexRect.left > bottom) {
            vertexRect.offset(bottom - vertexRect.left, 0.0f);
        }
        if (vertexRect.right < top) {
            vertexRect.offset(top - vertexRect.right, 0.0f);
        }
        if (vertexRect.height() < viewBoundsHeight) {
            bottom = (viewBoundsHeight - vertexRect.height()) / 2.0f;
            top = (viewBoundsHeight + vertexRect.height()) / 2.0f;
        } else {
            bottom = 0.0f;
            top = viewBoundsHeight;
        }
        if (vertexRect.top > bottom) {
            vertexRect.offset(0.0f, bottom - vertexRect.top);
        }
        if (vertexRect.bottom < top) {
            vertexRect.offset(0.0f, top - vertexRect.bottom);
        }
    }

    /*** IMediaRenderer **********************************/

    @Override
    public boolean getSplitStatus() {
        return false;
    }

    @Override
    public void onPanoEnableVR(boolean enableVR) {
    }

    @Override
    public void onSensor(int orientation, float rx, float ry, float rz) {
    }

    @Override
    public void onLinkage(boolean byTarget) {
    }

    /**
     * Draws only after a frame has arrived or the view has changed. The quad is drawn in view
     * pixels mapped to clip space.
     */
    @Override
    public void onDrawFrame() {
        if (!frameAvailable && !pendingCameraUpdate) {
            return;
        }

        updateAnimation();

        GLES20.glViewport(0, 0, (int) viewBoundsWidth, (int) viewBoundsHeight);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        float animUni = 0.0f;
        GLES20.glClearColor(0.188235294f, 0.196078431f, 0.247058824f, 1f);
        int attributePosition = attributePositionVideo;
        int attributeTexCoord = attributeTexCoordVideo;
        if (mMediaType == 0) {
            // Video
            GLES20.glUseProgram(shaderProgramVideo.getShaderHandle());
            animUni = 0.0f;
            GLES20.glUniform1f(uniformPreferredRotationVideo, animUni);

            attributePosition = attributePositionVideo;
            attributeTexCoord = attributeTexCoordVideo;

            // The callback fills the three plane textures; a return of 0 means there is no frame,
            // and the draw stops after clearing.
            int textureID = rendererCallback.onDrawFrame(mediaTextureY, mediaTextureU, mediaTextureV);
            if (textureID == 0) {
                return;
            }

            // Sampler values 0, 1 and 2 match the texture units the planes were created on.
            GLES20.glUniform1i(uSampleYLocation, 0);
            GLES20.glUniform1i(uSampleULocation, 1);
            GLES20.glUniform1i(uSampleVLocation, 2);
        } else {
            // Image
            GLES20.glUseProgram(shaderProgramPhoto.getShaderHandle());
            animUni = 0.0f;
            GLES20.glUniform1f(uniformPreferredRotationPhoto, animUni);

            attributePosition = attributePositionPhoto;
            attributeTexCoord = attributeTexCoordPhoto;

            // A pending bitmap replaces any existing texture and updates the frame size, which may
            // refit the rect. With no texture and no bitmap, nothing is drawn.
            if (mediaTextureId == -1 || null != mBmp) {
                if (null != mBmp) {
                    if (mediaTextureId != -1) {
                        GLES20.glDeleteTextures(1, new int[]{mediaTextureId}, 0);
                    }
                    getImageTexture(mBmp);
                    setFrameSize(mBmp.getWidth(), mBmp.getHeight());
                    mBmp.recycle();
                    mBmp = null;
                } else {
                    return;
                }
            }

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mediaTextureId);
            GLES20.glUniform1i(uniformTexture, 0);
        }


        // Pixels map to clip space as x / W * 2 - 1; for example left 0 → -1, right 1080 → 1, and
        // top 656.25 of 1920 → about -0.32. The vertex order is lower-left, lower-right,
        // upper-left, upper-right, as the triangle strip needs.
        float[] vertexPositionBuffer = new float[8];

        vertexPositionBuffer[0] = vertexRect.left / viewBoundsWidth * 2.0f - 1.0f;
        vertexPositionBuffer[1] = vertexRect.top / viewBoundsHeight * 2.0f - 1.0f;
        vertexPositionBuffer[2] = vertexRect.right / viewBoundsWidth * 2.0f - 1.0f;
        vertexPositionBuffer[3] = vertexRect.top / viewBoundsHeight * 2.0f - 1.0f;
        vertexPositionBuffer[4] = vertexRect.left / viewBoundsWidth * 2.0f - 1.0f;
        vertexPositionBuffer[5] = vertexRect.bottom / viewBoundsHeight * 2.0f - 1.0f;
        vertexPositionBuffer[6] = vertexRect.right / viewBoundsWidth * 2.0f - 1.0f;
        vertexPositionBuffer[7] = vertexRect.bottom / viewBoundsHeight * 2.0f - 1.0f;

        FloatBuffer triangleVBegin = ByteBuffer.allocateDirect(vertexPositionBuffer.length * FLOAT_SIZE).order(ByteOrder.nativeOrder()).asFloatBuffer();
        triangleVBegin.put(vertexPositionBuffer, 0, 8);
        triangleVBegin.position(0);
        // The stride of 8 bytes is two floats of 4 bytes each per vertex.
        GLES20.glVertexAttribPointer(attributePosition, 2, GLES20.GL_FLOAT,
                false, 8, triangleVBegin);

        GLES20.glEnableVertexAttribArray(attributePosition);

        // The upright table pairs the lower screen corners with t = 1, since the first bitmap row
        // is uploaded at t = 0. The other two tables turn the sampling a quarter turn each way.
        float[] mTexCoords = new float[]{
                0f, 1f,
                1f, 1f,
                0f, 0f,
                1f, 0f
        };
        float[] mTexCoords1 = new float[]{
                1f, 1f,
                1f, 0f,
                0f, 1f,
                0f, 0f
        };
        float[] mTexCoords2 = new float[]{
                0f, 0f,
                0f, 1f,
                1f, 0f,
                1f, 1f
        };
        // Any rotation other than 90 or -90 uses the upright table.
        FloatBuffer triangleTBegin = ByteBuffer.allocateDirect(8 * FLOAT_SIZE).order(ByteOrder.nativeOrder()).asFloatBuffer();
        if (mRotateDegree == 90) {
            triangleTBegin.put(mTexCoords1, 0, 8);
        } else if (mRotateDegree == -90) {
            triangleTBegin.put(mTexCoords2, 0, 8);
        } else {
            triangleTBegin.put(mTexCoords, 0, 8);
        }
        triangleTBegin.position(0);

        GLES20.glVertexAttribPointer(attributeTexCoord, 2, GLES20.GL_FLOAT,
                false, 8, triangleTBegin);

        GLES20.glEnableVertexAttribArray(attributeTexCoord);
        // Four strip vertices form the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Repeated sizes are ignored; a real size change refits the rect, which resets any zoom and
     * pan.
     */
    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.d(TAG, "onSurfaceChanged w: " + width + ", h: " + height);
        if (viewBoundsWidth == width && viewBoundsHeight == height) {
            return;
        }

        viewBoundsWidth = width;
        viewBoundsHeight = height;
        initRectData();

        GLES20.glViewport(0, 0, width, height);
        GLHelpers.checkGlError("glViewport");
        pendingCameraUpdate = true;
    }

    /**
     * initRectData can run before createRenderer because it only does rectangle arithmetic.
     * createRenderer then builds everything onDrawFrame depends on.
     */
    @Override
    public void onSurfaceCreated(int width, int height) {
        Log.d(TAG, "onSurfaceCreated w: " + width + ", h: " + height);
        viewBoundsWidth = width;
        viewBoundsHeight = height;
        initRectData();

        createRenderer();
        GLES20.glViewport(0, 0, width, height);
        GLHelpers.checkGlError("glViewport");
        GLES20.glClearColor(0.188235294f, 0.196078431f, 0.247058824f, 1f);

        pendingCameraUpdate = true;
    }

    /**
     * Resets every texture id to -1. After this, the image path draws nothing until setPhoto
     * supplies a new bitmap. Exceptions from GL calls are printed, not thrown.
     */
    @Override
    public void onSurfaceDestroyed() {
        Log.d(TAG, "onSurfaceDestroyed");
        try {
            if (mediaTextureId != -1) {
                GLES20.glDeleteTextures(1, new int[]{mediaTextureId}, 0);
                mediaTextureId = -1;
            }

            if (mediaTextureY != -1) {
                GLES20.glDeleteTextures(1, new int[]{mediaTextureY}, 0);
                mediaTextureY = -1;
            }

            if (mediaTextureU != -1) {
                GLES20.glDeleteTextures(1, new int[]{mediaTextureU}, 0);
                mediaTextureU = -1;
            }

            if (mediaTextureV != -1) {
                GLES20.glDeleteTextures(1, new int[]{mediaTextureV}, 0);
                mediaTextureV = -1;
            }

            frameAvailable = false;
            pendingCameraUpdate = false;

            if (shaderProgramVideo != null) {
                shaderProgramVideo.release();
            }
            if (shaderProgramPhoto != null) {
                shaderProgramPhoto.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onFrameAvailable() {
        frameAvailable = true;
    }

    /**
     * For quarter turns the dimensions are swapped first, so 1920x1080 at 90 degrees is stored as
     * 1080x1920. An unchanged size is a no-op.
     */
    @Override
    public void setFrameSize(int w, int h) {
        if (mRotateDegree == 90 || mRotateDegree == -90) {
            int temp = w;
            w = h;
            h = temp;
        }
        Log.d(TAG, "setFrameSize new_w: " + w + ", new_h: " + h + ", old_w: " + frameWidth + ", old_h: " + frameHeight);
        if (frameWidth == w && frameHeight == h) {
            return;
        }

        // keep the current rect when both the old and the new ratio are wide-screen
        boolean reinitRect = true;
        // Zoom and pan are kept only when both the old and new ratios exactly equal one of the two
        // listed values. Float division rounds correctly, so 1280/720 and 1920/1080 both compare
        // equal to 16f/9f; any other change refits the rect and resets the scale to 1.
        if (0 != frameWidth && 0 != frameHeight) {
            float oldRatio = frameWidth / frameHeight;
            if (oldRatio == 16f / 9f || oldRatio == 1.7391304f) {
                float newRatio = (float) w / h;
                if (newRatio == 16f / 9f || newRatio == 1.7391304f) {
                    reinitRect = false;
                }
            }
        }

        frameWidth = w;
        frameHeight = h;
        if (reinitRect) {
            initRectData();
        }
    }

    /**
     * Only stores the bitmap; the upload happens in the next image draw on the GL thread.
     */
    @Override
    public void setPhoto(Bitmap photo) {
        mBmp = photo;

    }

    @Override
    public void setMediaType(int type) {
        mMediaType = type;
    }

    /**
     * Other values are ignored. After a quarter turn the stored size is already swapped, so it is
     * swapped back before setFrameSize applies the new rotation. Example: source 1920x1080 at 90
     * is stored as 1080x1920; setRotate(0) passes 1920x1080, which stays 1920x1080.
     */
    @Override
    public void setRotate(int degree) {
        if (degree == 0 || degree == 90 || degree == -90) {
            if (degree == mRotateDegree) {
                return;
            }
            boolean wasQuarterTurn = mRotateDegree != 0;
            mRotateDegree = degree;
            if (frameHeight > 0 && frameWidth > 0) {
                if (wasQuarterTurn) {
                    setFrameSize((int) frameHeight, (int) frameWidth);
                } else {
                    setFrameSize((int) frameWidth, (int) frameHeight);
                }
            }
        }
    }

    @Override
    public void onDown(float x, float y) {
    }

    @Override
    public void onFling(float velocityX, float velocityY) {
    }

    /**
     * Pans only along an axis where the rect overflows the view. x is negated and y is not,
     * because the rect's y axis points up while screen y points down.
     */
    @Override
    public void onScroll(float distanceX, float distanceY) {
        if(vertexRect.width()> viewBoundsWidth) {
            float scrollX = -distanceX;
            vertexRect.offset(scrollX, 0.0f);
        }

        if(vertexRect.height() > viewBoundsHeight) {
            float scrollY = distanceY;
            vertexRect.offset(0.0f, scrollY);
        }
        validateRectData();
        pendingCameraUpdate = true;
    }

    /**
     * The factor is squared before use, so a gesture factor of 1.1 scales by 1.21.
     */
    @Override
    public void onScale(float scale, PointF focusPoint) {
        float finalScale = scale * scale;
        onScaleInternal(finalScale, focusPoint);
    }

    @Override
    public void onScaleBegin() {
    }

    @Override
    public void onScaleEnd() {
    }

    /**
     * From above mid, it goes to mid; when min, mid and current are all equal, it goes to max.
     * Otherwise it compares mid / current with current / min. Example with min 1 and mid 3.16:
     * from 1, 3.16 > 1, so it goes to mid; from 2.5, 1.26 < 2.5, so it goes back to min.
     */
    @Override
    public void onDoubleTap(PointF focusPoint) {
        tapLocation = focusPoint;
        fromScale = curScale;
        if (fromScale > midScale) {
            toScale = midScale;
        } else if (midScale == fromScale && fromScale == minScale) {
            toScale = maxScale;
        } else {
            float onScale = midScale / fromScale;
            float offScale = fromScale / minScale;
            if (onScale > offScale) {
                toScale = midScale;
            } else {
                toScale = minScale;
            }
        }

        // From here each onDrawFrame advances the animation through updateAnimation until it ends.
        startTime = AnimationUtils.currentAnimationTimeMillis();
        doAnimation = true;

        if (rendererCallback != null) {
            rendererCallback.onAnimationStart();
        }
    }

    @Override
    public void onPanoMode(int panoMode) {
    }


    /**
     * Required before drawing video, since onDrawFrame gets the plane textures and frame id from
     * this callback.
     */
    @Override
    public void setCallback(RendererCallback callback) {
        rendererCallback = callback;
    }

    /**
     * Affects only later runs of initRectData, such as those from a surface or frame size change.
     */
    @Override
    public void setBig() {
        mIsBig = true;
    }

}
