/*
 * Starts a coroutine. It builds the coroutine from the operation, receiver and completion without
 * interception, passes it through intercepted, then resumes it with a successful Unit result.
 */
package app.coroutines;

import app.core.Result;
import app.core.Unit;

import app.functions.Operation;

import app.checks.Checks;

import app.intrinsics.IntrinsicsKt;

public abstract class CoroutineStartKt {
    public static final void startCoroutine(Operation operation, Object receiver, CoroutineContinuation completion) {
        Checks.checkNotNullParameter(operation, "<this>");
        Checks.checkNotNullParameter(completion, "completion");
        CoroutineContinuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(operation, receiver, completion));
        Result.Companion companion = Result.Companion;
        // The Unit value carries no data; resuming is what begins running the body.
        intercepted.resumeWith(Result.success(Unit.INSTANCE));
    }
}
