// Part of the stand-in monitoring server (MonitorServer): reads a multipart/form-data body (the
// photo and form uploads of the app, sent with httpmime's MultipartEntity or loopj's RequestParams
// with files) into the request's params (text parts) and files (file parts), and keeps every part
// in order for paths that take several files under one name.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class MultipartForm {

    /** One part of the body: its field name, its file name (null for a text part) and its bytes. */
    static final class Part {
        final String name;
        final String fileName;
        final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private MultipartForm() {
    }

    /**
     * The parts of the request's body, in order; text parts also go to request.params and file
     * parts to request.files (the first of a name wins in both). Empty when the body is not
     * multipart.
     */
    static List<Part> read(MonitorServer.Request request) {
        List<Part> parts = new ArrayList<Part>();
        String boundary = boundary(request.contentType);
        if (boundary == null) {
            return parts;
        }
        byte[] body = request.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length;
            // "--" after the delimiter closes the body.
            if (headerStart + 1 < body.length && body[headerStart] == '-' && body[headerStart + 1] == '-') {
                break;
            }
            headerStart = skipLineEnd(body, headerStart);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0) {
                break;
            }
            int next = indexOf(body, delimiter, headerEnd + 4);
            if (next < 0) {
                break;
            }
            // The part's data ends before the line break that precedes the next delimiter.
            int dataEnd = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] data = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            Part part = new Part(attribute(headers, "name"), attribute(headers, "filename"), data);
            if (part.name != null) {
                parts.add(part);
                if (part.fileName == null) {
                    request.params.putIfAbsent(part.name, part.text());
                } else {
                    request.files.putIfAbsent(part.name, part.data);
                }
            }
            start = next;
        }
        return parts;
    }

    /** The boundary of a multipart content type, or null. */
    private static String boundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
            return null;
        }
        for (String piece : contentType.split(";")) {
            String p = piece.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String value = p.substring("boundary=".length());
                return value.startsWith("\"") && value.endsWith("\"") && value.length() > 1
                        ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    /** A quoted attribute (name="...") of the part's Content-Disposition header, or null. */
    private static String attribute(String headers, String name) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String piece : line.split(";")) {
                String p = piece.trim();
                if (p.startsWith(name + "=")) {
                    String value = p.substring(name.length() + 1);
                    return value.startsWith("\"") && value.endsWith("\"") && value.length() > 1
                            ? value.substring(1, value.length() - 1) : value;
                }
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] body, int at) {
        if (at + 1 < body.length && body[at] == '\r' && body[at + 1] == '\n') {
            return at + 2;
        }
        return at;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
