// Stand-in for JAI's PlanarImage: a RenderedImage over a BufferedImage held in memory.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

public abstract class PlanarImage implements RenderedImage {

    private final BufferedImage image;

    PlanarImage(BufferedImage image) {
        this.image = image;
    }

    /**
     * Returns the held image itself rather than a fresh copy as JAI does, so writing to the result
     * changes this image too.
     */
    public BufferedImage getAsBufferedImage() {
        return image;
    }

    public int getWidth() { return image.getWidth(); }
    public int getHeight() { return image.getHeight(); }
    public Vector<RenderedImage> getSources() { return null; }
    public Object getProperty(String name) { return image.getProperty(name); }
    public String[] getPropertyNames() { return image.getPropertyNames(); }
    public ColorModel getColorModel() { return image.getColorModel(); }
    public SampleModel getSampleModel() { return image.getSampleModel(); }
    public int getMinX() { return image.getMinX(); }
    public int getMinY() { return image.getMinY(); }
    public int getNumXTiles() { return image.getNumXTiles(); }
    public int getNumYTiles() { return image.getNumYTiles(); }
    public int getMinTileX() { return image.getMinTileX(); }
    public int getMinTileY() { return image.getMinTileY(); }
    public int getTileWidth() { return image.getTileWidth(); }
    public int getTileHeight() { return image.getTileHeight(); }
    public int getTileGridXOffset() { return image.getTileGridXOffset(); }
    public int getTileGridYOffset() { return image.getTileGridYOffset(); }
    public Raster getTile(int x, int y) { return image.getTile(x, y); }
    public Raster getData() { return image.getData(); }
    public Raster getData(Rectangle r) { return image.getData(r); }
    public WritableRaster copyData(WritableRaster r) { return image.copyData(r); }
}
