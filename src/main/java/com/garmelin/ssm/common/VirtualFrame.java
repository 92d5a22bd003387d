package com.garmelin.ssm.common;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 화면 영역의 좌표와 크기를 관리하는 객체 (virtual frame)
 */
public class VirtualFrame {

    private static final String TAG = "VirtualFrame";

    /** texture 좌표 버퍼 생성 시 사용하는 native byte order */
    private static final ByteOrder BYTEORDER_NATIVE = ByteOrder.nativeOrder();
    /** 4byte 수. {@link #getPartialTexCoordBuffer} 내부에서 사용됨 */
    private static final int BYTES_PER_FLOAT = 4;
    /** 원본 대비 최대 배율 */
    private static final float MAX_ZOOM_VALUE = 16.0f;

    /** 좌측 상단 x 좌표 */
    public float leftTopX;
    /** 좌측 상단 y 좌표 */
    public float leftTopY;
    /** 우측 하단 x 좌표 */
    public float rightBottomX;
    /** 우측 하단 y 좌표 */
    public float rightBottomY;
    /** 프레임 width */
    public float width;
    /** 프레임 height */
    public float height;

    /** 멤버 변수들을 해당 프레임과 화면의 사이즈 정보로 초기화한다. */
    public void reset(float width, float height) {
        this.width = width;
        this.height = height;
        this.leftTopY = 0;
        this.leftTopX = 0;
        this.rightBottomX = width;
        this.rightBottomY = height;
    }

    /**
     * 주어진 frame 에 대한 이동을 적용한다.
     *
     * @param movedX 이동 offset 값
     * @param movedY 이동 offset 값
     * @param originFrame 원본 데이터
     */
    public void moved(float movedX, float movedY, VirtualFrame originFrame) {

        // Clamps the pan so this frame keeps covering the origin frame. The left edge may not move
        // right past the origin's left edge, and the right edge may not move left past the
        // origin's right edge. If this frame is as large as the origin, both checks fire and the
        // later X check wins, so movedX becomes zero.
        if(this.leftTopX + movedX > originFrame.leftTopX) {
            movedX = originFrame.leftTopX - this.leftTopX;
        }
        if(this.rightBottomX + movedX < originFrame.rightBottomX) {
            movedX = originFrame.rightBottomX - this.rightBottomX;
        }

        // The same clamping is applied vertically. The frame is taken to be at least as large as
        // the origin, so the top may not pass the origin top and the bottom may not rise above the
        // origin bottom.
        if(this.leftTopY + movedY > originFrame.leftTopY) {
            movedY = originFrame.leftTopY - this.leftTopY;
        }
        if(this.rightBottomY + movedY < originFrame.rightBottomY) {
            movedY = originFrame.rightBottomY - this.rightBottomY;
        }

        this.leftTopX += movedX;
        this.leftTopY += movedY;
        this.rightBottomX += movedX;
        this.rightBottomY += movedY;
    }

    /**
     * 주어진 frame 에 대한 크기조정을 적용한다.
     *
     * @param pinchedX 가로 크기 offset 값
     * @param pinchedY 세로 크기 offset 값
     * @param originFrame 원본 데이터
     */
    public void pinched(float pinchedX, float pinchedY, VirtualFrame originFrame) {

        /*
         * 크기는 원본의 MAX_ZOOM_VALUE 배를 넘을 수 없고, 원본보다 작아질 수 없다.
         * 늘어난 크기는 양쪽으로 절반씩 나누어 적용하되, 원본 frame 의 끝값을
         * 넘어가지 않도록 반대쪽으로 보정한다.
         */
        float pinchX, pinchY;
        float pinchWidth = this.width + pinchedX;
        float pinchHeight = this.height + pinchedY;

        // With an origin width of 100 and MAX_ZOOM_VALUE 16, a width of 1500 pinched by +200
        // becomes exactly 1600. The height is forced to its cap in the same step, even when only
        // the width overflowed.
        if(pinchWidth > originFrame.width * MAX_ZOOM_VALUE ||
                pinchHeight > originFrame.height * MAX_ZOOM_VALUE) {
            pinchX = originFrame.width * MAX_ZOOM_VALUE - this.width;
            pinchY = originFrame.height * MAX_ZOOM_VALUE - this.height;
        } else {
            // A pinch that would shrink either side below the origin is dropped entirely, so both
            // axes stay unchanged.
            if(pinchWidth < originFrame.width ||
                    pinchHeight < originFrame.height) {
                pinchX = 0;
                pinchY = 0;
            } else {
                pinchX = pinchedX;
                pinchY = pinchedY;
            }
        }

        // Growth is split half to each edge by default. With a pinchX of 20, each of the left and
        // right edges moves by 10.
        float pinchLT = pinchX * 0.5f;
        float pinchRB = pinchLT;
        float pinchVertLT = pinchY * 0.5f;
        float pinchVertRB = pinchVertLT;

        // If the left edge would move past the origin's left edge, it moves only up to that edge
        // and the rest of the growth goes to the right side, so the total stays pinchX.
        if(this.leftTopX - pinchLT  > originFrame.leftTopX) {
            pinchLT = this.leftTopX - originFrame.leftTopX;
            pinchRB = pinchX - pinchLT;
        }
        if(this.rightBottomX + pinchRB < originFrame.rightBottomX) {
            pinchRB = originFrame.rightBottomX - this.rightBottomX;
            pinchLT = pinchX - pinchRB;
        }

        // This is the vertical counterpart of the left/right split. The top and bottom offsets
        // always sum to pinchY.
        if(this.leftTopY - pinchVertLT > originFrame.leftTopY) {
            pinchVertLT = this.leftTopY - originFrame.leftTopY;
            pinchVertRB = pinchY - pinchVertLT;
        }
        if(this.rightBottomY + pinchVertRB < originFrame.rightBottomY) {
            pinchVertRB = originFrame.rightBottomY - this.rightBottomY;
            pinchVertLT = pinchY - pinchVertRB;
        }

        this.leftTopX -= pinchLT;
        this.leftTopY -= pinchVertLT;
        this.rightBottomX += pinchRB;
        this.rightBottomY += pinchVertRB;

        // The width and height are updated only after the edges have moved, because the edge
        // clamps above are computed against the pre-pinch values.
        this.width += pinchX;
        this.height += pinchY;
    }

