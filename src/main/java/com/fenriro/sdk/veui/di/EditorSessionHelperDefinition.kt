/*
 * Koin definition that assembles InternalEditorSessionHelper under the EditorSessionHelper type
 * from scope dependencies. Most arguments resolve by type. The image loader receives the Android
 * context as a definition parameter, and the audio track holder is resolved lazily.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.InternalEditorSessionHelper
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object EditorSessionHelperDefinition : Function2<Scope, ParametersHolder, EditorSessionHelper> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): EditorSessionHelper = InternalEditorSessionHelper(
        storageProviderFactory = scope.get(),
        mediaFileNameHelper = scope.get(),
        objectToFileManager = scope.get(),
        imageLoader = scope.get {
            // Hands the context to the image loader's own definition as a runtime parameter
            // instead of letting it resolve one.
            parametersOf(scope.androidContext())
        },
        mediaSizeResolver = scope.get(),
        audioTrackHolder = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // Resolution waits until the holder is first read and is synchronized, so concurrent
            // first reads resolve it once from the captured scope.
            scope.get()
        },
        mediaResolutionProvider = scope.get(),
        uriHelper = scope.get(),
        context = scope.androidContext(),
        musicDataExtractor = scope.get(),
        musicPlaybackParams = scope.get(),
        repeatedAudioMaker = scope.get(),
        draftManager = scope.get(),
        aspectRatioProvider = scope.get()
    )
}
