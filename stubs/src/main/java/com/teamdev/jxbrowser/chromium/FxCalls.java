// Stand-in for the outside browser engine com.teamdev.jxbrowser (over JavaFX WebView): reaching the FX thread.
package com.teamdev.jxbrowser.chromium;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javafx.application.Platform;

/**
 * The WebView may only be touched on the JavaFX thread: these run work there, inline when the
 * caller is already on it.
 */
final class FxCalls {
	private FxCalls() {
	}

	static <T> T call(Callable<T> work) {
		if (Platform.isFxApplicationThread())
			return unchecked(work);
		CompletableFuture<T> result = new CompletableFuture<>();
		post(() -> {
			try {
				result.complete(work.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		try {
			return result.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted while waiting for the FX thread", e);
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new IllegalStateException(cause);
		}
	}

	static void run(Runnable work) {
		if (Platform.isFxApplicationThread())
			work.run();
		else
			post(work);
	}

	/**
	 * Queues work on the FX thread, starting the toolkit first when nobody has.
	 */
	static void post(Runnable work) {
		try {
			Platform.runLater(work);
		} catch (IllegalStateException notStarted) {
			try {
				Platform.startup(work);
				Platform.setImplicitExit(false);
			} catch (IllegalStateException startedMeanwhile) {
				Platform.runLater(work);
			}
		}
	}

	private static <T> T unchecked(Callable<T> work) {
		try {
			return work.call();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