    /**
     * 화면 사이즈 변경 시, 기존의 좌표 비율을 그대로 유지하기 위한
     * 값 재설정.
     *
     * 각 좌표를 현재 크기에 대한 비율로 구한 뒤, 원본 크기에 배율을 곱한
     * 새 크기에 다시 적용한다.
     *
     * @param zoomValue 재적용할 배율
     * @param originFrame 원본 화면에 대한 정보
     */
    public void applyDisplaySize(float zoomValue, VirtualFrame originFrame) {

        // This is the on-screen size of the origin at the current zoom, with width / zoom equal to
        // the origin width. rb_x stores the right edge minus that size, so that the size can be
        // re-added after the resize.
        float newDctrlWidth = this.width / zoomValue;
        float newDctrlHeight = this.height / zoomValue;

        // Dividing by width and height is undefined when they are zero. zoomValue must also be
        // nonzero for the divisions above.
        float lt_x = this.leftTopX / this.width;
        float lt_y = this.leftTopY / this.height;
        float rb_x = (this.rightBottomX - newDctrlWidth) / this.width;
        float rb_y = (this.rightBottomY - newDctrlHeight) / this.height;

        float newWidth = originFrame.width * zoomValue;
        float newHeight = originFrame.height * zoomValue;

        this.width = newWidth;
        this.height = newHeight;

        this.leftTopX = newWidth * lt_x;
        this.leftTopY = newHeight * lt_y;

        // Recomputed after the resize, this equals the new origin width, because newWidth /
        // zoomValue is originFrame.width.
        newDctrlWidth = this.width / zoomValue;
        newDctrlHeight = this.height / zoomValue;

        this.rightBottomX = (newWidth * rb_x) + newDctrlWidth;
        this.rightBottomY = (newHeight * rb_y) + newDctrlHeight;
    }

    /**
     * 배율 값으로 좌표 계산 후 적용한다.
     *
     * @param zoomValue 재적용할 배율
     * @param originFrame 원본 화면에 대한 정보
     */
    public void applyZoomValue(float zoomValue, VirtualFrame originFrame) {
        float adjustWidth = originFrame.width * zoomValue;
        float adjustHeight = originFrame.height * zoomValue;

        // Growth is split equally on both sides, so the frame stays centred. Going from 200 to 300
        // moves each edge outward by 50. There is no clamp to the origin here, unlike in pinched.
        float adjustX = (adjustWidth - this.width) * 0.5f;
        float adjustY = (adjustHeight - this.height) * 0.5f;

        this.width = adjustWidth;
        this.height = adjustHeight;

        this.leftTopX -= adjustX;
        this.leftTopY -= adjustY;

        this.rightBottomX += adjustX;
        this.rightBottomY += adjustY;
    }

    /**
     * 현재 화면의 배율값을 구한다.
     *
     * @param originFrame 원본 화면 정보
     * @return 배율 값
     */
    public float getZoomValue(VirtualFrame originFrame) {
        // The result is a ratio to the origin width only. The height is not consulted.
        return this.width / originFrame.width;
    }

