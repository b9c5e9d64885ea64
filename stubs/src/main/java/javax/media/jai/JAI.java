// Stand-in for JAI's operation registry: the operations below are computed at once over
// java.awt.image and javax.imageio; any other name throws IllegalArgumentException.
//   fileload (file name) / stream (InputStream): decode any format javax.imageio reads, else null
//   AWTImage (java.awt.Image)
//   scale (source; x, y factors): nearest neighbour, keeping the source's colour model
//   colorconvert (source; ColorModel): drawn into that colour model, laid out as the hint says
//   errordiffusion (source; LookupTableJAI colour map[, KernelJAI]): to map indices, in the hint's
//     colour model if one is given, else in the map's own palette
//   encode (source; OutputStream, format, ImageEncodeParam) / filestore (source; file name, ...):
//     written at once, the source returned
package javax.media.jai;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncodeParam;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public final class JAI {

    public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new RenderingHints.Key(1) {
        public boolean isCompatibleValue(Object v) {
            return v instanceof ImageLayout;
        }
    };

    public static RenderedOp create(String opName, Object param) {
        return create(opName, new ParameterBlock().add(param), null);
    }

    public static RenderedOp create(String opName, RenderedImage src, Object p0, Object p1, Object p2) {
        return create(opName, new ParameterBlock().addSource(src).add(p0).add(p1).add(p2), null);
    }

    public static RenderedOp create(String opName, ParameterBlock pb) {
        return create(opName, pb, null);
    }

    public static RenderedOp create(String opName, ParameterBlock pb, RenderingHints hints) {
        // Only the colour and sample models of the layout hint are read; the bounds and tile sizes
        // that a JAI ImageLayout can also carry have no effect here.
        ImageLayout layout = hints == null ? null : (ImageLayout) hints.get(KEY_IMAGE_LAYOUT);
        switch (opName.toLowerCase()) {
        case "fileload":
            return decode(new File((String) pb.getObjectParameter(0)));
        case "stream":
            // JAI's stream operation takes a SeekableStream; here any InputStream is read.
            return decode(pb.getObjectParameter(0));
        case "awtimage":
            return new RenderedOp(toBuffered(pb.getObjectParameter(0)));
        case "scale":
            // Only the two scale factors are read: the translations and the Interpolation that
            // JAI's scale also takes are ignored, so each result samples the nearest source pixel.
            return scale(toBuffered(pb.getSource(0)), pb.getFloatParameter(0), pb.getFloatParameter(1));
        case "colorconvert": {
            BufferedImage s = toBuffered(pb.getSource(0));
            BufferedImage d = blank((ColorModel) pb.getObjectParameter(0), layout, s.getWidth(), s.getHeight());
            Graphics2D g = d.createGraphics();
            g.drawImage(s, 0, 0, null);
            g.dispose();
            return new RenderedOp(d);
        }
        case "errordiffusion": {
            LookupTableJAI map = (LookupTableJAI) pb.getObjectParameter(0);
            Object k = pb.getNumParameters() > 1 ? pb.getObjectParameter(1) : null;
            return diffuse(toBuffered(pb.getSource(0)), map, k == null ? KernelJAI.ERROR_FILTER_FLOYD_STEINBERG : (KernelJAI) k,
                    layout != null && layout.colorModel != null ? layout : null);
        }
        case "encode":
        case "filestore": {
            RenderedImage src = (RenderedImage) pb.getSource(0);
            Object dst = pb.getObjectParameter(0);
            try {
                OutputStream os = dst instanceof String ? new FileOutputStream((String) dst) : (OutputStream) dst;
                try {
                    ImageCodec.createImageEncoder((String) pb.getObjectParameter(1), os,
                            (ImageEncodeParam) pb.getObjectParameter(2)).encode(src);
                } finally {
                    if (dst instanceof String)
                        os.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(opName + ": " + e.getMessage(), e);
            }
            return src instanceof RenderedOp ? (RenderedOp) src : new RenderedOp(toBuffered(src));
        }
        default:
            throw new IllegalArgumentException("no operation " + opName);
        }
    }

    // null when no reader takes the input or it does not decode
    private static RenderedOp decode(Object input) {
        try {
            BufferedImage bi = input instanceof File ? ImageIO.read((File) input) : ImageIO.read((InputStream) input);
            return bi == null ? null : new RenderedOp(bi);
        } catch (Exception e) {
            return null;
        }
    }

    private static BufferedImage toBuffered(Object o) {
        if (o instanceof PlanarImage)
            return ((PlanarImage) o).getAsBufferedImage();
        if (o instanceof BufferedImage)
            return (BufferedImage) o;
        Image im = (Image) o;
        BufferedImage bi = new BufferedImage(im.getWidth(null), im.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.drawImage(im, 0, 0, null);
        g.dispose();
        return bi;
    }

    private static BufferedImage blank(ColorModel cm, ImageLayout layout, int w, int h) {
        SampleModel sm = layout != null && layout.sampleModel != null ? layout.sampleModel : cm.createCompatibleSampleModel(w, h);
        return new BufferedImage(cm, Raster.createWritableRaster(sm, null), false, null);
    }

    private static RenderedOp scale(BufferedImage s, float fx, float fy) {
        if (fx == 1 && fy == 1)
            return new RenderedOp(s);
        int sw = s.getWidth(), sh = s.getHeight();
        int w = Math.max(1, Math.round(sw * fx)), h = Math.max(1, Math.round(sh * fy));
        Raster in = s.getRaster();
        WritableRaster out = in.createCompatibleWritableRaster(w, h);
        Object px = null;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                px = in.getDataElements(Math.min(sw - 1, (int) ((x + 0.5f) / fx)), Math.min(sh - 1, (int) ((y + 0.5f) / fy)), px);
                out.setDataElements(x, y, px);
            }
        return new RenderedOp(new BufferedImage(s.getColorModel(), out, s.isAlphaPremultiplied(), null));
    }

    // Each pixel takes the nearest map entry; its error is spread on the pixels still to come.
    private static RenderedOp diffuse(BufferedImage s, LookupTableJAI map, KernelJAI k, ImageLayout layout) {
        int w = s.getWidth(), h = s.getHeight(), nb = map.data.length, n = map.data[0].length;
        Raster r = s.getRaster();
        // one-band maps read grey sources as they are, anything else through its RGB
        boolean raw = nb == 1 && r.getNumBands() == 1 && !(s.getColorModel() instanceof IndexColorModel)
                && r.getSampleModel().getSampleSize(0) == 8;
        float[] v = new float[w * h * nb];
        for (int y = 0, i = 0; y < h; y++)
            for (int x = 0; x < w; x++, i += nb) {
                int c = raw ? 0 : s.getRGB(x, y);
                if (raw)
                    v[i] = r.getSample(x, y, 0);
                else if (nb == 1)
                    v[i] = ((c >> 16 & 255) * 299 + (c >> 8 & 255) * 587 + (c & 255) * 114) / 1000f;
                else
                    for (int b = 0; b < nb; b++)
                        v[i + b] = c >> (16 - 8 * b) & 255;
            }
        BufferedImage d = layout != null ? blank(layout.colorModel, layout, w, h) : blank(map.toColorModel(), null, w, h);
        WritableRaster out = d.getRaster();
        for (int y = 0, i = 0; y < h; y++)
            for (int x = 0; x < w; x++, i += nb) {
                int best = 0;
                float bestDist = Float.MAX_VALUE;
                for (int e = 0; e < n; e++) {
                    float dist = 0;
                    for (int b = 0; b < nb; b++) {
                        float diff = v[i + b] - (map.data[b][e] & 255);
                        dist += diff * diff;
                    }
                    if (dist < bestDist) {
                        bestDist = dist;
                        best = e;
                    }
                }
                out.setSample(x, y, 0, best + map.offset);
                for (int b = 0; b < nb; b++) {
                    float err = v[i + b] - (map.data[b][best] & 255);
                    for (int ky = 0; ky < k.height; ky++)
                        for (int kx = 0; kx < k.width; kx++) {
                            float wgt = k.data[ky * k.width + kx];
                            int xx = x + kx - k.xOrigin, yy = y + ky - k.yOrigin;
                            if (wgt != 0 && xx >= 0 && xx < w && yy < h)
                                v[(yy * w + xx) * nb + b] += err * wgt;
                        }
                }
            }
        return new RenderedOp(d);
    }
}
