/*
 * Renders a spherical panorama with OpenGL ES 2.0. A textured sphere of radius 500 is seen from a
 * camera that orbits its centre at scale times 500, shown as one view, as a two- or four-panel
 * split screen, or as a side-by-side stereo pair. Gesture and sensor callbacks change angle, scale
 * and animation fields and set pendingCameraUpdate rather than drawing. onDrawFrame then advances
 * the timed animations and the fling, rebuilds the matrices in updateCamera and picks a draw path.
 * onSurfaceCreated must run on the GL thread before any frame is drawn, because it compiles the
 * shaders, creates the YUV textures and builds the sphere meshes.
 */
package com.media.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.media.tool.interfaces.IMediaRenderer;
import com.media.tool.interfaces.RendererCallback;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SphericalRenderer implements IMediaRenderer {

    static private final String TAG = SphericalRenderer.class.getSimpleName();

    /**
     * Projection modes that select field of view, target scale and scale limits; onMode steps
     * through them modulo SUM_MODE, so 0, 1, 2 and back to 0.
     */
    private static final int MODE_PANORAMA = 0;
    private static final int MODE_PLANET = 1;
    private static final int MODE_FISHEYE = 2;
    private static final int SUM_MODE = 3;

    /**
     * Logo placements read by onDrawLogo: BOTTOM draws only the lower logo mesh, TOP only the
     * upper one, and any other value draws both.
     */
    public static final int LOGO_TYPE_TOPBOTTOM = 0;
    public static final int LOGO_TYPE_TOP = 1;
    public static final int LOGO_TYPE_BOTTOM = 2;

    private int mRotateDegree;

    private boolean mIsBig;

    private Bitmap mBmp;

    /**
     * Read by the private onDrawFrame: 0 draws through the YUV video program, and any other value
     * draws through the photo program.
     */
    private int mMediaType = 0;//0 视频 1图片
    RendererCallback rendererCallback;

    private int projectionMode = 0;
    private boolean vrEnabled = false;

    private static final float INITIAL_PITCH_DEGREES = 90.0f;

    public static final int COORDS_PER_VERTEX = 2;
    private static final int SPHERE_INDICES_PER_VERTEX = 1;
    public static final int SPHERE_SLICES = 180;
    /**
     * The sphere radius equals the camera radius, so scale 1 puts the camera on the sphere
     * surface, below 1 inside it and above 1 outside it.
     */
    private static final float SPHERE_RADIUS = 500f;
    private static final float CAMERA_RADIUS = 500f;
    private static final float Z_NEAR = 1f;
    /**
     * The far plane leaves plenty of room: the largest scale threshold, 3, puts the camera 1500
     * units from the centre, so the far side of the sphere is at most 2000 units away.
     */
    private static final float Z_FAR = 10000f;

    /**
     * Used to size the divider-line buffer: 8 floats times 4 bytes gives 32 bytes.
     */
    public static final int BYTES_PER_FLOAT = 4;
    public static final int POSITION_COMPONENT_COUNT = 4;

    /**
     * Direct, native-order buffer that feeds positionVertices to glVertexAttribPointer; onDrawLine
     * rewrites it each time it draws.
     */
    private FloatBuffer positionVertexBuffer;

    /**
     * Start and end of the field-of-view animation, in degrees, interpolated by updateAnimation.
     */
    private float fromFOVY, toFOVY;
    /**
     * Length in milliseconds of both the view animation and the split animation; both measure
     * elapsed time from the single startTime field, so starting one restarts the clock of the
     * other.
     */
    private static final int ANIMATION_DURATION = 250;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private boolean doAnimation = false;
    private boolean doSplitAnimation = false;
    private boolean doRegulateAnimation = false;
    private long startTime;
    /**
     * scaleMinThreshold and scaleMaxThreshold are hard clamps applied during a pinch, while
     * scaleMin and scaleMax are the bounds onScaleEnd animates back to; onPanoMode resets all four
     * for each mode.
     */
    private float scaleMin = 0.2f;
    private float scaleMax = 1.5f;
    private float scaleMinThreshold = 0.1f;
    private float scaleMaxThreshold = 2.0f;

    /**
     * Fling state: onFling fills these fields, and updateFling recomputes the angles from them
     * each frame until flingDuration milliseconds have passed.
     */
    private boolean flingFinished = true;
    private long flingStartTime;
    private float flingDuration;
    private float flingVelocity;
    /**
     * DRAG_FRICTION turns fling distance in pixels into degrees. SCROLL_FRICTION does the same for
     * scroll distance and also scales the fling deceleration computed in the constructor.
     */
    private static final float DRAG_FRICTION = 0.15f;
    private static final float SCROLL_FRICTION = 0.15f;

    /**
     * Attribute and uniform locations looked up once in createRenderer and reused on every draw.
     */
    private int aPositionLocationPhoto;
    private int aPositionLocationVideo;
    private int aTextureCoordLocationPhoto;
    private int aTextureCoordLocationVideo;
    private int aPositionLocationShape;
    private int uColorLocationShape;
    private int uSampleYLocation;
    private int uSampleULocation;
    private int uSampleVLocation;
    private int uTextureMatrixLocationPhoto;
    private int uMVPMatrixLocationPhoto;
    private int uTextureMatrixLocationVideo;
    private int uMVPMatrixLocationVideo;
    private int uTextureLocationPhoto;

    /**
     * Vertical field of view in degrees, passed to Matrix.perspectiveM; onSurfaceCreated and
     * onSurfaceChanged reset it, and updateAnimation animates it.
     */
    private float FOVY = 100;
    /**
     * GL texture names, with -1 meaning none exists; onSurfaceDestroyed deletes each one that
     * exists and puts it back to -1.
     */
    private int mediaTextureY = -1;
    private int mediaTextureU = -1;
    private int mediaTextureV = -1;
    private int mediaTextureId = -1;

    private boolean logoEnabled = false;
    private int logoTextureId = -1;
    private int logoType = LOGO_TYPE_BOTTOM;

    /**
     * splitSelected equal to visibleSize means every panel is shown, and a smaller value is the
     * index of the panel zoomed to full screen. splitFocus is the panel that gestures act on.
     * splitX and splitY are the fractions of width and height where the dividers sit, measured
     * from the bottom-left.
     */
    private boolean splitSync = false;
    private boolean splitScreen = true;
    private int splitFocus = 0;
    private int splitSelected = 2;
    private int visibleSize = 2;
    private float splitX = 0.5f;
    private float splitY = 0.5f;
    /**
     * Start and end divider fractions for the split animation run by updateSplit.
     */
    private float fromX, fromY, toX, toY;

    /**
     * Per-panel state, sized for the four-panel layout; the two-panel layout uses indices 0 and 1.
     */
    private float[][] modelMatrixArray = new float[4][16];
    private float[][] projectionMatrixArray = new float[4][16];
    private float[] lonArray = new float[4];
    private float[] latArray = new float[4];
    private float[] startLonArray = new float[4];
    private float[] startLatArray = new float[4];
    private float[] aspectRatioArray = new float[4];
    /**
     * Two clip-space line segments as x,y pairs: a horizontal one from (-1,0) to (1,0) and a
     * vertical one from (0,-1) to (0,1). onDrawLine moves them and draws only the first one in the
     * two-panel layout.
     */
    private float[] positionVertices = new float[] {
            -1, 0, 1, 0, 0, -1, 0, 1
    };
    /**
     * Set to identity in onSurfaceCreated and passed as the texture matrix for both the sphere and
     * the logo.
     */
    private float[] mediaTextureMatrix = new float[16];
    /**
     * The full sphere carries the media; the two partial meshes are drawn only by onDrawLogo, as
     * the logo's top and bottom parts.
     */
    private Sphere sphere, sphereTopPart, sphereBottomPart;
    private float[] modelMatrix = new float[16]; // 模型（世界）矩阵
    private float[] viewMatrix = new float[16]; // 存放我们的模拟摄像机视角矩阵
    /**
     * View matrix for the second eye, filled by updateCamera only while VR is on and drawn in the
     * right half by onDrawVR.
     */
    private float[] viewMatrix2 = new float[16];
    private float[] projectionMatrix = new float[16]; // 存放 3D 投影矩阵
    /**
     * Scratch space for the camera position computed in updateCamera, reused for both eyes.
     */
    private float[] camera = new float[3];
    /**
     * aspectRatio is recomputed by several methods before each projection is built; the last
     * assignment before Matrix.perspectiveM decides the projection.
     */
    private float aspectRatio, scale = 0.5f;
    /**
     * yaw, pitch and roll arrive from onSensor in radians and are turned into degrees with rad2deg
     * wherever they are combined with lon and lat.
     */
    private float lon, lat, yaw, pitch, roll; // lon/lat in degrees, yaw/pitch/roll in radians

    private float startLon, startLat;
    /**
     * Endpoints of the view animation; coeffLon and coeffLat are the x and y parts of the fling
     * direction as a unit vector.
     */
    private float toLon, toLat, toRoll, fromLon, fromLat, fromRoll, fromScale, toScale, coeffLon, coeffLat;
    /**
     * onDrawFrame returns early only when both flags are false; onSurfaceDestroyed clears both,
     * and onFrameAvailable or any gesture sets one again.
     */
    private boolean frameAvailable = true;
    private boolean pendingCameraUpdate = true;
    /**
     * Frame size of the media, stored by setFrameSize; the photo path passes the bitmap's size.
     */
    private int viewBoundsWidth, viewBoundsHeight, frameWidht, frameHeight;
    private ShaderProgram shaderProgramShape, shaderProgramVideo, shaderProgramPhoto;

    /**
     * Scratch matrices overwritten by each call of the private onDrawFrame; onDrawLogo reads
     * mvpMatrix as that call left it, so it must run straight after it.
     */
    private float[] pvMatrix = new float[16], mvpMatrix = new float[16]; // 分别存放 P and V 矩阵，以及我们最终的 总变换矩阵

    /**
     * Eye offset in degrees of longitude. clon2 is set once at construction to 1.5, and enabling
     * VR sets clon to -1.5, so the two eyes sit 3 degrees apart around the sphere.
     */
    private final float IPD = 1.5f;
    private float clon = 0f;//camera longitude
    private float clat = 0f;//camera latitude
    private float clon2 = clon + IPD;//camera longitude2
    private float clat2 = 0;//camera latitude2
    private final float rad2deg = 180.0f / (float) Math.PI;
    /**
     * Set by a sensor event of type 1 and consumed by the next event of type 0.
     */
    private boolean firstEvent = false;
    /**
     * Fling deceleration in pixels per second squared, fixed at construction.
     */
    private final float mDeceleration; 

    public SphericalRenderer(Context context, int type) {

        // Screen pixels per inch from display density; for example, density 3 gives 480 ppi and a
        // deceleration of 480 × 386.0878 × 0.15, about 27,798 px/s².
        float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        mDeceleration = ppi * 386.0878f /* gravity in inch/s^2 */ * SCROLL_FRICTION;

        mMediaType = type;

        // Copies the initial line vertices into the direct buffer and rewinds it to position 0 so
        // that GL reads from the start.
        positionVertexBuffer = ByteBuffer.allocateDirect(positionVertices.length * BYTES_PER_FLOAT)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        positionVertexBuffer.put(positionVertices);
        positionVertexBuffer.position(0);

    }

    /**
     * Needs a current GL context, so it is called from onSurfaceCreated on the render thread; it
     * compiles the shape, video and photo programs, records their locations and builds the meshes.
     */
    private void createRenderer()  {
        Log.d(TAG, "createRenderer in");

        // The shape program passes positions straight through as clip coordinates and paints every
        // fragment with the uColor uniform; it is used only for the divider lines.
        String VERTEX_SHADER_SHAPE = "" +
                "attribute vec4 aPosition;" +
                "void main() {" +
                "gl_Position = aPosition;" +
                "}";
        String FRAGMENT_SHADER_SHAPE = "" +
                "precision mediump float;" +
                "uniform vec4 uColor;" +
                "void main() {" +
                "gl_FragColor = uColor;" +
                "}";

        // The trailing multiply by vec4(1,-1,1,1) is componentwise after the MVP transform, so it
        // negates clip-space y and flips the image vertically.
        String VERTEX_SHADER_VIDEO = "" +
                "uniform mat4 uMVPMatrix;" +
                "uniform mat4 uTextureMatrix;" +
                "attribute vec4 aPosition;" +
                "attribute vec4 aTextureCoord;" +
                "varying mediump vec2 vTextureCoord;" +
                "void main () {" +
                "gl_Position = uMVPMatrix * aPosition * vec4(1, -1, 1, 1);" +
                "vTextureCoord = (uTextureMatrix * aTextureCoord).xy;" +
                "}";
        // Each plane is read from the red channel of its own texture. Each constant offset equals
        // its coefficient times 0.5, for example 1.4022 × 0.5 = 0.7011, so U and V are treated as
        // centred on 0.5, and every result is clamped to [0, 1].
        String FRAGMENT_SHADER_VIDEO = "" +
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

        String VERTEX_SHADER_PHOTO = "" +
                "uniform mat4 uMVPMatrix;" +
                "uniform mat4 uTextureMatrix;" +
                "attribute vec4 aPosition;" +
                "attribute vec4 aTextureCoord;" +
                "varying mediump vec2 vTextureCoord;" +
                "void main () {" +
                "gl_Position = uMVPMatrix * aPosition * vec4(1, -1, 1, 1);" +
                "vTextureCoord = (uTextureMatrix * aTextureCoord).xy;" +
                "}";
        String FRAGMENT_SHADER_PHOTO = "" +
                "precision mediump float;" +
                "varying mediump vec2 vTextureCoord;" +
                "uniform sampler2D sTexture;" +
                "void main () {" +
                "vec4 color = texture2D(sTexture, vTextureCoord);" +
                "gl_FragColor = color;" +
                "}";
        shaderProgramShape = new ShaderProgram(VERTEX_SHADER_SHAPE, FRAGMENT_SHADER_SHAPE);
        aPositionLocationShape = shaderProgramShape.getAttribute("aPosition");
        uColorLocationShape = shaderProgramShape.getUniform("uColor");

        shaderProgramVideo = new ShaderProgram(VERTEX_SHADER_VIDEO, FRAGMENT_SHADER_VIDEO);
        aPositionLocationVideo = shaderProgramVideo.getAttribute("aPosition");
        aTextureCoordLocationVideo = shaderProgramVideo.getAttribute("aTextureCoord");
        uTextureMatrixLocationVideo = shaderProgramVideo.getUniform("uTextureMatrix");
        uMVPMatrixLocationVideo = shaderProgramVideo.getUniform("uMVPMatrix");
        uSampleYLocation = shaderProgramVideo.getUniform("SamplerY");
        uSampleULocation = shaderProgramVideo.getUniform("SamplerU");
        uSampleVLocation = shaderProgramVideo.getUniform("SamplerV");

        // The three plane textures are requested on units 0, 1 and 2, matching the sampler values
        // 0, 1 and 2 that onDrawFrame sets for SamplerY, SamplerU and SamplerV.
        mediaTextureY = GLHelpers.generateTexture(GLES20.GL_TEXTURE0);
        mediaTextureU = GLHelpers.generateTexture(GLES20.GL_TEXTURE1);
        mediaTextureV = GLHelpers.generateTexture(GLES20.GL_TEXTURE2);

        shaderProgramPhoto = new ShaderProgram(VERTEX_SHADER_PHOTO, FRAGMENT_SHADER_PHOTO);
        aPositionLocationPhoto = shaderProgramPhoto.getAttribute("aPosition");
        aTextureCoordLocationPhoto = shaderProgramPhoto.getAttribute("aTextureCoord");
        uTextureMatrixLocationPhoto = shaderProgramPhoto.getUniform("uTextureMatrix");
        uMVPMatrixLocationPhoto = shaderProgramPhoto.getUniform("uMVPMatrix");
        uTextureLocationPhoto = shaderProgramPhoto.getUniform("sTexture");

        // no depth test, cull faces
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glFrontFace(GLES20.GL_CW);

        // model data of a new sphere
        sphere = new Sphere(SPHERE_SLICES, 0, 0, 0, SPHERE_RADIUS, SPHERE_INDICES_PER_VERTEX, 1.0f);
        sphereTopPart = new Sphere(SPHERE_SLICES, 0, 0, 0, SPHERE_RADIUS, SPHERE_INDICES_PER_VERTEX, 0.075f);
        sphereBottomPart = new Sphere(SPHERE_SLICES, 0, 0, 0, SPHERE_RADIUS, SPHERE_INDICES_PER_VERTEX, -0.075f);

        Log.d(TAG, "createRenderer out");
    }

    /**
     * Aspect above 1.2 counts as wide and below 0.833 as tall. A 1920x1080 view, for example
     * (aspect 1.78), gives 70 in panorama, 120 in planet and 60 in fisheye. A square view gives 85
     * and 130, and fisheye keeps the default 70.
     */
    private float getFOVYBySize(int width, int height) {
        float aspect = (float) width / (float) height;
        float newFOVY = 70f;

        if (projectionMode == MODE_PANORAMA) {
            if (aspect > 1.2f) {
                newFOVY = 70f;
            } else if (aspect < 0.833f) {
                newFOVY = 100f;
            } else {
                newFOVY = 85f;
            }
        } else if (projectionMode == MODE_PLANET) {
            if (aspect > 1.2f) {
                newFOVY = 120f;
            } else if (aspect < 0.833f) {
                newFOVY = 145f;
            } else {
                newFOVY = 130f;
            }
        } else {
            // fisheye
            if (aspect > 1.2f) {
                newFOVY = 60f;
            } else if (aspect < 0.833f) {
                newFOVY = 90f;
            }
        }

        return newFOVY;
    }

    /**
     * Draws the black dividers across the whole surface on top of the panels; it does nothing
     * while one panel is zoomed and no split animation is running.
     */
    private void onDrawLine() {

        if (splitSelected != visibleSize && !doSplitAnimation) return;

        GLES20.glUseProgram(shaderProgramShape.getShaderHandle());
        GLES20.glViewport(0, 0, viewBoundsWidth, viewBoundsHeight);
        // During the animation the lines follow the divider fractions mapped to clip space; splitY
        // 0.25, for example, puts the horizontal line at (0.25 − 0.5) × 2 = −0.5. Otherwise they
        // sit at the centre.
        if (doSplitAnimation) {
            positionVertices[1] = positionVertices[3] = (splitY - 0.5f) * 2f;
            positionVertices[4] = positionVertices[6] = (splitX - 0.5f) * 2f;
        } else {
            positionVertices[1] = positionVertices[3] = positionVertices[4] = positionVertices[6] = 0f;
        }

        positionVertexBuffer.put(positionVertices);
        positionVertexBuffer.position(0);
        GLES20.glEnableVertexAttribArray(aPositionLocationShape);
        GLES20.glVertexAttribPointer(aPositionLocationShape, 2, GLES20.GL_FLOAT,
                false, 0, positionVertexBuffer);
        GLHelpers.checkGlError("glVertexAttribPointer");
        GLES20.glUniform4f(uColorLocationShape, 0.0f, 0.0f, 0.0f, 1.0f);

        GLES20.glLineWidth(10f);
        // Two vertices draw only the horizontal line for two panels; four also draw the vertical
        // line for the four-panel grid.
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, visibleSize == 2 ? 2 : 4);
    }

    /**
     * The parameters shadow the fields of the same names. The logo is blended over the sphere with
     * source alpha, reusing the mvpMatrix left by the preceding onDrawFrame, so it turns with the
     * same view.
     */
    private void onDrawLogo(boolean logodEnabled, int logoType, float[] textureMatrix) {
        if (!logodEnabled) {
            return;
        }

        boolean drawTopPart = true, drawBottomPart = true;

        if (logoType == LOGO_TYPE_BOTTOM) {
            drawTopPart = false;
        } else if (logoType == LOGO_TYPE_TOP) {
            drawBottomPart = false;
        }

        GLES20.glUseProgram(shaderProgramPhoto.getShaderHandle());
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, logoTextureId);
        GLES20.glUniform1i(uTextureLocationPhoto, 0);
        GLES20.glUniformMatrix4fv(uTextureMatrixLocationPhoto, 1, false, textureMatrix, 0);
        GLES20.glUniformMatrix4fv(uMVPMatrixLocationPhoto, 1, false, mvpMatrix, 0);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        if (drawTopPart) {
            // The top part is drawn with clockwise front faces and the bottom part with
            // counter-clockwise ones; onDrawFrame sets clockwise again before the next sphere is
            // drawn.
            GLES20.glFrontFace(GLES20.GL_CW);
            GLES20.glEnableVertexAttribArray(aPositionLocationPhoto);
            GLES20.glVertexAttribPointer(aPositionLocationPhoto, 3, GLES20.GL_FLOAT, false, sphereTopPart.getVerticesStride(), sphereTopPart.getVertices());
            GLHelpers.checkGlError("glVertexAttribPointer");
            GLES20.glEnableVertexAttribArray(aTextureCoordLocationPhoto);
            // Each vertex holds three position floats followed by two texture floats. The
            // duplicated buffer shares the data but has its own position, set to 3 so that the
            // texture attribute starts at the fourth float.
            GLES20.glVertexAttribPointer(aTextureCoordLocationPhoto, 2, GLES20.GL_FLOAT, false, sphereTopPart.getVerticesStride(), sphereTopPart.getVertices().duplicate().position(3)); // use duplicate() to avoid overriding the position that getVertices holds
            GLHelpers.checkGlError("glVertexAttribPointer");

            for (int i = 0; i < sphereBottomPart.getNumIndices().length; i++) {
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, sphereTopPart.getNumIndices()[i], GLES20.GL_UNSIGNED_SHORT, sphereTopPart.getIndices()[i]);//根据模型顶点渲染图像
            }
        }

        if (drawBottomPart) {
            GLES20.glFrontFace(GLES20.GL_CCW);
            GLES20.glEnableVertexAttribArray(aPositionLocationPhoto);
            GLES20.glVertexAttribPointer(aPositionLocationPhoto, 3, GLES20.GL_FLOAT, false, sphereBottomPart.getVerticesStride(), sphereBottomPart.getVertices());
            GLHelpers.checkGlError("glVertexAttribPointer");
            GLES20.glEnableVertexAttribArray(aTextureCoordLocationPhoto);
            GLES20.glVertexAttribPointer(aTextureCoordLocationPhoto, 2, GLES20.GL_FLOAT, false, sphereBottomPart.getVerticesStride(), sphereBottomPart.getVertices().duplicate().position(3)); // use duplicate() to avoid overriding the position that getVertices holds
            GLHelpers.checkGlError("glVertexAttribPointer");

            for (int i = 0; i < sphereBottomPart.getNumIndices().length; i++) {
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, sphereBottomPart.getNumIndices()[i], GLES20.GL_UNSIGNED_SHORT, sphereBottomPart.getIndices()[i]);//根据模型顶点渲染图像
            }
        }

        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Single full-surface view: one sphere with the shared model, view and projection matrices,
     * then the logo.
     */
    private void onDrawNormal() {
        aspectRatio = ((float) viewBoundsWidth * 1) / (float) viewBoundsHeight;
        GLES20.glViewport(0, 0, viewBoundsWidth, viewBoundsHeight);
        onDrawFrame(mediaTextureMatrix, modelMatrix, viewMatrix, projectionMatrix);
        onDrawLogo(logoEnabled, logoType, mediaTextureMatrix);
    }

    /**
     * In two-panel mode each panel is full width and half height, so its aspect is W/(H/2);
     * 1080x1920 gives 1080x960 panels, aspect 1.125. In four-panel mode each quarter keeps the
     * surface's aspect, for example 960x540 panels on a 1920x1080 surface.
     */
    private void onDrawSplit() {
        aspectRatio = visibleSize == 2 ? ((float) viewBoundsWidth * 1) / ((float) viewBoundsHeight / 2) : ((float) viewBoundsWidth * 1) / (float) viewBoundsHeight;
        int w = visibleSize == 2 ? viewBoundsWidth : (int) ((float) viewBoundsWidth / 2);
        int h = (int) ((float) viewBoundsHeight / 2);
        int x = 0;
        int y = 0;

        // A zoomed panel fills the surface. Its model matrix is current because updateCamera
        // refreshes modelMatrixArray[splitFocus], and onSplitMode made splitSelected equal to
        // splitFocus.
        if (splitSelected < visibleSize && !doSplitAnimation) {
            GLES20.glViewport(0, 0, viewBoundsWidth, viewBoundsHeight);
            onDrawFrame(mediaTextureMatrix, modelMatrixArray[splitSelected], viewMatrix, projectionMatrix);
            onDrawLogo(logoEnabled, logoType, mediaTextureMatrix);
        } else {
            if (visibleSize == 2) {
                int dstY = 0;
                // GL viewports start at the bottom-left, so panel 0 is the lower half; onDown maps
                // touches the same way.
                for (int i = 0; i < visibleSize; i++) {
                    dstY = h * i;

                    // While animating, panel 0 takes the bottom H × splitY rows and panel 1 the
                    // rest. With H=1920 and splitY=0.75, panel 0 covers rows 0 to 1440 and panel 1
                    // the 480 rows above; w and h are reset from the bounds each pass.
                    if (doSplitAnimation) {
                        w = viewBoundsWidth;
                        h = viewBoundsHeight;
                        dstY = y;
                        if (i == 0) {
                            h = (int) (h * splitY);
                        } else if (i == 1) {
                            dstY += h * splitY;
                            h = (int) (h * (1f - splitY));
                        }
                    }

                    GLES20.glViewport(0, dstY, w, h);

                    // The scissor box limits the glClear inside onDrawFrame to this panel; without
                    // it, each panel's clear would wipe the panels already drawn.
                    GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                    GLES20.glScissor(0, dstY, w, h);
                    onDrawFrame(mediaTextureMatrix, modelMatrixArray[i], viewMatrix, doSplitAnimation ? projectionMatrixArray[i] : projectionMatrix);
                    onDrawLogo(logoEnabled, logoType, mediaTextureMatrix);
                    GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                }
            } else {
                int dstX = 0;
                int dstY = 0;
                for (int j=0; j<2; j++) {
                    for (int i=0; i<2; i++) {
                        dstX = w * i;
                        dstY = h * j;

                        // Panel indices run 0 bottom-left, 1 bottom-right, 2 top-left, 3
                        // top-right. With splitX and splitY both at 1, panel 0 becomes the full
                        // surface and the other three have zero width or height.
                        if (doSplitAnimation) {
                            w = viewBoundsWidth;
                            h = viewBoundsHeight;
                            dstX = x;
                            dstY = y;
                            int index = j * 2 + i;
                            if (index == 0) {
                                w = (int) (w * splitX);
                                h = (int) (h * splitY);
                            } else if (index == 1) {
                                dstX += w * splitX;
                                w = (int) (w * (1f - splitX));
                                h = (int) (h * splitY);
                            } else if (index == 2) {
                                dstY += h * splitY;
                                w = (int) (w * splitX);
                                h = (int) (h * (1f - splitY));
                            } else if (index == 3) {
                                dstX += w * splitX;
                                dstY += h * splitY;
                                w = (int) (w * (1f - splitX));
                                h = (int) (h * (1f - splitY));
                            }
                        }

                        GLES20.glViewport(dstX, dstY, w, h);

                        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                        GLES20.glScissor(dstX, dstY, w, h);
                        onDrawFrame(mediaTextureMatrix, modelMatrixArray[j * 2 + i], viewMatrix, doSplitAnimation ? projectionMatrixArray[j * 2 + i] : projectionMatrix);
                        onDrawLogo(logoEnabled, logoType, mediaTextureMatrix);
                        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                    }
                }
            }
        }
    }

    /**
     * Stereo pair: the left half uses viewMatrix and the right half viewMatrix2, each scissored so
     * that its clear keeps the other half; both share the half-width projection.
     */
    private void onDrawVR() {
        aspectRatio = ((float) viewBoundsWidth / 2f) / (float) viewBoundsHeight;
        int w = (int) ((float) viewBoundsWidth * 1 / 2f);
        int h = viewBoundsHeight;

        for (int i=0; i<2; i++) {
            int x = i * w;
            GLES20.glViewport(x, 0, w, h);

            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            GLES20.glScissor(x, 0, w, h);
            if (i == 1) {
                onDrawFrame(mediaTextureMatrix, modelMatrix, viewMatrix2, projectionMatrix);
            } else {
                onDrawFrame(mediaTextureMatrix, modelMatrix, viewMatrix, projectionMatrix);
            }
            onDrawLogo(logoEnabled, logoType, mediaTextureMatrix);
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }
    }

    /**
     * Interpolates the field of view, scale and angles from their from-values to their to-values
     * over 250 ms. yaw is added back to lon and pitch subtracted from lat because onPanoMode
     * removed them when it stored fromLon and fromLat, so at r = 0 the angles equal their values
     * before the animation.
     */
    private void updateAnimation() {
        if (doAnimation) {
            int delta = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
            float r = interpolator.getInterpolation((float)delta / (float) ANIMATION_DURATION);
            FOVY = fromFOVY + r * (toFOVY - fromFOVY);
            scale = fromScale + r * (toScale - fromScale);
            lon = fromLon + r * (toLon - fromLon) + yaw * rad2deg;
            lat = fromLat + r * (toLat - fromLat) - pitch * rad2deg;
            if (doRegulateAnimation) {
                roll = fromRoll + r * (toRoll - fromRoll);
            }
            // The last frame lands on or past the duration; only then are the flags cleared and
            // the callback told that the animation has ended.
            if (delta >= ANIMATION_DURATION) {
                doAnimation = false;
                doRegulateAnimation = false;
                if (rendererCallback != null) {
                    rendererCallback.onAnimationEnd();
                }
            }
        }
    }

    // updates center camera world matrix for animation
    private void updateCamera() {
        // Keeping the camera latitude within ±85 degrees stops the view direction from becoming
        // parallel to the fixed up vector (0,1,0), where setLookAtM has no defined orientation.
        clat = Math.max(-85, Math.min(85, clat));

        // Spherical to Cartesian with phi measured from +Y. With clat=0, clon=0 and scale=0.5, for
        // example, the camera lands at (250, 0, 0), looking at the origin.
        float mPhi = (float) Math.toRadians(90 - clat);
        float mTheta = (float) Math.toRadians(clon);
        camera[0] = (float) (scale * CAMERA_RADIUS * Math.sin(mPhi) * Math.cos(mTheta));
        camera[1] = (float) (scale * CAMERA_RADIUS * Math.cos(mPhi));
        camera[2] = (float) (scale * CAMERA_RADIUS * Math.sin(mPhi) * Math.sin(mTheta));

        Matrix.setLookAtM(viewMatrix, 0, camera[0], camera[1], camera[2], 0f, 0f, 0f, 0f, 1f, 0f);

        // The second eye uses the same latitude and distance but longitude clon2, and fills
        // viewMatrix2 for the right half.
        if (vrEnabled) {
            mTheta = (float) Math.toRadians(clon2);

            camera[0] = (float) (scale * CAMERA_RADIUS * Math.sin(mPhi) * Math.cos(mTheta));
            camera[1] = (float) (scale * CAMERA_RADIUS * Math.cos(mPhi));
            camera[2] = (float) (scale * CAMERA_RADIUS * Math.sin(mPhi) * Math.sin(mTheta));

            Matrix.setLookAtM(viewMatrix2, 0, camera[0], camera[1], camera[2], 0f, 0f, 0f, 0f, 1f, 0f);
        }

        if (splitScreen) {

            // Panels start 360/visibleSize degrees apart in longitude, 180 for two and 90 for
            // four, so each looks in a different direction before the user's own offset is added.
            int degree = 360 / visibleSize;

            if (visibleSize == 2) {
                aspectRatio = ((float) viewBoundsWidth * 1) / ((float) viewBoundsHeight / 2);
            } else {
                aspectRatio = ((float) viewBoundsWidth * 1) / (float) viewBoundsHeight;
            }

            // All panel matrices are rebuilt while every panel is visible or the divider is
            // moving; a zoomed panel only needs the one under focus.
            if (splitSelected == visibleSize || doSplitAnimation) {
                for (int i=0; i<visibleSize; i++) {
                    Matrix.setIdentityM(modelMatrixArray[i], 0);
                    // rotateM multiplies on the right, so a vertex is turned about Y by longitude
                    // first, then about −Z by latitude, and then about X by roll plus 180.
                    Matrix.rotateM(modelMatrixArray[i], 0, roll * rad2deg + 180, 1, 0, 0);
                    Matrix.rotateM(modelMatrixArray[i], 0, latArray[i] + pitch * rad2deg, 0, 0, -1);
                    Matrix.rotateM(modelMatrixArray[i], 0, degree * i + 180 + lonArray[i] - yaw * rad2deg, 0, 1, 0);

                    // During the split animation each panel gets its own projection whose aspect
                    // matches the viewport size that onDrawSplit computes for it, so the panels
                    // are not stretched as the divider moves.
                    if (doSplitAnimation) {
                        float w = viewBoundsWidth;
                        float h = viewBoundsHeight;

                        if (visibleSize == 2) {
                            if (i == 0) {
                                h = h * splitY;
                            } else if (i == 1) {
                                h = h * (1f - splitY);
                            }
                        } else {
                            if (i == 0) {
                                w = w * splitX;
                                h = h * splitY;
                            } else if (i == 1) {
                                w = w * (1f - splitX);
                                h = h * splitY;
                            } else if (i == 2) {
                                w = w * splitX;
                                h = h * (1f - splitY);
                            } else if (i == 3) {
                                w = w * (1f - splitX);
                                h = h * (1f - splitY);
                            }
                        }
                        aspectRatioArray[i] = w / h;
                        Matrix.perspectiveM(projectionMatrixArray[i], 0, FOVY, aspectRatioArray[i], Z_NEAR, Z_FAR); // specify projection matrix
                    }
                }
            } else {
                // A zoomed panel fills the whole surface, so its aspect is W/H.
                aspectRatio = ((float) viewBoundsWidth * 1) / (float) viewBoundsHeight;
                Matrix.setIdentityM(modelMatrixArray[splitFocus], 0);
                Matrix.rotateM(modelMatrixArray[splitFocus], 0, roll * rad2deg + 180, 1, 0, 0);
                Matrix.rotateM(modelMatrixArray[splitFocus], 0, latArray[splitFocus] + pitch * rad2deg, 0, 0, -1);
                Matrix.rotateM(modelMatrixArray[splitFocus], 0, degree * splitFocus + 180 + lonArray[splitFocus] - yaw * rad2deg, 0, 1, 0);
            }


        } else {

            if (vrEnabled) {
                aspectRatio = ((float) viewBoundsWidth / 2f) / (float) viewBoundsHeight;
            } else {
                aspectRatio = ((float) viewBoundsWidth * 1) / (float) viewBoundsHeight;
            }

            // update spherical world matrix
            Matrix.setIdentityM(modelMatrix, 0); // must reset model matrix because matrix rotation is cumulative
            Matrix.rotateM(modelMatrix, 0, roll * rad2deg + 180, 1, 0, 0);
            Matrix.rotateM(modelMatrix, 0, lat + pitch * rad2deg, 0, 0, -1);
            Matrix.rotateM(modelMatrix, 0, lon + 180 - yaw * rad2deg, 0, 1, 0);
        }

        // The shared projection uses whichever aspectRatio the branch above chose, with the
        // possibly animated FOVY.
        Matrix.perspectiveM(projectionMatrix, 0, FOVY, aspectRatio, Z_NEAR, Z_FAR); // specify projection matrix
    }

    /**
     * Distance follows v·t − a·t²/2 and is recomputed from the start angles, not added to them.
     * For v=5000 px/s and a≈27,798 px/s², the fling lasts about 180 ms and travels v²/2a ≈ 450 px,
     * which times 0.15 turns the view about 67 degrees.
     */
    private void updateFling() {
        if (!flingFinished) {
            float timePassed = AnimationUtils.currentAnimationTimeMillis() - flingStartTime;
            float timePassedSeconds = timePassed / 1000;
            float distance = (flingVelocity * timePassedSeconds)
                    - (mDeceleration * timePassedSeconds * timePassedSeconds / 2.0f);

            if (splitScreen) {
                // With linkage on and every panel visible, all panels turn together; otherwise
                // only the focused panel moves.
                if (splitSelected == visibleSize && splitSync) {
                    for (int i=0; i<visibleSize; i++) {
                        lonArray[i] = startLonArray[i] + distance * coeffLon * DRAG_FRICTION;
                        latArray[i] = startLatArray[i] + distance * coeffLat * DRAG_FRICTION;
                    }
                } else {
                    lonArray[splitFocus] = startLonArray[splitFocus] + distance * coeffLon * DRAG_FRICTION;
                    latArray[splitFocus] = startLatArray[splitFocus] + distance * coeffLat * DRAG_FRICTION;
                }
            } else {
                lon = startLon + distance * coeffLon * DRAG_FRICTION;
                lat = startLat + distance * coeffLat * DRAG_FRICTION;
            }

            // Ends when the speed v − a·t would reach zero, which is the moment the distance stops
            // growing.
            if (timePassed >= flingDuration) {
                flingFinished = true;
                if (rendererCallback != null) {
                    rendererCallback.onAnimationEnd();
                }
            }
        }
    }

    /**
     * Moves the dividers between their from and to fractions with the same 250 ms timing as the
     * view animation.
     */
    private void updateSplit() {
        if (doSplitAnimation) {
            int delta = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
            float r = interpolator.getInterpolation((float)delta / (float) ANIMATION_DURATION);
            splitX = fromX + r * (toX - fromX);
            splitY = fromY + r * (toY - fromY);
            if (delta >= ANIMATION_DURATION) {
                doSplitAnimation = false;
                if (rendererCallback != null) {
                    rendererCallback.onAnimationEnd();
                }
            }
        }
    }

    /**
     * Creates a new texture and uploads level 0 of the bitmap to GL_TEXTURE_2D. The caller must
     * delete any previous mediaTextureId first, as the photo path in onDrawFrame does.
     */
    @Override
    public void getImageTexture(Bitmap bitmap) {
        mediaTextureId = GLHelpers.generateTexture(GLES20.GL_TEXTURE0);
        //参数target ：GL_TEXTURE_2D ，
        //参数level设置纹理的级别，只有单一版本时为0，
        //参数image为一个Android Bitmap ，
        //参数border 为0。
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap, GLES20.GL_UNSIGNED_BYTE, 0);
        GLHelpers.checkGlError("glTexImage2D");
    }

    /**
     * Deletes any earlier logo texture before creating the new one, so repeated calls keep a
     * single logo texture; it must run on the GL thread.
     */
    public void getLogoTexture(Bitmap bitmap) {
        if (logoTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[] {logoTextureId}, 0);
        }
        logoTextureId = GLHelpers.generateTexture(GLES20.GL_TEXTURE0);//设置单一（GL_TEXTURE0）纹理
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,0,GLES20.GL_RGBA, bitmap, GLES20.GL_UNSIGNED_BYTE, 0);
        GLHelpers.checkGlError("glTexImage2D");
    }

    @Override
    public boolean getSplitStatus() {
        // True when every panel is visible, false while one panel is zoomed.
        return splitSelected == visibleSize;
    }

    /**
     * Only acts in split mode: it picks the panel under the tap through onDown, then toggles that
     * panel's zoom.
     */
    @Override
    public void onDoubleTap(PointF point) {
        if (splitScreen) {
            onDown(point.x, point.y);
            onSplitMode();
        }
    }

    /**
     * Touch y is measured from the top, and (H − y) < H/2 holds for touches in the lower half,
     * which match panel 0 (or 0 and 1 in the grid). With H=1920 and y=1500, for example, 420 < 960
     * picks the bottom. Any touch also stops a running fling.
     */
    @Override
    public void onDown(float x, float y) {
        if (splitScreen) {
            // select the split panel under the finger
            if (splitSelected < visibleSize) {
                splitFocus = splitSelected;
            } else {
                if (visibleSize == 2) {
                    if (((float)viewBoundsHeight - y) < ((float)viewBoundsHeight / 2f)) {
                        splitFocus = 0;
                    } else {
                        splitFocus = 1;
                    }
                } else {
                    if (((float)viewBoundsHeight - y) < ((float)viewBoundsHeight / 2f)) {
                        if (x < ((float)viewBoundsWidth / 2f)) {
                            splitFocus = 0;
                        } else {
                            splitFocus = 1;
                        }
                    } else {
                        if (x < ((float)viewBoundsWidth / 2f)) {
                            splitFocus = 2;
                        } else {
                            splitFocus = 3;
                        }
                    }
                }
            }

            pendingCameraUpdate = true;
            flingFinished = true;
        }
    }

    /**
     * The update order matters: the animations and the fling set angles, scale and FOV first, so
     * that updateCamera builds this frame's matrices from the latest values before any draw path
     * runs.
     */
    @Override
    public void onDrawFrame() {
        if (!frameAvailable && !pendingCameraUpdate) {
            return;
        }

        // do animation, update any 3D transform matrices here
        updateAnimation();
        updateSplit();
        updateFling();
        updateCamera();

        if (vrEnabled) {
            onDrawVR();
        } else if (splitScreen) {
            // update split mode 2x2
            onDrawSplit();

            // draw guide line for split mode
            onDrawLine();
        } else {
            // normal mode and update model matrix
            onDrawNormal();
        }

        if (pendingCameraUpdate && !doAnimation) {

        }
    }

    @Override
    public void onFling(float velocityX, float velocityY) {
        // Speed is the length of the velocity vector, and the duration in milliseconds is the time
        // until deceleration brings it to zero.
        flingVelocity = (float) Math.hypot(velocityX, velocityY);
        flingDuration = flingVelocity / mDeceleration * 1000;
        flingStartTime = AnimationUtils.currentAnimationTimeMillis();

        // Saves the angles the fling starts from, since updateFling recomputes each frame's angles
        // from these values rather than adding to them.
        if (splitScreen) {
            if (splitSelected == visibleSize && splitSync) {
                for (int i=0; i<visibleSize; i++) {
                    startLonArray[i] = lonArray[i];
                    startLatArray[i] = latArray[i];
                }
            } else {
                startLonArray[splitFocus] = lonArray[splitFocus];
                startLatArray[splitFocus] = latArray[splitFocus];
            }
        } else {
            startLon = lon;
            startLat = lat;
        }

        // Unit direction of the fling. A zero speed falls back to 1 but also gives zero duration
        // and zero distance, so no angle changes.
        coeffLon = flingVelocity == 0 ? 1f : velocityX / flingVelocity;
        coeffLat = flingVelocity == 0 ? 1f : velocityY / flingVelocity;

        pendingCameraUpdate = true;
        flingFinished = false;

        if (rendererCallback != null) {
            rendererCallback.onAnimationStart();
        }
    }

    public void onFrameAvailable() {
        frameAvailable = true;
    }

    /**
     * When on, scrolls and flings move every visible panel together instead of only the focused
     * one.
     */
    @Override
    public void onLinkage(boolean enabled) {//联动打开或关闭
        splitSync = enabled;
    }

    public void onLogoChanged(int enabled, int logoType) {
        Log.d(TAG, "onLogoChanged enabled: " + enabled + " type: " + logoType);
        // Any nonzero value enables the logo.
        this.logoEnabled = enabled != 0;
        this.logoType = logoType;
        pendingCameraUpdate = true;
    }

    public void onMode() {
        onPanoMode((projectionMode + 1) % SUM_MODE);
    }

    /**
     * VR and split screen are exclusive: enabling VR turns split screen off and moves the first
     * eye to −IPD, and disabling VR turns split screen back on and centres the eye. The half-width
     * aspect set here is replaced by updateCamera on the next frame.
     */
    @Override
    public void onPanoEnableVR(boolean enabled) {
        if (vrEnabled == enabled) {
            return;
        }

        vrEnabled = enabled;
        if (vrEnabled) {
            splitScreen = false;
            clon = -IPD;
        } else {
            splitScreen = true;
            clon = 0;
        }

        aspectRatio = ((float) viewBoundsWidth * 1 / 2) / (float) viewBoundsHeight;
        pendingCameraUpdate = true;
        flingFinished = true;
    }

    /**
     * Starts a 250 ms animation from the current FOV, scale and angles to the new mode's targets
     * and installs that mode's scale limits; a running fling is stopped.
     */
    @Override
    public void onPanoMode(int mode) {
        projectionMode = mode;
        toFOVY = getFOVYBySize(viewBoundsWidth, viewBoundsHeight);

        if (projectionMode == MODE_PANORAMA) {
            toScale = 0.5f;
            toLon = 0f;
            toLat = 0f;
            scaleMax = 1.5f;
            scaleMin = 0.2f;
            scaleMaxThreshold = 2.0f;
            scaleMinThreshold = 0.1f;
        } else if (projectionMode == MODE_PLANET) {
            toScale = 1f;
            toLon = 0f;
            toLat = 85f;
            scaleMax = 1f;
            scaleMin = 0.2f;
            scaleMaxThreshold = 1.05f;
            scaleMinThreshold = 0.1f;
        } else {
            // fish eye mode
            toScale = 2f;
            toLon = 0f;
            toLat = 0f;
            scaleMax = 2.5f;
            scaleMin = 1.75f;
            scaleMaxThreshold = 3f;
            scaleMinThreshold = 1.5f;
        }

        // Reducing the angles modulo 360 keeps the animation to the target shorter than a full
        // turn; lon=725, for example, becomes 5 and animates from 5 to 0.
        lon = lon % 360;
        lat = lat % 360;

        doAnimation = true;

        if (rendererCallback != null) {
            rendererCallback.onAnimationStart();
        }

        fromFOVY = FOVY;
        fromScale = scale;
        // yaw is taken out of fromLon, and pitch added to fromLat, because updateAnimation adds
        // them back each frame.
        fromLon = lon - yaw * rad2deg;
        fromLat = lat + pitch * rad2deg;
        startTime = AnimationUtils.currentAnimationTimeMillis();

        pendingCameraUpdate = true;
        flingFinished = true;
    }

    @Override
    public void onScale(float scaleFactor, PointF focusPoint) {
        Log.d(TAG, "onScale : " + scaleFactor);
        // A factor above 1 lowers scale, moving the camera toward the centre. Panorama applies the
        // factor twice, so 1.1 divides scale by 1.21. The result is clamped at once to
        // [scaleMinThreshold, scaleMaxThreshold], and onScaleEnd springs it back within limits.
        this.scale *= 1/scaleFactor;
        if (projectionMode == MODE_PANORAMA) {
            this.scale *= 1/scaleFactor;//全景模式下缩放加倍
        }
        this.scale = Math.min(this.scale, scaleMaxThreshold);
        this.scale = Math.max(this.scale, scaleMinThreshold);

        pendingCameraUpdate = true;
        flingFinished = true;
    }

    /**
     * If the pinch left scale outside [scaleMin, scaleMax], animates it back to the nearer limit
     * while FOV and angles stay put; in panorama, for example, 1.8 springs back to 1.5.
     */
    @Override
    public void onScaleEnd() {
        if (scale > scaleMax || scale < scaleMin) {
            fromFOVY = toFOVY = FOVY;
            fromScale = this.scale;
            if (fromScale > scaleMax) {
                toScale = scaleMax;
            } else {
                toScale = scaleMin;
            }
            fromLon = toLon = lon;
            fromLat = toLat = lat;
            fromRoll = toRoll = roll;
            doAnimation = true;
            doRegulateAnimation = false;
            startTime = AnimationUtils.currentAnimationTimeMillis();
        }
    }

    @Override
    public void onScaleBegin() {
    }

    /**
     * Each pixel of scroll turns the view 0.15 degrees, with longitude moving opposite to
     * distanceX; a 100 px horizontal drag changes longitude by 15 degrees.
     */
    @Override
    public void onScroll(float distanceX, float distanceY) {//手势滑动，拖动回调
        if (splitScreen) {
            if (splitSelected == visibleSize && splitSync) {//联动
                for (int i = 0; i < visibleSize; i++) {
                    lonArray[i] += distanceX * SCROLL_FRICTION * -1f;
                    latArray[i] += distanceY * SCROLL_FRICTION;
                }
            } else {//单独
                lonArray[splitFocus] += distanceX * SCROLL_FRICTION * -1f;
                latArray[splitFocus] += distanceY * SCROLL_FRICTION;
            }
        } else {
            lon += distanceX * SCROLL_FRICTION * -1f;
            lat += distanceY * SCROLL_FRICTION;
        }
        pendingCameraUpdate = true;//相机更新
        flingFinished = true;
    }

    /**
     * Type 1 arms firstEvent. The next type 0 subtracts the reading from lat and lon, which
     * cancels the pitch and yaw added when the model matrix is built, so the view does not jump.
     * Any other type folds the current orientation into lat and lon before the sensor values are
     * cleared.
     */
    @Override
    public void onSensor(int type, float yaw, float pitch, float roll) {//角度感应器
        if (type == 1) {
            firstEvent = true;
        } else if (type == 0) {
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
            if (firstEvent) {
                firstEvent = false;
                if (splitScreen) {
                    for (int i=0; i<visibleSize; i++) {
                        latArray[i] -= this.pitch * rad2deg;
                        lonArray[i] += this.yaw * rad2deg;
                    }
                } else {
                    lat -= pitch * rad2deg;
                    lon += yaw * rad2deg;
                }
            }
        } else {
            if (splitScreen) {
                for (int i=0; i<visibleSize; i++) {
                    latArray[i] += this.pitch * rad2deg;
                    lonArray[i] -= this.yaw * rad2deg;
                }
            } else {
                lat += this.pitch * rad2deg;
                lon -= this.yaw * rad2deg;
            }

            if (doRegulateAnimation) {
                this.pitch = 0;
                this.yaw = 0;
                fromFOVY = toFOVY = FOVY;
                fromScale = toScale = scale;
                fromLon = toLon = lon;
                fromLat = toLat = lat;
                toRoll = 0;
                fromRoll = this.roll;
                doAnimation = true;
                doRegulateAnimation = true;
                startTime = AnimationUtils.currentAnimationTimeMillis();
            } else {
                this.roll = 0;
                this.pitch = 0;
                this.yaw = 0;
            }
        }

        pendingCameraUpdate = true;
    }

    /**
     * Toggles between all panels and the focused one by animating the divider. With four panels
     * and focus 0 (bottom-left), the divider moves from (0.5,0.5) to (1,1) until panel 0 fills the
     * surface; leaving the zoom plays this in reverse. Two panels move only splitY, to 1 for the
     * bottom panel and 0 for the top one.
     */
    public void onSplitMode() {
        if (splitSelected == visibleSize) {
            splitSelected = splitFocus;
            if (visibleSize == 4) {
                fromX = 0.5f;
                fromY = 0.5f;
                if (splitFocus == 0) {
                    toX = 1f;
                    toY = 1f;
                } else if (splitFocus == 1) {
                    toX = 0f;
                    toY = 1f;
                } else if (splitFocus == 2) {
                    toX = 1f;
                    toY = 0f;
                } else {
                    toX = 0f;
                    toY = 0f;
                }
            } else {
                fromX = 0;
                fromY = 0.5f;
                toX = 0;
                if (splitFocus == 0) {
                    toY = 1f;
                } else {
                    toY = 0f;
                }
            }
        } else {
            splitSelected = visibleSize;
            if (visibleSize == 4) {
                if (splitFocus == 0) {
                    fromX = 1f;
                    fromY = 1f;
                } else if (splitFocus == 1) {
                    fromX = 0f;
                    fromY = 1f;
                } else if (splitFocus == 2) {
                    fromX = 1f;
                    fromY = 0f;
                } else {
                    fromX = 0f;
                    fromY = 0f;
                }
                toX = 0.5f;
                toY = 0.5f;
            } else {
                fromX = 0;
                if (splitFocus == 0) {
                    fromY = 1f;
                } else {
                    fromY = 0f;
                }
                toX = 0;
                toY = 0.5f;
            }
        }

        // Starting the split animation resets startTime, which the view animation also uses.
        doSplitAnimation = true;

        if (rendererCallback != null) {
            rendererCallback.onAnimationStart();
        }

        startTime = AnimationUtils.currentAnimationTimeMillis();
        pendingCameraUpdate = true;
        flingFinished = true;
    }

    /**
     * Ignores a repeated size. A landscape or square surface gets the four-panel grid and a
     * portrait one gets two panels; any zoomed panel is dropped. FOV is reset at once, without
     * animation, for the current mode.
     */
    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.d(TAG, "onSurfaceChanged w: " + width + ", h: " + height);
        if (viewBoundsWidth == width && viewBoundsHeight == height) {
            return;
        }
        viewBoundsWidth = width;
        viewBoundsHeight = height;

        if (viewBoundsWidth >= viewBoundsHeight) {
            visibleSize = 4;
            splitSelected = 4;
        } else {
            visibleSize = 2;
            splitSelected = 2;
        }

        // provide rendering bounds, notice that display bounds could get changed, too.
        GLES20.glViewport(0, 0, viewBoundsWidth, viewBoundsHeight);
        GLHelpers.checkGlError("glViewport");

        if (splitScreen) {
            aspectRatio = visibleSize == 2 ? ((float) viewBoundsWidth * 1) / ((float) viewBoundsHeight / 2) : ((float) viewBoundsWidth * 1) / (float) viewBoundsHeight;
        } else {
            if (vrEnabled) {
                aspectRatio = ((float) viewBoundsWidth / 2f) / (float) viewBoundsHeight;
            } else {
                aspectRatio = ((float) viewBoundsWidth * 1) / (float) viewBoundsHeight;
            }
        }

        FOVY = getFOVYBySize(viewBoundsWidth, viewBoundsHeight);
        Matrix.perspectiveM(projectionMatrix, 0, FOVY, aspectRatio, Z_NEAR, Z_FAR); // specify projection matrix

        pendingCameraUpdate = true;
    }

    /**
     * Applies the same layout rules as onSurfaceChanged, then builds the GL objects. The view and
     * texture matrices start as identity until the first updateCamera replaces the views.
     */
    @Override
    public void onSurfaceCreated(int width, int height) {
        Log.d(TAG, "onSurfaceCreated w: " + width + ", h: " + height);

        viewBoundsWidth = width;
        viewBoundsHeight = height;

        if (viewBoundsWidth >= viewBoundsHeight) {
            visibleSize = 4;
            splitSelected = 4;
        } else {
            visibleSize = 2;
            splitSelected = 2;
        }

        // load shader and prepare for OpenGL
        createRenderer();

        // provide rendering bounds, notice that display bounds could get changed, too.
        GLES20.glViewport(0, 0, viewBoundsWidth, viewBoundsHeight);//显示视图大小  绘制区域的宽高
        GLHelpers.checkGlError("glViewport");

        if (splitScreen) {
            aspectRatio = visibleSize == 2 ? ((float) viewBoundsWidth * 1) / ((float) viewBoundsHeight / 2) : ((float) viewBoundsWidth * 1) / (float) viewBoundsHeight;
        } else {
            if (vrEnabled) {//vr
                aspectRatio = ((float) viewBoundsWidth / 2f) / (float) viewBoundsHeight;
            } else {
                aspectRatio = ((float) viewBoundsWidth * 1) / (float) viewBoundsHeight;
            }
        }

        FOVY = getFOVYBySize(viewBoundsWidth, viewBoundsHeight);//视野
        Matrix.perspectiveM(projectionMatrix, 0, FOVY, aspectRatio, Z_NEAR, Z_FAR); // specify projection matrix

        Matrix.setIdentityM(viewMatrix, 0);//设置初始单位矩阵
        Matrix.setIdentityM(viewMatrix2, 0);
        Matrix.setIdentityM(mediaTextureMatrix, 0);

        GLES20.glClearColor(0.1882353f, 0.19607843f, 0.24705882f, 1.0f); // background color
        Log.d(TAG, "onSurfaceCreated");
    }

    /**
     * Frees every texture that exists and releases the three programs. It clears both draw flags,
     * so onDrawFrame returns early until onFrameAvailable or a gesture sets one again.
     */
    @Override
    public void onSurfaceDestroyed() {
        if (mediaTextureId != -1) {
            int[] tId = new int[] {mediaTextureId};
            GLES20.glDeleteTextures(1, tId, 0);
            mediaTextureId = -1;
        }

        if (mediaTextureY != -1) {
            int[] tId = new int[] {mediaTextureY};
            GLES20.glDeleteTextures(1, tId, 0);
            mediaTextureY = -1;
        }

        if (mediaTextureU != -1) {
            int[] tId = new int[] {mediaTextureU};
            GLES20.glDeleteTextures(1, tId, 0);
            mediaTextureU = -1;
        }

        if (mediaTextureV != -1) {
            int[] tId = new int[] {mediaTextureV};
            GLES20.glDeleteTextures(1, tId, 0);
            mediaTextureV = -1;
        }

        if (logoTextureId != -1) {
            int[] tId = new int[] {logoTextureId};
            GLES20.glDeleteTextures(1, tId, 0);
            logoTextureId = -1;
        }

        frameAvailable = false;
        pendingCameraUpdate = false;

        if (shaderProgramShape != null) {
            shaderProgramShape.release();
        }
        if (shaderProgramVideo != null) {
            shaderProgramVideo.release();
        }
        if (shaderProgramPhoto != null) {
            shaderProgramPhoto.release();
        }
    }

    @Override
    public void setBig() {
        mIsBig = true;
    }

    @Override
    public void setCallback(RendererCallback callback) {
        rendererCallback = callback;
    }

    @Override
    public void setFrameSize(int width, int height) {
        this.frameWidht = width;
        this.frameHeight = height;
    }

    @Override
    public void setMediaType(int type) {
        mMediaType = type;
    }

    /**
     * The bitmap is uploaded on the next photo draw and then recycled and dropped, so the caller
     * must not use it after handing it over.
     */
    @Override
    public void setPhoto(Bitmap bmp) {
        this.mBmp = bmp;
    }

    @Override
    public void setRotate(int degree) {
        mRotateDegree = degree;
    }

    /**
     * Builds MVP as projection × view × model and clears colour and depth, which the scissor box
     * limits to the current panel in split and VR modes. In video mode rendererCallback fills the
     * three plane textures and is called without a null check, so it must be set; a return of 0
     * skips the draw.
     */
    private void onDrawFrame(float[] textMatrix, float[] modelMatrix, float[] viewMatrix, float[] projectionMatrix) {
        // combined world-view-projection matrix calculation.
        Matrix.multiplyMM(pvMatrix, 0, projectionMatrix, 0, viewMatrix, 0); // get pv matrix, we store result in pvMatrix
        Matrix.multiplyMM(mvpMatrix, 0, pvMatrix, 0, modelMatrix, 0); // mvp matrix

        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glClearColor(0.1882353f, 0.19607843f, 0.24705882f, 1.0f); // background color
        // onDrawLogo may leave counter-clockwise front faces, so clockwise is restored before the
        // sphere is drawn.
        GLES20.glFrontFace(GLES20.GL_CW); // cull face

        int aPositionLocation, aTextureCoordLocation, uTextureMatrixLocation, uMVPMatrixLocation;
        if (mMediaType == 0) {
            GLES20.glUseProgram(shaderProgramVideo.getShaderHandle());
            if (rendererCallback.onDrawFrame(mediaTextureY, mediaTextureU, mediaTextureV) == 0) return; // nothing to draw when the callback returns 0

            GLES20.glUniform1i(uSampleYLocation, 0);
            GLES20.glUniform1i(uSampleULocation, 1);
            GLES20.glUniform1i(uSampleVLocation, 2);

            aPositionLocation = aPositionLocationVideo;
            aTextureCoordLocation = aTextureCoordLocationVideo;
            uTextureMatrixLocation = uTextureMatrixLocationVideo;
            uMVPMatrixLocation = uMVPMatrixLocationVideo;


        } else {
            GLES20.glUseProgram(shaderProgramPhoto.getShaderHandle());
            // A photo texture is (re)built when none exists or a new bitmap is waiting, and the
            // old texture is deleted before the new one is created. With neither a texture nor a
            // bitmap, nothing is drawn.
            if (mediaTextureId == -1 || null != mBmp) {
                if (mBmp == null) {
                    return;
                }
                if (mediaTextureId != -1) {
                    GLES20.glDeleteTextures(1, new int[]{mediaTextureId}, 0);
                }
                getImageTexture(mBmp);
                setFrameSize(mBmp.getWidth(), mBmp.getHeight());
                mBmp.recycle();
                mBmp = null;
            }

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mediaTextureId);
            GLES20.glUniform1i(uTextureLocationPhoto, 0);

            aPositionLocation = aPositionLocationPhoto;
            aTextureCoordLocation = aTextureCoordLocationPhoto;
            uTextureMatrixLocation = uTextureMatrixLocationPhoto;
            uMVPMatrixLocation = uMVPMatrixLocationPhoto;

        }

        // pass vertex data and related transform matrices to shader
        GLES20.glEnableVertexAttribArray(aPositionLocation);
        GLES20.glVertexAttribPointer(aPositionLocation, 3, GLES20.GL_FLOAT, false, sphere.getVerticesStride(), sphere.getVertices());
        GLHelpers.checkGlError("glVertexAttribPointer");
        // texture coordinates start at offset 3 of each vertex
        GLES20.glEnableVertexAttribArray(aTextureCoordLocation);
        // Same interleaved layout as the logo meshes: three position floats, then two texture
        // floats starting at offset 3 of each vertex.
        GLES20.glVertexAttribPointer(aTextureCoordLocation, 2, GLES20.GL_FLOAT, false, sphere.getVerticesStride(), sphere.getVertices().duplicate().position(3)); // use duplicate() to avoid overriding the position that getVertices holds
        GLHelpers.checkGlError("glVertexAttribPointer");
        // uniform data passed to vertex shader
        GLES20.glUniformMatrix4fv(uTextureMatrixLocation, 1, false, textMatrix, 0);
        GLES20.glUniformMatrix4fv(uMVPMatrixLocation, 1, false, mvpMatrix, 0); // 3D uniform for 3D vertex data

        // render sphere geometry
        for (int i = 0; i < sphere.getNumIndices().length; i++) {
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, sphere.getNumIndices()[i], GLES20.GL_UNSIGNED_SHORT, sphere.getIndices()[i]);//根据模型顶点渲染图像
        }
    }
}
