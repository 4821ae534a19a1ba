/*
 * Callback for the promo download dialog. Cancel does nothing, and confirm opens the dialog JSON's
 * downloadUrl from the PromoManager's context.
 */
package com.gardevo.kuaikan;

import android.content.Intent;
import android.net.Uri;

import com.gardevo.kuaikan.fragment.catalog.DialogHelper;

import org.json.JSONObject;

final class DownloadDialogCallback extends DialogHelper.DialogCallback {
    private final JSONObject dialogJson;
    final PromoManager manager;

    DownloadDialogCallback(PromoManager manager, JSONObject dialogJson) {
        this.manager = manager;
        this.dialogJson = dialogJson;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onConfirm() {
        // The URL is read at confirm time, from the same JSON object the dialog was built from.
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(dialogJson
                .optString("downloadUrl")));
        manager.context.startActivity(it);
    }

}
