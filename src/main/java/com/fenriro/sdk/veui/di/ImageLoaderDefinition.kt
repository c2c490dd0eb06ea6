/*
 * Picks a Glide-backed image loader for Koin based on the first injection parameter, which must be
 * a Fragment, View or Context.
 */
package com.fenriro.sdk.veui.di

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.veui.data.GlideImageLoader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ImageLoaderDefinition : Function2<Scope, ParametersHolder, ImageLoader> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): ImageLoader {
    return with(parameters.elementAt<Any>(0, Any::class)) {
      // The first matching branch wins, so an Activity, being a Context, yields a context-bound
      // loader. Any other type, such as a String, throws IllegalArgumentException.
      when (this) {
        is Fragment -> GlideImageLoader(fragment = this)
        is View -> GlideImageLoader(view = this)
        is Context -> GlideImageLoader(context = this)
        else -> throw IllegalArgumentException("Illegal source for GlideImageLoader")
      }
    }
  }
}
