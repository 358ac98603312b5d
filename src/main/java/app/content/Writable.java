package app.content;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Something that can write its content to a stream.
 */
public interface Writable {
    void writeTo(OutputStream out) throws IOException;
}
