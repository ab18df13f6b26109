/*
 * Captures a servlet's response body in memory and later writes it to the real response, sending
 * HTML through SafeWebFilter first. getOutputStream and getWriter each hand out an inner
 * PluginFreeResponseStream, whose write only appends to a byte buffer, and each refuses to work
 * once the other has been used. Nothing reaches the client until make() is called after the
 * servlet has finished writing. make() then sets the content length, copies the bytes to the
 * underlying output stream and returns the number of bytes written.
 */
package com.belnelor.pluginfree.modules;

import com.belnelor.pluginfree.safeweb.SafeWebFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class PluginFreeResponseWrapper extends HttpServletResponseWrapper {
    /**
     * Set only by getOutputStream and used as the marker that the byte-stream path was chosen;
     * getWriter never sets it.
     */
    private ServletOutputStream outputStream;
    private PrintWriter writer;
    private PluginFreeResponseStream servletStream;

    private String uri = "";
    private String url = "";
    /**
     * Read again from the wrapped response when a stream is first created, so an encoding set
     * before that point is the one used for the filter and the writer.
     */
    private String charset = "";

    public PluginFreeResponseWrapper(HttpServletResponse response, String uri, String url) throws IOException {
        super(response);

        this.uri = uri;
        this.url = url;

        this.charset = response.getCharacterEncoding();
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        if (writer != null) {
            throw new IllegalStateException("getWriter() has already been called on this response.");
        }

        if (outputStream == null) {
            outputStream = getResponse().getOutputStream();
            charset = getResponse().getCharacterEncoding();
            servletStream = new PluginFreeResponseStream(outputStream, charset, uri, url);
        }

        return servletStream;
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        if (outputStream != null) {
            throw new IllegalStateException("getOutputStream() has already been called on this response.");
        }

        if (writer == null) {
            charset = getResponse().getCharacterEncoding();
            servletStream = new PluginFreeResponseStream(getResponse().getOutputStream(), charset, uri, url);
            // Autoflush only flushes on println and similar calls, so flushBuffer must flush this
            // writer before make() or getBuffer() reads the buffer, or characters still inside the
            // encoder would be missing.
            writer = new PrintWriter(new OutputStreamWriter(servletStream, charset), true);
        }

        return writer;
    }

    @Override
    public void flushBuffer() throws IOException {
        if (writer != null) {
            writer.flush();
        } else if (outputStream != null) {
        }

        if (servletStream != null) {
            servletStream.flush();
        }
    }

    /**
     * Must be called once the servlet has written its output. Any content type that does not start
     * with text/html skips the filter, for example "application/json" is copied as is, while
     * "text/html; charset=UTF-8" and a missing content type are filtered. Returns 0 if no stream
     * was ever requested.
     */
    public int make() throws IOException {
        flushBuffer();

        if (servletStream != null) {
            String contentType = getResponse().getContentType();

            if (contentType != null && !contentType.toLowerCase().startsWith("text/html")) {
                return servletStream.print();
            } else {
                return servletStream.make();
            }
        }

        return 0;
    }

    /**
     * Returns a copy of the captured, unfiltered bytes so far, after flushing a writer so its
     * pending characters are included.
     */
    public byte[] getBuffer() throws IOException {
        flushBuffer();

        if (servletStream != null) {
            return servletStream.getBuffer();
        }

        return new byte[0];
    }

    /**
     * Discards captured bytes and clears outputStream, so a later getWriter call no longer fails
     * on the earlier getOutputStream.
     */
    @Override
    public void reset() {
        super.reset();

        if (outputStream != null) {
            outputStream = null;
        }

        if (servletStream != null) {
            servletStream.reset();
        }
    }

    @Override
    public void resetBuffer() {
        super.resetBuffer();

        if (outputStream != null) {
        }

        if (servletStream != null) {
            servletStream.reset();
        }
    }

    /**
     * Buffers everything written into memory. The wrapped outputStream receives data only from
     * make() or print().
     */
    public class PluginFreeResponseStream extends ServletOutputStream {
        private OutputStream outputStream;
        private ByteArrayOutputStream buffer;

        private String uri;
        private String url;
        private String charset = "";

        public PluginFreeResponseStream(OutputStream outputStream, String charset, String uri, String url) {
            this.outputStream = outputStream;
            this.buffer = new ByteArrayOutputStream();

            this.uri = uri;
            this.url = url;
            this.charset = charset;
        }

        @Override
        public void write(int b) throws IOException {
            buffer.write(b);
        }

        public byte[] getBuffer() {
            return buffer.toByteArray();
        }

        public void reset() {
            buffer.reset();
        }

        /**
         * Filters the whole captured body with SafeWebFilter using the wrapper's charset, uri and
         * url. The content length is set from the filtered size, which can differ from the
         * captured size. The filtered bytes are copied out in 4096-byte chunks, and the filtered
         * byte count is returned.
         */
        public int make() throws IOException {
            SafeWebFilter filter = new SafeWebFilter(charset, uri, url);
            ByteArrayOutputStream buffer = filter.doFilter(this.buffer.toByteArray());

            byte[] tmpBuffer = new byte[4096];
            int iBufferSize = 0;
            int iReadSize = 0;

            getResponse().setContentLength(buffer.toByteArray().length);

            ByteArrayInputStream bis = new ByteArrayInputStream(buffer.toByteArray());

            while ((iReadSize = bis.read(tmpBuffer, 0, 4096)) > 0) {
                outputStream.write(tmpBuffer, 0, iReadSize);
                iBufferSize += iReadSize;
            }

            buffer.close();
            bis.close();

            this.buffer.close();

            flush();

            // Refers to the local filtered buffer, not the captured one; closing a
            // ByteArrayOutputStream does not clear it, so its size is still valid here.
            return buffer.size();
        }

        /**
         * Same copy as make() but without filtering, so the content length and the returned count
         * both equal the captured byte count.
         */
        public int print() throws IOException {
            byte[] tmpBuffer = new byte[4096];
            int iBufferSize = 0;
            int iReadSize = 0;

            getResponse().setContentLength(buffer.toByteArray().length);

            ByteArrayInputStream bis = new ByteArrayInputStream(buffer.toByteArray());

            while ((iReadSize = bis.read(tmpBuffer, 0, 4096)) > 0) {
                outputStream.write(tmpBuffer, 0, iReadSize);
                iBufferSize += iReadSize;
            }

            buffer.close();
            bis.close();

            flush();

            return buffer.size();
        }
    }
}
