package unnamed

import androidx.lifecycle.t
import kotlin.reflect.KClass

class ViewModelFactory(
    private val kClass: KClass<out ViewModel>,
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val params: (() -> ParametersHolder)?,
) : t.b {
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras,
    ): T {
        // Bundles the optional params factory with the creation extras so the resolved definition
        // can read both.
        val holder =
            ExtrasParametersHolder(
                origParamsFactory = params,
                extras = extras,
            )
        // Resolves by kClass, not modelClass. The cast is unchecked, so kClass must produce a T.
        return scope.get(
            kClass,
            qualifier,
            { holder },
        ) as T
    }
}
