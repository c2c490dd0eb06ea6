/*
 * Creates view models by resolving the stored class from a Koin scope, ignoring the requested
 * modelClass, with parameters that combine the optional params lambda and the creation extras.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.androidx.viewmodel.parameter.AndroidParametersHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

class ViewModelFactory(
    private val kClass: KClass<out ViewModel>,
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val params: (() -> ParametersHolder)?,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras,
    ): T {
        // A new holder is built on each create call and passed to the scope through a lambda that
        // returns it.
        val holder =
            AndroidParametersHolder(
                initialValues = params,
                extras = extras,
            )
        return scope.get(
            kClass,
            qualifier,
            { holder },
        ) as T
    }
}
