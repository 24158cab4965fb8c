// Stand-in for the Kotlin runtime's failed result: holds what was thrown.
package core;

public final class Failure {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}
