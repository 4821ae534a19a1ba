/*
 * Runs one NetTask at a time through a shared Apache DefaultHttpClient and reports the outcome to
 * the TaskObserver. sendTask builds the URL with formatUrl, creates a GET or POST request, copies
 * the task's headers, applies proxy and timeouts, and executes the request. For a 200 or 206
 * reply, readBlocks buffers the body into mByteStream while forwarding progress. Whatever happens,
 * the finally block passes the buffered bytes and a result code to handleResult, then cleanup
 * closes the stream and aborts the request. The request, entity, stream and URL fields are
 * per-call state, and doCancel acts on that same state.
 */
package com.gardevo.network;

import android.net.Proxy;

import com.gardevo.util.Logger;
import com.gardevo.util.RequestHeaders;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * Http连接类
 * 
 */
public class HttpCltImpl implements NetworkImpl{
    /**
     * Receives one onNewData call per read chunk and one onResult call per task; when it is null
     * the request still runs but nothing is reported.
     */
    protected TaskObserver mObserver;
    /**
     * Built by formatUrl for the current task; the GET case then appends the query string to it.
     */
    protected String mUrl;
    /**
     * Holds the body collected by readBlocks; it stays null unless the reply was 200 or 206 with
     * an entity, so every other outcome reports null bytes.
     */
    protected ByteArrayOutputStream mByteStream;
    protected DataOutputStream mOutputStream;
    protected InputStream mInputStream;
    
    /**
     * Size of the read buffer: each read appends and reports at most 1024 bytes.
     */
    protected static final int mBlockSize = 1024;
    
    /**
     * Request of the current call; cleanup aborts it, which also releases its connection in the
     * shared client.
     */
    private HttpRequestBase mHttpRequest;
    
    private HttpEntity mEntity;
    
    private HttpClient mHttpClient;
    
    public HttpCltImpl(TaskObserver aOb)
    {
        mObserver = aOb;
        // One client is created per instance and reused by every sendTask; each task sets its
        // timeout and proxy parameters on it again.
        mHttpClient = new DefaultHttpClient();
    }
    
    @Override
    public int getProtocol() {
        return 4;
    }

    /**
     * 发送任务
     * 
     * @param aTask
     */
    @Override
    public void sendTask(NetTask aTask) {
        // A null task produces no result callback at all.
        if (aTask == null) {
            return;
        }
        
        // Clears the previous task's leftovers so a failing call cannot report an old body.
        mByteStream = null;
        mHttpRequest = null;
        mEntity = null;
        // 未正常完成时上报的结果码
        int code = 8;
        
        try {
            // 格式化URL
            formatUrl(aTask, "http://");
            // 创建HttpGet,HttpPost
            int method = aTask.getMethod();
            // Method 0 is GET and 1 is POST; any other value returns from inside the try, and the
            // finally block still reports code 8 with null bytes.
            switch (method) {
                // http get
                case 0: {
                    // 注意:这里在GET方式下不用进行URLEncode编码
                    String params = aTask.getParams();
                    if (params != null && params.length() > 0) {
                        mUrl += "?" + params;
                    }
                    mHttpRequest = new HttpGet(mUrl);
                }
                    break;
                // http post
                case 1: {
                    mHttpRequest = new HttpPost(mUrl);
                    // 组装操作请求参数
                    StringBuffer sbBuffer = new StringBuffer();
                    sbBuffer.append(aTask.getParams());
                    // 获取数据体
                    byte[] bytes = aTask.getBytes();
                    int nlen = sbBuffer.length();
                    // A non-empty params string wins and is sent as a UTF-8 text entity; the byte
                    // array is sent only when params is empty.
                    if (nlen > 0) {
                        StringEntity reqData = new StringEntity(sbBuffer.toString(), "UTF-8");
                        ((HttpPost) mHttpRequest).setEntity(reqData);
                    }
                    else if (bytes != null && bytes.length > 0) {
                        // Raw bytes go out as application/octet-stream.
                        ByteArrayEntity entity = new ByteArrayEntity(bytes);
                        entity.setContentType("application/octet-stream");
                        entity.setContentEncoding("UTF-8");
                        ((HttpPost) mHttpRequest).setEntity(entity);
                    }
                }
                    break;
                default:
                    // 不支持该请求方式
                    Logger.debug("Invalid Request, Method = " + method);
                    return;
            }
            RequestHeaders headers = aTask.getProperties();
            if (null != headers) {
                int size = headers.size();
                for (int i = 0; i < size; ++i) {
                	RequestHeaders.HeaderEntry entity = headers.get(i);
                    if (null != entity) {
                        // Task headers are applied after the request is built, so each one
                        // replaces any header of the same name.
                        mHttpRequest.setHeader(entity.getName(), entity.getValue());
                    }
                }
            }
            
            // Sets the system proxy on the shared client, or removes one set for an earlier task.
            checkProxy();
            
            // Timeouts are set on the shared client before every execute, so each task gets its
            // own values.
            mHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, aTask.getConnectTimeout());
            mHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, aTask.getReadTimeout());
            // 执行HttpRequest请求,并获取结果
            HttpResponse response = mHttpClient.execute(mHttpRequest);
            int statusCode = response.getStatusLine().getStatusCode();

