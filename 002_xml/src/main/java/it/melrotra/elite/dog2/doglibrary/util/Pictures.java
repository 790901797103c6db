package it.melrotra.elite.dog2.doglibrary.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Picture helpers.
 */
public class Pictures
{
	/**
	 * Returns the image as an opaque RGB BufferedImage (the form a JPEG writer accepts): an opaque
	 * BufferedImage is returned as it is, any other image is loaded and drawn on a white one.
	 */
	public static BufferedImage toBufferedImage(Image image)
	{
		if (image instanceof BufferedImage && !((BufferedImage) image).getColorModel().hasAlpha())
			return (BufferedImage) image;
		
		// make sure all the pixels are loaded
		if (!(image instanceof BufferedImage))
			image = new ImageIcon(image).getImage();
		
		BufferedImage rgbImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgbImage.createGraphics();
		g.drawImage(image, 0, 0, java.awt.Color.WHITE, null);
		g.dispose();
		return rgbImage;
	}
}
