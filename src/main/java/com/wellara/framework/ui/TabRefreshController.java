/*
 * Runs paged pull-to-refresh lists inside a tabbed view pager, with one RefreshRecord per sub-tab
 * position holding its list view, adapter, page state, status and in-flight request. The pager
 * calls getViewItem, onItemSelectedCallBack and freeViewItem to show, restore and save a page, and
 * the list view calls onRefresh and onLoadingNext. Those two build a request through the
 * NetWorkRequestElementCreator for the current tab, sub-tab and page number, and drop any response
 * whose sequence key is no longer the record's newest. Setup order is setTabRecords or
 * addTabRecord, then build(), then setRefreshRecord for each sub-tab. switchTab resets every
 * record for a new top-level tab.
 */
package com.wellara.framework.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.common.net.HttpRequestData;
import com.common.perference.BasePerference;
import com.common.util.Tools;
import com.wellara.models.PageBean;
import com.wellara.views.RefreshListView;
import com.wellara.views.TabScrollViewPagerView;
import com.wellara.views.TabScrollViewPagerViewEx;
import com.wellara.views.ViewPagerSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class TabRefreshController<T> implements RefreshListView.OnRefreshListener,TabScrollViewPagerViewEx.ViewPagerDataSource,ViewPagerSelectedListener{

	/**
	 * Supplies request data and parser for one page; page is 1 on a refresh and the current page
	 * plus one on load-next.
	 */
	public static interface NetWorkRequestElementCreator{
		public NetWorkRequestElement creatElement(int tab,int subTab,int page,int pageSize);
	}
	/**
	 * requestData and parser are handed to TabRefreshRequest through createSendData and
	 * createParser.
	 */
	public static class NetWorkRequestElement{
		public HttpRequestData requestData;
		public AbstractParser parser;
		public Class classType;
		public Comparator comparator;
	}
	/**
	 * Per sub-tab position state; firstVisiblePos and startPosY hold the scroll spot that
	 * saveRefreshRecord stores and updateRefreshListView restores.
	 */
	public class RefreshRecord{
		public int startPosY;
		public int firstVisiblePos;
		public RefreshListView listView;
		public PageBean page;
		public int status=STATUS_IDLE;
		public RefreshAdapter  adapter;
		public RefreshHttpRequest request;
		/**
		 * Set once getViewItem has shown the view and cleared by resetTabRecord; while false,
		 * checkForrefresh starts a new refresh.
		 */
		public boolean hasRefresh;
		public static final int STATUS_IDLE=0;
		public static final int STATUS_REFRESH=1;
		public static final int STATUS_LOADNEXT=2;
		public static final int STATUS_LOADERROR=3;
		public static final int STATUS_LOADEDONE=4;
		
	}
	/**
	 * seqTag plus seq forms each response listener's key, and seq grows with every request so
	 * older listeners stop matching; sub-tab 2 at seq 3 gives "2request3".
	 */
	public class RefreshHttpRequest{
		public int tab;
		public int subTab;
		public TabRefreshRequest tabRefreshRequest;
		public String seqTag;
		public long seq;
	}
	/**
	 * A top-level tab title and the sub-tab titles the pager shows for it.
	 */
	public static class TabRecord{
		public String tab;
		public List<String> subTabs;
	}
	/**
	 * onDidRefresh gets an empty tag on success and the response status as text on failure;
	 * onProcessData gets the new page list together with the adapter's current list.
	 */
	public static interface RefreshListener{
		public void onDidRefresh(int tab,int subTab,boolean loadNext,boolean success,String tag);
		public void onProcessData(int tab,int subTab,boolean loadNext,List data, List currentData);
	}
	private Context context;
	private TabScrollViewPagerView tabScrollViewPagerView;
	
	private NetWorkRequestElementCreator requestCreator;
	
	private RefreshListener refreshListener;
	
	private List<RefreshRecord> refreshRecords;
	private List<TabRecord> tabRecords=new ArrayList<TabRecord>();
	
	private String timeKey;
	
	/**
	 * Index into tabRecords, stamped onto each request and passed to the element creator.
	 */
	private  int currentTab=0;
	
	/**
	 * One zero per sub-tab position, rebuilt by setTabRecords.
	 */
	private List<Integer> subTabs=new ArrayList<Integer>();
	
	boolean isFirstTime=true;
	
	/**
	 * Filled once at class load with "0" to "49".
	 */
	private static List<String> mStrings=new ArrayList<String>();
	static 
	{
		fillStrings(null,-1,mStrings,50);
	}
	
	public List<RefreshRecord> getRefreshRecords() {
		return refreshRecords;
	}
	public void setRefreshRecords(List<RefreshRecord> refreshRecords) {
		this.refreshRecords = refreshRecords;
	}

	public TabRefreshController(Context context,TabScrollViewPagerView tabScrollViewPagerView,NetWorkRequestElementCreator requestCreator,String timeKey){
		this(context,tabScrollViewPagerView,requestCreator,null,timeKey);
	}
	
	public TabRefreshController(Context context,TabScrollViewPagerView tabScrollViewPagerView,NetWorkRequestElementCreator requestCreator,RefreshListener refreshListener,String timeKey){
		this.context=context;
		this.tabScrollViewPagerView=tabScrollViewPagerView;
		this.requestCreator=requestCreator;
		this.refreshListener=refreshListener;
		this.timeKey=timeKey;
	}
	
	public void setRefreshListener(RefreshListener refreshListener){
		this.refreshListener=refreshListener;
	}
	/**
	 * addTabRecord appends to the list passed here, so it must accept add; passing null leaves
	 * subTabs as it was and makes addTabRecord do nothing.
	 */
	public void setTabRecords(List<TabRecord> tabRecords){
		this.tabRecords=tabRecords;
		if(tabRecords!=null){
			subTabs.clear();
			int maxNum=findMaxSubTabsNum();
			for(int i=0;i<maxNum;i++){
				subTabs.add(0);
			}
		}
	}
	
	/**
	 * Ignored when tabRecords is null, the title is empty or there are no sub-tabs; the array is
	 * wrapped by Arrays.asList and not copied into a growable list.
	 */
	public void addTabRecord(String tab,String[] subTabs){
		if(tabRecords!=null&&!Tools.isEmpty(tab)&&subTabs!=null&&subTabs.length>0){
			TabRecord tabRecord=new TabRecord();
			tabRecord.tab=tab;
			tabRecord.subTabs= Arrays.asList(subTabs);
			tabRecords.add(tabRecord);
		}
	}
	public int getCurrentTab(){
		return currentTab;
	}
	
	/**
	 * Needs build() first, since it uses the record's list view; it empties the adapter's list and
	 * binds it, and a null adapter or out-of-range subTab is ignored.
	 */
	public void setRefreshRecord(PageBean page,int subTab,RefreshAdapter<T> adapter){
		if(adapter!=null&&refreshRecords!=null&&subTab>=0&&subTab<refreshRecords.size()){
			RefreshRecord record=refreshRecords.get(subTab);
			if(record!=null){
				record.adapter=adapter;
				record.adapter.setList(new ArrayList<T>());
				record.listView.setAdapter(adapter);
				record.page=page;
			}		
		}
	}
	
	/**
	 * Records are kept per sub-tab position and shared by all tabs. Their count is the largest
	 * sub-tab count over all tabs. Each build() cancels the earlier records' pending requests, whose
	 * tags the new records reuse, and discards the records and their list views.
	 */
	public void build(){
		int maxNum=findMaxSubTabsNum();
		if(maxNum>0){
			if(refreshRecords==null){
				refreshRecords=new ArrayList<RefreshRecord>();
			}
			for(RefreshRecord record:refreshRecords){
				if(record.request.tabRefreshRequest!=null){
					record.request.tabRefreshRequest.cancel(true);
				}
			}
			refreshRecords.clear();
			for(int i=0;i<maxNum;i++){
				RefreshRecord refreshRecord=new RefreshRecord();
				refreshRecord.request=new RefreshHttpRequest();
				refreshRecord.request.tab=0;
				refreshRecord.request.subTab=i;
				refreshRecord.request.seqTag=i+"request";
				RefreshListView refreshListView=new RefreshListView(context);
				// Reads this sub-tab's last update text from preferences under timeKey plus the
				// index, the same key httpRequestCompleted writes after a refresh; with timeKey
				// "news" and i 1 the key is "news1".
				refreshListView.setLastUpdated(BasePerference.getInstance(context).getString(timeKey+i, "\u8fd8\u672a\u66f4\u65b0\u8fc7"));
				refreshRecord.listView=refreshListView;
				refreshRecords.add(refreshRecord);
			}
		}

	}
	/**
	 * Largest sub-tab count over all tabs, skipping null lists; tabs with 3 and 5 sub-tabs give 5,
	 * and no tabs give 0, so build() then does nothing.
	 */
	private int findMaxSubTabsNum(){
		int maxNum=0;
		if(tabRecords!=null){
			for(TabRecord record:tabRecords){
				if(record.subTabs!=null){
					if(maxNum<record.subTabs.size()){
						maxNum=record.subTabs.size();
					}
				}
			}
		}
		return maxNum;
	}
	
	@Override
	public void onItemSelectedCallBack(int position) {
		checkForTab();
		RefreshRecord record=refreshRecords.get(position);
		checkForrefresh(record);	
	}
	@Override
	public void freeViewItem(ViewGroup container, int position, Object object) {
		RefreshRecord record=refreshRecords.get(position);
		saveRefreshRecord(record);
	}
	/**
	 * A record already refreshing only has its view restored; one with an empty adapter list or
	 * not shown since the last reset gets its adapter reattached and refresh mode switched on. The
	 * adapter must already be set through setRefreshRecord.
	 */
	private void checkForrefresh(RefreshRecord record){
		if(record!=null){
			if(record.status==RefreshRecord.STATUS_REFRESH){
				updateRefreshListView(record);
			}else{
				if(record.adapter.getList().size()==0||!record.hasRefresh){
					record.listView.setAdapter(record.adapter);
					record.listView.setRefresh(true);
				}else{
					updateRefreshListView(record);
				}		
			}
		}
	}
	@Override
	public Object getViewItem(View currentContainerView, int position) {
		checkForTab();
		RefreshRecord record=refreshRecords.get(position);
		record.listView.setTag(position);
		record.listView.setOnRefreshListener(this);
		checkForrefresh(record);
		record.hasRefresh=true;
		return record.listView;
	}

	@Override
	public void onRefresh(RefreshListView listView) {
		final Integer index=(Integer) listView.getTag();
		final RefreshRecord record=refreshRecords.get(index);

		if(record!=null&&record.status!=RefreshRecord.STATUS_REFRESH){
			if(record!=null){
				if(record.request!=null&&record.request.tabRefreshRequest!=null){
					if(record.status==RefreshRecord.STATUS_LOADNEXT){
						record.request.tabRefreshRequest.cancel(true);
					}
				}
			}
			
			record.status=RefreshRecord.STATUS_REFRESH;
			listView.setFooterView(0);
			
			record.request.tabRefreshRequest=new TabRefreshRequest(index+"");
			record.request.tabRefreshRequest.isLoadNext=false;
			record.request.tabRefreshRequest.tab=currentTab;
			record.request.tabRefreshRequest.subTab=index;
			record.request.tabRefreshRequest.element= requestCreator.creatElement(currentTab, index, 1, record.page.getPageSize());
			// Increased before the listener is made, so its key is the newest one for this record.
			record.request.seq++;
			record.request.tabRefreshRequest.StartRequest(new IResponseListener(record.request.seqTag+record.request.seq){
				@Override
				public void onRequestComplete(BaseResponse response) {
					// The record is looked up again by index, so the key check runs against
					// whatever record now holds that position.
					RefreshRecord mrecord=refreshRecords.get(index);
					// responses of superseded requests are ignored
					if(getSeq().equals(mrecord.request.seqTag+mrecord.request.seq)){
						if(response.isSuccess() && response.getData()!=null&& response.getData() instanceof RefreshPageResonse){
							RefreshPageResonse<T> resonse=(RefreshPageResonse<T>) response.getData();
							RefreshRecord mrecord1=refreshRecords.get(index);
							// The page number and hasMore are set before httpRequestCompleted so
							// that page.hasMore() there sees the reloaded first page.
							mrecord1.page.setCurrentPage(1);
							mrecord1.page.setHasMore(resonse.isHasMore());
							if(refreshListener!=null){
								// For a refresh, onDidRefresh comes before onProcessData;
								// load-next calls them the other way round.
								refreshListener.onDidRefresh(mrecord1.request.tabRefreshRequest.tab, mrecord1.request.tabRefreshRequest.subTab, false, true, "");
							}
							httpRequestCompleted(resonse.getList(),mrecord1.request.tabRefreshRequest,true);
							// Cleared only after httpRequestCompleted, which reads tab and subTab
							// from this request for onProcessData.
							mrecord1.request.tabRefreshRequest=null;
						}else{
							RefreshRecord mrecord1=refreshRecords.get(index);
							// Error state shows footer 3 and makes isLoadingNext report busy, so
							// only a footer click reaches load-next again.
							mrecord1.status=RefreshRecord.STATUS_LOADERROR;
							RefreshListView mlistView=mrecord1.listView;
							if(mlistView!=null){
								mlistView.onRefreshComplete();
								mlistView.setFooterView(3);
							}
							if(refreshListener!=null){
								refreshListener.onDidRefresh(mrecord1.request.tabRefreshRequest.tab, mrecord1.request.tabRefreshRequest.subTab, false, false, response.getStatus()+"");
							}
							mrecord1.request.tabRefreshRequest=null;
						}
					}
					
				}
				
			});
			
		}
	}

		
	@Override
	public void onLoadingNext(RefreshListView listView,boolean isClickFooter){
		final Integer index=(Integer) listView.getTag();
		final RefreshRecord record=refreshRecords.get(index);

		if(record!=null&&(record.status==RefreshRecord.STATUS_IDLE||isClickFooter)){
			record.status=RefreshRecord.STATUS_LOADNEXT;
			listView.setFooterView(1);
		
			record.request.tabRefreshRequest=new TabRefreshRequest(index+"");
			record.request.tabRefreshRequest.isLoadNext=true;
			record.request.tabRefreshRequest.tab=currentTab;
			record.request.tabRefreshRequest.subTab=index;
			record.request.tabRefreshRequest.element=requestCreator.creatElement(currentTab, index, record.page.getCurrentPage()+1, record.page.getPageSize());
			
			record.request.seq++;
			record.request.tabRefreshRequest.StartRequest(new IResponseListener(record.request.seqTag+record.request.seq){
				@Override
				public void onRequestComplete(BaseResponse response) {
					RefreshRecord mrecord=refreshRecords.get(index);
					// responses of superseded requests are ignored
					if(getSeq().equals(mrecord.request.seqTag+mrecord.request.seq)){
						// Here a null page list also counts as a failure.
						if(response.isSuccess() && response.getData()!=null&& response.getData() instanceof RefreshPageResonse&&((RefreshPageResonse<T>) response.getData()).getList()!=null){
							RefreshPageResonse<T> resonse=(RefreshPageResonse<T>) response.getData();
							RefreshRecord mrecord1=refreshRecords.get(index);
							// The page number moves forward only on success with a list, so a failed
							// load-next asks for the same page again.
							mrecord1.page.setCurrentPage(mrecord1.page.getCurrentPage()+1);
							mrecord1.page.setHasMore(resonse.isHasMore());
							httpRequestCompleted(resonse.getList(),mrecord1.request.tabRefreshRequest,true);
							if(refreshListener!=null){
								refreshListener.onDidRefresh(mrecord1.request.tabRefreshRequest.tab, mrecord1.request.tabRefreshRequest.subTab, true, true, "");
							}
							mrecord1.request.tabRefreshRequest=null;
						}else{
							RefreshRecord mrecord1=refreshRecords.get(index);
							mrecord1.status=RefreshRecord.STATUS_LOADERROR;
							RefreshListView mlistView=mrecord1.listView;
							if(refreshListener!=null){
								refreshListener.onDidRefresh(mrecord1.request.tabRefreshRequest.tab, mrecord1.request.tabRefreshRequest.subTab, true, false, response.getStatus()+"");
							}
							if(mlistView!=null){
								mlistView.onRefreshComplete();
								mlistView.setFooterView(3);							
							}
							mrecord1.request.tabRefreshRequest=null;
						}
					}
				}
				
			});
			
		}
	}
	
	
	@Override
	public boolean isLoadingNext(RefreshListView listView) {
		Integer index=(Integer) listView.getTag();
		RefreshRecord record=refreshRecords.get(index);
		if(record!=null){
			return record.status!=RefreshRecord.STATUS_IDLE;
		}
		return true;
	}
	@Override
	public boolean isRefreshing(RefreshListView listView) {
		Integer index=(Integer) listView.getTag();
		RefreshRecord record=refreshRecords.get(index);
		if(record!=null){
			return record.status==RefreshRecord.STATUS_REFRESH;
		}
		return false;
	}

	@Override
	public boolean hasMore(RefreshListView listView) {
		Integer index=(Integer) listView.getTag();
		RefreshRecord record=refreshRecords.get(index);
		if(record!=null){
			return record.page.hasMore();
		}
		return false;
	}

	/**
	 * Throws when build() has made no records or currentTab lies outside tabRecords.
	 */
	private void checkForTab(){
		if(refreshRecords==null||currentTab<0||currentTab>=tabRecords.size()){
			throw new IllegalArgumentException("TabRefreshController checkForTab:illegal parameters.");	
		}
	}

	/**
	 * Cancels the pending request, clears scroll, status and page, and clears hasRefresh so the
	 * next showing refreshes; the adapter's list is left as is.
	 */
	private void resetTabRecord(RefreshRecord record){
		if(record!=null){
			if(record.request.tabRefreshRequest!=null){
				record.request.tabRefreshRequest.cancel(true);
			}
			record.firstVisiblePos = 0;
			record.startPosY=0;
			record.status=RefreshRecord.STATUS_IDLE;
			record.listView.setFooterView(0);
			record.page.reset();
			record.hasRefresh=false;
		}
	}
	
	/**
	 * Gives the pager the new tab's sub-tab titles and resets every record before currentTab
	 * changes; with noticeViewPager false the caller decides when to call notifyRefresh.
	 */
	public void switchTab(int tab,boolean noticeViewPager){
		checkForTab();
		List<String> ls=tabRecords.get(tab).subTabs;
		String[] strings=new String[ls.size()];
		ls.toArray(strings);
		tabScrollViewPagerView.setTabItems(strings,true);
		for(RefreshRecord record:refreshRecords){
			resetTabRecord(record);
		}
		currentTab=tab;
		if(noticeViewPager){
			tabScrollViewPagerView.notifyRefresh();
		}
	}
	
	public void switchTab(int tab){
		this.switchTab(tab,true);
	}
	
	/**
	 * Maps status to footer: idle 0, loading next 1, done 2, error 3, and a running refresh puts
	 * the list into refresh mode with footer 0; it then reattaches the adapter and restores the
	 * scroll spot.
	 */
	public   void updateRefreshListView(RefreshRecord tracker){
		RefreshListView listView=tracker.listView;

		if(listView!=null&&tracker!=null){
			if(tracker.status==RefreshRecord.STATUS_IDLE){
				listView.onRefreshComplete();
				listView.setFooterView(0);
			}else if(tracker.status==RefreshRecord.STATUS_LOADERROR){
				listView.onRefreshComplete();
				listView.setFooterView(3);
			}else if(tracker.status==RefreshRecord.STATUS_REFRESH){
				listView.setRefresh(false);
				listView.setFooterView(0);
			}else if(tracker.status==RefreshRecord.STATUS_LOADNEXT){
				listView.onRefreshComplete();
				listView.setFooterView(1);			
			}else if(tracker.status==RefreshRecord.STATUS_LOADEDONE){
				listView.onRefreshComplete();
				listView.setFooterView(2);			
			}
			listView.setAdapter(tracker.adapter);
			listView.setSelectionFromTop(tracker.firstVisiblePos, tracker.startPosY);
		}
	}
	
	/**
	 * With the first visible row 12 and its top 30 pixels above the list, it stores 12 and -30,
	 * which setSelectionFromTop later restores; a list with no child views keeps the earlier
	 * values.
	 */
	public void saveRefreshRecord(RefreshRecord record){
		if(record!=null&&record.listView!=null&&record.listView.getChildCount()>0){
			record.firstVisiblePos = record.listView.getFirstVisiblePosition();
			record.startPosY=record.listView.getChildAt(0).getTop();
		}
	}
	
	/**
	 * Appends length strings numbered from the list's current size, so a list of size 50 with
	 * length 2 gets "50" and "51"; a subTab of 0 or more adds the tab and subTab in front,
	 * separated by three spaces.
	 */
	private static void fillStrings(String tab,int subTab,List<String> list,int length){
		if(list!=null){
			int len=list.size();
			for(int i=0;i<length;i++){
					if(subTab>=0){
						list.add(tab+"   "+subTab+"   "+String.valueOf(len+i));
					}else{
						list.add(String.valueOf(len+i));
					}
			}
		}
	}
	
	/**
	 * element must be set before StartRequest, since its requestData and parser are what this
	 * requester sends and parses with.
	 */
	public class TabRefreshRequest extends AbstractRequester{
		public int tab;
		public int subTab;
		public boolean isLoadNext;
		public NetWorkRequestElement element;
		public String seq;
		
		public TabRefreshRequest(String seq){
			this.seq=seq;
		}
		
		@Override
		protected HttpRequestData createSendData() {
			return element.requestData;
		}

		@Override
		protected AbstractParser createParser() {	
			return element.parser;
		}	
	}
	
	private void httpRequestCompleted(List<T> list,
			TabRefreshRequest request, boolean result) {
		// The record is found by the request's subTab, so refresh and load-next both update the
		// same position.
		RefreshRecord record=refreshRecords.get(request.subTab);
		if(result&&list!=null){
			RefreshListView listView=record.listView;
			if(listView!=null){
				listView.onRefreshComplete();
			}
			// Only a refresh saves the current date under timeKey plus subTab, the text build()
			// shows on the next start.
			if(!request.isLoadNext){
				BasePerference.getInstance(context).save(timeKey+request.subTab, Tools.getCurrentDateStr());
				listView.setLastUpdated(Tools.getCurrentDateStr());
			}
			
			// The caller has already set hasMore from the response, so the last page leads to
			// LOADEDONE and footer 2.
			if(record.page.hasMore()){
				if(listView!=null){
					listView.setFooterView(0);	
				}
				record.status=RefreshRecord.STATUS_IDLE;		
			}else{
				if(listView!=null){
					listView.setFooterView(2);
				}
				record.status=RefreshRecord.STATUS_LOADEDONE;	
			}
			if(refreshListener!=null){
				// The items are not added to the adapter's list here; onProcessData gets both
				// lists and must merge them before notifyDataSetChanged redraws.
				refreshListener.onProcessData(record.request.tabRefreshRequest.tab, record.request.tabRefreshRequest.subTab, request.isLoadNext, list, record.adapter.getList());
			}
			record.adapter.notifyDataSetChanged();
		}else{
			// A null list takes this branch: error status and footer 3.
			record.status=RefreshRecord.STATUS_LOADERROR;
			RefreshListView listView=record.listView;
			if(listView!=null){
				listView.onRefreshComplete();
				listView.setFooterView(3);
			}
		}
	}
}
