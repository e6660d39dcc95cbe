/*
 * Declares a continuation that exposes its context and is resumed with a result object.
 */
package app.coroutines;

public interface CoroutineContinuation {
    CoroutineContext getContext();

    void resumeWith(Object obj);
}
