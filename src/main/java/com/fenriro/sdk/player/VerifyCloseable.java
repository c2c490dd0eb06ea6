/*
 * Base for objects that must be closed explicitly: close() sets a flag, and finalize() throws a
 * Throwable naming the tag when the object is collected without being closed.
 */
package com.fenriro.sdk.player;

import java.io.Closeable;

public abstract class VerifyCloseable implements Closeable {

    protected boolean mIsClosed;
    protected final String mTag;

    public VerifyCloseable(String tag){
        mTag = tag;
        mIsClosed = false;
    }

    @Override
    public void close() {
        mIsClosed = true;
    }


    @Override
    public void finalize() throws Throwable {
        if(!mIsClosed) {
            throw new Throwable(mTag + " The " + mTag + ".close() method must be called before destroying");
        }
    }
}
