/*
 * Wraps a request body so that each chunk okhttp writes to the network passes through a counting
 * sink, which turns the bytes written so far into a whole percent for the listener's
 * onUploadProgress; content type and length come straight from the wrapped body.
 */
package com.fenralia.network.progress;

import com.fenralia.network.NetworkClient;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Sends the wrapped body and reports the percent written to the listener's onUploadProgress.
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody delegate;
    private final NetworkClient.ResponseListener listener;

    public ProgressRequestBody(RequestBody delegate, NetworkClient.ResponseListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once before writing; an unknown length (-1) or 0 makes the check below skip every
        // report, so no progress is given then.
        final long total = contentLength();
        // Okio.buffer gathers the wrapped body's small writes, so write() sees larger chunks and
        // the percent rises in steps.
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                if (listener != null && total > 0) {
                    // Example: total 2,000, chunks of 512, 512, 512, 464 give 25, 51, 76, 100.
                    listener.onUploadProgress((int) (written * 100 / total));
                }
            }
        });
        delegate.writeTo(counting);
        // Flush pushes the last buffered bytes through write(); only then comes the final report.
        counting.flush();
    }
}
