package com.gardevo.network;

/**
 * Http数据通知传递类
 * 
 */
public abstract class AbsNetTaskObserver implements NetTask.IObserver {

    /**
     * Each NetTask.IObserver callback is passed on unchanged to its protected abstract hook.
     * Subclasses implement only handleTheResult and notifyTheData.
     */
    @Override
    public void notifyData(byte[] data, int curr, int total) {
        notifyTheData(data, curr, total);
    }

    @Override
    public void handleResult(byte[] data, int type, int errCode) {
        handleTheResult(data, type, errCode);
    }

    /**
     * 处理结果
     * 
     * @param data
     * @param type
     * @param errCode
     */
    protected abstract void handleTheResult(byte[] data, int type, int errCode);

    /**
     * 通知数据
     * 
     * @param data
     * @param curr
     * @param total
     */
    protected abstract void notifyTheData(byte[] data, int curr, int total);
}
