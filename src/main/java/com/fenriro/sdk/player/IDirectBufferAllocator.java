/*
 * Supplies a ByteBuffer of a requested size to code that needs one.
 */
package com.fenriro.sdk.player;

import java.nio.ByteBuffer;

public interface IDirectBufferAllocator {
    ByteBuffer allocateBuffer(int size);
}
