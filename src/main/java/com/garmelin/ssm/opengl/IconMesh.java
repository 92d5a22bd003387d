package com.garmelin.ssm.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.garmelin.ssm.R;
import com.garmelin.ssm.util.TimeDelta;
import com.samsung.techwin.ssm.util.Utils;

import java.nio.FloatBuffer;

/**
 * OpenGL viewer에 Network, Favorite 또는 Lock 이미지를 출력하기 위한 class
 */
public class IconMesh extends AbstractMesh {
    /** DEBUG Tag */
    private static final String TAG = "IconMesh";
    /** Icon과 surface 우측 경계와의 거리 */
    private static final float SIDE_PADDING_PIXELS = 5f;
    /** Icon과 surface 하단 경계와의 거리 */
    private static final float BOTTOM_PADDING_PIXELS = 8f;


    /** Icon들이 출력되는 Surface의 texture 다양성을 지원하기 위한 texture 좌표 설정 */
    private static FloatBuffer texCoordBuffer;
    /** Net icon의 OpenGL position buffer */
    private FloatBuffer netPosBuffer;
    /** Fav icon의 OpenGL position buffer */
    private FloatBuffer favPosBuffer;
    /** Sec icon의 OpenGL position buffer */
    private FloatBuffer secPosBuffer;

    /** Icons의 texture handle array <br> [0]:net icon1, [1]:net icon2, [2]:net icon3, [3]:fav icon, [4]:sec icon */
    private static int[][] iconsTextureHandle = new int[5][];
    /** 화면 하단으로부터 Icon들이 lift up 되어 위치하는 pixel 값 */
    private static float liftUpPixels = 0f;

    /** 현재 화면 형태(single or multi)에 따른 icon의 사이즈 */
    private static float iconSizePixelsCurrent = 0f;
    /** Single 화면 시 icon의 사이즈 */
    private static float iconSizePixelsSingle = 0f;
    /** Multi 화면 시 icon의 사이즈 */
    private static float iconSizePixelsMulti = 0f;
    /** 현재 view에 따른 OpenGL position 매핑 icon 넓이 */
    private  static float iconWidthPosition = 0f;
    /** 현재 view에 따른 OpenGL position 매핑 icon 높이 */
    private static float iconHeightPosition = 0f;
    /** 현재 view에 따른 OpenGL position 매핑 우측 경계와의 거리 */
    private static float sidePaddingPosition = 0f;
    /** 현재 view에 따른 OpenGL position 매핑 하단 경계와의 거리 */
    private static float bottomPaddingPosition = 0f;
    /** 현재 view에 따른 OpenGL position 매핑 lift up 값 */
    private static float liftUpPosition = 0f;


    /**
     * Loads all five icon textures and derives sizes from the first one's width; must run on the
     * GL thread after the texture program exists, and before updateIconVariables, which reads the
     * size chosen here.
     */
    public static void initIcons(Context context, int count){
        iconsTextureHandle = new int[5][];
        iconsTextureHandle[ICON_TEXHANDLE_IDX_NETWORK100] = com.garmelin.ssm.util.TextureTools.loadTextureFromResource(context, R.drawable.live_network_100);
        iconsTextureHandle[ICON_TEXHANDLE_IDX_NETWORK050] = com.garmelin.ssm.util.TextureTools.loadTextureFromResource(context, R.drawable.live_network_50);
        iconsTextureHandle[ICON_TEXHANDLE_IDX_NETWORK020] = com.garmelin.ssm.util.TextureTools.loadTextureFromResource(context, R.drawable.live_network_20);
        iconsTextureHandle[ICON_TEXHANDLE_IDX_FAVORITE] = com.garmelin.ssm.util.TextureTools.loadTextureFromResource(context, R.drawable.live_favorite_icon);
        iconsTextureHandle[ICON_TEXHANDLE_IDX_SECURITY] = com.garmelin.ssm.util.TextureTools.loadTextureFromResource(context, R.drawable.live_lock);


        // Initialize original sizes of icons images (index 1 holds the image width)
        iconSizePixelsSingle = iconsTextureHandle[ICON_TEXHANDLE_IDX_NETWORK100][IDX_BITMAP_WIDTH];
        // Multi-view icons are two thirds of the single-view size, e.g. a 48 px wide image gives
        // 32 px.
        iconSizePixelsMulti = (iconSizePixelsSingle * 2) / 3f;

        // A count of exactly 1 selects the single-view size; any other count, including 0, selects
        // the multi-view size.
        updateIconSizePixels(count == 1);

        // Set bitmap coordinates to appear even in square shape in various screen dimensions
        texCoordBuffer = getFloatBufferFromArray(new float[]{
                0f, 0f,
                0f, 1f,
                1f, 0f,
                0f, 1f,
                1f, 1f,
                1f, 0f
        });
    }