            // response code
            switch (statusCode) {
                // Only 200 and 206 read the body; 404 maps to 3, 504 to 1, 502 to 4 and any other
                // status to 8, without touching the entity.
                case HttpStatus.SC_OK:
                case HttpStatus.SC_PARTIAL_CONTENT:
                    mEntity = response.getEntity();
                    // A reply with no entity leaves the stream null, so readBlocks returns at once
                    // and the task reports code 0 with null bytes.
                    mInputStream = (mEntity != null) ? mEntity.getContent() : null;

                    readBlocks(mInputStream, aTask);
                    code = 0;
                    break;
                case HttpStatus.SC_NOT_FOUND:
                    code = 3;
                    break;
                case HttpStatus.SC_GATEWAY_TIMEOUT:
                    code = 1;
                    break;
                case HttpStatus.SC_BAD_GATEWAY:
                    code = 4;
                    break;
                default:
                    code = 8;
                    break;
            }
            
        }
        catch (Exception e) {
            Logger.error(e.toString());
            e.printStackTrace();
            // Any exception while building, executing or reading reports code 2.
            code = 2;
        }
        finally {
            try {
                // handleResult must run before cleanup, because cleanup closes and nulls the
                // mByteStream that handleResult copies from.
                handleResult(aTask, mByteStream, code);
                // Releases the connection, also when the body was not read.
                cleanup();
            } catch  (Exception e){
            	e.printStackTrace();
			}
        }
    }

    /**
     * 取消发送
     */
    @Override
    public void doCancel() {
        try {
            // Runs the same cleanup that ends sendTask, closing the response stream and aborting
            // the current request; result reporting stays with sendTask.
            cleanup();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void handleResult(final NetTask aTask, final ByteArrayOutputStream aByteStream,
            final int aErrCode) {
        if (aTask == null || mObserver == null) {
            return;
        }
        // Copies the mByteStream field, not the aByteStream argument; when called from sendTask
        // both are the same buffer.
        byte[] bytes = (mByteStream != null) ? mByteStream.toByteArray() : null;
        mObserver.onResult(aTask, bytes, aErrCode);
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
                // The prefix counts as present only when the host is longer than it and starts
                // with it, ignoring case.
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
            // The path search starts after "://", so the scheme's own slashes are not taken as the
            // start of the path.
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
        // With a port of 0 or less, mUrl is still empty here and the host is used unchanged.
        if (mUrl.length() <= 0) {
            mUrl = aTask.getHost();
        }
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
        if (mEntity == null) {
            return;
        }
        // The content length is -1 when the server sends none, and it is passed on as the total,
        // so observers must allow an unknown total.
        int length = (int) mEntity.getContentLength();
        int curSize = 0;
        mByteStream = new ByteArrayOutputStream();
        byte[] block = new byte[mBlockSize];
        int len = 0;
        // Each chunk is appended before it is reported, and curSize is the running total, e.g.
        // 1024 then 2048 after two full reads; the observer gets the reused block buffer.
        while ((len = mInputStream.read(block)) != -1) {
            mByteStream.write(block, 0, len);
            curSize += len;
            // Progress is skipped for a chunk when there is no observer or the task has notifying
            // off; buffering continues either way.
            if (mObserver == null || aTask == null) {
                continue;
            }
            if (!aTask.isNotifying()) {
                continue;
            }
            mObserver.onNewData(aTask, block, curSize, length);
        }
    }
    
    /**
     * 清除数据
     */
    protected void cleanup() throws Exception {
        // The stream is closed, the buffer dropped and the request aborted; the abort releases the
        // connection even when the body was never consumed.
        if (mInputStream != null) {
            mInputStream.close();
            mInputStream = null;
        }

        if (mByteStream != null) {
            mByteStream.close();
            mByteStream = null;
        }
        mEntity = null;
        if (mHttpRequest != null) {
            mHttpRequest.abort();
            mHttpRequest = null;
        }
    }

    /**
     * Reads the platform default proxy on each call and either sets it as the client's default
     * route or removes that parameter; returns whether a proxy was set.
     */
    private boolean checkProxy() {
        boolean isProxy = false;
        String host = null;
        // 获取默认代理主机名和端口号信息
        if (mHttpClient != null) {
            host = Proxy.getDefaultHost();
            if (host != null && host.length() > 0) {
                HttpHost proxy = new HttpHost(host, Proxy.getDefaultPort());
                mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                isProxy = true;
            }
            else {
                mHttpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            }
        }

        return isProxy;
    }

}
