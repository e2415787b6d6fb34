/*
 * An empty public class: no fields, no methods, no declared supertype.
 */
package app.nativead.databinding;

public class NativeBindingBase {}
