/*
 * Click handler for the promo bookshelf view. It opens the downloadUrl from its bookshelf JSON
 * through an ACTION_VIEW intent.
 */
package com.gardevo.kuaikan;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.json.JSONObject;

final class BookshelfClickListener implements View.OnClickListener {
    private final JSONObject bookshelfJson;
    final PromoManager manager;

    BookshelfClickListener(PromoManager manager, JSONObject bookshelfJson) {
        this.manager = manager;
        this.bookshelfJson = bookshelfJson;
    }

    @Override
    public final void onClick(View v) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(bookshelfJson
                .optString("downloadUrl")));
        // The intent starts from the clicked view's own context, not from the manager's.
        v.getContext().startActivity(it);
    }

}
