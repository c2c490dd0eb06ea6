package com.fenriro.sdk.core.ui;

import androidx.annotation.Nullable;

/**
 * One-shot value for LiveData: the content is handed out once by getContentIfNotHandled,
 * peekContent reads it without marking it handled.
 */
public class Event<T> {

    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    @Nullable
    public T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }
        hasBeenHandled = true;
        return content;
    }

    public T peekContent() {
        return content;
    }
}
