package com.gardevo.network;

import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Https连接类
 * 
 */
public class HttpsImpl extends HttpImpl {
    
    /**
     * Kept apart from HttpImpl's private connection, which stays null for this class, so
     * readBlocks reports -1 as the total length.
     */
    private HttpsURLConnection mHttpsConn;
    
    public HttpsImpl(TaskObserver aOb) {
        super(aOb);
        mHttpsConn = null;
    }
    
    @Override
    public int getProtocol() {
        // Protocol id 2; HttpImpl reports 1 and HttpCltImpl 4.
        return 2;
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
        
        mOutputStream = null;
        mInputStream = null;
        mByteStream = null;
        // 未正常完成时上报的结果码
        int code = 8;
        
        try {
            formatUrl(aTask, "https://");
            mHttpsConn = null;
            mHttpsConn = getConnection(mUrl, aTask.getProxyHost(), aTask.getProxyPort());
            // 设置一些属性
            mHttpsConn.setDoInput(true);
            mHttpsConn.setDoOutput(true);
            mHttpsConn.setRequestProperty("User-Agent", "SOSO Client Service");
            // Always POST, whatever method the task asks for.
            mHttpsConn.setRequestMethod("POST");
            mHttpsConn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;Charset=UTF-8");
            // 获取数据体
            byte[] bytes = null;
            String data = aTask.getData();
            if (data != null) {
                // Encoded with the platform default charset; nlen counts these bytes.
                bytes = data.getBytes();
            }
            int nlen = (bytes != null) ? bytes.length : 0;
            if (nlen > 0) {
                mHttpsConn
                        .setRequestProperty("Content-Length", String.valueOf(nlen));
            }

            // 连接
            mHttpsConn.connect();

            // With no data, Content-Length is not set and nothing is written.
            if (nlen > 0) {
                mOutputStream = new DataOutputStream(mHttpsConn.getOutputStream());
                mOutputStream.write(bytes);
                mOutputStream.flush();
            }
            int statusCode = mHttpsConn.getResponseCode();
            // Only 200 counts as success; 206 and every other status report 8.
            boolean isSuccess = HttpsURLConnection.HTTP_OK == statusCode;
            if (isSuccess) {
                mInputStream = mHttpsConn.getInputStream();
                readBlocks(mInputStream, aTask);
                code = 0;
            }
            else {
                code = 8;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            code = 2;
        }
        finally {
            try {
                // Unlike HttpImpl, cancellation is not mapped to 7.
                handleResult(aTask, mByteStream, code);
                cleanup();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected synchronized void cleanup() throws Exception {
        // Flushes and closes the output stream that sendTask left open, then closes the input
        // stream and disconnects.
        if (mOutputStream != null) {
            mOutputStream.flush();
            mOutputStream.close();
            mOutputStream = null;
        }

        if (mInputStream != null) {
            mInputStream.close();
            mInputStream = null;
        }
        if (mHttpsConn != null) {
            mHttpsConn.disconnect();
        }
    }
    
    private static HttpsURLConnection getConnection(String aUrl,String aProxyHost,int aProxyPort) {
        HttpsURLConnection conn = null;
        try {
            URL url = new URL(aUrl);
            // Opening a URL that is not https fails the cast and returns null, which makes
            // sendTask report code 2.
            if (null == aProxyHost || aProxyHost.length() <= 0 || aProxyPort <= 0) {
                conn = (HttpsURLConnection) url.openConnection();
            }
            else {
                InetSocketAddress sa = new InetSocketAddress(aProxyHost, aProxyPort);
                Proxy proxy = new Proxy(java.net.Proxy.Type.HTTP, sa);
                conn = (HttpsURLConnection) url.openConnection(proxy);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            conn = null;
        }
        return conn;
    }
    
}
