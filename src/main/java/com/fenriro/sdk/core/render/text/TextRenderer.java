/*
 * Renders a text string into an RGBA pixel buffer the size of the output frame, in two GPU passes.
 * The text is first rasterized on the CPU into a one-channel mask covering 90% of the frame, and
 * that mask is uploaded as a texture. A "backlight" fragment shader then draws from the mask into
 * an intermediate texture of the same reduced size. A "simple_text" shader draws from that
 * intermediate texture into a full-size output texture, applying colours, strokes, shadows and a
 * gradient. The output texture is read back into memory. Textures and framebuffers are reused
 * across calls and reallocated only when the output size changes; shaders are compiled once and
 * cached.
 */
package com.fenriro.sdk.core.render.text;

import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.view.View;

import com.fenriro.sdk.core.ext.SdkLogger;
import com.fenriro.sdk.core.render.common.CorePixelBuffer;
import com.fenriro.sdk.core.render.common.PixelBufferFormat;
import com.fenriro.sdk.core.render.gl.GLFrameBuffer;
import com.fenriro.sdk.core.render.gl.GLFrameSurfaceHandler;
import com.fenriro.sdk.core.render.gl.GLShader;
import com.fenriro.sdk.core.render.gl.GLTexture;
import com.fenriro.sdk.core.ui.TextOnVideoAlignment;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.Bidi;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import androidx.core.text.TextUtilsCompat;

/**
 * Owns GL textures, framebuffers and compiled shaders, so close must be called to release them;
 * draw records timings that the getters at the end report.
 */
public class TextRenderer implements Closeable {

    /**
     * Switch that gates right-to-left handling in isRTL; with false, every string would be laid
     * out left to right.
     */
    private static final boolean SUPPORTS_RTL = true;
    private static final String TAG = "TextRenderer";

    /**
     * Compiled shaders keyed by fragment shader asset file name; filled lazily by getShader and
     * emptied by close.
     */
    private final HashMap<String, GLShader> mShaders;
    private final AssetManager mAssetManager;
    /**
     * Output size used for the last allocation; both start at 0, so the first draw always
     * allocates the sized textures.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Render target for the first pass; its attachment is replaced whenever the output size
     * changes.
     */
    private final GLFrameBuffer mIntermediateFrameBuffer;
    private final GLFrameBuffer mOutputFrameBuffer;
    /**
     * Colour target of the first pass and input of the second; sized to the 90% text area with
     * four channels.
     */
    private GLTexture mIntermediateTexture;
    private final GLFrameSurfaceHandler mFrameSurfaceHandler;
    /**
     * Receives the CPU-rasterized one-channel text mask; its storage is set again on every draw.
     */
    private GLTexture mTextTexture;
    private GLTexture mOutputTexture;
    /**
     * Timings in milliseconds from the most recent draw; all are 0 until draw runs.
     */
    private long mLastDrawMillis;
    private long mLastReadPixelsMillis;
    private long mLastRenderMillis;

    public TextRenderer(final AssetManager assetManager) {
        mShaders = new HashMap<>();
        mWidth = mHeight = 0;
        mLastDrawMillis = 0;
        mLastReadPixelsMillis = 0;
        mLastRenderMillis = 0;
        mAssetManager = assetManager;
        mTextTexture = new GLTexture();
        mIntermediateTexture = new GLTexture();
        mOutputTexture = new GLTexture();
        mIntermediateFrameBuffer = new GLFrameBuffer();
        mOutputFrameBuffer = new GLFrameBuffer();
        mFrameSurfaceHandler = new GLFrameSurfaceHandler();
    }

    /**
     * Returns the cached shader for a fragment file, building it on first request. Every shader
     * shares the inline vertex stage, which passes position and texture coordinates straight
     * through for a full-surface draw. The fragment source is read from the assets folder
     * "shaders/" plus the given name.
     */
    private GLShader getShader(final String fileName) {
        if (!mShaders.containsKey(fileName)) {
            final String vertex_shader_source = "#version 300 es\n" +
                    "precision mediump float;\n" +
                    "layout (location = 0) in vec3 aPosition;\n" +
                    "layout (location = 1) in vec2 aTextureCoord;\n" +
                    "out vec2 vTexCoord;\n" +
                    "void main() {\n" +
                    "  gl_Position = vec4(aPosition, 1.0);\n" +
                    "  vTexCoord = aTextureCoord;\n" +
                    "}\n";
            final String fragment_shader_source = readFileFromAssets(mAssetManager, "shaders/" + fileName);
            final GLShader shader = new GLShader(vertex_shader_source, fragment_shader_source);
            mShaders.put(fileName, shader);
        }
        return mShaders.get(fileName);
    }

