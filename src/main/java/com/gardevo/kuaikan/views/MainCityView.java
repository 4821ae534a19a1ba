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
  private View headLoading;
  private View footerLoading;
  private ListView listView;
  private NovelListAdapter novelAdapter;
  private CategoryAdapter categoryAdapter;
  private NovelListAdapter recommendAdapter;
  private List<Novel> novels = null;
  private List<Category> billboards;
  private List<Category> categories;
  private ScrollPageLayout scrollLayout;
  private TabView tabView;
  private int currentTab;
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

    ViewGroup localView = (ViewGroup)this.inflater.inflate(R.layout.book_city_header, null);
    this.headLoading = localView.findViewById(R.id.head_loading_layout);
    this.listView = ((ListView)findViewById(R.id.list_view));
    this.listView.addHeaderView(localView);
    this.listView.setOnScrollListener(this);

    //addLoadingView
    this.footerLoading = this.inflater.inflate(R.layout.loadinglayout, null);

    this.novelAdapter = new NovelListAdapter(context);
    this.recommendAdapter = new NovelListAdapter(context);
    this.novelAdapter.setListener(this);
    this.recommendAdapter.setListener(this);
    this.categoryAdapter = new CategoryAdapter();
    this.categoryAdapter.owner = this;

    tabView = (TabView) findViewById(R.id.market_options);
    tabView.setBitmaps(R.drawable.tab_bg, R.drawable.tab_bg_pressed, R.drawable.tab_bg_pressed);

    TabView localObject = tabView;
    if (localObject != null) {
      if (((TabView)localObject).getTabCount() >= 0) {
        Bitmap localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tab_bangdan);
        ((TabView)localObject).addTab(localBitmap, localBitmap, localBitmap);
        localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tab_classify);
        ((TabView)localObject).addTab(localBitmap, localBitmap, localBitmap);
        localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tab_recommend);
        ((TabView)localObject).addTab(localBitmap, localBitmap, localBitmap);
        this.tabView.setDivisor(6);
      }
      ((TabView)localObject).invalidate();
    }

            tabView.setOnTabSelectedListener(this);
            tabView.setSelectedIndex(1);
            currentTab=1;
  }

  @Override
  public final void registerListener() {
    onTabSelected(tabView, currentTab);
    super.registerListener();
  }

  @Override
  public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
  {
  }

  @Override
  public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  @Override
  public final void onNovelClick(Novel paramNovel)
  {
    postMessage(1281, paramNovel);
  }

  @Override
  public final void onTabSelected(TabView paramTabView, int paramInt)
  {
    if ((paramInt == 2) && (this.currentTab == 2)) {
      return;
    }
    if (paramTabView == this.tabView)
    {
      if (this.listView != null) {
        this.savedFirstVisible = this.listView.getFirstVisiblePosition();
        View localView = this.listView.getChildAt(0);
        if (localView == null){
            this.savedTop = 0;
        }
        else{
            this.savedTop = localView.getTop();
        }
      }
    }
    else
    {
        tabView.setSelectedIndex(paramInt);
        this.savedFirstVisible = 0;
        this.savedTop = (scrollLayout.getHeight() * -1 - 1);
    }
    this.currentTab = paramInt;
    if (paramInt == 2){
        String str = "";

        List<Novel> localList = CacheStore.getInstance(getContext()).getNovelList();
        if ((localList != null) && (localList.size() > 0)){
            for (int i = 0; (i < localList.size()) && (i < 10); i++){
                Novel localNovel = (Novel)localList.get(i);
                str = !TextUtils.isEmpty(localNovel.id) ? str + localNovel.id + "," : str;
            }

            this.listView.setOnItemClickListener(this.novelAdapter);
            if (!FeatureUtils.isEnabled()){
                postMessage(1290, null);
            }
            else{
                if ((this.novels != null) && (this.novels.size() > 0)){
                    this.headLoading.setVisibility(0);
                }
                else
                {
                    this.listView.removeFooterView(this.footerLoading);
                    this.footerLoading.setVisibility(0);
                    this.listView.addFooterView(this.footerLoading, null, false);
                }

                this.listView.setAdapter(this.novelAdapter);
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
            if (this.novels != null) this.novels.clear();
            this.novelAdapter.setItems(this.novels);
            this.listView.removeFooterView(this.footerLoading);
            this.listView.setAdapter(this.novelAdapter);
            this.novelAdapter.notifyDataSetChanged();
        }
    }
    else if (paramInt == 1){
        this.headLoading.setVisibility(View.GONE);
        this.listView.removeFooterView(this.footerLoading);
        loadCategories();
        this.listView.setOnItemClickListener(this.categoryAdapter);
    }
    else if (paramInt == 0){
        this.headLoading.setVisibility(View.GONE);
        this.listView.removeFooterView(this.footerLoading);
        loadBillboards();
        this.listView.setOnItemClickListener(this.categoryAdapter);
    }
  }

  private void loadCategories()
  {
    if (this.categories == null) {
      this.categories = new ArrayList();
      try {
        String str = StreamUtils.readString(getContext().getAssets().open("category.xml"));
        Object localObject3 = null;
        if ((str != null) && (str.length() > 0))
          localObject3 = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(str)));
        localObject3 = ((Document)localObject3).getElementsByTagName("category");
        for (int  i = 0; i < ((NodeList)localObject3).getLength(); i++) {
          Node n = ((NodeList)localObject3).item(i);
          if (1 == n.getNodeType()) {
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
      catch (Exception localException) {
        localException.printStackTrace();
      }
    }
    if (this.categories != null) {
      this.categoryAdapter.setItems(this.categories);
      this.listView.setAdapter(this.categoryAdapter);
      this.categoryAdapter.notifyDataSetChanged();
      restoreScroll(this.listView);
    }
  }

  private void loadBillboards()
  {
    if (billboards == null) {
      billboards = new ArrayList<Category>();
      try {
          String str = StreamUtils.readString(getContext().getAssets().open("billboard.xml"));
        Object localObject3 = null;
        if ((str != null) && (str.length() > 0))
          localObject3 = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(str)));
        localObject3 = ((Document)localObject3).getElementsByTagName("category");
        for (int i = 0; i < ((NodeList)localObject3).getLength(); i++) {
          Node n = ((NodeList)localObject3).item(i);
          if (1 == n.getNodeType()) {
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
      catch (Exception localException) {
        localException.printStackTrace();
      }
    }
    if (this.billboards != null) {
      this.categoryAdapter.setItems(this.billboards);
      this.listView.setAdapter(this.categoryAdapter);
      this.categoryAdapter.notifyDataSetChanged();
      restoreScroll(this.listView);
    }
  }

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
                Document localDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(resource);
                NodeList nodelist = localDocument.getElementsByTagName("book");
                if ((nodelist != null) && (nodelist.getLength() > 0))
                {
                    for (int i = 0; i < nodelist.getLength(); i++)
                    {
                        Node node = nodelist.item(i);
                        if (1 != node.getNodeType()) continue;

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
            catch (Exception localException)
            {
                Logger.error(localException.toString());
                localException.printStackTrace();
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
    super.handleResult(data, what, status);
  }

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

  @Override
  public final void onEvent(int event, int parms)
  {
    switch (event)
    {
      default:
        break;

      case 1295:
        switch (this.currentTab)
        {
          case 2://推荐
            if (parms == 4359){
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
  public void notifyData(byte[] arg0, int arg1, int arg2) {
  }

  private void restoreScroll(ListView listview)
  {
    if (listview != null)
      listview.setSelectionFromTop(this.savedFirstVisible, this.savedTop);
  }

  public final void cancelLoading()
  {
    FeatureUtils.cancelRequest(4355);
    if (this.headLoading != null) this.headLoading.setVisibility(View.GONE);
    if (this.footerLoading != null) this.footerLoading.setVisibility(View.GONE);
  }

  public final class Category
  {
    public String key;
    public String value;

    public Category()
    {
    }
  }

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

    public final void setItems(List<MainCityView.Category> paramList)
    {
      if (paramList != null)
      {
        this.items.clear();
        this.items.addAll(paramList);
      }
    }

    @Override
    public final int getCount()
    {
      return this.items.size();
    }

    @Override
    public final Object getItem(int paramInt)
    {
      return this.items.get(paramInt);
    }

    @Override
    public final long getItemId(int paramInt)
    {
      return paramInt;
    }

    @Override
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
      MainCityView.CategoryViewHolder localCategoryViewHolder;
      if (paramView == null)
      {
        paramView = LayoutInflater.from(MainCityView.this.getContext()).inflate(R.layout.categoryitem, null);
        localCategoryViewHolder = new MainCityView.CategoryViewHolder();
        localCategoryViewHolder.label = ((TextView)paramView.findViewById(R.id.cateitem));
        paramView.setTag(localCategoryViewHolder);
      }
      else
      {
        localCategoryViewHolder = (MainCityView.CategoryViewHolder)paramView.getTag();
      }
      MainCityView.Category localCategory = this.items.get(paramInt);
      localCategoryViewHolder.label.setText(localCategory.value);
      localCategoryViewHolder.category = localCategory;
      return paramView;
    }

    @Override
    public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
      MainCityView.CategoryViewHolder localCategoryViewHolder = (MainCityView.CategoryViewHolder)paramView.getTag();
      if ((localCategoryViewHolder != null) && (localCategoryViewHolder.category != null))
      {
        owner.postMessage(1283, localCategoryViewHolder.category);
      }
    }
  }
}
