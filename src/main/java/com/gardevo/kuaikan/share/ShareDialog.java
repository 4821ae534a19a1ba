/*
 * Shows a cancellable dialog without a window title bar, with a grid of seven share targets and
 * the given text as its heading. show creates the dialog and sets shareText before calling
 * Dialog.show, which runs onCreate. onCreate fills shareItems with one ShareItem per type constant
 * and binds ShareAdapter to the grid. ShareAdapter renders each item; on a click it maps the
 * item's type to a SHARE_MEDIA value, calls ShareLoginManager.postShare with the owning activity
 * and dismisses the dialog.
 */
package com.gardevo.kuaikan.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardevo.kuaikan.R;
import com.gardevo.libs.util.LogUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

public final class ShareDialog extends Dialog {
	private Activity activity;
	private LayoutInflater inflater = null;
	private TextView titleView = null;
	private GridView gridView;

	private ShareAdapter adapter;
	private ArrayList<ShareItem> shareItems = new ArrayList<ShareItem>();

	/**
	 * The context is cast to Activity, so any other Context throws ClassCastException, which
	 * show's catch then swallows.
	 */
	private ShareDialog(Context context) {
		super(context, R.style.dialog);
		this.activity = (Activity) context;
		this.inflater = LayoutInflater.from(this.activity);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);

		// Window features must be requested before content is set, which happens later in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static void show(final Activity activity, String shareText) {
		LogUtil.d("ShareDialog -> showDialog.");
		// Any exception while building or showing the dialog is swallowed, so a failure just means
		// no dialog appears.
		try {
			final ShareDialog dialog = new ShareDialog(activity);
			// shareText has to be set before show(), because the first show runs onCreate, which
			// reads it for the title.
			dialog.shareText = shareText;
			dialog.show();
		} catch (Exception exp) {
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_share);
		ShareItem item;

		// 微信朋友圈
		item = new ShareItem();
		item.type = TYPE_WEIXIN_CIRCLE;
		item.label = this.activity.getResources().getString(R.string.details_share_tab_qq_friends);
		item.icon = this.activity.getResources().getDrawable(R.drawable.umeng_socialize_wxcircle);
		shareItems.add(item);

		// 微信
		item = new ShareItem();
		item.type = TYPE_WEIXIN;
		item.label = this.activity.getResources().getString(R.string.details_share_tab_weixin);
		item.icon = this.activity.getResources().getDrawable(R.drawable.umeng_socialize_wechat);
		shareItems.add(item);

		// qq空间
		item = new ShareItem();
		item.type = TYPE_QZONE;
		item.label = this.activity.getResources().getString(R.string.details_share_tab_qqspace);
		item.icon = this.activity.getResources().getDrawable(R.drawable.umeng_socialize_qzone_on);
		shareItems.add(item);

		// QQ好友
		item = new ShareItem();
		item.type = TYPE_QQ;
		item.label = this.activity.getResources().getString(R.string.details_share_tab_qq);
		item.icon = this.activity.getResources().getDrawable(R.drawable.umeng_socialize_qq_on);
		shareItems.add(item);

		// 新浪
		item = new ShareItem();
		item.type = TYPE_SINA;
		item.label = this.activity.getResources().getString(R.string.details_share_tab_sinaweibo);
		item.icon = this.activity.getResources().getDrawable(R.drawable.umeng_socialize_sina_on);
		shareItems.add(item);

		// 短信
		item = new ShareItem();
		item.type = TYPE_SMS;
		item.label = this.activity.getResources().getString(R.string.details_share_tab_msg);
		item.icon = this.activity.getResources().getDrawable(R.drawable.umeng_socialize_sms);
		shareItems.add(item);

		// 邮件
		item = new ShareItem();
		item.type = TYPE_EMAIL;
		item.label = this.activity.getResources().getString(R.string.details_share_tab_mail);
		item.icon = this.activity.getResources().getDrawable(R.drawable.umeng_socialize_gmail);
		shareItems.add(item);

		this.titleView = (TextView) this.findViewById(R.id.share_dialog_title);
		// A null or empty shareText leaves the layout's own title text.
		if (!TextUtils.isEmpty(this.shareText)) {
			this.titleView.setText(this.shareText);
		}
		this.gridView = (GridView) this.findViewById(R.id.share_gridview);
		// One adapter both supplies the grid cells and handles clicks, reading the same shareItems
		// list.
		adapter = new ShareAdapter();
		this.gridView.setAdapter(adapter);
		this.gridView.setOnItemClickListener(adapter);
	}

	public final class ShareItem {
		int type;
		String label;
		Drawable icon;
	}

	/**
	 * These are final fields with constant initializers, so they count as constant expressions and
	 * can serve as case labels in onItemClick; their values must stay distinct.
	 */
	private final int TYPE_WEIXIN_CIRCLE = 1;
	private final int TYPE_WEIXIN = 2;
	private final int TYPE_QZONE = 3;
	private final int TYPE_QQ = 4;
	private final int TYPE_SINA = 5;
	private final int TYPE_SMS = 6;
	private final int TYPE_EMAIL = 7;
	public String shareText = "";

	final class ShareAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		final class ViewHolder {
			TextView titleView;
			ImageView iconView;
		}

		@Override
		public final Object getItem(int position) {
			return this.getItemAt(position);
		}

		@Override
		public final int getCount() {
			return (shareItems != null) ? shareItems.size() : 0;
		}

		/**
		 * Out-of-range positions give null, which getView and onItemClick both skip.
		 */
		private ShareItem getItemAt(int position) {
			ShareItem item = null;
			if (shareItems != null && position >= 0 && position < shareItems.size()) {
				item = shareItems.get(position);
			}

			return item;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view = null;
			// A recycled convertView is expected to carry the ViewHolder set as its tag here; only
			// a missing view triggers inflation.
			if (convertView == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.dialog_share_item, null);
				holder.titleView = (TextView) view.findViewById(R.id.share_title);
				holder.iconView = (ImageView) view.findViewById(R.id.share_icon);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
			}

			ShareItem bean = this.getItemAt(position);
			// If no item exists, a recycled view keeps its previous label and icon.
			if (bean != null) {
				holder.titleView.setText(bean.label);
				holder.iconView.setImageDrawable(bean.icon);
			}

			return view;
		}

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ShareItem item = this.getItemAt(position);
			if (item != null) {
				// A type with no matching case shares nothing but still closes the dialog.
				switch (item.type) {
				case TYPE_WEIXIN_CIRCLE:
					ShareLoginManager.postShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE);
					break;
				case TYPE_WEIXIN:
					ShareLoginManager.postShare(activity, SHARE_MEDIA.WEIXIN);
					break;
				case TYPE_QZONE:
					ShareLoginManager.postShare(activity, SHARE_MEDIA.QZONE);
					break;
				case TYPE_QQ:
					ShareLoginManager.postShare(activity, SHARE_MEDIA.QQ);
					break;
				case TYPE_SINA:
					ShareLoginManager.postShare(activity, SHARE_MEDIA.SINA);
					break;
				case TYPE_SMS:
					ShareLoginManager.postShare(activity, SHARE_MEDIA.SMS);
					break;
				case TYPE_EMAIL:
					ShareLoginManager.postShare(activity, SHARE_MEDIA.EMAIL);
					break;
				}

				// ShareDialog.this reaches the outer dialog from the inner adapter; dismissal
				// follows once postShare returns.
				ShareDialog.this.dismiss();
			}
		}
	}
}
