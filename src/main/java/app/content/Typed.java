package app.content;

/**
 * Something that carries a MIME content type.
 */
public interface Typed {
    String getContentType();
}