    public static void updateIconSizePixels(boolean isSingle){
        if(isSingle) iconSizePixelsCurrent = iconSizePixelsSingle;
        else iconSizePixelsCurrent = iconSizePixelsMulti;
    }

    /**
     * Converts pixel sizes to normalized device units, where the full span is 2, so a 48 px icon
     * on a 960 px wide view is 0.1 wide. Call again whenever the view size or the single/multi
     * size changes.
     */
    public static void updateIconVariables(float screenWidth, float screenHeight){
        iconWidthPosition = iconSizePixelsCurrent * 2f / screenWidth;
        iconHeightPosition = iconSizePixelsCurrent * 2f / screenHeight;

        sidePaddingPosition = SIDE_PADDING_PIXELS * 2f / screenWidth;
        // Bottom padding is fixed at 16 / height rather than BOTTOM_PADDING_PIXELS * 2 / height;
        // both give the same value while that constant is 8.
        bottomPaddingPosition = 16f / screenHeight;

        // Lift-up stays 0 unless liftUpPixels is changed, so this is 0 as shown.
        liftUpPosition = (liftUpPixels * 2f) / screenHeight;
    }
    /**
     * (x, y) is the bottom-right anchor of the icon row; icons are laid out right to left as
     * network, favorite, lock, each shifted left by one padding plus one icon width.
     */
    public void updateIconPositions(float x, float y){
        // Calculate position of bitmaps(icons)
        Utils.dLog("IconMesh", "updateIconPosition() x,y : " + x + y);

        // The top edge sits one padding plus one icon height above y, so the bottom edge (y3) is y
        // plus the padding.
        float y1 = y + bottomPaddingPosition + iconHeightPosition;
        float y3 = y1 - iconHeightPosition;
        float y2 = y1;
        float y4 = y3;

        // The right edge of the network icon sits one side padding inside x.
        float x1 = x - sidePaddingPosition - iconWidthPosition;
        float x3 = x1;
        float x2 = x1 + iconWidthPosition;
        float x4 = x2;
        // Two triangles per icon, (1,3,2) and (3,4,2), in the same vertex order as texCoordBuffer,
        // so each corner gets its matching texture corner.
        float[] netIconPositionData = new float[]{
                x1, y1, 0.0f,
                x3, y3, 0.0f,
                x2, y2, 0.0f,
                x3, y3, 0.0f,
                x4, y4, 0.0f,
                x2, y2, 0.0f
        };
        netPosBuffer = getFloatBufferFromArray(netIconPositionData);

        // Calculate position of bitmaps(icons)
        x1 = x1 - sidePaddingPosition - iconWidthPosition;
        x3 = x1;
        x2 = x1 + iconWidthPosition;
        x4 = x2;
        float[] favIconPositionData = new float[]{
                x1, y1, 0.0f,
                x3, y3, 0.0f,
                x2, y2, 0.0f,
                x3, y3, 0.0f,
                x4, y4, 0.0f,
                x2, y2, 0.0f
        };
        favPosBuffer = getFloatBufferFromArray(favIconPositionData);

        // Calculate position of bitmaps(icons)
        x1 = x1 - sidePaddingPosition - iconWidthPosition;
        x3 = x1;
        x2 = x1 + iconWidthPosition;
        x4 = x2;
        float[] secIconPositionData = new float[]{
                x1, y1, 0.0f,
                x3, y3, 0.0f,
                x2, y2, 0.0f,
                x3, y3, 0.0f,
                x4, y4, 0.0f,
                x2, y2, 0.0f
        };
        secPosBuffer = getFloatBufferFromArray(secIconPositionData);

    }

