/*
 * Recycles direct ByteBuffers. retainBuffer keeps up to capacity buffers (3 by default) in a FIFO
 * queue, and allocateBuffer reuses the oldest one when its capacity matches the request, otherwise
 * allocating a new direct buffer.
 */
package com.fenriro.sdk.player;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class SimpleDirectBufferAllocator implements IDirectBufferAllocator {
    private final int mCapacity;
    private final Queue<ByteBuffer> mQueue = new LinkedList<>();

    public SimpleDirectBufferAllocator() {
        this(3);
    }

    public SimpleDirectBufferAllocator(int capacity) {
        mCapacity = capacity;
    }


    @Override
    public synchronized ByteBuffer allocateBuffer(int size) {
        // A polled buffer of the wrong size is dropped and not requeued. For example, with
        // 4096-byte buffers pooled, a request for 8192 bytes discards one and allocates a new
        // buffer.
        ByteBuffer buf = mQueue.poll();
        if (buf != null && buf.capacity() == size) {
            ((Buffer) buf).rewind();
            return buf;
        }
        return ByteBuffer.allocateDirect(size);
    }

    public synchronized void clear() {
        mQueue.clear();
    }

    public synchronized void retainBuffer(ByteBuffer buffer) {
        if (mQueue.size() < mCapacity) {
            mQueue.add(buffer);
        }
    }
}
