// Stand-in for the Kotlin runtime's pair of two values.
package core;

public final class QualityOption {
    public final Object first;
    public final Object second;

    public QualityOption(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
