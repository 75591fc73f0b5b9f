// Stand-in for the host server's API: scales an image to fit a size, with ImageIO.
package com.inet.plugin.image;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class ImageScaler {

    /**
     * An image larger than size on a side is scaled to fit, keeping its proportions; a smaller one is kept.
     *
     * @return the image as PNG
     * @throws IOException if the input is no readable image
     */
    public static ImageScalerResult scale( InputStream in, int size ) throws IOException {
        BufferedImage image = ImageIO.read( in );
        if( image == null ) {
            throw new IOException( "Unreadable image" );
        }
        boolean scaled = image.getWidth() > size || image.getHeight() > size;
        if( scaled ) {
            double factor = Math.min( (double)size / image.getWidth(), (double)size / image.getHeight() );
            BufferedImage target = new BufferedImage( Math.max( 1, (int)Math.round( image.getWidth() * factor ) ),
                                                      Math.max( 1, (int)Math.round( image.getHeight() * factor ) ), BufferedImage.TYPE_INT_ARGB );
            Graphics2D g = target.createGraphics();
            g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
            g.drawImage( image, 0, 0, target.getWidth(), target.getHeight(), null );
            g.dispose();
            image = target;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write( image, "png", out );
        return new ImageScalerResult( out.toByteArray(), scaled );
    }

    public static class ImageScalerResult {

        private final byte[] imageData;

        private final boolean scaled;

        ImageScalerResult( byte[] imageData, boolean scaled ) {
            this.imageData = imageData;
            this.scaled = scaled;
        }

        public byte[] getImageData() {
            return imageData;
        }

        public boolean isScaled() {
            return scaled;
        }
    }
}
