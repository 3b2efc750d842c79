// Stand-in for the outside helper library com.mesamundi: a pane that blocks its content while background tasks run.
package com.mesamundi.jfx.thread;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import org.apache.log4j.Logger;

/**
 * Wraps content; if content already sits in a BorderPane or other Pane, the region takes its
 * place there. While any bound task runs, the content is disabled under a veil with a spinner.
 */
public class BlockerRegion extends StackPane {
	private static final Logger lg = Logger.getLogger(BlockerRegion.class);

	private final Node _content;
	private final StackPane _veil = new StackPane(new ProgressIndicator());
	private int _running;

	public BlockerRegion(Node content) {
		_content = content;
		Parent parent = content.getParent();
		Runnable putBack = detach(content, parent);
		_veil.setAlignment(Pos.CENTER);
		_veil.setBackground(new Background(new BackgroundFill(Color.rgb(0, 0, 0, 0.25), null, null)));
		_veil.setVisible(false);
		getChildren().addAll(content, _veil);
		if (null != putBack)
			putBack.run();
		else if (null != parent)
			lg.warn("Content left its parent " + parent.getClass().getName() + " for the blocker region");
	}

	/**
	 * Blocks, runs task.performTask on a new background thread, and unblocks when it ends. Any
	 * thread may call this.
	 */
	public void bindTo(BlockerTask task) {
		JFXThread.runSafe(() -> {
			block();
			Thread worker = new Thread(() -> {
				try {
					task.performTask();
				} catch (Throwable t) {
					lg.error("Blocker task failed: " + task.getClass().getName(), t);
				} finally {
					JFXThread.runSafeLater(this::unblock);
				}
			}, "Blocker-" + task.getClass().getSimpleName());
			worker.setDaemon(true);
			worker.start();
		});
	}

	private void block() {
		_running++;
		_content.setDisable(true);
		_veil.setVisible(true);
	}

	private void unblock() {
		if (--_running > 0)
			return;
		_running = 0;
		_content.setDisable(false);
		_veil.setVisible(false);
	}

	/**
	 * Takes content out of its parent and returns what puts this region in the same spot, or null
	 * when the parent is of a kind not handled.
	 */
	private Runnable detach(Node content, Parent parent) {
		if (parent instanceof BorderPane) {
			BorderPane bp = (BorderPane) parent;
			if (bp.getCenter() == content) {
				bp.setCenter(null);
				return () -> bp.setCenter(this);
			}
			if (bp.getTop() == content) {
				bp.setTop(null);
				return () -> bp.setTop(this);
			}
			if (bp.getBottom() == content) {
				bp.setBottom(null);
				return () -> bp.setBottom(this);
			}
			if (bp.getLeft() == content) {
				bp.setLeft(null);
				return () -> bp.setLeft(this);
			}
			if (bp.getRight() == content) {
				bp.setRight(null);
				return () -> bp.setRight(this);
			}
		} else if (parent instanceof Pane) {
			Pane pane = (Pane) parent;
			int index = pane.getChildren().indexOf(content);
			pane.getChildren().remove(index);
			return () -> pane.getChildren().add(index, this);
		}
		return null;
	}
}
