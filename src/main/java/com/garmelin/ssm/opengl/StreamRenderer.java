package com.garmelin.ssm.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.garmelin.ssm.R;
import com.garmelin.ssm.TheApp;
import com.garmelin.ssm.util.Tools;
import com.samsung.techwin.ssm.util.Utils;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL viewerмқҳ surface renderingмқ„ мң„н•ң class
 */
public class StreamRenderer implements GLSurfaceView.Renderer {
    /** DEBUG Tag */
    private static final String TAG = "StreamRenderer";
    /** OpenGL 3D м—°мӮ°мқ„ мң„н•ң ModelMatrix л¬ёмһҗм—ҙ */
    private static final String UNIFORM_MODEL_MAT = "u_ModelMatrix";
    /** OpenGL 3D м—°мӮ°мқ„ мң„н•ң Position attribute л¬ёмһҗм—ҙ */
    private static final String ATTRIB_POSITION = "a_Position";
    /** OpenGL 3D м—°мӮ°мқ„ мң„н•ң ColorUniform л¬ёмһҗм—ҙ */
    private static final String UNIFORM_COLOR = "u_Color";
    /** OpenGL 3D м—°мӮ°мқ„ мң„н•ң TextureCoordinate attribute л¬ёмһҗм—ҙ */
    private static final String ATTRIB_TEXCOORD = "a_TexCoordinate";
    /** OpenGL 3D м—°мӮ°мқ„ мң„н•ң TextureUniform л¬ёмһҗм—ҙ */
    private static final String UNIFORM_TEXTURE = "u_Texture";
    /** Portrait projection의 top 값 */
    private static final float PORTRAIT_PROJECTION_TOP = 1.6666666f;

    /**
     * Used for resources and for dip-to-pixel conversion.
     */
    protected Context context;

    protected AbstractGLStreamView glSurfaceView;

    /** OpenGL 3D м—°мӮ°мқ„ мң„н•ң texture program мҪ”л“ңмқҳ handle к°’ */
    protected int textureProgramHandle;
    /** OpenGL 3D м—°мӮ°мқ„ мң„н•ң frame drawer program мҪ”л“ңмқҳ handle к°’ */
    protected int frameProgramHandle;
    /** OpenGL 3D м—°мӮ°мқ„ мң„н•ң model matrix мҪ”л“ңмқҳ handle к°’ */
    protected int modelMatrixHandle;
    /** OpenGL 3D м—°мӮ°мқ„ мң„н•ң position (frame drawer) мҪ”л“ңмқҳ handle к°’ */
    protected int positionHandle;
    /** OpenGL 3D м—°мӮ°мқ„ мң„н•ң color (frame drawer) мҪ”л“ңмқҳ handle к°’ */
    protected int colorUniformHandle;
    /** OpenGL 3D м—°мӮ°мқ„ мң„н•ң texture coordinate мҪ”л“ңмқҳ handle к°’ */
    protected int texCoordinateHandle;
    /** OpenGL 3D м—°мӮ°мқ„ мң„н•ң texture uniform мҪ”л“ңмқҳ handle к°’ */
    protected int texUniformHandle;

    /** Status bar height + Top view(back button)мқҳ мҙқ height мқҳ pixel м Ғмҡ© к°’ */
    protected int topBlankHeight;


    /* Store the model matrix. This matrix is used to move models from object space (where each model can be thought
   * of being located at the center of the universe) to world space. */
    protected float[] modelMatrix = new float[16];
    protected float[] projectionMatrix = new float[16];
    /** Video лҶ“м№ң modelмқ„ ліҙкҙҖ n by n layout кё°л°ҳ OpenGL position мң„м№ҳ м§Җм • */
    protected ArrayList<StreamMesh> streamMeshList = null;


    public StreamRenderer(Context context, AbstractGLStreamView glSurfaceView, ArrayList<StreamMesh> streamMeshList) {
        this.context = context;
        this.glSurfaceView = glSurfaceView;
        this.streamMeshList = streamMeshList;
        // Height taken up above the video area, in pixels: the status bar plus 70 dp.
        this.topBlankHeight = TheApp.getStatusBarHeight() + Tools.getDipToPixel(context, 70);
    }

