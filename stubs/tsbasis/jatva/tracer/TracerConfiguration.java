// Stand-in for the maker's JavaTESK runtime (tsbasis tracer configuration): a plain stand-in,
// not the original.
package jatva.tracer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The trace writers a test run uses. serialize() stores them, as java.util.Properties, in the
 * file that the system property jatva.tracer.configuration names: "writers" gives their number,
 * "writer.N.KEY" the properties of writer N (for example writer.0.class).
 */
public class TracerConfiguration {

    private static final String CONFIGURATION_PROPERTY = "jatva.tracer.configuration";

    private Properties[] writerProperties = new Properties[0];

    public void setWriterProperties(Properties[] writerProperties) {
        this.writerProperties = writerProperties.clone();
    }

    public void serialize() {
        String fileName = System.getProperty(CONFIGURATION_PROPERTY);
        if (fileName == null) {
            throw new IllegalStateException("The system property " + CONFIGURATION_PROPERTY + " is not set");
        }
        Properties all = new Properties();
        all.setProperty("writers", String.valueOf(writerProperties.length));
        for (int i = 0; i < writerProperties.length; i++) {
            for (String key : writerProperties[i].stringPropertyNames()) {
                all.setProperty("writer." + i + "." + key, writerProperties[i].getProperty(key));
            }
        }
        try (OutputStream out = new FileOutputStream(fileName)) {
            all.store(out, "tracer configuration");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
