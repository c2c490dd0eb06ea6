package com.fenriro.sdk.ve.media;

import android.graphics.RectF;
import android.media.MediaFormat;
import android.opengl.Matrix;
import android.util.Size;

import com.fenriro.sdk.ve.data.VideoDrawParams;
import com.fenriro.sdk.ve.data.VideoScaleType;

/**
 * Size and orientation of decoded frames and how they are placed into the draw size: the vertex
 * and texture matrices the GL drawers use. Frames are 4:2:0 planar in buffers (Y plane, then U and
 * V planes of half the size) or one texture.
 */
public class DecodeParams {
    private final int width;
    private final int height;
    private final int formatRotation;
    private int externalRotation;
    private VideoDrawParams drawParams;
    private Size drawSize;

    private final float[] vertexMatrix = new float[16];
    private final float[] textureMatrix = new float[16];
    private final float[] centeredVertexMatrix = new float[16];
    private final float[] centeredTextureMatrix = new float[16];

    public DecodeParams(MediaFormat format, VideoDrawParams drawParams, Size drawSize) {
        this.width = format.getInteger(MediaFormat.KEY_WIDTH);
        this.height = format.getInteger(MediaFormat.KEY_HEIGHT);
        this.formatRotation = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
        this.drawParams = drawParams;
        this.drawSize = drawSize;
        update();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Bytes of one frame in a buffer.
     */
    public int getFrameSize() {
        return width * height * 3 / 2;
    }

    /**
     * Rotation of the frame in degrees: the track's own plus the one applied by the editor.
     */
    public int getRotation() {
        return (formatRotation + externalRotation) % 360;
    }

    public void applyExternalRotate(int angle) {
        externalRotation = angle;
        update();
    }

    public VideoDrawParams getDrawParams() {
        return drawParams;
    }

    public void setDrawParams(VideoDrawParams drawParams) {
        this.drawParams = drawParams;
        update();
    }

    public Size getDrawSize() {
        return drawSize;
    }

    public void setDrawSize(Size drawSize) {
        this.drawSize = drawSize;
        update();
    }

    public float[] getVertexMatrix() {
        return vertexMatrix;
    }

    public float[] getTextureMatrix() {
        return textureMatrix;
    }

    /**
     * Matrices of the frame stretched over the whole draw size, for backgrounds.
     */
    public float[] getCenteredVertexMatrix() {
        return centeredVertexMatrix;
    }

    public float[] getCenteredTextureMatrix() {
        return centeredTextureMatrix;
    }

    private void update() {
        final int rotation = getRotation();
        final boolean swap = rotation == 90 || rotation == 270;
        final float frameWidth = swap ? height : width;
        final float frameHeight = swap ? width : height;
        final float frameAspect = frameWidth / frameHeight;
        final float drawAspect = (float) drawSize.getWidth() / drawSize.getHeight();

        // Scale of the unit quad so the frame fills (CenterCrop) or fits (CenterInside) the draw size
        float scaleX = 1f;
        float scaleY = 1f;
        final boolean crop = drawParams.getScaleType() instanceof VideoScaleType.CenterCrop;
        if ((frameAspect > drawAspect) == crop) {
            scaleX = frameAspect / drawAspect;
        } else {
            scaleY = drawAspect / frameAspect;
        }
        Matrix.setIdentityM(vertexMatrix, 0);
        Matrix.scaleM(vertexMatrix, 0, scaleX, scaleY, 1f);
        Matrix.rotateM(vertexMatrix, 0, -rotation, 0f, 0f, 1f);

        Matrix.setIdentityM(centeredVertexMatrix, 0);
        Matrix.rotateM(centeredVertexMatrix, 0, -rotation, 0f, 0f, 1f);

        final RectF crop01 = drawParams.getNormalizedCropRect();
        Matrix.setIdentityM(textureMatrix, 0);
        Matrix.translateM(textureMatrix, 0, crop01.left, crop01.top, 0f);
        Matrix.scaleM(textureMatrix, 0, crop01.width(), crop01.height(), 1f);
        Matrix.setIdentityM(centeredTextureMatrix, 0);
    }
}
