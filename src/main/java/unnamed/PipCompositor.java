/*
 * Composes several picture-in-picture sources into one GL frame of a fixed output size. setSources
 * wraps each source in a SourceState, and init prepares the draw program and sources on the GL
 * thread. On each frame, draw either renders the camera source alone (DEFAULT_2) or refreshes
 * every source's frame data. In the second case it rebuilds mask textures and quads for sources
 * whose frame size changed, then draws the composition entries in order with blending. Play, stop,
 * seek, prepare and release are passed on to every source.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.shapes.Shape;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Size;

import com.fenriro.sdk.core.encoding.AudioDataSender;
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.gl.draw.GLTextureUniDraw;
import com.fenriro.sdk.core.media.ReleasableObject;
import com.fenriro.sdk.core.pip.PictureInPictureDrawData;
import com.fenriro.sdk.core.pip.PictureInPictureSource;
import com.fenriro.sdk.core.pip.params.PiPParamsComposition;
import com.fenriro.sdk.core.pip.params.PiPParamsSource;
import com.fenriro.sdk.core.pip.params.PiPParamsSourceDrawData;
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PipCompositor implements ReleasableObject {
    /**
     * Clip-space corners as x,y,z triples in the order bottom-left, bottom-right, top-left,
     * top-right; fillVertices writes pixel rects in this same corner order.
     */
    public final static float[] QUAD_VERTICES = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };

    public final List<SourceState> sources;
    public final Size size;
    /**
     * Set in the constructor to map pixels 0..width and 0..height onto clip space, so quads filled
     * from pixel rects can be drawn directly.
     */
    public final float[] projectionMatrix = new float[16];
    public final GLTextureUniDraw textureDraw;
    /**
     * Guards play against starting the sources twice.
     */
    public boolean playing;
    /**
     * The current layout; DEFAULT_2 makes draw take the single-camera path.
     */
    public PiPParamsComposition composition;

    public PipCompositor(Size size) {
        sources = new ArrayList<>();
        composition = PiPParamsComposition.DEFAULT_2;
        this.playing = false;
        this.size = size;
        textureDraw = new GLTextureUniDraw();

        // The near and far planes of -1 and 1 enclose the z of 0 that fillVertices writes.
        Matrix.orthoM(projectionMatrix, 0, 0f, size.getWidth(), 0f, size.getHeight(), -1, 1);
    }

    public static float[] getQuadVertices() {
        return QUAD_VERTICES;
    }

    /**
     * Draws the shape into an 8-bit mask the size of the rect, with each side rounded to a
     * multiple of 4, and uploads it as a luminance texture owned by the state. Without a usable
     * rect and shape, it deletes any existing mask instead. Needs a current GL context.
     */
    public static void updateSourceTexture(SourceState state, @Nullable PiPParamsSourceDrawData drawData) {
        Rect rect = drawData != null ? drawData.getRect() : null;
        Shape shape = drawData != null ? drawData.getShape() : null;

        if (rect != null && shape != null && rect.width() > 0 && rect.height() > 0) {
            // Keeps each one-byte-per-pixel row a multiple of 4 bytes, matching GL's default
            // unpack alignment. For example, a width of 10 becomes round(2.5)*4 = 12, and 9
            // becomes round(2.25)*4 = 8.
            int boundsWidth = rect.width() % 4 == 0 ? rect.width() : Math.round(rect.width() / 4f) * 4;
            int boundsHeight = rect.height() % 4 == 0 ? rect.height() : Math.round(rect.height() / 4f) * 4;
            Bitmap bitmap = Bitmap.createBitmap(boundsWidth, boundsHeight, Bitmap.Config.ALPHA_8);

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            // The shape is scaled to the rounded bounds, so the mask fills the whole texture.
            shape.resize(boundsWidth, boundsHeight);
            shape.draw(canvas, paint);

            // ALPHA_8 uses one byte per pixel, so width*height bytes hold the whole bitmap.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(boundsWidth * boundsHeight);
            bitmap.copyPixelsToBuffer(byteBuffer);
            bitmap.recycle();

            // 0 means there is no mask yet; an existing texture is reused and its contents
            // replaced.
            if (state.textureId == 0) {
                state.textureId = BnBGLUtils.createTextureObject();
            }

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, state.textureId);
            // Alpha bytes are uploaded as luminance. rewind resets the position that
            // copyPixelsToBuffer moved to the end.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,
                    0,
                    GLES20.GL_LUMINANCE,
                    boundsWidth,
                    boundsHeight,
                    0,
                    GLES20.GL_LUMINANCE,
                    GLES20.GL_UNSIGNED_BYTE,
                    byteBuffer.rewind());
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        } else if (state.textureId > 0) {
            BnBGLUtils.deleteTextures(state.textureId);
            state.textureId = 0;
        }
    }

    /**
     * Replaces all sources with fresh states that have no mask, the default quad and no dirty
     * flag.
     */
    public void setSources(PictureInPictureSource... sources) {
        this.sources.clear();
        for (PictureInPictureSource source : sources) {
            this.sources.add(new SourceState(source));
        }
    }

    /**
     * Needs a current GL context; call it after setSources so that each source gets initialised.
     */
    public void init() {
        textureDraw.glInit();
        for (SourceState source : sources) {
            source.source.init();
        }
    }

    public void draw(long timestamp) {
        // DEFAULT_2 skips the composition: only the camera source is drawn, through the plain draw
        // call, with its mask texture id.
        if (composition.equals(PiPParamsComposition.DEFAULT_2)) {
            SourceState cameraSource = findSource(PiPParamsSourceType.CAMERA);
            @Nullable PictureInPictureDrawData pipDrawData = cameraSource.source.update(timestamp);
            // A null frame from the camera source fails here with a NullPointerException.
            Objects.requireNonNull(pipDrawData);
            textureDraw.draw(pipDrawData.isTextureExternal(), false, pipDrawData.getTextureId(), cameraSource.textureId, null);
            cameraSource.source.onUpdateFinished();
        } else {
            for (SourceState source : sources) {
                // Frames are refreshed before resetDirtyFlags, so size changes found here reshape
                // masks and quads in the same frame.
                source.updateDrawData(source.source.update(timestamp));
            }
            resetDirtyFlags();
            // Blending lets the masks cut out shapes; culling and depth testing are off so every
            // quad at z 0 is drawn whatever its winding.
            BnBGLUtils.setupBlend();
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);

            // Entries are drawn in list order, so later entries are painted over earlier ones.
            for (int i = 0; i < composition.getParams().size(); i++) {
                PiPParamsSource param = composition.getParams().get(i);
                // findSource throws if the composition names a type that has no source.
                SourceState sourceState = findSource(param.getType());

                // A source with no frame is not drawn, but it is still told that its update
                // finished.
                if (sourceState.drawData != null) {
                    textureDraw.drawRect(
                            sourceState.vertexBuffer,
                            projectionMatrix,
                            sourceState.drawData.getTextureMatrix(),
                            sourceState.drawData.isTextureExternal(),
                            sourceState.drawData.isFlipVertical(),
                            sourceState.drawData.getTextureId(),
                            sourceState.textureId
                    );
                }

                sourceState.source.onUpdateFinished();
            }

            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /**
     * Clears every dirty flag and, if any was set, reapplies the whole current composition. Flags
     * are cleared first because applyComposition sets them again for sources that still lack draw
     * data, so those retry on the next frame.
     */
    public final void resetDirtyFlags() {
        boolean shouldApplyComposition = false;
        for (SourceState source : sources) {
            shouldApplyComposition = shouldApplyComposition || source.dirty;
            source.dirty = false;
        }
        if (shouldApplyComposition) {
            applyComposition(composition);
        }
    }

    /**
     * Gathers audio parameters in composition order and skips sources that return none. Only the
     * first min(sources, entries) entries are visited; for example, 3 entries with 2 sources
     * checks the first 2.
     */
    public final List<AudioEncodeSourceParams> collectAudioEncodeParams() {
        List<AudioEncodeSourceParams> audioEncodeSourceParams = new ArrayList<>();
        SourceState sourceState;
        int compositionSize = Math.min(sources.size(), composition.getParams().size());
        for (int i = 0; i < compositionSize; i++) {
            PiPParamsSource item = composition.getParams().get(i);
            sourceState = findSource(item.getType());
            PictureInPictureSource source = sourceState.source;
            AudioEncodeSourceParams params = source.getAudioEncodeParams();
            if (params != null) {
                audioEncodeSourceParams.add(params);
            }
        }
        return audioEncodeSourceParams;
    }

    /**
     * Returns the first state whose source has the given type. A missing type throws a
     * RuntimeException, so every type a composition names needs a source.
     */
    public final SourceState findSource(PiPParamsSourceType type) {
        for (SourceState state : sources) {
            if (state.source.getType() == type) {
                return state;
            }
        }

        throw new RuntimeException(" Source not found ");
    }

    /**
     * For each visited entry, it asks the entry for a rect and shape based on the output size and
     * the source's frame size, then rebuilds that source's mask and quad. A source with no frame
     * yet, or whose entry returns null, gets an empty quad and no mask, and is marked dirty so a
     * later frame retries. Needs a current GL context.
     */
    public final void applyComposition(@NotNull PiPParamsComposition composition) {
        SourceState sourceState;
        int compositionSize = Math.min(sources.size(), composition.getParams().size());

        for (int i = 0; i < compositionSize; i++) {
            PiPParamsSource item = composition.getParams().get(i);
            sourceState = findSource(item.getType());
            PictureInPictureDrawData sourceDrawData = sourceState.drawData;
            PiPParamsSourceDrawData drawData = null;
            if (sourceDrawData != null) {
                Size sourceSize = new Size(sourceDrawData.getWidth(), sourceDrawData.getHeight());
                // The entry's draw-data function receives the output size and the source frame
                // size, in that order.
                drawData = item.getDrawData().invoke(size, sourceSize);
            }
            if (drawData == null) {
                sourceState.dirty = true;
            }
            updateSourceTexture(sourceState, drawData);
            fillVertices(sourceState.vertexBuffer, drawData);
        }
    }

    /**
     * Writes the rect's corners in pixel coordinates, in the same order as QUAD_VERTICES. For
     * example, Rect(10,20,110,220) gives (10,220),(110,220),(10,20),(110,20). With null, all 12
     * floats become zero, which collapses the quad so it covers no pixels.
     */
    public final void fillVertices(FloatBuffer vertexBuffer, @Nullable PiPParamsSourceDrawData drawData) {
        if (drawData != null) {
            Rect rect = drawData.getRect();
            vertexBuffer.rewind();
            vertexBuffer.put(rect.left);
            vertexBuffer.put(rect.bottom);
            vertexBuffer.put(0.0f);
            vertexBuffer.put(rect.right);
            vertexBuffer.put(rect.bottom);
            vertexBuffer.put(0.0f);
            vertexBuffer.put(rect.left);
            vertexBuffer.put(rect.top);
            vertexBuffer.put(0.0f);
            vertexBuffer.put(rect.right);
            vertexBuffer.put(rect.top);
            vertexBuffer.put(0.0f);
            // Rewinds so the draw call reads from the first float.
            vertexBuffer.rewind();
        } else {
            vertexBuffer.rewind();
            for (int i = 0; i < 12; i++) {
                vertexBuffer.put(0.0f);
            }
            vertexBuffer.rewind();
        }
    }

    /**
     * Stores the layout and applies it at once; this rebuilds textures, so it needs a current GL
     * context.
     */
    public void setComposition(@NotNull PiPParamsComposition composition) {
        this.composition = composition;
        applyComposition(composition);
    }

    /**
     * True only when every source is ready; with no sources, it is true.
     */
    public boolean isReadyToPlay() {
        for (SourceState source : sources) {
            if (!source.source.isReadyToPlay()) {
                return false;
            }
        }
        return true;
    }

    public void prepareToPlay() {
        for (SourceState source : sources) {
            source.source.prepareToPlay();
        }
    }

    /**
     * Calls made while already playing are ignored; stop clears the flag so the sources can be
     * started again.
     */
    public void play(AudioDataSender audioDataSender, long startTimeUs) {
        if (playing) return;
        playing = true;

        for (SourceState source : sources) {
            source.source.play(audioDataSender, startTimeUs);
        }
    }

    @Override
    public void release() {
        textureDraw.release();
        for (SourceState source : sources) {
            source.source.release();
            BnBGLUtils.deleteTextures(source.textureId);
        }
        sources.clear();
    }

    public void seekTo(long currentPosition) {
        for (SourceState source : sources) {
            source.source.seekTo(currentPosition);
        }
    }

    /**
     * Clears the playing flag before stopping the sources, so a later play call goes through.
     */
    public void stop() {
        playing = false;
        for (SourceState source : sources) {
            source.source.stop();
        }
    }

    /**
     * Holds one source's quad, its latest frame data, its mask texture id (0 when there is none)
     * and a dirty flag meaning its layout must be recomputed.
     */
    public static class SourceState {
        public final PictureInPictureSource source;
        public final FloatBuffer vertexBuffer;
        public @Nullable
        PictureInPictureDrawData drawData;
        public int textureId;
        public boolean dirty;

        public SourceState(PictureInPictureSource source) {
            this.source = source;
            // 4 bytes per float, in native byte order as GL expects for client-side vertex data.
            vertexBuffer = ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            // Starts as the clip-space quad until applyComposition overwrites it with pixel
            // coordinates.
            vertexBuffer.put(QUAD_VERTICES).rewind();
        }

        /**
         * Marks the state dirty when the new frame is null, when there was no previous frame, or
         * when the width or height changed, for example from 1280x720 to 720x1280. A frame of the
         * same size leaves the flag as it is. The new frame is always stored.
         */
        public void updateDrawData(@Nullable PictureInPictureDrawData drawData) {
            if (drawData == null) {
                dirty = true;
            } else if (this.drawData == null) {
                dirty = true;
            } else if (drawData.getWidth() != this.drawData.getWidth() || drawData.getHeight() != this.drawData.getHeight()) {
                dirty = true;
            }
            this.drawData = drawData;
        }
    }
}
