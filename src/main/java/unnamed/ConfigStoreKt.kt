/*
 * Defines the top-level DEFAULTS value by passing a DefaultSettings factory lambda to create.
 */
package unnamed

val DEFAULTS = create<DefaultSettings> { DefaultSettings() }
