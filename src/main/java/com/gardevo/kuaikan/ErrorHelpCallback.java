/*
 * Confirm handler for the reader's error dialog: it finishes the activity behind the paging
 * listener's context, then starts MianzeActivity with the extra "from" set to "help".
 */
package com.gardevo.kuaikan;

import android.app.Activity;
import android.content.Intent;

import com.gardevo.kuaikan.fragment.catalog.DialogHelper;

/**
 * 错误提示<br />
 * 提供确认取消操作回调
 */
final class ErrorHelpCallback extends DialogHelper.DialogCallback {
    
    final ReadActivity.ChapterPagingListener holder;
    
    ErrorHelpCallback(ReadActivity.ChapterPagingListener holder) {
        this.holder = holder;
    }

    // 取消只关闭对话框，阅读页留在错误提示上，可重试

    @Override
    public final void onConfirm() {
        // A failed cast or finish is swallowed, so the help screen still opens after it.
        try {
            ((Activity) holder.activity.context).finish();
        } catch (Exception e) {
            //do nothing.
        }
        Intent intent = new Intent(holder.activity.context, MianzeActivity.class);
        intent.putExtra("from","help");
        holder.activity.context.startActivity(intent);
    }

}