    /**
     * True only when both the default locale lays out right to left and Bidi reports the string as
     * entirely right to left. Mixed-direction text, or RTL text under an LTR locale, yields false
     * and is laid out left to right.
     */
    private boolean isRTL(String text) {
        boolean localeIsRtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL;
        boolean textIsRtl = new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT).isRightToLeft();

        return SUPPORTS_RTL && localeIsRtl && textIsRtl;
    }

    /**
     * Reads the whole stream as UTF-8 text and returns it with each line ending in a single '\n',
     * including the last line. An empty stream returns an empty string. The stream is closed when
     * the reader is closed.
     */
    private String readFile(final InputStream inputStream) throws IOException {
        StringBuilder builder;
        try {
            // available() only sizes the builder's starting capacity; the loop below reads until
            // end of stream regardless of this value.
            int size = inputStream.available();
            builder = new StringBuilder(size + 1);

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                for (; ; ) {
                    final String line = reader.readLine();
                    if (line == null) break;
                    // readLine strips line terminators, so CRLF or CR endings in the source all
                    // become '\n' in the result.
                    builder.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            throw e;
        }
        return builder.toString();
    }

    /**
     * Loads an asset as text and turns any IOException, such as a missing file, into an unchecked
     * RuntimeException that carries only the original message.
     */
    private String readFileFromAssets(final AssetManager assetManager, final String filePath) {
        String str;
        try {
            str = readFile(assetManager.open(filePath));
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
        return str;
    }

    /**
     * Releases the current textures, both framebuffers, the surface handler and every cached
     * shader.
     */
    @Override
    public void close() {
        mTextTexture.close();
        mIntermediateTexture.close();
        mOutputTexture.close();
        mIntermediateFrameBuffer.close();
        mOutputFrameBuffer.close();
        mFrameSurfaceHandler.close();
        for (Map.Entry<String, GLShader> elem : mShaders.entrySet()) {
            elem.getValue().close();
        }
        // Emptying the cache means a later getShader call builds a new shader rather than
        // returning a closed one.
        mShaders.clear();
    }

    /**
     * Rasterizes the text, runs both GPU passes and returns a new width x height RGBA buffer read
     * back from the output framebuffer. It records timing for the whole call, for the GPU passes
     * and for the read-back separately.
     */
    public CorePixelBuffer draw(
            String text,
            Buffer fontAtlas,
            int width,
            int height,
            TextOnVideoAlignment alignment,
            TextRenderSettings textRenderSettings,
            float maximumTextScale
    ) {
        TextImageUtils.TextDirection direction = isRTL(text) ? TextImageUtils.TextDirection.RIGHT_TO_LEFT : TextImageUtils.TextDirection.LEFT_TO_RIGHT;
        // Right-to-left text always uses END alignment, overriding the caller's choice;
        // left-to-right text keeps the given alignment.
        TextOnVideoAlignment effectiveAlignment = direction == TextImageUtils.TextDirection.RIGHT_TO_LEFT ? TextOnVideoAlignment.END : alignment;

        SdkLogger.INSTANCE.debug(TAG,"Render text = " + text + ", direction = " + direction + ", alignment = " + effectiveAlignment);

        long startTimeMillis = System.currentTimeMillis();
        // The text mask covers 90% of the output in each dimension; for example, a 1080x1920
        // output gives a 972x1728 mask.
        int textTextureWidth = (int) (0.9f * width);
        int textTextureHeight = (int) (0.9f * height);
        int align = 8;
        // Rounds the row length up to a multiple of 8 bytes, the mask having one byte per pixel;
        // for example, a width of 972 gives (972 + 7) & ~7 = 976 bytes per row.
        int bytesPerRow = (textTextureWidth + (align - 1)) & ~(align - 1);
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(textTextureHeight * bytesPerRow);
        CorePixelBuffer textCorePixelBuffer = new CorePixelBuffer(byteBuffer, textTextureWidth, textTextureHeight, bytesPerRow, PixelBufferFormat.RED);
        // The value returned by makeTextTexture is divided by 170 and multiplied by
        // maximumTextScale; for example, a return of 85 with maximumTextScale 2 gives textScale
        // 1.0. The result scales the stroke radii and the over-text stroke distance below.
        float textScale = TextImageUtils.INSTANCE.makeTextTexture(
                fontAtlas,
                text,
                textCorePixelBuffer.getBuffer(),
                textCorePixelBuffer.getWidth(),
                textCorePixelBuffer.getHeight(),
                textCorePixelBuffer.getBytesPerRow(),
                effectiveAlignment,
                direction
        ) / 170.0f * maximumTextScale;
        // GPU timing starts here, so mLastRenderMillis excludes the CPU rasterization above.
        long renderStartTimeMillis = System.currentTimeMillis();
        // Reallocates only when the output size changes. New intermediate and output textures are
        // attached to the reused framebuffers at attachment 0, then the binding state is cleared.
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;
            mTextTexture.close();
            mIntermediateTexture.close();
            mOutputTexture.close();
            mTextTexture = new GLTexture();
            mIntermediateTexture = new GLTexture();
            mOutputTexture = new GLTexture();
            mIntermediateTexture.bind();
            // Sized from this call's 90% text area, which depends only on width and height, so it
            // stays valid until the size check above fires again.
            mIntermediateTexture.setStorage(textTextureWidth, textTextureHeight, 4);
            mIntermediateFrameBuffer.bind();
            mIntermediateFrameBuffer.clearAttachments();
            mIntermediateFrameBuffer.attachTexture(mIntermediateTexture.getTextureId(), 0);
            mOutputTexture.bind();
            mOutputTexture.setStorage(mWidth, mHeight, 4);
            mOutputFrameBuffer.bind();
            mOutputFrameBuffer.clearAttachments();
            mOutputFrameBuffer.attachTexture(mOutputTexture.getTextureId(), 0);
            GLTexture.unbind();
            GLFrameBuffer.unbind();
        }
        // The mask is uploaded on every call because the text changes, even when the output size
        // does not.
        mTextTexture.bind();
        mTextTexture.setStorage(textCorePixelBuffer.getWidth(), textCorePixelBuffer.getHeight(), textCorePixelBuffer.getFormat().getNumberOfChannels());
        mTextTexture.setImageData(textCorePixelBuffer);
        GLTexture.unbind();
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Colour uses source ONE and destination ONE_MINUS_SRC_ALPHA, while alpha uses ONE and
        // ZERO, so the written alpha is the shader's alpha alone.
        GLES20.glBlendFuncSeparate(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ZERO);
        GLES20.glDepthMask(false);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Size of one texel in texture coordinates for the mask-sized pass, for example 1/972
        // horizontally at a width of 972.
        final float[] maskPixelStep = {1.0f / textTextureWidth, 1.0f / textTextureHeight};
        // The first pass draws at mask size so it fills the intermediate texture exactly.
        GLES20.glViewport(0, 0, textTextureWidth, textTextureHeight);
        mIntermediateFrameBuffer.bind();
        GLShader backlightShader = getShader("backlight.frag");
        backlightShader.use();
        // Both radii use the same 0.9 factor as the mask size, combined with textScale.
        backlightShader.setUniform(backlightShader.getUniformLocation("stroke1_radius"), textRenderSettings.getStroke1Radius() * 0.9f * textScale);
        backlightShader.setUniform(backlightShader.getUniformLocation("stroke2_radius"), textRenderSettings.getStroke2Radius() * 0.9f * textScale);
        backlightShader.setUniformVec2(backlightShader.getUniformLocation("pixel_step"), maskPixelStep, 0);
        backlightShader.setUniformTexture(backlightShader.getUniformLocation("s_tex"), mTextTexture.getTextureId(), 0);
        // Clearing to transparent black removes the previous frame's result before the pass draws.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mFrameSurfaceHandler.draw();
        GLShader.unuse();
        GLFrameBuffer.unbind();
        // Texel size for the second pass, at full output size.
        final float[] outputPixelStep = {1.0f / width, 1.0f / height};
        GLES20.glViewport(0, 0, mWidth, mHeight);
        mOutputFrameBuffer.bind();
        GLShader textShader = getShader("simple_text.frag");
        textShader.use();
        // The second pass samples the first pass's result, not the raw mask.
        textShader.setUniformTexture(textShader.getUniformLocation("s_tex"), mIntermediateTexture.getTextureId(), 0);
        textShader.setUniformVec4(textShader.getUniformLocation("stroke1_color"), textRenderSettings.getStroke1Color().getComponents(), 0);
        textShader.setUniformVec4(textShader.getUniformLocation("stroke2_color"), textRenderSettings.getStroke2Color().getComponents(), 0);
        textShader.setUniformVec4(textShader.getUniformLocation("background_color"), textRenderSettings.getBackgroundColor().getComponents(), 0);
        textShader.setUniformVec4(textShader.getUniformLocation("text_color_up"), textRenderSettings.getTextColorUp().getComponents(), 0);
        textShader.setUniformVec4(textShader.getUniformLocation("text_color_down"), textRenderSettings.getTextColorDown().getComponents(), 0);
        textShader.setUniformVec4(textShader.getUniformLocation("shadow1_color"), textRenderSettings.getShadow1Color().getComponents(), 0);
        textShader.setUniformVec4(textShader.getUniformLocation("shadow1_params"), textRenderSettings.getShadow1Params().vec4(), 0);
        textShader.setUniformVec4(textShader.getUniformLocation("shadow2_color"), textRenderSettings.getShadow2Color().getComponents(), 0);
        textShader.setUniformVec4(textShader.getUniformLocation("shadow2_params"), textRenderSettings.getShadow2Params().vec4(), 0);
        textShader.setUniformVec4(textShader.getUniformLocation("stroke1_over_text_color"), textRenderSettings.getStroke1OverTextColor().getComponents(), 0);
        textShader.setUniformVec2(textShader.getUniformLocation("pixel_step"), outputPixelStep, 0);
        textShader.setUniform(textShader.getUniformLocation("text_gradient_indent"), textRenderSettings.getTextGradientIndent());
        textShader.setUniform(textShader.getUniformLocation("stroke1_over_text_angle_rad"), textRenderSettings.getStroke1OverTextAngleRad());
        // Only the over-text stroke distance is scaled by textScale here; the gradient indent and
        // angle are passed unscaled.
        textShader.setUniform(textShader.getUniformLocation("stroke1_over_text_dist"), textRenderSettings.getStroke1OverTextDist() * textScale);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mFrameSurfaceHandler.draw();
        GLShader.unuse();
        GLFrameBuffer.unbind();
        long renderEndTimeMillis = System.currentTimeMillis();
        // Covers the texture upload and both draw passes.
        mLastRenderMillis = renderEndTimeMillis - renderStartTimeMillis;
        // A new direct buffer is allocated on every call, so the caller owns the returned pixels.
        CorePixelBuffer outputPixelBuffer = new CorePixelBuffer(ByteBuffer.allocateDirect(mWidth * mHeight * 4), mWidth, mHeight, 0, PixelBufferFormat.RGBA);
        mOutputFrameBuffer.readPixels(outputPixelBuffer, 0, 0);
        long readEndTimeMillis = System.currentTimeMillis();
        mLastReadPixelsMillis = readEndTimeMillis - renderEndTimeMillis;
        // Total time from entry, including CPU rasterization, both passes and the read-back.
        mLastDrawMillis = readEndTimeMillis - startTimeMillis;
        return outputPixelBuffer;
    }

    /**
     * Each of these getters reports the most recent draw only, in milliseconds.
     */
    public long getLastDrawMillis() {
        return mLastDrawMillis;
    }

    public long getLastReadPixelsMillis() {
        return mLastReadPixelsMillis;
    }

    public long getLastRenderMillis() {
        return mLastRenderMillis;
    }
}
