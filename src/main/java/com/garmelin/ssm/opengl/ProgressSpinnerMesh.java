package com.garmelin.ssm.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.garmelin.ssm.R;
import com.garmelin.ssm.util.TextureTools;
import com.garmelin.ssm.util.TimeDelta;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
* OpenGL viewerм— loading spinner(progress)лҘј м¶ңл Ҙн•ҳкё° мң„н•ң class
*/
public class ProgressSpinnerMesh extends AbstractMesh {
    /** DEBUG Tag */
    private static final String TAG = "ProgressSpinnerMesh";
    /** Position м„Өм • dataмқҳ element к°ңмҲҳ */
    private static final int POSITION_DATA_SIZE = 3;
    /** Texture мўҢн‘ң м„Өм • dataмқҳ element к°ңмҲҳ */
    private static final int TEXCOORD_DATA_SIZE = 2;
    /* Number of bytes in a float. */
    private static final int BYTES_PER_FLOAT = 4;
    /** мӣҗн•ҳлҠ” к°ңмҲҳ л§ҢнҒј к°Ғ Triangle(Triangle fan)мқ„ к·ёлҰ¬кё°мң„н•ҙ н•ң numн•ҳмқҳ fan н‘ңнҳ„ м§Ғм„  к°ңмҲҳ (м§Ғм„ мқҳ к°ңмҲҳ = 12) */
    private static final int TRIANGLE_FAN_NUM = 12;
    /** мӣҗн•ҳлҠ” к°ңмҲҳ л§ҢнҒј к°Ғ Triangle(Triangle fan)мқ„ к·ёлҰ¬кё°мң„н•ҙ н•ң numн•ҳмқҳ fan н‘ңнҳ„ м§Ғм„  мқҳ к°ңмҲҳ (мқҙмў…н•©кіұ нӣ„ кіөмӢқмғҒ +1мқ„ н•ҙкІ мЈ ) */
    private static final int TRIANGLE_POINT_NUM = 3;
    /** мқҙмў…н•©кіұмқҳ triangle fanмқҳ мҙқ к°ңмҲҳ (fan мқҳ к°ңмҲҳ = 12) */
    private static final double TRIANGLE_FAN_ANGLE = 0.5235987755982988;

    /** Position param */
    private FloatBuffer positionBuffer;
    /** Texture coordinate param */
    private FloatBuffer texCoordBuffer;
    /** Spinner rotating м • л•Ң spinnerмқҳ нҡҢм „ к°ҒлҸ„ */
    private static float rotateAngle = 0f;
    /** Spinner нҡҢм „мқҳ м§„н–үмқ„ мӢңк°„мғҒ мЎ°м Ҳмқ„ мң„н•ҙ мӮ¬мҡ© */
    private static TimeDelta connectingTimeDelta = new TimeDelta();

    private static int textureHandle = 0;

