// Stand-in for the outside helper library com.mesamundi: modal JavaFX message and confirmation dialogs.
package com.mesamundi.jfx.window;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import com.mesamundi.jfx.thread.JFXThread;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextArea;
import javafx.stage.Window;

import org.apache.log4j.Logger;

/**
 * Each dialog is modal and owned by the window of the given node, when it has one. Any thread
 * may call these; the dialog shows on the FX thread and the caller waits until it is closed.
 */
public final class JFXDialog {
	private static final Logger lg = Logger.getLogger(JFXDialog.class);

	private JFXDialog() {
	}

	public static Window findWindow(Node node) {
		if (null == node)
			return null;
		Scene scene = node.getScene();
		return null == scene ? null : scene.getWindow();
	}

	public static boolean confirm(Node anchor, String message) {
		return confirm(findWindow(anchor), message);
	}

	public static boolean confirm(Window owner, String message) {
		return onFx(() -> {
			Optional<ButtonType> answer = build(Alert.AlertType.CONFIRMATION, owner, message).showAndWait();
			return answer.isPresent() && answer.get() == ButtonType.OK;
		});
	}

	public static void info(Node anchor, String message) {
		show(Alert.AlertType.INFORMATION, anchor, message);
	}

	public static void warn(Node anchor, String message) {
		show(Alert.AlertType.WARNING, anchor, message);
	}

	/**
	 * Shows message, with the error's stack trace in the dialog's expandable details.
	 */
	public static void error(Node anchor, String message, Throwable t) {
		lg.warn(message, t);
		onFx(() -> {
			Alert alert = build(Alert.AlertType.ERROR, findWindow(anchor), message);
			if (null != t) {
				StringWriter trace = new StringWriter();
				t.printStackTrace(new PrintWriter(trace));
				TextArea details = new TextArea(trace.toString());
				details.setEditable(false);
				alert.getDialogPane().setExpandableContent(details);
			}
			alert.showAndWait();
			return null;
		});
	}

	private static void show(Alert.AlertType type, Node anchor, String message) {
		onFx(() -> build(type, findWindow(anchor), message).showAndWait());
	}

	private static Alert build(Alert.AlertType type, Window owner, String message) {
		Alert alert = new Alert(type, message, type == Alert.AlertType.CONFIRMATION
				? new ButtonType[] { ButtonType.OK, ButtonType.CANCEL }
				: new ButtonType[] { ButtonType.OK });
		alert.setHeaderText(null);
		if (null != owner && owner.isShowing())
			alert.initOwner(owner);
		return alert;
	}

	private static <T> T onFx(Supplier<T> work) {
		if (Platform.isFxApplicationThread())
			return work.get();
		CompletableFuture<T> result = new CompletableFuture<>();
		JFXThread.runSafeLater(() -> {
			try {
				result.complete(work.get());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		try {
			return result.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted while a dialog was open", e);
		} catch (ExecutionException e) {
			throw new IllegalStateException("Dialog failed", e.getCause());
		}
	}
}
