package com.gardevo.libs;

public final class R {
    public static final class anim {
        public static final int slide_in_from_bottom=0x7f040010;
        public static final int slide_in_from_top=0x7f040011;
        public static final int slide_out_to_bottom=0x7f040012;
        public static final int slide_out_to_top=0x7f040013;
    }
    public static final class attr {
        /**  -----------------Pull To Refresh Attrs ------- 
         */
        public static final int ptrAdapterViewBackground=0x7f010010;
        public static final int ptrAnimationStyle=0x7f01000c;
        public static final int ptrDrawable=0x7f010006;
        public static final int ptrDrawableBottom=0x7f010012;
        public static final int ptrDrawableEnd=0x7f010008;
        public static final int ptrDrawableStart=0x7f010007;
        public static final int ptrDrawableTop=0x7f010011;
        public static final int ptrHeaderBackground=0x7f010001;
        public static final int ptrHeaderSubTextColor=0x7f010003;
        public static final int ptrHeaderTextAppearance=0x7f01000a;
        public static final int ptrHeaderTextColor=0x7f010002;
        public static final int ptrListViewExtrasEnabled=0x7f01000e;
        public static final int ptrMode=0x7f010004;
        public static final int ptrOverScroll=0x7f010009;
        public static final int ptrRefreshableViewBackground=0x7f010000;
        public static final int ptrRotateDrawableWhilePulling=0x7f01000f;
        public static final int ptrScrollingWhileRefreshingEnabled=0x7f01000d;
        public static final int ptrShowIndicator=0x7f010005;
        public static final int ptrSubHeaderTextAppearance=0x7f01000b;
    }
    public static final class color {
        public static final int black=0x7f07000e;
        public static final int blue=0x7f070012;
        public static final int dialog_content_color=0x7f070018;
        public static final int dialog_item_pressed=0x7f07001a;
        public static final int dialog_item_selected_text_color=0x7f07001c;
        public static final int dialog_item_text_color=0x7f07001b;
        public static final int dialog_listview_diliver=0x7f070019;
        public static final int dialog_title_text_color=0x7f07001d;
        public static final int dialog_title_text_color2=0x7f07001e;
        public static final int dialog_top_bg=0x7f070017;
        public static final int generic_text_normal=0x7f070014;
        public static final int grey=0x7f07000f;
        public static final int orange=0x7f070013;
        public static final int red=0x7f070011;
        public static final int search_suggestion_highlight=0x7f07001f;
        public static final int suggestion_diliver=0x7f070015;
        public static final int suggestion_item_pressed_new=0x7f070016;
        public static final int transparent=0x7f070010;
        public static final int white=0x7f07000d;
    }
    public static final class dimen {
        public static final int header_footer_left_right_padding=0x7f090006;
        public static final int header_footer_top_bottom_padding=0x7f090007;
        public static final int indicator_corner_radius=0x7f090004;
        public static final int indicator_internal_padding=0x7f090005;
        public static final int indicator_right_padding=0x7f090003;
        public static final int textsize_10=0x7f090009;
        public static final int textsize_11=0x7f09000a;
        public static final int textsize_12=0x7f09000b;
        public static final int textsize_13=0x7f09000c;
        public static final int textsize_14=0x7f09000d;
        public static final int textsize_15=0x7f09000e;
        public static final int textsize_16=0x7f09000f;
        public static final int textsize_17=0x7f090010;
        public static final int textsize_18=0x7f090011;
        public static final int textsize_20=0x7f090012;
        public static final int textsize_21=0x7f090013;
        public static final int textsize_22=0x7f090014;
        public static final int textsize_24=0x7f090015;
        public static final int textsize_9=0x7f090008;
    }
    public static final class drawable {
        public static final int cb_checked=0x7f02004e;
        public static final int cb_uncheck=0x7f020053;
        public static final int default_ptr_flip=0x7f02006e;
        public static final int default_ptr_rotate=0x7f02006f;
        public static final int dialog_bg=0x7f020074;
        public static final int dialog_cb_selector=0x7f020075;
        public static final int dialog_listview_style=0x7f020077;
        public static final int ic_selected=0x7f02009b;
        public static final int indicator_arrow=0x7f0200c4;
        public static final int indicator_bg_bottom=0x7f0200c5;
        public static final int indicator_bg_top=0x7f0200c6;
        public static final int suggestion_item_up=0x7f020140;
    }
    public static final class id {
        public static final int both=0x7f0a0004;
        public static final int btn_cancel=0x7f0a0069;
        public static final int btn_ok=0x7f0a006a;
        public static final int cancel_btn=0x7f0a0070;
        public static final int checkbox=0x7f0a0067;
        public static final int checkbox_hint=0x7f0a0068;
        public static final int checkbox_layout=0x7f0a0066;
        public static final int tv_dialog_content=0x7f0a0065;
        public static final int disabled=0x7f0a0005;
        public static final int fl_inner=0x7f0a00f4;
        public static final int flip=0x7f0a000b;
        public static final int gridview=0x7f0a0000;
        public static final int item_radio_btn=0x7f0a0075;
        public static final int list_view=0x7f0a0074;
        public static final int lv_longclick_event=0x7f0a0072;
        public static final int manualOnly=0x7f0a0006;
        public static final int message=0x7f0a0064;
        public static final int ok_btn=0x7f0a0029;
        public static final int pullDownFromTop=0x7f0a0007;
        public static final int pullFromEnd=0x7f0a0008;
        public static final int pullFromStart=0x7f0a0009;
        public static final int pullUpFromBottom=0x7f0a000a;
        public static final int pull_to_refresh_image=0x7f0a00f5;
        public static final int pull_to_refresh_progress=0x7f0a00f6;
        public static final int pull_to_refresh_sub_text=0x7f0a00f8;
        public static final int pull_to_refresh_text=0x7f0a00f7;
        public static final int rotate=0x7f0a000c;
        public static final int scrollview=0x7f0a0002;
        public static final int title=0x7f0a0027;
        public static final int titlebar=0x7f0a0024;
        public static final int tv_item_name=0x7f0a0073;
        public static final int webview=0x7f0a0001;
    }
    public static final class layout {
        public static final int dialog_alert=0x7f030019;
        public static final int dialog_alert_with_checkbox=0x7f03001a;
        public static final int dialog_common_bottom=0x7f03001c;
        public static final int dialog_common_top=0x7f03001d;
        public static final int dialog_list=0x7f03001f;
        public static final int dialog_list_item=0x7f030020;
        public static final int dialog_list_single_choice=0x7f030021;
        public static final int dialog_list_single_choice_item=0x7f030022;
        public static final int pull_to_refresh_header_horizontal=0x7f030052;
        public static final int pull_to_refresh_header_vertical=0x7f030053;
    }
    public static final class string {
        public static final int app_name=0x7f080042;
        public static final int cancel=0x7f080043;
        public static final int delete=0x7f080045;
        public static final int ok=0x7f080044;
        public static final int pull_to_refresh_from_bottom_pull_label=0x7f08003f;
        public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f080041;
        public static final int pull_to_refresh_from_bottom_release_label=0x7f080040;
        public static final int pull_to_refresh_pull_label=0x7f080003;
        public static final int pull_to_refresh_refreshing_label=0x7f080005;
        public static final int pull_to_refresh_release_label=0x7f080004;
    }
    public static final class style {
        public static final int CustomAlertDialog=0x7f060014;
        public static final int DialogStyle=0x7f060013;
        public static final int dialog=0x7f060015;
    }
    public static final class styleable {
        /** Attributes that can be used with a PullToRefresh.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #PullToRefresh_ptrAdapterViewBackground com.gardevo.libs:ptrAdapterViewBackground}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrAnimationStyle com.gardevo.libs:ptrAnimationStyle}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrDrawable com.gardevo.libs:ptrDrawable}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrDrawableBottom com.gardevo.libs:ptrDrawableBottom}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrDrawableEnd com.gardevo.libs:ptrDrawableEnd}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrDrawableStart com.gardevo.libs:ptrDrawableStart}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrDrawableTop com.gardevo.libs:ptrDrawableTop}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrHeaderBackground com.gardevo.libs:ptrHeaderBackground}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrHeaderSubTextColor com.gardevo.libs:ptrHeaderSubTextColor}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrHeaderTextAppearance com.gardevo.libs:ptrHeaderTextAppearance}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrHeaderTextColor com.gardevo.libs:ptrHeaderTextColor}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrListViewExtrasEnabled com.gardevo.libs:ptrListViewExtrasEnabled}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrMode com.gardevo.libs:ptrMode}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrOverScroll com.gardevo.libs:ptrOverScroll}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrRefreshableViewBackground com.gardevo.libs:ptrRefreshableViewBackground}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrRotateDrawableWhilePulling com.gardevo.libs:ptrRotateDrawableWhilePulling}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrScrollingWhileRefreshingEnabled com.gardevo.libs:ptrScrollingWhileRefreshingEnabled}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrShowIndicator com.gardevo.libs:ptrShowIndicator}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrSubHeaderTextAppearance com.gardevo.libs:ptrSubHeaderTextAppearance}</code></td><td></td></tr>
           </table>
           @see #PullToRefresh_ptrAdapterViewBackground
           @see #PullToRefresh_ptrAnimationStyle
           @see #PullToRefresh_ptrDrawable
           @see #PullToRefresh_ptrDrawableBottom
           @see #PullToRefresh_ptrDrawableEnd
           @see #PullToRefresh_ptrDrawableStart
           @see #PullToRefresh_ptrDrawableTop
           @see #PullToRefresh_ptrHeaderBackground
           @see #PullToRefresh_ptrHeaderSubTextColor
           @see #PullToRefresh_ptrHeaderTextAppearance
           @see #PullToRefresh_ptrHeaderTextColor
           @see #PullToRefresh_ptrListViewExtrasEnabled
           @see #PullToRefresh_ptrMode
           @see #PullToRefresh_ptrOverScroll
           @see #PullToRefresh_ptrRefreshableViewBackground
           @see #PullToRefresh_ptrRotateDrawableWhilePulling
           @see #PullToRefresh_ptrScrollingWhileRefreshingEnabled
           @see #PullToRefresh_ptrShowIndicator
           @see #PullToRefresh_ptrSubHeaderTextAppearance
         */
        public static final int[] PullToRefresh={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011, 0x7f010012
        };
        /**
          <p>This symbol is the offset where the {@link com.gardevo.libs.R.attr#ptrAdapterViewBackground}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.gardevo.libs:ptrAdapterViewBackground
        */
        public static final int PullToRefresh_ptrAdapterViewBackground=16;
        /**
          <p>This symbol is the offset where the {@link com.gardevo.libs:ptrAnimationStyle}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.gardevo.libs:ptrAnimationStyle
        */
        public static final int PullToRefresh_ptrAnimationStyle=12;
        /**
          <p>This symbol is the offset where the {@link com.gardevo.libs:ptrDrawable}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.gardevo.libs:ptrDrawable
        */
        public static final int PullToRefresh_ptrDrawable=6;
        /**
          <p>This symbol is the offset where the {@link com.gardevo.libs:ptrDrawableBottom}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.gardevo.libs:ptrDrawableBottom
        */
        public static final int PullToRefresh_ptrDrawableBottom=18;
        /**
          <p>This symbol is the offset where the {@link com.gardevo.libs:ptrDrawableEnd}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.gardevo.libs:ptrDrawableEnd
        */
        public static final int PullToRefresh_ptrDrawableEnd=8;
        /**
          <p>This symbol is the offset where the {@link com.gardevo.libs:ptrDrawableStart}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.gardevo.libs:ptrDrawableStart
        */
        public static final int PullToRefresh_ptrDrawableStart=7;
        /**
          <p>This symbol is the offset where the {@link com.gardevo.libs:ptrDrawableTop}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.gardevo.libs:ptrDrawableTop
        */
        public static final int PullToRefresh_ptrDrawableTop=17;
        /**
          <p>This symbol is the offset where the {@link com.gardevo.libs:ptrHeaderBackground}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.gardevo.libs:ptrHeaderBackground
        */
        public static final int PullToRefresh_ptrHeaderBackground=1;
        /**
          <p>This symbol is the offset where the {@link com.gardevo.libs:ptrHeaderSubTextColor}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.gardevo.libs:ptrHeaderSubTextColor
        */
        public static final int PullToRefresh_ptrHeaderSubTextColor=3;
        /**
          <p>This symbol is the offset where the {@link com.gardevo.libs:ptrHeaderTextAppearance}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.gardevo.libs:ptrHeaderTextAppearance
        */
        public static final int PullToRefresh_ptrHeaderTextAppearance=10;
        /**
          <p>This symbol is the offset where the {@link com.gardevo.libs:ptrHeaderTextColor}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.gardevo.libs:ptrHeaderTextColor
        */
        public static final int PullToRefresh_ptrHeaderTextColor=2;
        /**
          <p>This symbol is the offset where the {@link com.gardevo.libs:ptrListViewExtrasEnabled}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.gardevo.libs:ptrListViewExtrasEnabled
        */
        public static final int PullToRefresh_ptrListViewExtrasEnabled=14;
        /**
          <p>This symbol is the offset where the {@link com.gardevo.libs:ptrMode}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.gardevo.libs:ptrMode
        */
        public static final int PullToRefresh_ptrMode=4;
        /**
          <p>This symbol is the offset where the {@link com.gardevo.libs:ptrOverScroll}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.gardevo.libs:ptrOverScroll
        */
        public static final int PullToRefresh_ptrOverScroll=9;
        /**
          <p>This symbol is the offset where the {@link com.gardevo.libs:ptrRefreshableViewBackground}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.gardevo.libs:ptrRefreshableViewBackground
        */
        public static final int PullToRefresh_ptrRefreshableViewBackground=0;
        /**
          <p>This symbol is the offset where the {@link com.gardevo.libs:ptrRotateDrawableWhilePulling}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.gardevo.libs:ptrRotateDrawableWhilePulling
        */
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling=15;
        /**
          <p>This symbol is the offset where the {@link com.gardevo.libs:ptrScrollingWhileRefreshingEnabled}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.gardevo.libs:ptrScrollingWhileRefreshingEnabled
        */
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled=13;
        /**
          <p>This symbol is the offset where the {@link com.gardevo.libs:ptrShowIndicator}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.gardevo.libs:ptrShowIndicator
        */
        public static final int PullToRefresh_ptrShowIndicator=5;
        /**
          <p>This symbol is the offset where the {@link com.gardevo.libs:ptrSubHeaderTextAppearance}
          attribute's value can be found in the {@link #PullToRefresh} array.

          @attr name com.gardevo.libs:ptrSubHeaderTextAppearance
        */
        public static final int PullToRefresh_ptrSubHeaderTextAppearance=11;
    };
}
