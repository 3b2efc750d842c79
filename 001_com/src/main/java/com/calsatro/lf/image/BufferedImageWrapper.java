package com.calsatro.lf.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Holds an image so that it can be serialized: its pixels travel, the image is rebuilt on arrival.
 */
public final class BufferedImageWrapper implements Serializable {
	private static final long serialVersionUID = 1L;

	private transient BufferedImage _image;

	public BufferedImage peek() {
		return _image;
	}

	/**
	 * @param type the image type; 0 keeps the given image's own
	 */
	public void poke(BufferedImage image, int width, int height, int type) {
		if (0 == type || image.getType() == type)
			_image = image;
		else {
			_image = new BufferedImage(width, height, type);
			_image.getGraphics().drawImage(image, 0, 0, null);
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		if (null == _image) {
			out.writeInt(-1);
			return;
		}
		int w = _image.getWidth(), h = _image.getHeight();
		out.writeInt(w);
		out.writeInt(h);
		out.writeObject(_image.getRGB(0, 0, w, h, null, 0, w));
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		int w = in.readInt();
		if (w < 0)
			return;
		int h = in.readInt();
		_image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		_image.setRGB(0, 0, w, h, (int[]) in.readObject(), 0, w);
	}
}