    /**
     * Draws only icons whose conditions hold; the position buffers must already be built by
     * updateIconPositions, or drawing an enabled icon hits a null buffer.
     */
    public void render(float[] modelMatrix, float[] projectionMatrix, boolean isFav, boolean playing, boolean isWifi, TimeDelta timeDelta, boolean isSecured, boolean playingSec) {
        if (isFav && playing) {
            // render FavMesh if needed
            renderIcon(modelMatrix, projectionMatrix, iconsTextureHandle[ICON_TEXHANDLE_IDX_FAVORITE][IDX_TEXTUREHANDLE], favPosBuffer);
        }
        // render NetMesh
        if (isWifi) {

            // The network icon steps down as the time since the last frame grows: above 50% of
            // videoLossTimeout it uses index 1, above 80% index 2. With a 10 s timeout, 6 s picks
            // index 1 and 9 s picks index 2.
            int texturePosition = ICON_TEXHANDLE_IDX_NETWORK100;
            float timeDeltaS = timeDelta.getTimeDelta();
            if(timeDeltaS > videoLossTimeout * 0.8f)
                texturePosition = ICON_TEXHANDLE_IDX_NETWORK020;
            else if(timeDeltaS > videoLossTimeout * 0.5f)
                texturePosition = ICON_TEXHANDLE_IDX_NETWORK050;

            renderIcon(modelMatrix, projectionMatrix, iconsTextureHandle[texturePosition][IDX_TEXTUREHANDLE], netPosBuffer);
        }
        // render SecMesh if needed
        if (isSecured && playingSec) {
            renderIcon(modelMatrix, projectionMatrix, iconsTextureHandle[ICON_TEXHANDLE_IDX_SECURITY][IDX_TEXTUREHANDLE], secPosBuffer);
        }

    }


    /**
     * Overwrites modelMatrix with identity and then the combined projection*translation matrix, so
     * callers must not rely on its previous contents.
     */
    private void renderIcon(float[] modelMatrix, float[] projectionMatrix, int texHandle, FloatBuffer positionBuffer) {
        GLES20.glUseProgram(programHandle);

        Matrix.setIdentityM(modelMatrix, 0);

        // Position buffer data into OpenGL. Interpret the position buffer data as floats in triangle arrays
        // (3 consecutive floats correspond to a position, stride is 0 since the array is packed with
        // no other data).
        positionBuffer.position(0);
        // Vertex positions are 3 floats per vertex, with stride 0 because the buffer holds
        // positions only.
        GLES20.glVertexAttribPointer(positionHandle, POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);

        // Texture coordinate according to OpenGL coordinate system.
        texCoordBuffer.position(0);
        // Texture coordinates are shared by all icons, because every quad uses the same vertex
        // order.
        GLES20.glVertexAttribPointer(texCoordHandle, TEXCOORD_DATA_SIZE, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texHandle);
        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(texUniformHandle, 0);


        // Translate the icon position
        Matrix.translateM(modelMatrix, 0, horizontalMove + horizontalOffset, 0, 0);

        // combine the model mat. with the proj. mat.
        Matrix.multiplyMM(modelMatrix, 0, projectionMatrix, 0, modelMatrix.clone(), 0);
        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(modelMatrixHandle, 1, false, modelMatrix, 0);

        // Draw the icon
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }
}
