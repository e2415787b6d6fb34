/*
 * Exposes one shared instance to Java as a static field.
 */
package app.instance

class InstanceHolder {
    companion object {
        @JvmField
        val instance: InstanceHolder = InstanceHolder()
    }
}
