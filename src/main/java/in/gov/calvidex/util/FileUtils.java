package in.gov.calvidex.util;

import java.io.Closeable;
import java.io.IOException;

public class FileUtils {

    /**
     * Closes a stream that may be null; a failure to close is only printed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
