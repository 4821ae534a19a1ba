/*
 * Runs a NetTask over HttpURLConnection and reports progress and the result to the TaskObserver.
 * sendTask builds the URL with formatUrl and opens a connection, through the task's HTTP proxy
 * when one is given. It then sets the method, default headers and task headers, connects, writes
 * any POST body, and reads a 200 or 206 body through readBlocks. The finally block turns a
 * finished but canceled task into code 7, calls handleResult, then cleanup. doCancel only flags
 * mCurTask, and that flag is checked after the transfer ends. HttpsImpl reuses formatUrl,
 * readBlocks and handleResult.
 */
package com.gardevo.network;

import com.gardevo.util.Logger;
import com.gardevo.util.RequestHeaders;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Http连接类
 * 
 */
public class HttpImpl implements NetworkImpl{
    protected TaskObserver mObserver;
    protected String mUrl;
    /**
     * Holds the body read by readBlocks; it stays null when no 200 or 206 body was read, so those
     * results carry null bytes.
     */
    protected ByteArrayOutputStream mByteStream;
    protected DataOutputStream mOutputStream;
    protected InputStream mInputStream;
    
    protected static final int mBlockSize = 1024;
    
    private HttpURLConnection mConnection;
    
    /**
     * Task of the call in progress, kept so doCancel can flag it; cleanup sets it back to null.
     */
    private NetTask mCurTask;
    
    public HttpImpl(TaskObserver aOb)
    {
        mObserver = aOb;
        mCurTask = null;
    }
    
    @Override
    public int getProtocol() {
        return 1;
    }

