// Stand-in for the Google Play services Tasks API (com.google.android.gms.tasks), which no registry here serves.
// A task completes once, through its TaskCompletionSource; its listeners run then, or at once when it already has.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Notifies listeners on the thread that completes the task, in the order they were added. Unlike
 * the Tasks library, nothing is posted to the main thread, and the activity passed to
 * addOnCompleteListener is ignored.
 */
public class Task<TResult> {
	private boolean complete;
	private TResult result;
	private Exception exception;
	private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();

	Task() {
	}

	void complete(TResult result, Exception exception) {
		if (complete)
			throw new IllegalStateException("Task is already complete");
		complete = true;
		this.result = result;
		this.exception = exception;
		for (OnCompleteListener<TResult> listener : listeners)
			listener.onComplete(this);
		listeners.clear();
	}

	public boolean isComplete() {
		return complete;
	}

	public boolean isSuccessful() {
		return complete && exception == null;
	}

	public Exception getException() {
		return exception;
	}

	public TResult getResult() {
		if (!complete)
			throw new IllegalStateException("Task is not yet complete");
		if (exception != null)
			throw new RuntimeException(exception);
		return result;
	}

	public <X extends Throwable> TResult getResult(Class<X> type) throws X {
		if (type.isInstance(exception))
			throw type.cast(exception);
		return getResult();
	}

	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
		if (complete)
			listener.onComplete(this);
		else
			listeners.add(listener);
		return this;
	}

	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
		return addOnCompleteListener(listener);
	}

	public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
		return addOnCompleteListener(task -> {
			if (task.isSuccessful())
				listener.onSuccess(task.result);
		});
	}

	public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
		return addOnCompleteListener(task -> {
			if (!task.isSuccessful())
				listener.onFailure(task.exception);
		});
	}

	public <R> Task<R> continueWithTask(final Continuation<TResult, Task<R>> continuation) {
		final TaskCompletionSource<R> next = new TaskCompletionSource<>();
		addOnCompleteListener(task -> {
			try {
				continuation.then(task).addOnCompleteListener(t -> next.getTask().complete(t.result, t.exception));
			} catch (Exception e) {
				next.setException(e);
			}
		});
		return next.getTask();
	}
}
