/*
 * Supplies images and raw image bytes for entities keyed by category and id, answering from the
 * RES client's cache when it can. On a miss, the key goes to a background LiveContentDelivery
 * queue, and the caller gets getAnonymous(category) or null at once. The worker fetches the entity
 * through the same client and then, on the Swing event thread, tells each registered listener that
 * an image was updated, so views can ask again. Callers and the worker share the listener list,
 * and every access to it locks on the list.
 */
package com.calsatro.d20.pc;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.common.util.RESImageUpdateListener;
import com.calsatro.res.CategoryIDKey;
import com.calsatro.res.UnknownEntityException;
import com.calsatro.res.client.RESClient;
import com.calsatro.transport.exceptions.TransportException;
import com.sengent.common.logging.LoggingManager;
import com.sengent.common.threading.threadedqueue.ThreadedQueue;

import java.awt.Image;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class PCImageProvider extends ImageProvider
{
	private final RESClient _res;
	private final LiveContentDelivery _dispatcher;
	/**
	 * Registered update listeners. addListener, removeListener and the worker's snapshot all
	 * synchronize on this list.
	 */
	private final ArrayList<RESImageUpdateListener> _listeners;

	public PCImageProvider(RESClient res)
	{
		this._res = res;
		this._listeners = new ArrayList<RESImageUpdateListener>();
		this._dispatcher = new LiveContentDelivery();
	}

	public void addListener(RESImageUpdateListener listener)
	{
		synchronized (this._listeners)
		{
			this._listeners.add(listener);
		}
	}

	public void removeListener(RESImageUpdateListener listener)
	{
		synchronized (this._listeners)
		{
			this._listeners.remove(listener);
		}
	}

	private class LiveContentDelivery extends ThreadedQueue
	{
		private LiveContentDelivery()
		{
			super("LiveContentDelivery", 1, 1);
		}

		@Override
		protected void handleThreadException(Throwable t)
		{
			LoggingManager.severe(LiveContentDelivery.class, "Thread tripped", t);
		}

		@Override
		protected void dispatch(Object obj)
		{
			// Runs on the queue's worker thread for each key. The cast holds because
			// getEntityAsImage and getRawEntityData are the only places that add to the private
			// queue, and both add CategoryIDKey.
			CategoryIDKey key = (CategoryIDKey) obj;

			LoggingManager.debug(PCImageProvider.class, "Getting image form dispatch: " + key);

			try
			{
				// The returned image is not kept here. Listeners are told only to refresh, and
				// only if this call returns without throwing.
				PCImageProvider.this._res.getEntityAsImage(key.getCategory(), key.getID());

				final ArrayList<RESImageUpdateListener> listeners;
				// Snapshot under the lock so that listeners added or removed while the Swing task
				// waits or runs cannot disturb its loop. The lock is not held while listeners run.
				synchronized (PCImageProvider.this._listeners)
				{
					listeners = new ArrayList<RESImageUpdateListener>(PCImageProvider.this._listeners);
				}
				// Listeners run on the Swing event thread, the same thread that getRawEntityData
				// requires.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						for (RESImageUpdateListener listener : listeners)
							listener.recognizeUpdatedImage();
					}
				});
			}
			catch(UnknownEntityException uee)
			{
				LoggingManager.severe(LiveContentDelivery.class, uee.getMessage(), uee);
			}
			catch (IOException ioe)
			{
				LoggingManager.warn(LiveContentDelivery.class, ioe.getMessage(), ioe);
			}
			catch(TransportException te)
			{
				LoggingManager.warn(LiveContentDelivery.class, te.getMessage(), te);
			}
			catch (Exception e)
			{
				LoggingManager.severe(LiveContentDelivery.class, "Unexpected exception", e);
			}
		}
	}

	/**
	 * Must run on the event thread because it goes through getRawEntityData. A null result, from a
	 * cache miss or a transport failure, gives an icon built from getAnonymous(category) instead
	 * of the bytes.
	 */
	public ImageIcon getImageIcon(String category, short id) throws UnknownEntityException, IOException
	{
		// A miss queues the fetch and shows the category's stand-in meanwhile.
		byte[] data = getRawEntityData(category, id);
		return null == data ? new ImageIcon(getAnonymous(category)) : new ImageIcon(data);
	}

	public Image getEntityAsImage(String category, short id)
		throws UnknownEntityException, IOException
	{
		LoggingManager.debug(PCImageProvider.class, "get image from cache: " + category + ":" + id);

		// Fast path: a cached image is returned without touching the queue.
		Image img = this._res.getCachedImageOrNull(category, id);

		if (null != img) return img;

		CategoryIDKey key = new CategoryIDKey(category, id);
		LoggingManager.debug(PCImageProvider.class, "image is not cached, dispatching to request");

		// Returns right away. The real image is announced later through recognizeUpdatedImage.
		this._dispatcher.addUniqueForDispatching(key);

		return getAnonymous(category);
	}

	public byte[] getRawEntityData(String category, short id)
			throws UnknownEntityException, IOException
	{
		// Throws when called off the Swing event thread.
		D20LF.throwIfNotEventThread();

		LoggingManager.debug(PCImageProvider.class, "get image from cache: " + category + ":" + id);

		byte[] bimg = new byte[0];
		try
		{
			bimg = this._res.getRawEntityData(category, id);
		}
		catch (TransportException e)
		{
			// A transport failure returns null without queuing a fetch, unlike a cache miss.
			return null;
		}

		// A null from the client means the data is not cached. The key is then queued and null
		// returned, so null means "ask again after an update notice".
		if (null != bimg) return bimg;

		CategoryIDKey key = new CategoryIDKey(category, id);
		LoggingManager.debug(PCImageProvider.class, "image is not cached, dispatching to request");

		this._dispatcher.addUniqueForDispatching(key);

		return null;
	}
}
