package com.fenriro.sdk.core.gl;

import android.util.Size;

/**
 * A GL viewport rectangle in surface pixels.
 */
public class GlViewport {
    public int x;
    public int y;
    public int width;
    public int height;

    public GlViewport(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public GlViewport(int width, int height) {
        this(0, 0, width, height);
    }

    public GlViewport(Size size) {
        this(0, 0, size.getWidth(), size.getHeight());
    }

    /**
     * Fits the whole draw area inside the surface, centred, keeping its aspect (letterbox).
     */
    public static void setViewportZoomInside(GlViewport viewport, int surfaceWidth, int surfaceHeight, int drawWidth, int drawHeight) {
        float scale = Math.min(surfaceWidth / (float) drawWidth, surfaceHeight / (float) drawHeight);
        setCentered(viewport, surfaceWidth, surfaceHeight, Math.round(drawWidth * scale), Math.round(drawHeight * scale));
    }

    /**
     * Scales the draw area to the surface height, centred horizontally; the sides may be cut.
     */
    public static void setViewportHeightAlign(GlViewport viewport, int surfaceWidth, int surfaceHeight, int drawWidth, int drawHeight) {
        float scale = surfaceHeight / (float) drawHeight;
        setCentered(viewport, surfaceWidth, surfaceHeight, Math.round(drawWidth * scale), surfaceHeight);
    }

    private static void setCentered(GlViewport viewport, int surfaceWidth, int surfaceHeight, int width, int height) {
        viewport.x = (surfaceWidth - width) / 2;
        viewport.y = (surfaceHeight - height) / 2;
        viewport.width = width;
        viewport.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GlViewport)) return false;
        GlViewport other = (GlViewport) o;
        return x == other.x && y == other.y && width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return ((x * 31 + y) * 31 + width) * 31 + height;
    }

    @Override
    public String toString() {
        return "GlViewport(" + x + ", " + y + ", " + width + "x" + height + ")";
    }
}