    /* ============================================================================================
     * Renderer Overrides
     * ============================================================================================
     */

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Utils.dLog(TAG, "onSurfaceCreated()");

        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);

        // This blend mode expects textures with premultiplied alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_BLEND);

        // Create texture mesh data, compile shader, and get its program handle
        String[] textureProgramAttribArray = {ATTRIB_POSITION, ATTRIB_TEXCOORD};
        textureProgramHandle = ShaderTools.getShaderProgramHandle(context, R.raw.texture_vertex_shader, R.raw.texture_fragment_shader, textureProgramAttribArray);

        // set the program
        GLES20.glUseProgram(textureProgramHandle);
        // get all handles of program
        modelMatrixHandle = GLES20.glGetUniformLocation(textureProgramHandle, UNIFORM_MODEL_MAT);
        // These handles come from the texture program; the lines below reuse modelMatrixHandle and
        // positionHandle for the frame program, so the texture values must be handed to
        // AbstractMesh before they are overwritten.
        texUniformHandle = GLES20.glGetUniformLocation(textureProgramHandle, UNIFORM_TEXTURE);
        positionHandle = GLES20.glGetAttribLocation(textureProgramHandle, ATTRIB_POSITION);
        texCoordinateHandle = GLES20.glGetAttribLocation(textureProgramHandle, ATTRIB_TEXCOORD);
        AbstractMesh.updateHandles(textureProgramHandle, positionHandle, texCoordinateHandle, texUniformHandle, modelMatrixHandle);

        // Create frame drawer mesh data, compile shader, and get its program handle
        String[] frameProgramAttribArray = {ATTRIB_POSITION};
        frameProgramHandle = ShaderTools.getShaderProgramHandle(context, R.raw.frame_vertex_shader, R.raw.frame_fragment_shader, frameProgramAttribArray);
        // set the program
        GLES20.glUseProgram(frameProgramHandle);
        // get all handles of program
        modelMatrixHandle = GLES20.glGetUniformLocation(frameProgramHandle, UNIFORM_MODEL_MAT);
        colorUniformHandle = GLES20.glGetUniformLocation(frameProgramHandle, UNIFORM_COLOR);
        positionHandle = GLES20.glGetAttribLocation(frameProgramHandle, ATTRIB_POSITION);
        FrameMesh.updateHandles(frameProgramHandle, positionHandle, colorUniformHandle, modelMatrixHandle);

        // Initialize common resources
        StreamMesh.initBitmaps(context, glSurfaceView.streamCountFactor);
        IconMesh.initIcons(context, glSurfaceView.streamCountFactor);
        DigitalZoomMesh.initOnSurfaceCreated(context);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Utils.dLog(TAG, "onSurfaceChanged()");

        boolean isLandscape = width > height;
        // Portrait puts a 4:3 video area just below the top blank; for example, with width 1080,
        // height 1920 and blank 300, viewHeight is 810 and viewY is 810.
        int viewY = isLandscape ? 0 : height - topBlankHeight - width*3/4;
        int viewHeight = isLandscape ? height : width*3/4;

        if (isLandscape) {
            // Landscape uses the whole surface with an identity projection.
            Matrix.setIdentityM(projectionMatrix, 0);
            GLES20.glViewport(0, viewY, width, viewHeight);
        }
        else {
            // We use 4 by 3 aspect ratio
            Matrix.orthoM(projectionMatrix, 0,
                    // left, right
                    -1f, 1f,
                    // botton, top
                    -1f, PORTRAIT_PROJECTION_TOP,
                    // znear, zfar
                    -1f, 1f);
            // The viewport is square (width by width), and the ortho top of 5/3 squeezes the -1..1
            // range into the lower 3/4 of the square, so content fills the 4:3 area.
            GLES20.glViewport(0, viewY, width, width);
        }

        // Set surface view variables
        glSurfaceView.viewWidth = width;
        glSurfaceView.viewHeight = viewHeight;
        // Distance from the top of the surface to the bottom of the viewport, in pixels.
        glSurfaceView.pixelOriginY = height - viewY;
        // Set directly the static variables related to orientation of objects
        AbstractMesh.setOrientation(isLandscape);

        // Update variables related to size of OpenGL position(eg. width, height)
        IconMesh.updateIconVariables(width, viewHeight);
        TextMesh.updateOnSurfaceChanged(context, width, viewHeight, glSurfaceView.streamCountFactor);
        DigitalZoomMesh.updateOnSurfaceChanged(context, width, viewHeight);

        DigitalZoomControl zoomCtrl = DigitalZoomControl.getInstance();
        zoomCtrl.setDisplaySize(width, viewHeight);

        for(StreamMesh streamMesh : streamMeshList){
            streamMesh.updateIconPositions();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Initialize model matrix for translation & rotation of all objects
        Matrix.setIdentityM(modelMatrix, 0);

        // Render only the single channel if one is set
        for (StreamMesh streamMesh : streamMeshList) {
            // A single-channel mesh is drawn alone, and the first one found wins.
            if(streamMesh.isSingleChannel) {
                streamMesh.render(modelMatrix, projectionMatrix);
                return;
            }
        }
        for(StreamMesh streamMesh : streamMeshList)
            streamMesh.render(modelMatrix, projectionMatrix);
    }
}