    public ProgressSpinnerMesh() {
        // Holds the centre vertex plus TRIANGLE_FAN_NUM + 1 rim vertices, where the last rim
        // vertex repeats the first to close the fan: 14 vertices in total. Positions use
        // TRIANGLE_POINT_NUM (3) floats per vertex.
        float[] spinnerCoordinateData = new float[TRIANGLE_POINT_NUM * (TRIANGLE_FAN_NUM + 2)];
        float[] spinnerTextCoordinateData = new float[TEXCOORD_DATA_SIZE * (TRIANGLE_FAN_NUM + 2)];

        // Calculate all positioning points for the progress spinner
        spinnerCoordinateData[0] = 0;
        spinnerCoordinateData[1] = 0;
        spinnerCoordinateData[2] = 0;
        // The fan centre maps to the middle of the texture.
        spinnerTextCoordinateData[0] = 0.5f;
        spinnerTextCoordinateData[1] = 0.5f;
        // The rim is a unit circle in steps of TRIANGLE_FAN_ANGLE; i = 12 reaches the starting
        // angle again to close the circle.
        for(int i=0; i<TRIANGLE_FAN_NUM + 1; i++){
            int tpNum = TRIANGLE_POINT_NUM * (i+1);
            int tfNum = TEXCOORD_DATA_SIZE * (i+1);
            spinnerCoordinateData[tpNum + 0] = (float)Math.cos(TRIANGLE_FAN_ANGLE * i);
            spinnerCoordinateData[tpNum + 1] = (float)Math.sin(TRIANGLE_FAN_ANGLE * i);
            spinnerCoordinateData[tpNum + 2] = 0;
            // Maps [-1, 1] onto [0, 1], flipping y because the texture's v axis runs downward. For
            // example, point (0, 1) maps to (0.5, 0).
            spinnerTextCoordinateData[tfNum + 0] = spinnerCoordinateData[tpNum + 0] / 2 + 0.5f;
            spinnerTextCoordinateData[tfNum + 1] = 0.5f - spinnerCoordinateData[tpNum + 1] / 2;
        }

        // Convert position float array to FloatBuffer
        positionBuffer = ByteBuffer.allocateDirect(spinnerCoordinateData.length * BYTES_PER_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer();
        positionBuffer.put(spinnerCoordinateData).position(0);

        // Convert texture coordinate float array to FloatBuffer
        texCoordBuffer = ByteBuffer.allocateDirect(spinnerTextCoordinateData.length * BYTES_PER_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(spinnerTextCoordinateData).position(0);
    }

    /**
     * Must run on the GL thread with a current context; the handle is shared by all spinners.
     */
    public static void reloadTexture(Context context){
        textureHandle = TextureTools.loadTextureFromResource(context, R.drawable.progress)[0];
    }
    /**
     * Advances the shared angle by 12 degrees at most once every 25 ms, so the speed does not
     * depend on frame rate and all spinners turn together.
     */
    public static float getRotateAngle(){
        // Spinner нҡҢм „ мЎ°м •
        if(connectingTimeDelta.getTimeDelta() > 25f / 1000f){
            rotateAngle += 12f;
            connectingTimeDelta.reset();
        }

        // Steps of 12 land exactly on 360 after 30 steps, so this equality check resets the angle;
        // a step that does not divide 360 would let it grow without bound.
        if(rotateAngle == 360f) rotateAngle = 0f;
        return rotateAngle;
    }

    /**
     * loc is the tile index in a num-by-num grid, and num must not be 0, or the % and / below
     * throw.
     */
    public void render(float[] modelMatrix, float[] projectionMatrix, int loc, int num) {
        GLES20.glUseProgram(programHandle);

        // holdingMode(теаВИВДювёьіИ ВцЉ) кіи onMeasuredЖ░ђ ьўИВХювљўВДђ ВЋіВЋё columnCountЖ░ђ 0ВЎђ ьўИьЎўвљўВќ┤ ObjectDrawerвѓ┤ numвЈё 0ВЮ┤ вљю вњцВЌљ ьўИВХювљўвЕ┤ columnCountвЦ╝ 1вАю ВцЉвХёьЋювІц.
        // holdingModeЖ░ђ ьЋ┤ВаювљўВќ┤ Ж│ёВѓ░ВЌљ ВѓгВџЕьЋа columnCountЖ░ђ 2ВЮ┤ ВЮ┤ВЃЂВЮ┤вїђвЈё columnCountЖ░ђ ВЌгВаёьъѕ 1ВЮ┤вЕ┤, 0в▓ѕВДИ ьЋГвфДРєњtileCount = 0Рєњloc / num = 0 / 0 тЇ│ NaNРєњVideoLoss Spinner ьЂгвЮ╝ВІю
        if(num == 1) loc = 0;
        // Tile centre in normalized device units. With num = 2 and loc = 3: col 1, row 1, giving
        // xPos 0.5 and yPos -0.5.
        int col = loc % num;
        int row = loc / num;
        float xPos = (col * 2 + 1) / (float) num - 1.0f;
        float yPos = 1.0f - (row * 2 + 1) / (float) num;

        // Position buffer data into OpenGL. Interpret the position buffer data as floats in fan arrays
        // (3 consecutive floats correspond to a position, stride is 0 since the array is packed with
        // no other data).
        positionBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);

        // Texture coordinate according to OpenGL coordinate system.
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, TEXCOORD_DATA_SIZE, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);
        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(texUniformHandle, 0);


        // initialize modelMatrix to identity matrix
        Matrix.setIdentityM(modelMatrix, 0);

        // Translate the fan position
        Matrix.translateM(modelMatrix, 0, horizontalMove, 0, 0);
        // The horizontal move is applied first, then the tile offset, then scale and rotation
        // about the fan centre.
        Matrix.translateM(modelMatrix, 0, xPos, yPos, 0);
        // video loss spinnerРЮИв▓ага естащетвю SizeВЎђ scaleвЦ╝ ВъљВъљвАюато ьЋўЖ│авЂёвАЮ
        Matrix.scaleM(modelMatrix, 0, 0.1f, 0.13f, 1f);
        Matrix.rotateM(modelMatrix, 0, getRotateAngle(), 0f, 0f, -1f);

        // combine the model mat. with the proj. mat.
        Matrix.multiplyMM(modelMatrix, 0, projectionMatrix, 0, modelMatrix.clone(), 0);
        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(modelMatrixHandle, 1, false, modelMatrix, 0);

        // Draw the fan
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, TRIANGLE_FAN_NUM+2);
    }
}
