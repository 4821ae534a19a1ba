/*
 * Sends request data over a TCP socket and delivers whatever comes back through a separate
 * notifier task fed by a background reader thread. sendTask takes one task at a time and connects
 * through doInit when no usable socket exists or the host or port changed. doSend then writes
 * bytes or a string and reports to the observer with code 0 for a finished write, 1 for a failed
 * connect and 2 for a failed write. Received bytes are not passed to the sending task; the reader
 * pushes each chunk to mNotifier, a copy of the latest task's settings. cleanup closes the socket
 * and streams and drops the reader and notifier, so the next send reconnects.
 */
package com.gardevo.network;

import com.gardevo.log.Logger;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public final class SocketImpl implements NetworkImpl {

    /**
     * Connect timeout in milliseconds, used when the task's own connect timeout is zero or
     * negative.
     */
    private static final int SOCKET_TIMEOUT      = 10 * 1000;

    /**
     * Set as the socket's SO_TIMEOUT, so each blocking read in the reader gives up after 10 s with
     * a SocketTimeoutException that the loop swallows.
     */
    private static final int SOCKET_READ_TIMEOUT = 10 * 1000;

    private Socket      mSocket;

    private InputStream mInputStream;

    private OutputStream mOutputStream;

    private String      mHost;

    private int         mPort;

    /**
     * Non-null while a send is in progress; doSend clears it in its finally block.
     */
    private NetTask     mCurrent;

    private TaskObserver mObserver;

    /**
     * The reader loop runs only while this field still points to that thread, so clearing or
     * replacing it retires the old reader.
     */
    private ReaderThread mReader;

    /**
     * Kept across sends to the same connection and updated in place; it outlives each mCurrent, so
     * replies that arrive after the send finished still reach an observer.
     */
    private NetTask     mNotifier;

    @Override
    public final int getProtocol() {
        return 3;
    }

    public SocketImpl(TaskObserver observer) {
        super();
        this.mCurrent = null;
        this.mReader = null;
        this.mHost = "";
        this.mPort = 0;
        this.mObserver = observer;
    }

    @Override
    public final void sendTask(NetTask task) {
        Logger.debug("-- SocketImpl sendTask --- ");
        if (task == null) {
            return;
        }
        // A task that arrives while another is in progress is dropped without any callback.
        if (mCurrent != null) {
            return;
        }
        this.mCurrent = task;
        // A new connection is opened only when there is no socket, it is not connected, its reader
        // has ended, or the task targets a different host or port than the last one sent;
        // otherwise the open socket is reused.
        if (mSocket == null || !mSocket.isConnected() || mReader == null || !mHost.equals(mCurrent.getHost()) || mPort != mCurrent.getPort()) {
            try {
                doInit(mCurrent);
                Logger.debug("-- doInit ok--");
            } catch (Exception e1) {
                e1.printStackTrace();
                // mCurrent is cleared after reporting so the next task can be accepted.
                this.handleResult(mCurrent, null, 1);
                mCurrent = null;
                return;
            }
        }
        // Recorded only after a successful connect or reuse; the next call compares against these
        // values.
        mHost = mCurrent.getHost();
        mPort = mCurrent.getPort();
        if (mNotifier == null) {
            mNotifier = new NetTask(mCurrent.getHost(), mCurrent.getPort(), mCurrent.getType(), mCurrent.getProtocol(), mCurrent.getMethod(), mCurrent.getObserver());
        } else {
            mNotifier.update(mCurrent.getHost(), mCurrent.getPort(), mCurrent.getType(), mCurrent.getProtocol(), mCurrent.getMethod(), mCurrent.getObserver());
        }
        doSend();
    }

    @Override
    public final void doCancel() {
        try {
            Logger.debug("Cancel socket request");
            // closing the socket also ends the reading thread's loop
            cleanup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleResult(NetTask task, byte aData[], int err) {
        if (task != null && mObserver != null) {
            mObserver.onResult(task, aData, err);
        }
    }

    private void doInit(NetTask task) throws Exception {
        if (task != null) {
            String host = task.getHost();
            int port = task.getPort();
            // Closing first also retires the previous reader and notifier, so a switch to a new
            // host never leaves the old reader feeding the new notifier.
            cleanup();
            // An unresolvable host throws here and reaches sendTask's catch, which reports code 1.
            InetAddress addr = InetAddress.getByName(host);
            if (addr == null) {
                throw new Exception();
            }
            mSocket = new Socket();
            // Set before connecting so it already applies to the reader's first read.
            mSocket.setSoTimeout(SOCKET_READ_TIMEOUT);
            // For example, a task timeout of 3000 gives a 3 s connect limit, while 0 falls back to
            // 10 s.
            if (task.getConnectTimeout() > 0) {
                mSocket.connect(new InetSocketAddress(addr, port), task.getConnectTimeout());
            } else {
                mSocket.connect(new InetSocketAddress(addr, port), SOCKET_TIMEOUT);
            }
        } else {
            throw new Exception();
        }
    }

    private void doSend() {
        if (mCurrent != null && mSocket != null && mSocket.isConnected()) {
            try {
                String strData = mCurrent.getData();
                byte[] aBytes = mCurrent.getBytes();
                // Bytes win when both are present; when both are empty nothing is written, yet the
                // reader is still started and code 0 is reported.
                boolean bSendByte = !(aBytes == null || aBytes.length <= 0);
                boolean bSendString = !(strData == null || strData.length() <= 0);
                if (bSendByte || bSendString) {
                    if (mOutputStream == null) {
                        mOutputStream = mSocket.getOutputStream();
                    }
                    if (bSendByte) {
                        mOutputStream.write(aBytes);
                        Logger.debug("--- do send aBytes size: " + aBytes.length);
                        mOutputStream.flush();
                    } else {
                        // The writers are not closed, because closing them would close the
                        // socket's output stream; the text is encoded with the platform default
                        // charset.
                        OutputStreamWriter writer = new OutputStreamWriter(mOutputStream);
                        BufferedWriter buffer = new BufferedWriter(writer);
                        buffer.write(strData);
                        Logger.debug("--- do send strData size : " + strData.getBytes().length);
                        buffer.flush();
                    }
                }
                doRecv();
                // Success means only that the write finished; any reply comes later through the
                // notifier.
                this.handleResult(mCurrent, null, 0);
            } catch (Exception e) {
                Logger.info(e.toString());
                e.printStackTrace();
                this.handleResult(mCurrent, null, 2);
            } finally {
                // Runs on success and failure alike, so a failed write does not block later tasks.
                mCurrent = null;
            }
        }
    }

    private void doRecv() {
        if (mSocket != null && mSocket.isConnected()) {
            // One reader per connection; a reused socket keeps its existing reader.
            if (mReader == null) {
                mReader = new ReaderThread();
                mReader.start();
            }
        }
    }

    private void cleanup() throws IOException {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
        if (mInputStream != null) {
            mInputStream.close();
            mInputStream = null;
        }
        if (mOutputStream != null) {
            mOutputStream.close();
            mOutputStream = null;
        }
        // Clearing the reference lets doRecv start a fresh reader; the old thread ends once it
        // sees it is no longer mReader.
        if (mReader != null) {
            mReader = null;
        }
        if (mNotifier != null) {
            mNotifier.clear();
            mNotifier = null;
        }
    }

    private final class ReaderThread extends Thread {

        @Override
        public final synchronized void run() {
            try {
                while (mReader == this && mSocket != null && mSocket.isConnected()) {
                    byte[] aData = null;
                    if (mInputStream == null) {
                        mInputStream = mSocket.getInputStream();
                    }
                    // Reads what is available; with nothing available it waits up to the read
                    // timeout for one byte, so that the end of the stream shows, then sleeps 40 ms.
                    int nBytesTotal = mInputStream.available();
                    // For example, 120 available bytes give a 120-byte buffer read in one call.
                    byte[] buffer = new byte[Math.max(nBytesTotal, 1)];
                    int nLen = 0;
                    try {
                        nLen = mInputStream.read(buffer);
                    } catch (SocketTimeoutException e) {
                        // nothing arrived; the socket stays usable
                    }
                    if (nLen < 0) {
                        throw new EOFException();
                    }
                    if (nLen > 0) {
                        Logger.info("SocketImpl doRecv nLen: " + nLen);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        baos.write(buffer, 0, nLen);
                        aData = baos.toByteArray();
                        baos.close();
                    }
                    // Called on every pass, including passes where nothing arrived and aData is
                    // still null.
                    if (mNotifier != null) {
                        mNotifier.handleData(aData, mNotifier.getType(), -1);
                    }
                    // When data was already waiting, the loop goes straight back to read more
                    // instead of sleeping.
                    if (nBytesTotal <= 0) {
                        sleep(40);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any read failure, or the end of the stream, ends the loop and is reported
                // through the notifier with error code 1; the reader then drops itself, so the
                // next send reconnects. A reader replaced by a reconnect or a cancel reports none.
                if (mReader == this && mNotifier != null) {
                    mNotifier.handleResult(null, mNotifier.getType(), 1);
                }
                if (mReader == this) {
                    mReader = null;
                }
            }
        }
    }
}
