// Stand-in for the coreprogress library (not served by any registry here): wraps a ResponseBody so
// that reading its source reports start, progress and finish to a ProgressUIListener, on the
// reading thread.
package io.github.lizhangqu.coreprogress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Calls the listener straight from whatever thread reads the body, without the move to the main
 * thread that the coreprogress library makes for a ProgressUIListener. The counting source is
 * built once, on the first call to source(), so every later caller reads from the same one.
 */
public class ProgressHelper {

    public static ResponseBody withProgress(ResponseBody body, ProgressUIListener listener) {
        return new ProgressResponseBody(body, listener);
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressUIListener listener;
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody body, ProgressUIListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(new CountingSource(body.source(), body.contentLength(), listener));
            }
            return bufferedSource;
        }
    }

    private static class CountingSource extends ForwardingSource {
        private final long contentLength;
        private final ProgressUIListener listener;
        private boolean started;
        private boolean finished;
        private long startNanos;
        private long totalBytesRead;

        CountingSource(okio.Source delegate, long contentLength, ProgressUIListener listener) {
            super(delegate);
            this.contentLength = contentLength;
            this.listener = listener;
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            if (!started) {
                started = true;
                startNanos = System.nanoTime();
                if (listener != null) {
                    listener.onUIProgressStart(contentLength);
                }
            }

            long bytesRead = super.read(sink, byteCount);

            if (bytesRead == -1) {
                if (!finished) {
                    finished = true;
                    if (listener != null) {
                        listener.onUIProgressFinish();
                    }
                }
                return bytesRead;
            }

            totalBytesRead += bytesRead;
            if (listener != null) {
                // An unknown length (-1) or an empty body gives no fraction to report, so 0 is used.
                float percent = contentLength > 0 ? (float) totalBytesRead / contentLength : 0f;
                double seconds = Math.max(System.nanoTime() - startNanos, 1L) / 1_000_000_000.0;
                float speed = (float) (totalBytesRead / seconds);
                listener.onUIProgressChanged(totalBytesRead, contentLength, percent, speed);
            }
            return bytesRead;
        }
    }
}
