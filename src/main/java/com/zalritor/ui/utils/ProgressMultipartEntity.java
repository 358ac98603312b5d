package com.zalritor.ui.utils;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart form body that tells its listener how many bytes have been written so far while
 * the request is sent, so the upload tasks can show a percentage.
 */
public class ProgressMultipartEntity extends MultipartEntity {

    public interface UploadProgressListener {
        void onProgress(long uploadBytes);
    }

    private final UploadProgressListener listener;

    public ProgressMultipartEntity(UploadProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, listener));
    }

    private static class CountingOutputStream extends FilterOutputStream {

        private final UploadProgressListener listener;
        private long transferred;

        CountingOutputStream(OutputStream out, UploadProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            transferred += len;
            listener.onProgress(transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            listener.onProgress(transferred);
        }
    }
}
