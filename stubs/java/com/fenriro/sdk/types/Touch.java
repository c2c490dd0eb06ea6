// Stand-in for the closed native renderer's Java API (absent from the repository): a plain replacement
// with only the members the code calls, so the code runs; frames pass through unchanged.
package com.fenriro.sdk.types;

public final class Touch {
    public final float x;
    public final float y;
    public final long id;

    public Touch(float x, float y, long id) {
        this.x = x;
        this.y = y;
        this.id = id;
    }
}
