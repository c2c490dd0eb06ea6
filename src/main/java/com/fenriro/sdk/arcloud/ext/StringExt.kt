/*
 * Last path segment without its extension; for example, "a.b/c" gives "c".
 */
package com.fenriro.sdk.arcloud.ext

val String.nameWithoutExtension: String
    get() = substring(
        startIndex = lastIndexOf("/") + 1,
        endIndex = lastIndexOf(".").takeIf { it > lastIndexOf("/") } ?: length
    )