    /**
     * 发送任务
     * 
     * @param aTask
     */
    @Override
    public void sendTask(NetTask aTask) {
        
        if (aTask == null) {
            return;
        }
        
        // Set before anything can fail, so doCancel can reach the task for the whole call.
        mCurTask = aTask;
        
        mOutputStream = null;
        mInputStream = null;
        mByteStream = null;
        // 未正常完成时上报的结果码
        int code = 8;
        
        try {

            formatUrl(aTask, "http://");
            // 创建HttpGet,HttpPost,HttpResponse
            int method = aTask.getMethod();
            StringBuffer sbBuffer = null;
            boolean isFormParam = false;
            // Only 0 (GET) and 1 (POST) are handled; any other value returns early and the finally
            // block reports code 8.
            switch (method) {

                // http get
                case 0: {
                    // 注意:这里在GET方式下不用进行URLEncode编码
                    String params = aTask.getParams();
                    if (params != null && params.length() > 0) {
                        mUrl += "?" + params;
                    }
                }
                    break;
                // http post
                case 1: {
                    // 组装操作请求参数
                    sbBuffer = new StringBuffer();
                    sbBuffer.append(aTask.getParams());
                    // isFormParam later turns on output and turns off caching for POST.
                    isFormParam = true;
                }
                    break;
                default:
                    // 不支持该请求方式
                    Logger.debug("Invalid Request, Method = " + method);
                    return;
            }
            Logger.debug("HttpImpl getConnection: " + mUrl);
            mConnection = null;
            // getConnection returns null on a bad URL or a failed open; the next call on it then
            // throws, and the catch reports code 2.
            mConnection = getConnection(mUrl, aTask.getProxyHost(), aTask.getProxyPort());
            // 设置一些属性
            mConnection.setDoInput(true);
            mConnection.setDoOutput(isFormParam);
            // GET may be answered from caches; POST may not.
            mConnection.setUseCaches(!isFormParam);
            mConnection.setConnectTimeout(aTask.getConnectTimeout());
            mConnection.setReadTimeout(aTask.getReadTimeout());
            mConnection.setRequestProperty("User-Agent", "Dalvik/1.4.0 (Linux; U; Android)");
            // 获取数据体
            byte[] bytes = aTask.getBytes();

            // 按请求方式设置一些属性
            int nlen = 0;
            if (sbBuffer != null) {
                // sbBuffer is non-null only for POST, so nlen is 0 for GET; params "é=1" give nlen
                // 4 though they are 3 chars.
                nlen = sbBuffer.toString().getBytes("UTF-8").length;
            }
            if (0 == method) {
                mConnection.setRequestMethod("GET");
                // GET sends the form content type even though it has no body.
                mConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            else if (1 == method) {
                // Non-empty params win over the byte array; the Content-Type and Connection
                // headers are set only in the byte-array case.
                mConnection.setRequestMethod("POST");
                mConnection.setRequestProperty("Charset", "UTF-8");
                // 发送的数据为请求参数
                if (nlen > 0) {
                    // The params go out as UTF-8, so this is their UTF-8 byte count.
                    mConnection.setRequestProperty("Content-Length", "" + nlen);
                }
                else if (bytes != null && bytes.length > 0) {
                    mConnection.setRequestProperty("Content-Type", "application/octet-stream");
                    mConnection.setRequestProperty("Connection",
                            (aTask.keepAlive() ? "Keep-Alive" : "close"));

                }
            }
            // 请求属性
            RequestHeaders headers = aTask.getProperties();
            if (null != headers) {
                int size = headers.size();
                for (int i = 0; i < size; ++i) {
                	RequestHeaders.HeaderEntry entity = headers.get(i);
                    if (null != entity) {
                        // Task headers come after the defaults, so one with the same name replaces
                        // a default such as User-Agent or Content-Type.
                        mConnection.setRequestProperty(entity.getName(), entity.getValue());
                    }
                }
            }
            // 建立连接
            mConnection.connect();
            // 写数据
            if (1 == method) {
                // The body is written and its stream closed before getResponseCode waits for the
                // reply.
                mOutputStream = new DataOutputStream(mConnection.getOutputStream());
                // 发送的数据为请求参数
                if (nlen > 0) {
                    mOutputStream.write(sbBuffer.toString().getBytes("UTF-8"));
                }
                // 发送的数据为bytes数据
                else if (bytes != null && bytes.length > 0) {
                    mOutputStream.write(bytes);
                }
                mOutputStream.flush();
                mOutputStream.close();
            }

            // Only 200 and 206 read the body; 408 maps to 1, 502 to 4, 404 to 3 and any other
            // status to 8.
            int statusCode = mConnection.getResponseCode();
            // response code
            boolean isSuccess = HttpURLConnection.HTTP_OK == statusCode
                    || HttpURLConnection.HTTP_PARTIAL == statusCode;
            if (isSuccess) {
                mInputStream = mConnection.getInputStream();
                readBlocks(mInputStream, aTask);
                code = 0;
            }
            else {
                switch (statusCode) {
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        code = 1;
                        break;
                    case HttpURLConnection.HTTP_BAD_GATEWAY:
                        code = 4;
                        break;
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        code = 3;
                        break;
                    default:
                        code = 8;
                        break;
                }
            }
        }
        catch (Exception e) {
            Logger.error(e.toString());
            e.printStackTrace();
            code = 2;
        }
        finally {
            try {
                // 成功完成但已被取消
                if(code == 0 && aTask.isCanceled()){
                    code = 7;
                }
                handleResult(aTask, mByteStream, code);
                cleanup();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 取消发送
     */
    @Override
    public void doCancel() {
        // Only sets the flag and closes nothing, so a read in progress runs until it ends or times
        // out.
        if (mCurTask != null) {
            mCurTask.setCanceled(true);
        }
    }

    protected void handleResult(final NetTask aTask, final ByteArrayOutputStream aByteStream,
            final int aErrCode) {
        if (aTask == null || mObserver == null) {
            return;
        }
        // Reads the mByteStream field; when called from sendTask it is the same buffer as the
        // argument.
        byte[] bytes = (mByteStream != null) ? mByteStream.toByteArray() : null;
        mObserver.onResult(aTask, bytes, aErrCode);
    }
    
    /**
     * 读取下载的数据
     * 
     * @param aIs
     * @param aTask
     * @throws Exception
     */
    protected synchronized void readBlocks(InputStream aIs, NetTask aTask) throws Exception {
        if (aIs == null) {
            return;
        }
        // 子类不使用mConnection时总长度未知
        int length = (mConnection != null) ? mConnection.getContentLength() : -1;
        int curSize = 0;
        mByteStream = new ByteArrayOutputStream();
        byte[] block = new byte[mBlockSize];
        int len = 0;
        while ((len = mInputStream.read(block)) != -1) {
            byte[] tmpBytes = block;
            // A full 1024-byte read passes the reused block to the observer; a shorter read, say
            // 452 bytes, is copied into a new 452-byte array, so the array the observer gets holds
            // only bytes from that read.
            if (len < mBlockSize) {
                tmpBytes = new byte[len];
                System.arraycopy(block, 0, tmpBytes, 0, len);
            }
            mByteStream.write(tmpBytes, 0, len);
            curSize += len;
            if (mObserver == null || aTask == null) {
                continue;
            }
            if (!aTask.isNotifying()) {
                continue;
            }
            
            mObserver.onNewData(aTask, tmpBytes, curSize, length);
        }
    }
    
    /**
     * 清除数据
     */
    protected synchronized void cleanup() throws Exception {
        // Only nulled, since sendTask already closed it after writing the POST body.
        if (mOutputStream != null) {
            mOutputStream = null;
        }

        if (mInputStream != null) {
            mInputStream.close();
            mInputStream = null;
        }

        if (mByteStream != null) {
            mByteStream.close();
            mByteStream = null;
        }

        // disconnect ends the connection; the field keeps its reference until the next sendTask
        // replaces it.
        if (mConnection != null) {
            mConnection.disconnect();
        }
        
        // With the task cleared, a later doCancel does nothing.
        mCurTask = null;
    }
    
    /**
     * 格式化URL
     */
    protected void formatUrl(NetTask aTask, String aPrefix) {
        mUrl = "";
        int port = aTask.getPort();

        if (port > 0) {// 有端口信息
            String url = aTask.getHost();
            boolean hasProto = true;
            if(aPrefix != null && aPrefix.length() > 0){
                hasProto = false;
                if(url.length() > aPrefix.length()){
                    String subUrl = url.substring(0, aPrefix.length());
                    if(subUrl.compareToIgnoreCase(aPrefix) == 0){
                        hasProto = true;
                    }
                }
            }
            if(!hasProto){
                url = aPrefix + url;
            }
            int fileIndex = url.indexOf("://");
            if (fileIndex > 0) {
                fileIndex += 3;
            }
            else {
                fileIndex = 0;
            }
            int pathIndex = url.indexOf("/", fileIndex);
            if (pathIndex > 0) {
                mUrl = url.substring(0, pathIndex) + ":" + port + url.substring(pathIndex, url.length());
            }
            else {

                mUrl = url + ":" + port;

            }
        }
        if (mUrl.length() <= 0) {
            mUrl = aTask.getHost();
        }
    }
    
    private static  HttpURLConnection getConnection(String aUrl,String aProxyHost,int aProxyPort) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(aUrl);
            // A proxy is used only with a non-empty host and a positive port; any failure returns
            // null instead of throwing.
            if (null == aProxyHost || aProxyHost.length() <= 0 || aProxyPort <= 0) {
                conn = (HttpURLConnection) url.openConnection();
            }
            else {
                InetSocketAddress sa = new InetSocketAddress(aProxyHost, aProxyPort);
                Proxy proxy = new Proxy(java.net.Proxy.Type.HTTP, sa);
                conn = (HttpURLConnection) url.openConnection(proxy);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            conn = null;
        }
        return conn;
    }
}
