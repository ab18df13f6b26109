package com.belnelor.keypad.modules;

import java.awt.Image;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Reads a theme image file (gif, png, jpg) fully decoded.
 */
public class ImageLoader {
	private Image image = null;

	/**
	 * A file that cannot be read leaves the image null.
	 */
	public ImageLoader(String absolutePath) {
		try {
			image = ImageIO.read(new File(absolutePath));
		} catch (Exception e) {
			image = null;
		}
	}

	public Image getImage() {
		return image;
	}
}
