package com.fenriro.sdk.core.data;

import java.io.File;

public interface SessionParamsProvider {
    /**
     * The file the current session's parameters are kept in.
     */
    File getSessionParamsFile();
}