    /**
     * 상/하/좌/우 영역에 대한 비율로 scale 된 사각형 좌표를 구한다.
     *
     * @param outerFrameCoord Outer 좌표 (StartX, StartY, EndX, EndY)
     * @param innerFrame Inner frame 정보
     * @param outerFrame Outer frame 정보
     *
     * @return scale 되어진 Inner 좌표
     */
    public static float[] getInnerZoomFrame(float[] outerFrameCoord, VirtualFrame innerFrame, VirtualFrame outerFrame) {

        float scaleX, scaleY;
        float[] newOutWindowFrame = new float[4];

        float inWindowWidth, inWindowHeight;
        // StartY is above EndY here, so the height is StartY minus EndY, as with a Y axis that
        // grows upward.
        inWindowWidth = outerFrameCoord[2] - outerFrameCoord[0]; //EndX - StartX
        inWindowHeight = outerFrameCoord[1] - outerFrameCoord[3]; //StartY - EndY

        scaleX = inWindowWidth/outerFrame.width;
        scaleY = inWindowHeight/outerFrame.height;

        newOutWindowFrame[0] = outerFrameCoord[0] + ((innerFrame.leftTopX - outerFrame.leftTopX) * scaleX);
        // Y is subtracted for the top and added for the bottom because the outer coordinates have
        // Y increasing upward, while frame Y increases downward.
        newOutWindowFrame[1] = outerFrameCoord[1] - ((innerFrame.leftTopY - outerFrame.leftTopY) * scaleY);
        newOutWindowFrame[2] = outerFrameCoord[2] - ((outerFrame.rightBottomX - innerFrame.rightBottomX) * scaleX);
        newOutWindowFrame[3] = outerFrameCoord[3] + ((outerFrame.rightBottomY - innerFrame.rightBottomY) * scaleY);

        return newOutWindowFrame;
    }

    /**
     * 좌표를 encoding 한다.
     *
     * Outer frame 을 기준으로 한 Inner frame 의 상대적 좌표를
     * 0.0f ~ 1.0f 범위의 texture 좌표로 변환한다.
     *
     * @param innerFrame Inner frame 정보
     * @param outerFrame Outer frame 정보
     *
     * @return encoding 된 좌표를 담은 FloatBuffer
     */
    public static FloatBuffer getPartialTexCoordBuffer(VirtualFrame innerFrame, VirtualFrame outerFrame) {

        // outer frame 의 좌측 상단을 원점으로 옮긴 뒤 outer frame 크기로 나눈다.
        float moeLeftTopX = -outerFrame.leftTopX;

        // The origin shift is reused for both axes through separate X and Y terms. The results
        // fall in 0..1 only while the inner frame lies within the outer one.
        float moeLeftTopY = -outerFrame.leftTopY;

        // A zero outer width or height gives infinite or NaN texture coordinates.
        float moeXAxis = 1f / outerFrame.width;
        float moeYAxis = 1f / outerFrame.height;

        // 좌측 하단
        float texLeftBottomX = (innerFrame.leftTopX + moeLeftTopX) * moeXAxis;
        // Texture V is taken directly from the frame Y, so the bottom edge maps to the larger V
        // value.
        float texLeftBottomY = (innerFrame.rightBottomY + moeLeftTopY) * moeYAxis;
        // 좌측 상단
        float texLeftTopX = texLeftBottomX;
        float texLeftTopY = (innerFrame.leftTopY + moeLeftTopY) * moeYAxis;
        // 우측 하단
        float texRightBottomX = (innerFrame.rightBottomX + moeLeftTopX) * moeXAxis;
        float texRightBottomY = texLeftBottomY;
        // 우측 상단
        float texRightTopX = texRightBottomX;
        float texRightTopY = (innerFrame.leftTopY + moeLeftTopY) * moeYAxis;

        // This is two triangles of three vertices each, six vertices and 12 floats in total. The
        // bottom-left and top-right vertices are repeated.
        float texMap[] = new float[] {
                texLeftTopX, texLeftTopY,   // 좌측 상단
                texLeftBottomX, texLeftBottomY,   // 좌측 하단
                texRightTopX, texRightTopY,   // 우측 상단
                texLeftBottomX, texLeftBottomY,   // 좌측 하단
                texRightBottomX, texRightBottomY,   // 우측 하단
                texRightTopX, texRightTopY   // 우측 상단
        };

        // A direct buffer in native order is needed so that the floats can be handed to native
        // graphics calls.
        final FloatBuffer tex = ByteBuffer.allocateDirect(texMap.length * BYTES_PER_FLOAT)
                .order(BYTEORDER_NATIVE)
                .asFloatBuffer();
        // The position is rewound so that readers start at the first coordinate.
        tex.put(texMap).position(0);

        return tex;
    }
}
