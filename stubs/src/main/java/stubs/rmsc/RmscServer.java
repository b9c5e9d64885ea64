// Stands in for the RMSC media server that com.caltarex.converter.rmsc posts its XML requests to
// (rmsc-url). It reads Query and Transcode requests for ImageXc, AudioXc and VideoXc and hands the
// work on to javax.imageio (images), sox (audio, AMR-NB through libopencore-amrnb) and
// ffmpeg/ffprobe (video and media properties); the answer is an XMLResult both readers parse.
package stubs.rmsc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Parses each POST body on /rmsc as XML and answers with an XMLResult. Unparseable XML gets 400,
 * and any exception while answering becomes a 200 reply with Status Error and the escaped
 * exception text. answer decodes SourceObjectData as MIME Base64 when the Source Encoding says so,
 * or else takes its ISO-8859-1 bytes. It then reports properties in Query mode and otherwise
 * transcodes by SessionType, treating any type other than ImageXc or AudioXc as video. Images are
 * handled in-process with ImageIO and shrunk by three quarters until they fit MaxSize. Audio and
 * video go through tool, which writes the input to a temp file, puts the real paths in place of %i
 * and %o, runs the command, reads back the output file and deletes both files.
 */
public class RmscServer {

  public static void main(String[] args) throws IOException {
    start();
    System.out.println("RMSC stand-in listening on http://127.0.0.1:18090/rmsc");
  }

