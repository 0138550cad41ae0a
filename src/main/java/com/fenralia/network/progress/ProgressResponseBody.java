/*
 * Wraps a downloaded body so that reads through source() pass a counting source, which reports the
 * percent read so far to the listener's onProgress; content type and length are the wrapped
 * body's.
 */
package com.fenralia.network.progress;

import com.fenralia.network.NetworkClient;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reads the wrapped body and reports the percent read to the listener's onProgress.
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody delegate;
    private final NetworkClient.ResponseListener listener;
    /**
     * Built on the first source() call and reused after that, so the count runs across all reads
     * and the wrapped source is wrapped once.
     */
    private BufferedSource source;

    public ProgressResponseBody(ResponseBody delegate, NetworkClient.ResponseListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) {
            // Taken when the source is built; an unknown length (-1) or 0 makes every report below
            // be skipped.
            final long total = contentLength();
            source = Okio.buffer(new ForwardingSource(delegate.source()) {
                long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    // read() gives -1 at the end of the stream, which must not lower the count;
                    // only positive reads add up.
                    if (n > 0) {
                        read += n;
                        if (listener != null && total > 0) {
                            // Example: total 1,000 bytes read as 300, 300, 400 gives 30, 60, 100.
                            listener.onProgress((int) (read * 100 / total));
                        }
                    }
                    return n;
                }
            });
        }
        return source;
    }
}
