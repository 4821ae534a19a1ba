/*
 * Base layout for the main screen parts, with two message paths. postMessage sends a what code and
 * object to the outer Handler given through setHandler, while messageHandler, a PartHandler, turns
 * messages this view sends itself into onEvent(what, arg1) calls that subclasses override. The
 * network, data and click callbacks are empty defaults, and registerListener adds this view to
 * ImageCache so onImageLoaded can raise onEvent(1295, 4359).
 */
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
    /**
     * Created with the view, so it uses the Looper of the thread that constructs the view; onEvent
     * runs there whichever thread sends the message.
     */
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

    public MainPartView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    /**
     * Does nothing while no outer handler is set, so such messages are lost rather than queued.
     */
    public final void postMessage(int what, Object obj)
    {
        if (this.handler != null)
        {
            Message message = Message.obtain();
            message.what = what;
            message.obj = obj;
            this.handler.sendMessage(message);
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
    public void onNovelClick(Novel novel)
    {
    }

    @Override
    public final void onImageLoaded(String url, Bitmap bitmap)
    {
        // url and bitmap are ignored: every load sends the same 1295/4359 message, which
        // MainCityView treats as a redraw.
        Message message = Message.obtain();
        message.what = 1295;
        message.arg1 = 4359;
        this.messageHandler.sendMessage(message);
    }

    public void registerListener()
    {
        ImageCache.getInstance().addListener(this);
    }

    public void onEvent(int event, int value)
    {
    }
}
