package app.content;

/**
 * Something whose content has a known length in bytes.
 */
public interface Lengthed {
    long getContentLength();
}