  public static HttpServer start() throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18090), 0);
    server.createContext("/rmsc", RmscServer::handle);
    server.start();
    return server;
  }

  static void handle(HttpExchange ex) throws IOException {
    Document req;
    try {
      req = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ex.getRequestBody());
    } catch (Exception e) {
      ex.sendResponseHeaders(400, -1);
      ex.close();
      return;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      answer(req, out);
    } catch (Exception e) {
      out.reset();
      out.writeBytes(("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><XMLResult Status=\"Error\">"
          + "<RequestResultMessage>" + e.toString().trim().replace("&", "&amp;")
              .replace("<", "&lt;").replace(">", "&gt;")
          + "</RequestResultMessage></XMLResult>").getBytes(StandardCharsets.ISO_8859_1));
    }
    ex.getResponseHeaders().set("Content-Type", "text/xml");
    ex.sendResponseHeaders(200, out.size());
    ex.getResponseBody().write(out.toByteArray());
    ex.close();
  }

  static void answer(Document req, ByteArrayOutputStream out) throws Exception {
    Element root = req.getDocumentElement();
    String type = text(root, "SessionType");
    Element source = first(root, "Source");
    String data = text(root, "SourceObjectData");
    byte[] in = "Base64".equalsIgnoreCase(text(source, "Encoding"))
        ? Base64.getMimeDecoder().decode(data) : data.getBytes(StandardCharsets.ISO_8859_1);
    String head = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><XMLResult Status=\"Ok\">"
        + "<RequestResultMessage>Ok</RequestResultMessage>";
    if ("Query".equals(text(root, "SessionMode"))) {
      String props = type.equals("ImageXc") ? imageProps(in)
          : type.equals("AudioXc") ? audioProps(in) : videoProps(in);
      out.writeBytes((head + props + "</XMLResult>").getBytes(StandardCharsets.ISO_8859_1));
      return;
    }
    Element profile = first(root, "TranscodeProfile");
    byte[] result = type.equals("ImageXc") ? image(in, first(profile, "Image"))
        : type.equals("AudioXc") ? audio(in, text(source, "SourceFormat"), first(profile, "Audio"))
        : video(in, first(profile, "Video"));
    if ("Base64".equalsIgnoreCase(text(first(root, "Target"), "Encoding")))
      result = Base64.getEncoder().encode(result);
    out.writeBytes((head + "<ResultObjectData Length=\"" + result.length + "\">")
        .getBytes(StandardCharsets.ISO_8859_1));
    out.writeBytes(result);
    out.writeBytes("</ResultObjectData></XMLResult>".getBytes(StandardCharsets.ISO_8859_1));
  }

  static String imageProps(byte[] in) throws IOException {
    ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(in));
    var readers = ImageIO.getImageReaders(iis);
    if (!readers.hasNext())
      throw new IOException("cannot decode image");
    ImageReader r = readers.next();
    r.setInput(iis);
    BufferedImage im = r.read(0);
    String scheme;
    if (im.getColorModel() instanceof IndexColorModel) {
      int n = ((IndexColorModel) im.getColorModel()).getMapSize();
      scheme = n <= 2 ? "palette1Bit" : "palette" + (n <= 4 ? 4 : n <= 16 ? 16 : n <= 32 ? 32 : 256) + "Co";
    } else {
      int bits = im.getColorModel().getPixelSize();
      scheme = im.getColorModel().getNumColorComponents() == 1 ? "palette256Gr"
          : "true" + (bits >= 32 ? 32 : bits >= 24 ? 24 : bits >= 16 ? 16 : 12) + "Bit";
    }
    return "<Image><Format>" + r.getFormatName().toLowerCase() + "</Format>" + resolution(im.getHeight(), im.getWidth())
        + "<ColorScheme>" + scheme + "</ColorScheme><FrameCount>" + r.getNumImages(true)
        + "</FrameCount></Image>";
  }

  static String audioProps(byte[] in) throws Exception {
    Map<String, String> p = probe(in);
    String a = stream(p, "audio");
    if (a == null)
      throw new IOException("no audio stream");
    return "<Audio><Format>" + p.get("format.format_name") + "</Format><BitRate>" + bitRate(p, a)
        + "</BitRate><SamplingRate>" + p.get(a + "sample_rate") + "</SamplingRate><SampleSize>"
        + p.get(a + "bits_per_sample") + "</SampleSize><Mode>" + mode(p, a) + "</Mode></Audio>";
  }

  static String videoProps(byte[] in) throws Exception {
    Map<String, String> p = probe(in);
    String v = stream(p, "video"), a = stream(p, "audio");
    if (v == null)
      throw new IOException("no video stream");
    String[] fr = p.get(v + "r_frame_rate").split("/");
    double rate = Double.parseDouble(fr[0]) / Double.parseDouble(fr[1]);
    return "<Video><Picture><Format>" + p.get(v + "codec_name") + "</Format>"
        + resolution(Integer.parseInt(p.get(v + "height")), Integer.parseInt(p.get(v + "width")))
        + "<FrameRate>" + (rate == Math.rint(rate) ? String.valueOf((long) rate) : String.format("%.2f", rate))
        + "</FrameRate><BitRate>" + bitRate(p, v) + "</BitRate></Picture><Sound><Format>"
        + (a == null ? "None</Format><BitRate>0</BitRate><FrameSampling>0</FrameSampling>"
            + "<SamplingResolution>0</SamplingResolution><Mode>None"
            : p.get(a + "codec_name") + "</Format><BitRate>" + bitRate(p, a) + "</BitRate><FrameSampling>"
            + p.get(a + "sample_rate") + "</FrameSampling><SamplingResolution>"
            + p.get(a + "bits_per_sample") + "</SamplingResolution><Mode>" + mode(p, a))
        + "</Mode></Sound></Video>";
  }

  static String resolution(int height, int width) {
    return "<Resolution><Height>" + height + "</Height><Width>" + width + "</Width></Resolution>";
  }

  /** Scales to Height x Width (0 keeps the source size), in the colour scheme, within MaxSize. */
  static byte[] image(byte[] in, Element profile) throws IOException {
    BufferedImage src = ImageIO.read(new ByteArrayInputStream(in));
    if (src == null)
      throw new IOException("cannot decode image");
    String format = text(profile, "Format"), scheme = text(profile, "ColorScheme");
    int h = (int) Double.parseDouble(text(profile, "Height"));
    int w = (int) Double.parseDouble(text(profile, "Width"));
    String max = text(profile, "MaxSize");
    int maxSize = max == null ? 0 : Integer.parseInt(max);
    if (h <= 0 || w <= 0) {
      h = src.getHeight();
      w = src.getWidth();
    }
    while (true) {
      BufferedImage dst = new BufferedImage(w, h, "palette1Bit".equals(scheme) || "wbmp".equals(format)
          ? BufferedImage.TYPE_BYTE_BINARY
          : scheme != null && scheme.endsWith("Gr") ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB);
      Graphics2D g = dst.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g.drawImage(src, 0, 0, w, h, null);
      g.dispose();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      if (!ImageIO.write(dst, format, out))
        throw new IOException("cannot write " + format + " in " + scheme);
      if (maxSize <= 0 || out.size() <= maxSize)
        return out.toByteArray();
      if (w < 2 || h < 2)
        throw new IOException("cannot fit the image into " + maxSize + " bytes");
      w = w * 3 / 4;
      h = h * 3 / 4;
    }
  }

  static final int[] AMR_RATES = {4750, 5150, 5900, 6700, 7400, 7950, 10200, 12200};

  static byte[] audio(byte[] in, String from, Element profile) throws Exception {
    String to = text(profile, "Format"), rate = text(profile, "FrameSampling"),
        bits = text(profile, "SamplingResolution"), mode = text(profile, "Mode"), bitRate = text(profile, "BitRate");
    List<String> cmd = new ArrayList<>(List.of("sox", "-t", soxType(from), "%i"));
    if (rate != null && !rate.isEmpty() && !rate.equals("0"))
      cmd.addAll(List.of("-r", rate));
    if (mode != null && !mode.isEmpty())
      cmd.addAll(List.of("-c", mode.equals("Mono") ? "1" : "2"));
    if (bits != null && !bits.isEmpty() && !bits.equals("0"))
      cmd.addAll(List.of("-b", bits));
    if (soxType(to).equals("amr-nb") && bitRate != null && !bitRate.isEmpty()) {
      int c = 0;
      while (c < 7 && AMR_RATES[c + 1] <= Integer.parseInt(bitRate))
        c++;
      cmd.addAll(List.of("-C", String.valueOf(c)));
    }
    cmd.addAll(List.of("-t", soxType(to), "%o"));
    return tool(in, cmd.toArray(new String[0]));
  }

  static String soxType(String format) {
    return format.equals("amr") ? "amr-nb" : format;
  }

  /** Picture other than None: image extraction; an Audio inside: audio extraction; else transform. */
  static byte[] video(byte[] in, Element profile) throws Exception {
    Element picture = first(profile, "Picture"), audio = first(profile, "Audio");
    if (picture != null && !"None".equals(text(picture, "Format")))
      return image(tool(in, "ffmpeg", "-v", "error", "-y", "-i", "%i", "-frames:v", "1", "-f", "image2",
          "-c:v", "png", "%o"), picture);
    if (audio != null)
      return audio(tool(in, "ffmpeg", "-v", "error", "-y", "-i", "%i", "-vn", "-f", "wav", "%o"), "wav", audio);
    Element format = first(profile, "Format");
    String container = format.getFirstChild().getNodeValue().trim();
    Map<String, String> p = probe(in);
    String codec = p.get(stream(p, "video") + "codec_name");
    return tool(in, "ffmpeg", "-v", "error", "-y", "-i", "%i", "-c:v", codec, "-b:v", text(format, "BitRate"),
        "-c:a", "copy", "-f", container.equals("mpeg4") ? "3gp" : container, "%o");
  }

  static Map<String, String> probe(byte[] in) throws Exception {
    Map<String, String> p = new HashMap<>();
    for (String line : new String(tool(in, "ffprobe", "-v", "error", "-show_streams", "-show_format", "-of", "flat",
        "-o", "%o", "%i"), StandardCharsets.UTF_8).split("\n")) {
      int eq = line.indexOf('=');
      if (eq > 0)
        p.put(line.substring(0, eq), line.substring(eq + 1).replace("\"", ""));
    }
    return p;
  }

  /** Key prefix of the first stream of that codec type, or null. */
  static String stream(Map<String, String> p, String codecType) {
    for (int i = 0; p.containsKey("streams.stream." + i + ".codec_type"); i++)
      if (codecType.equals(p.get("streams.stream." + i + ".codec_type")))
        return "streams.stream." + i + ".";
    return null;
  }

  static String bitRate(Map<String, String> p, String s) {
    String b = p.get(s + "bit_rate");
    return b == null || b.equals("N/A") ? p.get("format.bit_rate") : b;
  }

  static String mode(Map<String, String> p, String s) {
    return "1".equals(p.get(s + "channels")) ? "Mono" : "Stereo";
  }

  /** Runs a tool on the input written to %i and returns what it wrote to %o. */
  static byte[] tool(byte[] in, String... cmd) throws Exception {
    Path i = Files.createTempFile("rmsc", ".in"), o = Files.createTempFile("rmsc", ".out");
    try {
      Files.write(i, in);
      for (int k = 0; k < cmd.length; k++)
        cmd[k] = cmd[k].replace("%i", i.toString()).replace("%o", o.toString());
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      if (p.waitFor() != 0)
        throw new IOException(cmd[0] + " failed: " + log);
      return Files.readAllBytes(o);
    } finally {
      Files.deleteIfExists(i);
      Files.deleteIfExists(o);
    }
  }

  static Element first(Element parent, String tag) {
    return (Element) parent.getElementsByTagName(tag).item(0);
  }

  static String text(Element parent, String tag) {
    Element e = first(parent, tag);
    return e == null ? null : e.getTextContent().trim();
  }
}
