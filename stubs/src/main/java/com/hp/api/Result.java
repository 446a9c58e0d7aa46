// Stand-in for the controller platform's com.hp.api.Result: the outcome of an operation.
package com.hp.api;

public class Result<R, E, C> {

    public enum CompletionState { SUCCESS, FAILURE }

    private final CompletionState state;
    private final E error;

    public Result(CompletionState state, E error) {
        this.state = state;
        this.error = error;
    }

    public CompletionState getCompletionState() {
        return state;
    }

    public E getError() {
        return error;
    }
}
