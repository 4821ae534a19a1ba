package com.gardevo.kuaikan.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.gardevo.kuaikan.cache.ImageCache;
import com.gardevo.kuaikan.cache.Novel;
import com.gardevo.kuaikan.views.adapters.NovelListAdapter;
import com.gardevo.network.NetTask;

public class MainPartView extends LinearLayout
        implements ImageCache.ImageListener, NovelListAdapter.ImageLoadListener, NetTask.IObserver
{
    public Handler handler;
    protected Handler messageHandler = new PartHandler(this);

    private final class PartHandler extends Handler
    {
        private MainPartView owner;

        public PartHandler(MainPartView owner)
        {
            this.owner = owner;
        }

        @Override
        public final void handleMessage(Message message)
        {
            this.owner.onEvent(message.what, message.arg1);
        }
    }

    public MainPartView(Context context, AttributeSet paramAttributeSet)
    {
        super(context, paramAttributeSet);
    }

    public final void setHandler(Handler paramHandler)
    {
        this.handler = paramHandler;
    }

    public final void postMessage(int paramInt, Object paramObject)
    {
        if (this.handler != null)
        {
            Message localMessage = Message.obtain();
            localMessage.what = paramInt;
            localMessage.obj = paramObject;
            this.handler.sendMessage(localMessage);
        }
    }

    @Override
    public void handleResult(byte[] data, int type, int status)
    {
    }

    @Override
    public void notifyData(byte[] data, int type, int status)
    {
    }

    @Override
    public void onNovelClick(Novel paramNovel)
    {
    }

    @Override
    public final void onImageLoaded(String paramString, Bitmap paramBitmap)
    {
        Message localMessage = Message.obtain();
        localMessage.what = 1295;
        localMessage.arg1 = 4359;
        this.messageHandler.sendMessage(localMessage);
    }

    public void registerListener()
    {
        ImageCache.getInstance().addListener(this);
    }

    public void onEvent(int event, int parm)
    {
    }
}
