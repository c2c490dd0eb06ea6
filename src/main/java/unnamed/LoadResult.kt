/*
 * A sealed, covariant result type carrying completion and should-load flags plus an optional
 * value.
 */
package unnamed

sealed class LoadResult<out T>(
  val complete: Boolean,
  val shouldLoad: Boolean,
  open val value: T?,
) {

  companion object
}
