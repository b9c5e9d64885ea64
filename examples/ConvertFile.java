import com.caltarex.converter.ConverterImplementations;
import com.caltarex.converter.interfaces.ConverterItf;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Converts a file through the converters that ConverterImplementations hands out.
 *
 * <pre>
 * ConvertFile image|audio|video in out fromType toType
 * ConvertFile stream in sdpOut name expTime
 * </pre>
 */
public class ConvertFile
{
  public static void main(String[] args) throws Exception
  {
    byte[] in = Files.readAllBytes(Paths.get(args[1]));
    byte[] out;
    if (args[0].equals("stream"))
    {
      out = ConverterImplementations.getVideoStreamingConverter().convert(in, args[3],
          Integer.parseInt(args[4]));
    } else
    {
      ConverterItf converter = args[0].equals("image") ? ConverterImplementations.getImageConverter()
          : args[0].equals("audio") ? ConverterImplementations.getAudioConverter()
          : ConverterImplementations.getVideoConverter();
      out = converter.convert(in, args[3], args[4]);
    }
    if (out == null)
    {
      System.out.println("conversion failed");
      System.exit(1);
    }
    Files.write(Paths.get(args[2]), out);
    System.out.println(args[2] + " written (" + out.length + " bytes)");
    // the expiry listener of the streaming converter would keep the program alive
    System.exit(0);
  }
}
