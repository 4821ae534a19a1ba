/*
 * Shows a three-tab list: tabs 0 and 1 list key/value entries parsed once from the bundled
 * billboard.xml and category.xml assets through CategoryAdapter, while tab 2 asks the server for
 * books, sending the ids of up to ten shelf novels, and lists the parsed replies through
 * novelAdapter. onTabSelected saves the scroll position, swaps the list's adapter and click
 * listener, and starts the load for the chosen tab. Network replies reach handleResult, which
 * parses book elements into novels and signals messageHandler; onEvent then binds the list and
 * reapplies the saved scroll. Row clicks leave the view only as messages posted to the outer
 * handler.
 */
package com.gardevo.kuaikan.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevo.util.Logger;
import com.gardevo.util.StreamUtils;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.cache.CacheStore;
import com.gardevo.kuaikan.cache.Novel;
import com.gardevo.kuaikan.features.AppConfig;
import com.gardevo.kuaikan.features.utils.FeatureUtils;
import com.gardevo.kuaikan.views.adapters.NovelListAdapter;
import com.gardevo.network.NetTask;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MainCityView
  extends MainPartView
  implements AbsListView.OnScrollListener, TabView.OnTabSelectedListener
{
  private LayoutInflater inflater;
  /**
   * Spinner inside the list header, shown while tab 2 refreshes a list that already holds novels.
   */
  private View headLoading;
  /**
   * Spinner added as a non-selectable footer when tab 2 loads with nothing to show yet; it is
   * removed again when a reply, an error or another tab arrives.
   */
  private View footerLoading;
  private ListView listView;
  private NovelListAdapter novelAdapter;
  private CategoryAdapter categoryAdapter;
  private NovelListAdapter recommendAdapter;
  /**
   * Books from the last tab 2 reply; cleared before each parse and only created when the first
   * book is added, so it may stay null.
   */
  private List<Novel> novels = null;
  /**
   * billboards and categories are each parsed once from their asset and kept for later tab
   * switches; null means no parse has been attempted yet.
   */
  private List<Category> billboards;
  private List<Category> categories;
  private ScrollPageLayout scrollLayout;
  private TabView tabView;
  /**
   * Tab now shown, numbered by the order the tab icons are added: 0 billboards, 1 categories, 2
   * network books; starts at 1.
   */
  private int currentTab;
  /**
   * First visible position and its pixel top offset, shared by all tabs: captured when the tab
   * changes and reapplied by restoreScroll after the next adapter swap, so the new tab opens at
   * the old tab's position.
   */
  private int savedFirstVisible;
  private int savedTop;

  public MainCityView(Context context, AttributeSet attributeset)
  {
    super(context, attributeset);
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    Context context = getContext();
    this.inflater = LayoutInflater.from(context);

    // The header is inflated without a parent and attached only through addHeaderView, before any
    // adapter is set; headLoading is found inside the header, not in this layout.
    ViewGroup header = (ViewGroup)this.inflater.inflate(R.layout.book_city_header, null);
    this.headLoading = header.findViewById(R.id.head_loading_layout);
    this.listView = ((ListView)findViewById(R.id.list_view));
    this.listView.addHeaderView(header);
    this.listView.setOnScrollListener(this);

    //addLoadingView
    this.footerLoading = this.inflater.inflate(R.layout.loadinglayout, null);

    this.novelAdapter = new NovelListAdapter(context);
    this.recommendAdapter = new NovelListAdapter(context);
    // Both novel adapters report back to this view, which receives onNovelClick through the
    // inherited listener interface.
    this.novelAdapter.setListener(this);
    this.recommendAdapter.setListener(this);
    this.categoryAdapter = new CategoryAdapter();
    // Lets CategoryAdapter's click handler post through this view's outer handler.
    this.categoryAdapter.owner = this;

    tabView = (TabView) findViewById(R.id.market_options);
    tabView.setBitmaps(R.drawable.tab_bg, R.drawable.tab_bg_pressed, R.drawable.tab_bg_pressed);

    if (tabView != null) {
      if (tabView.getTabCount() >= 0) {
        // Tab indices follow this insertion order: 0 tab_bangdan, 1 tab_classify, 2 tab_recommend;
        // each icon is used for all three states.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.tab_bangdan);
        tabView.addTab(icon, icon, icon);
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.tab_classify);
        tabView.addTab(icon, icon, icon);
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.tab_recommend);
        tabView.addTab(icon, icon, icon);
        this.tabView.setDivisor(6);
      }
      tabView.invalidate();
    }

            tabView.setOnTabSelectedListener(this);
            // Only marks tab 1 as selected; the list stays empty until registerListener replays
            // the tab through onTabSelected.
            tabView.setSelectedIndex(1);
            currentTab=1;
  }

  @Override
  public final void registerListener() {
    // Loads the current tab's content before registering for image callbacks; when the current tab
    // is 2, onTabSelected returns at once and nothing is reloaded.
    onTabSelected(tabView, currentTab);
    super.registerListener();
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
  }

  @Override
  public final void onNovelClick(Novel novel)
  {
    // Forwards the tapped novel as message 1281; postMessage drops it when no outer handler is
    // set.
    postMessage(1281, novel);
  }

  @Override
  public final void onTabSelected(TabView source, int which)
  {
    // Reselecting tab 2 while it is already shown does nothing, so no second request is started.
    if ((which == 2) && (this.currentTab == 2)) {
      return;
    }
    // A tap on this tab bar keeps the current scroll so restoreScroll reproduces it on the new
    // tab. A selection from any other TabView is mirrored onto this one and resets the saved
    // position to item 0 with a top offset of minus the scrollLayout height minus one, e.g. a 300
    // px layout gives -301.
    if (source == this.tabView)
    {
      if (this.listView != null) {
        this.savedFirstVisible = this.listView.getFirstVisiblePosition();
        View first = this.listView.getChildAt(0);
        // An empty list has no child row, so the offset falls back to 0.
        if (first == null){
            this.savedTop = 0;
        }
        else{
            this.savedTop = first.getTop();
        }
      }
    }
    else
    {
        tabView.setSelectedIndex(which);
        this.savedFirstVisible = 0;
        this.savedTop = (scrollLayout.getHeight() * -1 - 1);
    }
    this.currentTab = which;
    // Builds the ids parameter from the first ten shelf novels, skipping empty ids and keeping a
    // trailing comma: ids "12", "", "34" give "12,34,".
    if (which == 2){
        String str = "";

        List<Novel> shelf = CacheStore.getInstance(getContext()).getNovelList();
        // With no shelf novels no request is made; the else branch shows an empty novel list
        // instead.
        if ((shelf != null) && (shelf.size() > 0)){
            for (int i = 0; (i < shelf.size()) && (i < 10); i++){
                Novel novel = shelf.get(i);
                str = !TextUtils.isEmpty(novel.id) ? str + novel.id + "," : str;
            }

            this.listView.setOnItemClickListener(this.novelAdapter);
            // When the feature is off, message 1290 goes to the outer handler and no request is
            // sent.
            if (!FeatureUtils.isEnabled()){
                postMessage(1290, null);
            }
            else{
                // Earlier results stay visible under the header spinner; an empty list instead
                // gets the footer spinner, which is removed first so it is added only once.
                if ((this.novels != null) && (this.novels.size() > 0)){
                    this.headLoading.setVisibility(View.VISIBLE);
                }
                else
                {
                    this.listView.removeFooterView(this.footerLoading);
                    this.footerLoading.setVisibility(View.VISIBLE);
                    this.listView.addFooterView(this.footerLoading, null, false);
                }

                this.listView.setAdapter(this.novelAdapter);
                // Because this view is passed as observer, the request id 4355 comes back as the
                // what argument of handleResult; a null task sends nothing.
                NetTask task = FeatureUtils.createTask(AppConfig.apiHost, AppConfig.channel, 4355, this);
                if (task != null) {
                    task.addParam("ids", str);
                    task.addParam("aid", "index");
                    FeatureUtils.execute(task);
                }
            }

            if (this.novels != null) this.novels.size();
        }

        else {
            // The list is cleared in place so novelAdapter shows no rows; novels may still be null
            // here if no reply has ever been parsed.
            if (this.novels != null) this.novels.clear();
            this.novelAdapter.setItems(this.novels);
            this.listView.removeFooterView(this.footerLoading);
            this.listView.setAdapter(this.novelAdapter);
            this.novelAdapter.notifyDataSetChanged();
        }
    }
    else if (which == 1){
        // Both asset tabs hide the network spinners and bind through categoryAdapter, which also
        // handles their clicks, so either list posts a Category with message 1283.
        this.headLoading.setVisibility(View.GONE);
        this.listView.removeFooterView(this.footerLoading);
        loadCategories();
        this.listView.setOnItemClickListener(this.categoryAdapter);
    }
    else if (which == 0){
        this.headLoading.setVisibility(View.GONE);
        this.listView.removeFooterView(this.footerLoading);
        loadBillboards();
        this.listView.setOnItemClickListener(this.categoryAdapter);
    }
  }

  /**
   * Parses category.xml once: each category element yields a Category from the text of its first
   * key and first value descendants, leaving a field null when that element is missing or empty.
   * Any exception is printed and swallowed, keeping the entries parsed so far; since the list is
   * then non-null, later calls bind it without parsing again. Binding always follows and reapplies
   * the saved scroll.
   */
  private void loadCategories()
  {
    if (this.categories == null) {
      this.categories = new ArrayList();
      try {
        String str = StreamUtils.readString(getContext().getAssets().open("category.xml"));
        Document document = null;
        if ((str != null) && (str.length() > 0))
          document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(str)));
        NodeList nodes = document.getElementsByTagName("category");
        for (int  i = 0; i < nodes.getLength(); i++) {
          Node n = nodes.item(i);
          if (Node.ELEMENT_NODE == n.getNodeType()) {
            Category c = new Category();
            Element e = (Element)n;
            NodeList nl = e.getElementsByTagName("key");
            if ((nl != null) && (nl.getLength() > 0) && (nl.item(0).hasChildNodes()))
              c.key = nl.item(0).getFirstChild().getNodeValue();
            nl = e.getElementsByTagName("value");
            if ((nl != null) && (nl.getLength() > 0) && (nl.item(0).hasChildNodes()))
              c.value = nl.item(0).getFirstChild().getNodeValue();
            this.categories.add(c);
          }
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    if (this.categories != null) {
      this.categoryAdapter.setItems(this.categories);
      this.listView.setAdapter(this.categoryAdapter);
      this.categoryAdapter.notifyDataSetChanged();
      restoreScroll(this.listView);
    }
  }

  /**
   * Same steps as loadCategories, reading billboard.xml into billboards; its entries are also
   * category elements with key and value children.
   */
  private void loadBillboards()
  {
    if (billboards == null) {
      billboards = new ArrayList<Category>();
      try {
          String str = StreamUtils.readString(getContext().getAssets().open("billboard.xml"));
        Document document = null;
        if ((str != null) && (str.length() > 0))
          document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(str)));
        NodeList nodes = document.getElementsByTagName("category");
        for (int i = 0; i < nodes.getLength(); i++) {
          Node n = nodes.item(i);
          if (Node.ELEMENT_NODE == n.getNodeType()) {
            Category c  = new Category();
            Element e = (Element)n;
            NodeList nl = e.getElementsByTagName("key");
            if ((nl != null) && (nl.getLength() > 0) && (nl.item(0).hasChildNodes()))
              c.key = nl.item(0).getFirstChild().getNodeValue();
            nl = e.getElementsByTagName("value");
            if ((nl != null) && (nl.getLength() > 0) && (nl.item(0).hasChildNodes()))
              c.value = nl.item(0).getFirstChild().getNodeValue();
            this.billboards.add(c);
          }
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    if (this.billboards != null) {
      this.categoryAdapter.setItems(this.billboards);
      this.listView.setAdapter(this.categoryAdapter);
      this.categoryAdapter.notifyDataSetChanged();
      restoreScroll(this.listView);
    }
  }

  /**
   * Only replies 4355, 4356 and 4377 are handled here, and each first posts 1288 to the outer
   * handler whatever the status. Status 0 means the body is parsed as UTF-8 text; an empty body
   * returns with no further message and no super call. Every book element is parsed, but only 4355
   * keeps the results in novels; 4356 and 4377 still signal 1295 with their id in arg1. No book
   * elements, a parse error or a non-zero status each signal 1285.
   */
  @Override
  public void handleResult(byte[] data, int what, int status)
  {
    if ((what == 4355) || (what == 4356) || (what == 4377))
    {
        this.postMessage(1288, null);
        if (status == 0)
        {
            String str = StreamUtils.readString(data, "utf-8");
            if (TextUtils.isEmpty(str)) return;
            //解析前清除数据
            if ((what == 4355) && (this.novels != null)) this.novels.clear();

            InputSource resource = new InputSource(new StringReader(str));
            try {
                Message message = Message.obtain();
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(resource);
                NodeList nodelist = document.getElementsByTagName("book");
                if ((nodelist != null) && (nodelist.getLength() > 0))
                {
                    for (int i = 0; i < nodelist.getLength(); i++)
                    {
                        Node node = nodelist.item(i);
                        if (Node.ELEMENT_NODE != node.getNodeType()) continue;

                        Novel novel = parseNovel((Element)node);

                        if (novel != null)
                        {
                            switch (what)
                            {
                                case 4355:
                                {
                                    if (this.novels == null) this.novels = new ArrayList<Novel>();
                                    this.novels.add(novel); break;
                                }
                            }
                        }
                    }
                    message.what = 1295;
                    message.arg1 = what;
                    this.messageHandler.sendMessage(message);
                }
                else
                {
                    this.messageHandler.sendEmptyMessage(1285);
                    return;
                }
            }
            catch (Exception ex)
            {
                Logger.error(ex.toString());
                ex.printStackTrace();
                // A thrown exception, such as a non-numeric finish or chapterNum from parseNovel,
                // lands here and signals 1285; for 4355, novels then holds only the books added
                // before the failure.
                this.messageHandler.sendEmptyMessage(1285);
            }
        }
        else if (this.messageHandler != null)
        {
            Message message = this.messageHandler.obtainMessage();
            message.what = 1285;
            this.messageHandler.sendMessage(message);
        }
    }
    // Runs for every what value except after the early returns above.
    super.handleResult(data, what, status);
  }

  /**
   * Copies each known child tag into a new Novel, taking the first descendant with that name in
   * document order and only its first child node's value. A missing or empty tag leaves the field
   * at the Novel default, except imageUrl, which is set to null. finish, chapterNum and
   * readedCount go through Integer.valueOf, so non-numeric text throws NumberFormatException to
   * the caller instead of being skipped.
   */
  public static Novel parseNovel(Element element)
  {
    Novel n = new Novel();
    NodeList nl = element.getElementsByTagName("md");
    if ((nl != null) && (nl.getLength() > 0) && (nl.item(0).hasChildNodes()))
    {
      n.md = nl.item(0).getFirstChild().getNodeValue();
    }

    nl = element.getElementsByTagName("id");
    if ((nl != null) && (nl.getLength() > 0) && (nl.item(0).hasChildNodes()))
    {
      n.id = nl.item(0).getFirstChild().getNodeValue();
    }

    //书名
    nl = element.getElementsByTagName("title");
    if ((nl != null) && (nl.getLength() > 0) && (nl.item(0).hasChildNodes()))
    {
      n.title = nl.item(0).getFirstChild().getNodeValue();
    }

    //封面
    nl = element.getElementsByTagName("imageURL");
    if ((nl != null) && (nl.getLength() > 0) && (nl.item(0).hasChildNodes()))
    {
        n.imageUrl = nl.item(0).getFirstChild().getNodeValue();
    }
    else n.imageUrl = null;

    //作者
    nl = element.getElementsByTagName("author");
    if ((nl != null) && (nl.getLength() > 0) && (nl.item(0).hasChildNodes()))
    {
      n.author = nl.item(0).getFirstChild().getNodeValue();
    }

    //分类
    nl = element.getElementsByTagName("category");
    if ((nl != null) && (nl.getLength() > 0) && (nl.item(0).hasChildNodes())) {
      n.category = nl.item(0).getFirstChild().getNodeValue();
    }

    //完结与否
    nl = element.getElementsByTagName("finish");
    if ((nl != null) && (nl.getLength() > 0) && (nl.item(0).hasChildNodes()))
    {
      n.finish = Integer.valueOf(nl.item(0).getFirstChild().getNodeValue());
    }

    //更新时间
    nl = element.getElementsByTagName("updateTime");
    if ((nl != null) && (nl.getLength() > 0) && (nl.item(0).hasChildNodes()))
    {
      n.updateTime = nl.item(0).getFirstChild().getNodeValue();
    }

    //总章节
    nl = element.getElementsByTagName("chapterNum");
    if ((nl != null) && (nl.getLength() > 0) && (nl.item(0).hasChildNodes()))
    {
      n.chapterNum = Integer.valueOf(nl.item(0).getFirstChild().getNodeValue());
    }

    //最新章节
    nl = element.getElementsByTagName("newChapter");
    if ((nl != null) && (nl.getLength() > 0) && (nl.item(0).hasChildNodes()))
    {
      n.newChapter = nl.item(0).getFirstChild().getNodeValue();
    }

    //源
    nl = element.getElementsByTagName("source");
    if ((nl != null) && (nl.getLength() > 0) && (nl.item(0).hasChildNodes()))
    {
      n.source = nl.item(0).getFirstChild().getNodeValue();
    }

    //描述
    nl = element.getElementsByTagName("desc");
    if ((nl != null) && (nl.getLength() > 0) && (nl.item(0).hasChildNodes()))
    {
      n.desc = nl.item(0).getFirstChild().getNodeValue();
    }

    nl = element.getElementsByTagName("readedCount");
    if ((nl != null) && (nl.getLength() > 0) && (nl.item(0).hasChildNodes()))
    {
      n.readedCount = Integer.valueOf(nl.item(0).getFirstChild().getNodeValue()).intValue();
    }
    return n;
  }

  /**
   * Runs when messageHandler dispatches a message, with value taken from arg1. Message 1285 hides
   * both spinners and forwards 1285to the outer handler when one is set.
   */
  @Override
  public final void onEvent(int event, int value)
  {
    switch (event)
    {
      default:
        break;

      case 1295:
        // Message 1295 is acted on only while tab 2 is shown; replies arriving on another tab
        // leave novels filled but unbound.
        switch (this.currentTab)
        {
          case 2://推荐
            // Value 4359 comes from onImageLoaded and only redraws existing rows; any other value
            // is a reply id, which drops both spinners, binds novels and reapplies the saved
            // scroll.
            if (value == 4359){
              this.novelAdapter.notifyDataSetChanged();
            }
            else{
              this.listView.removeFooterView(this.footerLoading);
              this.headLoading.setVisibility(View.GONE);
              this.novelAdapter.setItems(this.novels);
              this.listView.setAdapter(this.novelAdapter);
              this.novelAdapter.notifyDataSetChanged();
              restoreScroll(this.listView);
            }
            break;
        }
        break;
      case 1285:
        this.headLoading.setVisibility(View.GONE);
        this.listView.removeFooterView(this.footerLoading);
        if (this.handler != null) {
          Message message = handler.obtainMessage();
          message.what = 1285;
          this.handler.sendMessage(message);
        }
    }
  }

  @Override
  public void notifyData(byte[] data, int type, int status) {
  }

  /**
   * Reapplies the position saved in onTabSelected; called after every adapter swap.
   */
  private void restoreScroll(ListView listview)
  {
    if (listview != null)
      listview.setSelectionFromTop(this.savedFirstVisible, this.savedTop);
  }

  /**
   * Cancels only request 4355 and hides both spinners; the footer stays attached, invisible, until
   * onTabSelected or onEvent removes it.
   */
  public final void cancelLoading()
  {
    FeatureUtils.cancelRequest(4355);
    if (this.headLoading != null) this.headLoading.setVisibility(View.GONE);
    if (this.footerLoading != null) this.footerLoading.setVisibility(View.GONE);
  }

  /**
   * One entry of an asset list: value is the row label, and the whole object is posted with
   * message 1283 on click.
   */
  public final class Category
  {
    public String key;
    public String value;

    public Category()
    {
    }
  }

  /**
   * Row cache kept in the row's tag: the label view to reuse and the Category last bound, which
   * onItemClick reads.
   */
  private final class CategoryViewHolder
  {
    TextView label;
    MainCityView.Category category;

    private CategoryViewHolder()
    {
    }
  }

  private final class CategoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
  {
    List<MainCityView.Category> items = new ArrayList<Category>();
    MainCityView owner;

    public CategoryAdapter()
    {
    }

    /**
     * Copies into the adapter's own list so later changes to the source list don't alter the rows;
     * null is ignored and the old items stay.
     */
    public final void setItems(List<MainCityView.Category> categories)
    {
      if (categories != null)
      {
        this.items.clear();
        this.items.addAll(categories);
      }
    }

    @Override
    public final int getCount()
    {
      return this.items.size();
    }

    @Override
    public final Object getItem(int position)
    {
      return this.items.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
      return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
      MainCityView.CategoryViewHolder holder;
      // Rows are inflated only when none is recycled; a recycled row brings its holder in its tag.
      if (convertView == null)
      {
        convertView = LayoutInflater.from(MainCityView.this.getContext()).inflate(R.layout.categoryitem, null);
        holder = new MainCityView.CategoryViewHolder();
        holder.label = ((TextView)convertView.findViewById(R.id.cateitem));
        convertView.setTag(holder);
      }
      else
      {
        holder = (MainCityView.CategoryViewHolder)convertView.getTag();
      }
      MainCityView.Category category = this.items.get(position);
      holder.label.setText(category.value);
      holder.category = category;
      return convertView;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // Reads the Category from the clicked row's tag rather than by position, so the list
      // header's offset does not shift the choice; a view without a holder or category posts
      // nothing.
      MainCityView.CategoryViewHolder holder = (MainCityView.CategoryViewHolder)view.getTag();
      if ((holder != null) && (holder.category != null))
      {
        owner.postMessage(1283, holder.category);
      }
    }
  }
}
