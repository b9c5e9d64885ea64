// Stand-in for JAI's codec ImageEncoder: writes the image in the named format (any case) through
// javax.imageio, with the JPEG settings of a JPEGEncodeParam and CCITT T.6 for a TIFF GROUP4 param.
// An image the writer cannot take as it is (alpha for JPEG and BMP) is drawn into RGB on white
// first.
package com.sun.media.jai.codec;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;
import javax.media.jai.PlanarImage;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ImageEncoder {

    private static final String JPEG_TREE = "javax_imageio_jpeg_image_1.0";

    private final String format;
    private final OutputStream out;
    private final ImageEncodeParam param;

    ImageEncoder(String format, OutputStream out, ImageEncodeParam param) {
        this.format = format.toLowerCase();
        this.out = out;
        this.param = param;
    }

    public void encode(RenderedImage im) throws IOException {
        // An unknown format fails only here, with an IOException when encode runs, whereas JAI's
        // ImageCodec.createImageEncoder returns null when no codec has the name.
        Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName(format);
        if (!it.hasNext())
            throw new IOException("no encoder for " + format);
        ImageWriter w = it.next();
        // Only PlanarImage and BufferedImage pass this cast; any other RenderedImage, which JAI's
        // encoders take, ends in a ClassCastException.
        BufferedImage img = im instanceof PlanarImage ? ((PlanarImage) im).getAsBufferedImage() : (BufferedImage) im;
        if (!w.getOriginatingProvider().canEncodeImage(img)) {
            BufferedImage c = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = c.createGraphics();
            g.drawImage(img, 0, 0, Color.WHITE, null);
            g.dispose();
            img = c;
        }
        ImageWriteParam wp = w.getDefaultWriteParam();
        IIOMetadata md = null;
        if (param instanceof TIFFEncodeParam && ((TIFFEncodeParam) param).compression == TIFFEncodeParam.COMPRESSION_GROUP4) {
            wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            wp.setCompressionType("CCITT T.6");
        } else if (param instanceof JPEGEncodeParam) {
            JPEGEncodeParam p = (JPEGEncodeParam) param;
            wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            wp.setCompressionQuality(p.quality);
            md = w.getDefaultImageMetadata(new ImageTypeSpecifier(img), wp);
            Element tree = (Element) md.getAsTree(JPEG_TREE);
            NodeList comps = tree.getElementsByTagName("componentSpec");
            int n = Math.min(comps.getLength(), 3), hMax = 1, vMax = 1;
            for (int i = 0; i < n; i++) {
                hMax = Math.max(hMax, p.hSub[i]);
                vMax = Math.max(vMax, p.vSub[i]);
            }
            // JPEG gives each component its share of the largest factor
            for (int i = 0; i < n; i++) {
                ((Element) comps.item(i)).setAttribute("HsamplingFactor", String.valueOf(hMax / p.hSub[i]));
                ((Element) comps.item(i)).setAttribute("VsamplingFactor", String.valueOf(vMax / p.vSub[i]));
            }
            NodeList jfif = tree.getElementsByTagName("app0JFIF");
            if (!p.jfif && jfif.getLength() > 0)
                jfif.item(0).getParentNode().removeChild(jfif.item(0));
            md.setFromTree(JPEG_TREE, tree);
        }
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        try {
            w.setOutput(ios);
            w.write(null, new IIOImage(img, null, md), wp);
        } finally {
            ios.close();
            w.dispose();
        }
    }
}
