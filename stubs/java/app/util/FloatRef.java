// Stand-in for the Kotlin runtime's boxed float that a lambda can change.
package app.util;

public final class FloatRef {
    public float value;
}
