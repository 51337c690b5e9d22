import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * The test JVM's sound device (this machine has none): one mixer whose output lines take the audio
 * at its own pace and drop it, so Java Sound's MIDI synthesizer, and MMAPI's players on it, can run.
 */
public class SilentMixer extends MixerProvider {
  private static final Mixer.Info INFO = new Mixer.Info("Silent", "tests", "drops the audio", "1") {};

  @Override
  public Mixer.Info[] getMixerInfo() {
    return new Mixer.Info[] {INFO};
  }

  @Override
  public Mixer getMixer(Mixer.Info info) {
    return proxy(Mixer.class, (m, a) -> switch (m.getName()) {
      case "getMixerInfo" -> INFO;
      case "getSourceLineInfo" -> new Line.Info[] {new Line.Info(SourceDataLine.class)};
      case "isLineSupported" -> ((Line.Info) a[0]).getLineClass() == SourceDataLine.class;
      case "getLine" -> line();
      case "getMaxLines" -> -1;
      default -> none(m);
    });
  }

  private static SourceDataLine line() {
    AudioFormat[] format = {null};
    return proxy(SourceDataLine.class, (m, a) -> switch (m.getName()) {
      case "open" -> format[0] = a.length > 0 ? (AudioFormat) a[0] : new AudioFormat(44100, 16, 2, true, false);
      case "getFormat" -> format[0];
      case "getLineInfo" -> new DataLine.Info(SourceDataLine.class, format[0]);
      case "getBufferSize", "available" -> 8192;
      case "write" -> {
        Thread.sleep((int) a[2] * 1000L / (format[0].getFrameSize() * (long) format[0].getFrameRate()));
        yield a[2];
      }
      default -> none(m);
    });
  }

  private interface Handler {
    Object call(Method m, Object[] a) throws Exception;
  }

  private static <T> T proxy(Class<T> type, Handler handler) {
    return type.cast(Proxy.newProxyInstance(SilentMixer.class.getClassLoader(), new Class<?>[] {type},
        (p, m, a) -> m.getName().equals("equals") ? p == a[0] : handler.call(m, a)));
  }

  /** What a method does nothing returns: false, 0, an empty array, or null. */
  private static Object none(Method m) {
    Class<?> r = m.getReturnType();
    return r == boolean.class ? (Object) false : r.isArray() ? Array.newInstance(r.getComponentType(), 0)
        : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : r == float.class ? (Object) 0f : null;
  }
}
