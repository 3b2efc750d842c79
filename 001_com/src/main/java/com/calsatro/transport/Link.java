package com.calsatro.transport;

import com.calsatro.transport.exceptions.TransportException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * One end of a connection, whatever moves the messages: sends calls and waits for their replies, and
 * runs the calls that arrive on its receiver, each on a worker thread.
 */
public abstract class Link {
	private static final Logger lg = Logger.getLogger(Link.class);

	private static final ExecutorService _workers = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "transport-call");
		t.setDaemon(true);
		return t;
	});

	private final AtomicLong _nextId = new AtomicLong(1);
	private final Map<Long, CompletableFuture<Message>> _pending = new ConcurrentHashMap<>();
	private final AtomicBoolean _closed = new AtomicBoolean();
	private volatile Object _receiver;
	private volatile Runnable _closeAction;

	/** Sends one message; an IOException means it was not sent. */
	public abstract void send(Message message) throws IOException;

	/** Frees what moves the messages (closes the socket); called once, by close(). */
	protected abstract void release();

	public void assignReceiver(Object receiver) {
		_receiver = receiver;
	}

	public void assignCloseAction(Runnable action) {
		_closeAction = action;
	}

	public boolean isClosed() {
		return _closed.get();
	}

	/** Starts taking in messages; the name is for the threads and the log. */
	public abstract void start(String name);

	/**
	 * Runs the statement on the far side's receiver and returns its result. With waitForResult false
	 * it returns null once sent. timeoutMillis &lt;= 0 waits without limit.
	 */
	public Object call(RemoteStatement stmt, int timeoutMillis, boolean waitForResult)
			throws TransportException, InvocationTargetException {
		if (!waitForResult) {
			sendCall(new Message(Message.Kind.CALL, 0, stmt));
			return null;
		}
		Message reply = request(Message.Kind.CALL, stmt, timeoutMillis);
		if (reply.getKind() == Message.Kind.FAILURE)
			throw new InvocationTargetException((Throwable) reply.getPayload(), stmt.getMethodName() + " failed on the far side");
		return reply.getPayload();
	}

	/**
	 * Sends a message of that kind with a new id and returns the far side's reply to it (RESULT or
	 * FAILURE). timeoutMillis &lt;= 0 waits without limit.
	 */
	public Message request(Message.Kind kind, Object payload, long timeoutMillis) throws TransportException {
		String name = payload instanceof RemoteStatement ? ((RemoteStatement) payload).getMethodName() : kind.toString();
		long id = _nextId.getAndIncrement();
		CompletableFuture<Message> future = new CompletableFuture<>();
		_pending.put(id, future);
		try {
			sendCall(new Message(kind, id, payload));
			return timeoutMillis <= 0 ? future.get() : future.get(timeoutMillis, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			throw new TransportException("No reply to " + name + " within " + timeoutMillis + " ms");
		} catch (ExecutionException e) {
			throw new TransportException("Connection lost waiting for " + name, e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new TransportException("Interrupted waiting for " + name, e);
		} finally {
			_pending.remove(id);
		}
	}

	/** Ends the link: frees it, fails every pending call and runs the close action. Safe to call twice. */
	public void close() {
		if (!_closed.compareAndSet(false, true))
			return;
		release();
		TransportException gone = new TransportException("Connection closed");
		_pending.values().forEach(f -> f.completeExceptionally(gone));
		Runnable action = _closeAction;
		if (action != null)
			action.run();
	}

	/**
	 * Hands over a message that arrived: a call goes to a worker, a reply to the caller waiting for it,
	 * and LEFT closes the link (on a worker, so the thread that delivers is never held up).
	 */
	protected void deliver(Message message) {
		switch (message.getKind()) {
		case CALL:
			_workers.execute(() -> runCall(message));
			break;
		case RESULT:
		case FAILURE:
			CompletableFuture<Message> future = _pending.get(message.getId());
			if (future != null)
				future.complete(message);
			else
				lg.debug("Reply nobody waits for: " + message);
			break;
		case LEFT:
			lg.debug(this + ": the far side left");
			_workers.execute(this::close);
			break;
		default:
			lg.warn("Unexpected message: " + message);
		}
	}

	private void sendCall(Message message) throws TransportException {
		if (isClosed())
			throw new TransportException("Not connected: " + message);
		try {
			send(message);
		} catch (IOException e) {
			throw new TransportException("Failed to send " + message + ": " + e.getMessage(), e);
		}
	}

	private void runCall(Message call) {
		RemoteStatement stmt = (RemoteStatement) call.getPayload();
		Message reply;
		try {
			Object receiver = _receiver;
			if (receiver == null)
				throw new InvocationTargetException(new IllegalStateException("No receiver for " + stmt));
			reply = new Message(Message.Kind.RESULT, call.getId(), stmt.invokeOn(receiver));
		} catch (InvocationTargetException e) {
			reply = new Message(Message.Kind.FAILURE, call.getId(), e.getCause());
		}
		if (call.getId() == 0) {
			if (reply.getKind() == Message.Kind.FAILURE)
				lg.warn("Call " + stmt + " failed", (Throwable) reply.getPayload());
			return;
		}
		try {
			send(reply);
		} catch (IOException e) {
			if (isClosed())
				return;
			lg.warn("Reply to " + stmt + " could not be sent", e);
			try { // most likely the result could not be serialized: tell the caller so
				send(new Message(Message.Kind.FAILURE, call.getId(), new IllegalStateException("Reply to " + stmt + " could not be sent: " + e)));
			} catch (IOException e2) {
				lg.debug("Failed to report the failed reply to " + stmt, e2);
			}
		}
	}
}
