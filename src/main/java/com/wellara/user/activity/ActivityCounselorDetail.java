/*
 * Shows a counselor's profile, passed in the launching Intent, and lets the signed-in user follow
 * or unfollow them and start a paid call. onCreate reads the Counselor extra; initView binds the
 * views and fires the follow-state lookup; setData fills each field, with fixed text where a value
 * is null. Follow changes go through add and remove requests, whose callbacks flip the plus/minus
 * image tag and broadcast a refresh. A call runs from the phone button through a confirm dialog, a
 * popup and a make-call request that stores a call id, and onResume later uses that id to fetch
 * the call record and show its result.
 */
package com.wellara.user.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.common.json.GlobalGSon;
import com.common.perference.BasePerference;
import com.common.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellara.response.StringListResponse;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.adapter.ImageAdapter;
import com.wellara.user.model.Counselor;
import com.wellara.user.requests.AddCareRequest;
import com.wellara.user.requests.FindCareRequest;
import com.wellara.user.requests.GetCallDetailRequest;
import com.wellara.user.requests.MakeCallRequest;
import com.wellara.user.requests.RemoveCareRequest;
import com.wellara.user.requests.WellaRaUserRequestData;
import com.wellara.user.utils.LogUtils;
import com.wellara.user.widget.AlignLeftGallery;
import com.wellara.user.widget.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles clicks both for its own views and for the cancel button of the call popup. Most page
 * state lives in fields that the asynchronous request callbacks update.
 */
public class ActivityCounselorDetail extends RootActivity implements View.OnClickListener{

	
	private TextView time_textview;//服务时间
	private CircleImageView icon_imageview;//头像
	private ImageView grade_imageview;//专家头像上面的图标
	private ImageView add_remove_img;//加号减号
	private TextView nickname_textview;//昵称
	private TextView sex_textview;//性别
	private TextView number_textview;//编号
	private TextView identity_textview;//身份
	private TextView fans_textview;//粉丝
	private AlignLeftGallery photo_album_gallery;//相册
	private TextView integral_textview;//积分
	private TextView grade_textview;//级别
	private TextView phone_call_login;//电话拨打
	private TextView age_textview;//年龄
	private TextView sex1_textview;//性别
	private TextView city_textview;//所在城市
	private TextView institution_textview;//所属机构
	private TextView education_background_textview;//学历
	private TextView profession_textview;//专业
	private TextView occupation_textview;//职业
	private TextView psychological_domain_textview;//心理领域
	private TextView synopsis_textview;//简介
	private TextView online_time_textview;//在线时长
	private TextView duration_textview;//通话时长
	private TextView registration_time_textview;//注册时间
	private TextView recently_landed_textview;//最近登录
	private TextView hang_phone_textview;//免打扰
	private TextView miss_rate_textView1;//未接来电 / 接通电话
	private TextView rate_textview;//接通率
	private ImageView level_imageview;//级别
	private TextView level_textview;//级别
	private TextView count_textview;//统计
	private ImageView score_five_imageview;//5分
	private TextView score_five_textview;//5分
	private ImageView percentage_imageview;//图多少
	private TextView percentage_textview;//多少
	private ImageView score_four_imageview;//4分
	private TextView registration_four_textview;//4分
	private ImageView percentage2_imageview;//图多少
	private TextView percentage2_textview;//多少
	private TextView registration_three_textview;//3分
	private ImageView percentage3_imageview;//图多少
	private TextView percentage3_textview;//多少
	private ImageView score_two_imageview;//2分
	private TextView registration_two_textview;//2分
	private ImageView percentage4_imageview;//图多少
	private TextView percentage4_textview;//多少
	private ImageView score_one_imageview;//1分
	private TextView registration_one_textview;//1分
	private ImageView percentage5_imageview;//图多少
	private TextView percentage5_textview;//多少
	
	
	private ListView advisory_listview;//咨询
	private TextView more_textview;//更多
	private LinearLayout layout1 ;
	private TextView textView1; 
	/**
	 * Read once from the "counselor" extra in onCreate. setData, the dialogs and every request
	 * launcher read their counselor data from this object.
	 */
	private Counselor selor;
	/**
	 * Gallery position that was tapped last, passed to ImagePreviewActivity as "requestType".
	 */
	private int requestType;
	private TextView hint_photo;
	private AddCareRequest addCareRequest;
	private RemoveCareRequest removeCareRequest ;
	/**
	 * States accepted by setCallingState. Each state picks the status text written into the call
	 * popup.
	 */
	private static final int CALLING_CALL = 0;
	private static final int CALLING_SUC = 1;
	private static final int CALLING_FAIL = 2;
	private static final int CALLING_FINDINGRESULT = 3;
	private static final int CALLING_RESULTFINISHED = 4;
	private static final int CALLING_RESULTFAIL = 5;

	private TextView titlebar_textview_title; 
	private TextView tv_calling_name;
	private TextView tv_calling_state;
	private TextView tv_calling_result;

	private CircleImageView iv_calling_head;

	private DisplayImageOptions options;
	
	private FindCareRequest findCareRequest;
	private ImageAdapter albumAdapter;
	/**
	 * Handed to albumAdapter in initView. buildImageUrls edits this same instance in place, and
	 * refreshGallery then notifies the adapter.
	 */
	private List<String> albumUrlList =  new ArrayList<String>();
	/**
	 * Parses birthdays in year-month-day form for getAge.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	
	/**
	 * careResponse and isCared hold the last follow-state response. isCared is null until the
	 * first lookup succeeds.
	 */
	private FindCareRequest.BoolResponse careResponse;
	private Boolean isCared;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_counselor_detail);
		// Must run before initView, which starts the follow lookup with this counselor's user id,
		// and before setData, which reads its fields.
		selor=(Counselor) getIntent().getSerializableExtra("counselor");
		initView();
		setData();
		
		
	}
	
	/**
	 * Runs on every onResume. It rebuilds the URL list from the counselor's certificate image
	 * JSON, hides the gallery when the list is empty, and tells the adapter to redraw.
	 */
	private void refreshGallery()
	{
		buildImageUrls(selor.getCertificateImgUrls(), albumUrlList);
		if(albumUrlList.size()==0)
		{
			photo_album_gallery.setVisibility(View.GONE);
		}else{
			photo_album_gallery.setVisibility(View.VISIBLE);
		}
		albumAdapter.notifyDataSetChanged();		
	}
	
	private void buildImageUrls(String urls,List<String> urlList)
	{
		// Empty input, as judged by Tools.isEmpty, or a null list skips the clear, so any previous
		// URLs stay. Non-empty JSON that yields no strings leaves the list empty.
		if(!Tools.isEmpty(urls) && urlList != null)
		{
			urlList.clear();
			StringListResponse res = GlobalGSon.getInstance().fromJson(urls, StringListResponse.class);
			if(res != null && res.getStringList() != null && res.getStringList().size() > 0)
			{
				urlList.addAll(res.getStringList());
			}
		}		
	}
	
	//查询是否已关注请求
	private void launchFindCareRequest(String uid, String sid, String isCounselorCare) 
	{
		// The request is kept in a field until a successful reply clears it. A failed reply only
		// shows a toast.
		findCareRequest = new FindCareRequest(uid, sid, isCounselorCare);
		findCareRequest.StartRequest(new IResponseListener() 
		{
			@Override
			public void onRequestComplete(BaseResponse response) 
			{
				if(response.isSuccess() && (response.getData() != null) && (response.getData() instanceof FindCareRequest.BoolResponse))
				{
					careResponse = (FindCareRequest.BoolResponse) response.getData();
					isCared = careResponse.isBool();
					ActivityCounselorDetail.this.findCareRequest = null;
					
					// The tag records what the next tap does: false means remove the follow, true
					// means add it. onClick ignores taps while the tag is null, so before this
					// lookup succeeds the button does nothing.
					if(isCared)
					{
						add_remove_img.setImageResource(R.drawable.icon_delete_state);
						add_remove_img.setTag(false);						
					}
					else
					{
						
						add_remove_img.setImageResource(R.drawable.icon_add_state);
						add_remove_img.setTag(true);
					}
				}
				else
				{
					LogUtils.popupToastCenter(ActivityCounselorDetail.this,response.getMsg());
				}
			}
		});
	}
	
	
	//添加关注
	private void launchAddCareRequest(String uid, String sid, String isCounselorCare) {
		// On success the button changes to the remove state and a notice bar appears. On failure
		// the server message is shown and the button keeps its state.
		addCareRequest = new AddCareRequest(uid,sid,isCounselorCare);
		addCareRequest.StartRequest(new IResponseListener() {
			
			@Override
			public void onRequestComplete(BaseResponse response) {
				// Cleared first, whatever the outcome, so the field only holds a request that is
				// still running.
				addCareRequest = null;
				if(response.isSuccess())
				{
					// layout1 is a notice bar with textView1 as its text. It stays visible until
					// it is tapped, which hides it in onClick.
					layout1.setVisibility(View.VISIBLE);
					textView1.setText("已关注");
					add_remove_img.setImageResource(R.drawable.icon_delete_state);
					add_remove_img.setTag(false);
					
					// Lets other screens listening for the broadcast reload their follow lists.
					informRefresh();
				}
				else
				{
					Toast.makeText(ActivityCounselorDetail.this,response.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	private GetCallDetailRequest getCallDetailRequest;
	
	//查询通话单接口
	private void launchGetCallDetailRequest(String callId) {
		// Fetches the finished call's record by the id saved from the make-call reply. It needs
		// the call popup to exist, because the callback writes to titleTextView and to the popup's
		// status views.
		getCallDetailRequest = new GetCallDetailRequest(callId);
		getCallDetailRequest.StartRequest(new IResponseListener() {

			@Override
			public void onRequestComplete(BaseResponse response) {
				// Cleared before the result is checked, so a later onResume does not fetch the
				// same call again, whether or not this fetch worked.
				callid = null;
				if(response.isSuccess() && (response.getData() != null) && (response.getData() instanceof GetCallDetailRequest.CallResponse))
				{
					getCallDetailRequest = null;
					callResponse = (GetCallDetailRequest.CallResponse) response.getData();
					titleTextView.setText("通话结束");
					
					// The call is kept in AppContext.call and also saved as JSON under the "call"
					// preference key, so other code can read it after this page closes.
					AppContext.call=callResponse.getCall();
					
					String callJson = GlobalGSon.getInstance().toJson(callResponse.getCall());
					BasePerference.getInstance().save("call",callJson); 
					
					// A summary is shown only when both the call length and the transferred amount
					// are nonzero. For example, a call length of 3 with a transfer of 0 shows the
					// failure text.
					if(callResponse.getCall().getTransferMoney()!=0 && callResponse.getCall().getCallLong()!=0){
						setCallingState(CALLING_RESULTFINISHED,""+ LogUtils.getStringToHtml(ActivityCounselorDetail.this, R.string.turnover10, callResponse.getCall().getCallLong(), callResponse.getCall().getTransferMoney()));
					}
					else
					{
						setCallingState(CALLING_RESULTFINISHED,"对不起，本次通话没有成功");
					}
				}else{
					setCallingState(CALLING_RESULTFAIL,response.getMsg());
				}
			}
		
		});
	}

	/**
	 * 删除关注
	 */
	private void launchRemoveRequest(String uid, String sid, String isCounselorCare) {
		// Mirrors launchAddCareRequest. On success the button goes back to the add state, with the
		// tag set to true.
		removeCareRequest = new RemoveCareRequest(uid,sid,isCounselorCare);
		removeCareRequest.StartRequest(new IResponseListener() {
			
			@Override
			public void onRequestComplete(BaseResponse response) {
				removeCareRequest = null;
				if(response.isSuccess())
				{
					layout1.setVisibility(View.VISIBLE);
					textView1.setText("已删除");
					add_remove_img.setImageResource(R.drawable.icon_add_state);
					add_remove_img.setTag(true);
					
					informRefresh();
				}
				else
				{
					Toast.makeText(ActivityCounselorDetail.this,response.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	public void initView()
	{
		
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout1.setOnClickListener(this);
		textView1 = (TextView) findViewById(R.id.textView1);
		
		titlebar_textview_title = (TextView) findViewById(R.id.titlebar_textview_title);
		// Each branch sets the same title, whatever the counselor or nickname.
		if(selor != null)
		{
			if(selor.getNickName() != null)
			{
			
				titlebar_textview_title.setText("知心顾问");
			}
			else
			{
				titlebar_textview_title.setText("知心顾问");
			}
		}else{
			titlebar_textview_title.setText("知心顾问");
		}
		titlebar_text_return = (ImageButton) findViewById(R.id.left_btn);
		titlebar_text_return.setVisibility(View.VISIBLE);
		titlebar_text_return.setOnClickListener(this);
		
		
		time_textview = (TextView) findViewById(R.id.time_textview);//服务时间
		icon_imageview = (CircleImageView) findViewById(R.id.icon_imageview);//头像	
		grade_imageview = (ImageView) findViewById(R.id.grade_imageview);
		add_remove_img = (ImageView) findViewById(R.id.add_remove_img);
		
		// Started as soon as add_remove_img is bound. It needs AppContext.user and selor to be
		// non-null. The third argument is passed as "false" here and in both the add and remove
		// calls.
		launchFindCareRequest("" + AppContext.user.getUserId(), "" + selor.getUserId(), "false");

		add_remove_img.setOnClickListener(this);
		
		nickname_textview = (TextView) findViewById(R.id.nickname_textview);
		sex_textview = (TextView) findViewById(R.id.sex_textview);
		number_textview = (TextView) findViewById(R.id.number_textview);
		identity_textview = (TextView) findViewById(R.id.identity_textview);
		fans_textview = (TextView) findViewById(R.id.fans_textview);
		photo_album_gallery = (AlignLeftGallery) findViewById(R.id.photo_album_gallery);
		integral_textview = (TextView) findViewById(R.id.integral_textview);
		grade_textview = (TextView) findViewById(R.id.grade_textview);
		phone_call_login = (TextView) findViewById(R.id.phone_call_login);
		phone_call_login.setOnClickListener(this);
		age_textview = (TextView) findViewById(R.id.age_textview);
		sex1_textview = (TextView) findViewById(R.id.sex1_textview);
		city_textview = (TextView) findViewById(R.id.city_textview);
		institution_textview = (TextView) findViewById(R.id.institution_textview);
		education_background_textview = (TextView) findViewById(R.id.education_background_textview);
		profession_textview = (TextView) findViewById(R.id.profession_textview);
		occupation_textview = (TextView) findViewById(R.id.occupation_textview);
		psychological_domain_textview = (TextView) findViewById(R.id.psychological_domain_textview);
		synopsis_textview = (TextView) findViewById(R.id.synopsis_textview);
		online_time_textview = (TextView) findViewById(R.id.online_time_textview);
		duration_textview = (TextView) findViewById(R.id.duration_textview);
		registration_time_textview = (TextView) findViewById(R.id.registration_time_textview);
		recently_landed_textview = (TextView) findViewById(R.id.recently_landed_textview);
		hang_phone_textview = (TextView) findViewById(R.id.hang_phone_textview);
		miss_rate_textView1 = (TextView) findViewById(R.id.miss_rate_textView1);
		rate_textview = (TextView) findViewById(R.id.rate_textview);
		level_imageview = (ImageView) findViewById(R.id.level_imageview);
		level_textview = (TextView) findViewById(R.id.level_textview);
		count_textview = (TextView) findViewById(R.id.count_textview);
		score_five_imageview = (ImageView) findViewById(R.id.score_five_imageview);
		score_five_textview = (TextView) findViewById(R.id.score_five_textview);
		percentage_imageview = (ImageView) findViewById(R.id.percentage_imageview);
		percentage_textview = (TextView) findViewById(R.id.percentage_textview);
		score_four_imageview = (ImageView) findViewById(R.id.score_four_imageview);
		registration_four_textview = (TextView) findViewById(R.id.registration_four_textview);
		percentage2_imageview = (ImageView) findViewById(R.id.percentage2_imageview);
		percentage2_textview = (TextView) findViewById(R.id.percentage2_textview);
		registration_three_textview = (TextView) findViewById(R.id.registration_three_textview);
		percentage3_imageview = (ImageView) findViewById(R.id.percentage3_imageview);
		percentage3_textview = (TextView) findViewById(R.id.percentage3_textview);
		score_two_imageview = (ImageView) findViewById(R.id.score_two_imageview);
		registration_two_textview = (TextView) findViewById(R.id.registration_two_textview);
		percentage4_imageview = (ImageView) findViewById(R.id.percentage4_imageview);
		percentage4_textview = (TextView) findViewById(R.id.percentage4_textview);
		score_one_imageview = (ImageView) findViewById(R.id.score_one_imageview);
		registration_one_textview = (TextView) findViewById(R.id.registration_one_textview);
		percentage5_imageview = (ImageView) findViewById(R.id.percentage5_imageview);
		percentage5_textview = (TextView) findViewById(R.id.percentage5_textview);
		advisory_listview = (ListView) findViewById(R.id.advisory_listview);
		more_textview = (TextView) findViewById(R.id.more_textview);
		
		// The adapter shares albumUrlList, which stays empty until the first onResume calls
		// refreshGallery.
		albumAdapter = new ImageAdapter(this,albumUrlList);
		photo_album_gallery.setAdapter(albumAdapter);
		photo_album_gallery.setOnItemClickListener(new AlignLeftGallery.IOnItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				// The tapped position is stored in a field so that gotoGalleryDetail can pass it
				// on.
				requestType = position;
				gotoGalleryDetail();
				
			}
		});
		
		
	}
	
	/**
	 * Each row checks the counselor and the value for null and shows a fixed fallback text when
	 * either is missing.
	 */
	public void setData()
	{
		time_textview.setText("服务时间："+getServiceTimeStr());
		// The head image URL is the request base plus a file query naming the counselor's image
		// file.
		ImageLoader.getInstance().displayImage(WellaRaUserRequestData.URL_BASE + "getFile.action?dir=picDir&file=" + selor.getHeadImgUrl(), icon_imageview,AppContext.getInstance().options);
		if(selor != null){
			if(selor.getNickName() != null )	
			{
				nickname_textview.setText("昵称："+selor.getNickName());
			}
			else
			{
				nickname_textview.setText("昵称：匿名");
			}
		}else{
			nickname_textview.setText("昵称：匿名");
		}
		
		
		if(selor != null){
			if(selor.getSex() != null )	
			{
				// A sex value of 0 shows the male label; any other non-null value shows the female
				// label.
				sex_textview.setText((selor.getSex() == 0 )? "   (男)" : "   (女)" );
			}
			else
			{
				sex_textview.setText("性别：无");
			}
		}else{
			sex_textview.setText("性别：无");
		}
		
			
		if(selor != null){
			if(selor.getUserId() != null )	
			{
				// The shown number is the user id offset by one million. For example, id 42 shows
				// 1000042, and a missing id shows 1000000.
				Long number = 1000000L + selor.getUserId();
				number_textview.setText(""+number);
			}
			else
			{ 
				number_textview.setText("1000000");
			}
		}
		else
		{
			number_textview.setText("1000000");
		}
		
		
		
		if(selor!= null)
		{
			String identity;
			// Type 0 shows the counselor label and any other non-null type shows the advisor
			// label. A null type shows an empty text, even though identity was already chosen.
			if(selor.getType()!= null && selor.getType()==0)
			{
				identity = "心理咨询师";
			}else{
				identity ="知心顾问";
			}
			if(selor.getType()!= null )	
			{
				identity_textview.setText(identity);
			}
			else
			{
				identity_textview.setText("");
			}
		}
		else
		{
			identity_textview.setText("");
		}
		
		
		if(selor != null)
		{
			// A credit value of 0 is shown as "100", the same as for a missing counselor.
			if(selor.getCredits() != 0 )	
			{
				integral_textview.setText(""+selor.getCredits());
			}
			else
			{
				integral_textview.setText("100");
			}
		}
		else
		{
			integral_textview.setText("100");
		}
		
		
		
		if(selor != null)
		{
			// A null level shows "15级".
			if(selor.getLevel() != null )	
			{
				grade_textview.setText(selor.getLevel() + "级");
			}
			else
			{
				grade_textview.setText("15级");
			}
		}
		else
		{
			grade_textview.setText("15级");
		}
		
		if(selor != null)
		{
			// The button text includes the per-minute price only when a price is set.
			if(selor.getPrice() != null )	
			{
				phone_call_login.setText("拨打电话 (" + selor.getPrice()+" 元/分钟)");
			}
			else
			{
				phone_call_login.setText("拨打电话");
			}
		}
		else
		{
			phone_call_login.setText("拨打电话");
		}
		
		
		if(selor != null)
		{
			if(selor.getBirthDay() != null )	
			{
				// getAge falls back to 18 when the birthday is empty or cannot be parsed.
				age_textview.setText("年龄：" + getAge(selor.getBirthDay()) + "岁");
			}
			else
			{
				age_textview.setText("年龄：(保密)");
			}
		}
		else
		{
			age_textview.setText("年龄：(保密)");
		}
		
		
		if(selor.getBachelor() != null )	
		{
			// Codes 0 through 5 map to degree names, from doctorate down to below secondary
			// school. Any other number leaves the text unchanged.
			int bachelor = Integer.parseInt(selor.getBachelor());
			if(bachelor==0){
				education_background_textview.setText("学历：博士");
			}else if(bachelor==1){
				education_background_textview.setText("学历：硕士");
			}else if(bachelor==2){
				education_background_textview.setText("学历：学士");
			}else if(bachelor==3){
				education_background_textview.setText("学历：大专");
			}else if(bachelor==4){
				education_background_textview.setText("学历：中专");
			}else if(bachelor==5){
				education_background_textview.setText("学历：中专以下");
			}
		}
		else
		{
			education_background_textview.setText("学历：无");
		}
		
		if(selor != null)
		{
			if(selor.getLocation() != null )	
			{
				city_textview.setText("所在城市：" + selor.getLocation());
			}
			else
			{
				city_textview.setText("所在城市：无");
			} 
		}
		else
		{
			city_textview.setText("所在城市：无");
		}
	
		
		if(selor != null)
		{
			if(selor.getMajor() != null )	
			{
				profession_textview.setText("专业：" + selor.getMajor());
			}
			else
			{
				
				profession_textview.setText("专业：无");
			}
		}
		else
		{
			profession_textview.setText("专业：无");
		}
		
		
		
		if(selor != null)
		{
			if(selor.getProfession() != null )	
			{
				occupation_textview.setText("职业：" +selor.getProfession());
			}
			else
			{
				occupation_textview.setText("职业：无");
			} 
		}
		else
		{
			occupation_textview.setText("职业：无");
		}
		
		
		if(selor != null)
		{
			if(selor.getSkills() != null )	
			{
				psychological_domain_textview.setText("特长领域：" + selor.getSkills());
			}
			else
			{
				psychological_domain_textview.setText("特长领域：无");
			}
		}
		else
		{
			psychological_domain_textview.setText("特长领域：无");
		}
		
		if(selor != null)
		{
			if(selor.getSelfIntroduction() != null )	
			{
				synopsis_textview.setText(selor.getSelfIntroduction());
			}
			else
			{
				synopsis_textview.setText("本人很懒，还没写简介！");
			}
		}
		else
		{
			synopsis_textview.setText("本人很懒，还没写简介！");
		}
		
		
		
		if(selor != null)
		{
			// The value is always turned into text here, so the row shows the raw minute count
			// followed by " 分钟".
			String minutes = String.valueOf(selor.getCallMinutes());
			if(minutes!= null )	
			{
				duration_textview.setText(minutes + " 分钟");
			}
			else
			{
				duration_textview.setText("0 分钟");
			}
		}
		else
		{
			duration_textview.setText("0 分钟");
		}
		
		
		if(selor != null)
		{
			if(selor != null )	
			{
				registration_time_textview.setText(selor.getRegisterTime());
			}
			else{
				registration_time_textview.setText("");
			}
		}
		else{
			registration_time_textview.setText("");
		}
		
		
		
		if(selor != null)
		{
			if(selor.getRegisterTime() != null )	
			{
				recently_landed_textview.setText(selor.getLoginTime());
			}
			else{
				recently_landed_textview.setText("");
			}
		}
		else{
			recently_landed_textview.setText("");
		}
		
	}
	
	/**
	 * A missing open-service flag and a missing all-day flag both count as true, so a counselor
	 * with no settings shows all-day service. When the service is not all day, empty bounds fall
	 * back to "00:00" and "23:59".
	 */
	private String getServiceTimeStr()
	{
		
		boolean serviceStatus = true;
		boolean isOPenAllDay = true;
		
		if(selor.getIsOpenService() != null)
		{
			serviceStatus = selor.getIsOpenService();
		}
		
		if(selor.getIsAllDay() != null)
		{
			isOPenAllDay = selor.getIsAllDay();
		}
		
		String ret;
		
		if(serviceStatus)
		{
			if(isOPenAllDay)
			{
				ret = "全天服务";
			}
			else
			{
				String endTime = selor.getServiceEndTime();
				String beginTime = selor.getServiceStartTime();								
				if(Tools.isEmpty(beginTime))
				{
					beginTime = "00:00";
				}
				
				if(Tools.isEmpty(endTime))
				{
					endTime = "23:59";
				}
				// The times are compared as strings, which orders zero-padded "HH:mm" values like
				// times. For example, 09:00 and 18:00 use turnover9, while 22:00 and 06:00, or
				// equal bounds, use turnover8.
				if(beginTime.compareTo(endTime) < 0)
					ret = "" +  LogUtils.getStringToHtml(ActivityCounselorDetail.this, R.string.turnover9, beginTime,endTime);
				else
					ret = "" +  LogUtils.getStringToHtml(ActivityCounselorDetail.this, R.string.turnover8, beginTime,endTime);
			}
				
		}
		else
		{
			ret = "暂不提供服务";
		}
	
		return ret;
		
	}
	/**
	 * Returns the difference in calendar years between now and the parsed birthday. Month and day
	 * are ignored.
	 */
	private int getAge(String birthday)
	{
		if(!Tools.isEmpty(birthday))
		{
			Date date=new Date();
			try {
				Date oldDate=dateFormat.parse(birthday);
				// Date.getYear counts years from 1900, so the offsets cancel out in the
				// subtraction. A birthday late in a year still counts as a full year as soon as
				// the calendar year changes.
				return date.getYear()-oldDate.getYear();
			} catch (ParseException e) {
				e.printStackTrace();				
			}
		}
		// Reached when the birthday is empty or fails to parse. The parse error is only printed.
		return 18;
	}
	
	
	// MARK -- 底部专用方法
	private void openAlertDialog(final int type) {// 0 正常拨打电话 1 不在线 2 余额不足
		// The dialog is shown before its views are filled in. The views belong to the inflated
		// layout, so setting them afterwards still changes what is displayed.
		final AlertDialog dialog =  new AlertDialog.Builder(this).create();
		View view =LayoutInflater.from(this).inflate(R.layout.dialogd, null);
		dialog.setView(view);
		dialog.show();
		if(type == 0)
		{
			TextView title = (TextView)view.findViewById(R.id.title);
			title.setText("温馨提示");
			TextView txtchgedpay = (TextView) view.findViewById(R.id.txtchgedpay);
			txtchgedpay.setText(LogUtils.getStringToHtml(ActivityCounselorDetail.this, R.string.turnover7, selor.getNickName(),selor.getPrice()));
		}
		else if(type == 1)
		{
			TextView title = (TextView)view.findViewById(R.id.title);
			title.setText("温馨提示");
			TextView txtchgedpay = (TextView) view.findViewById(R.id.txtchgedpay);
			txtchgedpay.setText("对不起，您拨打的专家不在线！");
			
		}
		else if(type == 2)
		{
			TextView title = (TextView)view.findViewById(R.id.title);
			title.setText("温馨提示");
			TextView txtchgedpay = (TextView) view.findViewById(R.id.txtchgedpay);
			txtchgedpay.setText("对不起，您的账户余额不足！");
		}
		Button btnOk =(Button) view.findViewById(R.id.btnok);
		btnOk.setText("确定");
		Button btnCancel = (Button)view.findViewById(R.id.btncancel);
		// Only the type 0 dialog, which confirms the call, offers a cancel button. The other types
		// only inform the user.
		if(type ==0)
			btnCancel.setVisibility(View.VISIBLE);
		else if(type == 1)
			btnCancel.setVisibility(View.GONE);
		else if(type == 2)
			btnCancel.setVisibility(View.GONE);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type==0){
					dialog.cancel();
					// The order matters here. The popup must exist before setCallingState writes
					// into its views, and the request callback updates those same views.
					makePopupWindow_calling(phone_call_login);
					setCallingState(CALLING_CALL, "");
					launchMakeCallRequestRequest();
				}else{
					dialog.cancel();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	
	
	
	
	private MakeCallRequest makeCallRequest = null;
	private MakeCallRequest.CallIdResponse callIdResponse;
	private String callid;
	
	/**
	 * 拨打电话请求
	 */
	
	private void launchMakeCallRequestRequest() {
		// The counselor's id goes first and the calling user's id second, followed by two fixed
		// "1" arguments.
		makeCallRequest = new MakeCallRequest("" + selor.getUserId(),
				"" + AppContext.user.getUserId(), "1", "1");

		makeCallRequest.StartRequest(new IResponseListener() {
			@Override
			public void onRequestComplete(BaseResponse response) {

				if (response.isSuccess() && (response.getData() != null)
						&& (response.getData() instanceof MakeCallRequest.CallIdResponse)) {
					makeCallRequest = null;
					callIdResponse = (MakeCallRequest.CallIdResponse) response.getData();
					 // The call id is kept so that onResume, after the user comes back from the
					 // call, can fetch the call record.
					 callid=callIdResponse.getCallId();
					setCallingState(CALLING_SUC, "");
					AppContext.handler.postDelayed(new Runnable() {

						@Override
						public void run() {
						}
					}, 1000);

				} else {

					// On failure the popup shows the server's message as the result text.
					// makeCallRequest is not cleared on this path.
					setCallingState(CALLING_FAIL, response.getMsg());
					AppContext.handler.postDelayed(new Runnable() {

						@Override
						public void run() {
						}
					}, 1000);
				}
			}
		});
	}
	
	/**
	 * Sends a broadcast with the action "Update_UI_SELOR" and no extras. Receivers learn only that
	 * a follow state changed.
	 */
	private void informRefresh(){
		Intent br = new Intent();
		br.setAction("Update_UI_SELOR");
		Log.v("ActivityLinKman", "informRefresh called!!!!!!!!!");
		sendBroadcast(br);  
	}
	
	
	/**
	 * Writes the counselor's nickname and a status into the popup views. It requires that
	 * makePopupWindow_calling has already run, because those view fields are set only there.
	 * Unknown states change nothing.
	 */
	public void setCallingState(int state, String tip) {
		switch (state) {

		case CALLING_CALL:
			if (selor != null) {

				tv_calling_name.setText(selor.getNickName());
				tv_calling_state.setText(R.string.call_establishing);
				tv_calling_result.setText(R.string.call_infobeforestablish);
			}
			break;

		case CALLING_SUC:
			if (selor != null) {

				tv_calling_name.setText(selor.getNickName());
				tv_calling_state.setText(R.string.call_established);
				tv_calling_result.setText(R.string.call_establishedinfo);
			}
			break;
		case CALLING_FAIL:
			if (selor != null) {

				tv_calling_name.setText(selor.getNickName());
				tv_calling_state.setText(R.string.call_establishfail);
				tv_calling_result.setText(tip);
			}
			break;

		case CALLING_FINDINGRESULT:
			if (selor != null) {

				tv_calling_name.setText(selor.getNickName());
				tv_calling_state.setText(R.string.call_findingresult);
				tv_calling_result.setText(tip);
			}
			break;

		case CALLING_RESULTFINISHED:
			if (selor != null) {

				tv_calling_name.setText(selor.getNickName());
				tv_calling_state.setText(R.string.call_finished);
				tv_calling_result.setText(tip);
			}
			break;

		case CALLING_RESULTFAIL:
			if (selor != null) {

				tv_calling_name.setText(selor.getNickName());
				tv_calling_state.setText(R.string.call_findingresultfail);
				tv_calling_result.setText(tip);
			}
			break;
		}
	}
	
	private Button popwindow_calling_btn;

	private PopupWindow mPopupWindow;
	private TextView titleTextView;

	private GetCallDetailRequest.CallResponse callResponse;

	private ImageButton titlebar_text_return;
	

	/**
	 * Builds a new full-screen popup each time it is called, and points the popup and tv_calling_*
	 * fields at the new views. The popup's cancel button is routed to this activity's onClick.
	 */
	private void makePopupWindow_calling(View parent) {
		LayoutInflater mInflater = (LayoutInflater) ActivityCounselorDetail.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.popwindow_calling, null);
		mPopupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);

		// Shown at offset 0,0 from the top-left corner with MATCH_PARENT size, so it covers the
		// whole window. The animation style is set afterwards and applied by update().
		mPopupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);
		mPopupWindow.setAnimationStyle(R.style.popupAnimation);
		mPopupWindow.update();
		// This is the popup's own title view, separate from titlebar_textview_title on the page.
		// The call detail callback later changes its text.
		titleTextView = (TextView) view.findViewById(R.id.titlebar_textview_title);
		titleTextView.setText("您正在拨打电话");
		popwindow_calling_btn = (Button) view
				.findViewById(R.id.popwindow_calling_btn);
		popwindow_calling_btn.setOnClickListener(this);
		iv_calling_head = (CircleImageView) view
				.findViewById(R.id.popwindow_calling_headview);
		tv_calling_name = (TextView) view
				.findViewById(R.id.popwindow_calling_nickname);
		tv_calling_state = (TextView) view
				.findViewById(R.id.popwindow_calling_state);
		tv_calling_result = (TextView) view
				.findViewById(R.id.popwindow_calling_result);

		ImageLoader.getInstance().displayImage(
				WellaRaUserRequestData.URL_BASE
						+ "getFile.action?dir=picDir&file="
						+ selor.getHeadImgUrl(), iv_calling_head,
				AppContext.getInstance().options);

	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.add_remove_img:
			// The tag is null until the follow lookup or an add or remove request succeeds, so
			// taps before then are ignored.
			if(add_remove_img.getTag()!=null){
				boolean tagBool = (Boolean) add_remove_img.getTag();
				if (tagBool) {
					launchAddCareRequest("" + AppContext.user.getUserId(), "" + selor.getUserId(), "false");//添加到知心顾问
	
				} else {
					launchRemoveRequest("" + AppContext.user.getUserId(), "" + selor.getUserId(), "false");//删除关注
				}
			}
			break;
		case R.id.popwindow_calling_btn:// 取消拨打电话
			// Only closes the popup. A call request or call detail fetch that is still running is
			// not stopped.
			if (mPopupWindow!= null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		case R.id.layout1:
			layout1.setVisibility(View.GONE);
			break;
			
		case R.id.phone_call_login:
			// The current time is formatted as "HH:mm" so it has the same form as the stored
			// service bounds.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			String time = formatter.format(new java.util.Date());
			  
			// Checks run in this order: balance covers at least one price unit, then service open,
			// then all day. A 00:00–23:59 range counts as all day. Otherwise the current time must
			// fall inside the range. A closed service gets the same "not online" dialog as being
			// outside the hours. A missing price leaves that check to the server; a missing flag
			// counts as true and a missing bound as the day's start or end, as getServiceTimeStr
			// shows them.
			String beginTime = Tools.isEmpty(selor.getServiceStartTime()) ? "00:00" : selor.getServiceStartTime();
			String endTime = Tools.isEmpty(selor.getServiceEndTime()) ? "23:59" : selor.getServiceEndTime();
			if (selor.getPrice() == null || selor.getPrice() <= AppContext.user.getBalance()) {
				if (selor.getIsOpenService() == null || selor.getIsOpenService()) {
					if (selor.getIsAllDay() == null || selor.getIsAllDay()) {
						openAlertDialog(0);
					} else {
						if (beginTime.equals("00:00")&& endTime.equals("23:59")) {
							openAlertDialog(0);
						} else {
							if (LogUtils.isInDates(time, beginTime, endTime)) {
								openAlertDialog(0);
							} else {
								openAlertDialog(1);
							}
						}
					}
				} else {
					openAlertDialog(1);
				}
			} else {
				openAlertDialog(2);
			}
			break;
		
		case R.id.left_btn:
			exit();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The gallery is rebuilt on each resume, including the first one after onCreate.
		refreshGallery();
		
		// A call id is present only after a successful make-call reply that has not yet been
		// followed by a call detail fetch. Returning from the call therefore triggers exactly one
		// lookup.
		if(callid!=null&&callid.length()>0){
			setCallingState(CALLING_FINDINGRESULT, "请稍后...");
			// A new popup is built only when an earlier one exists and has been dismissed. The
			// status written just before lands in the previous popup's views.
			if(mPopupWindow!= null && (!mPopupWindow.isShowing()))
				makePopupWindow_calling(phone_call_login);
			// Waits one second before asking for the call record, then passes the stored call id
			// to the fetch.
			AppContext.handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					launchGetCallDetailRequest(callid);
				}
			}, 1000);	
		}
	}
	private void gotoGalleryDetail()
	{		
		// Passes the whole counselor and the tapped position to the preview screen.
		Intent i = new Intent(ActivityCounselorDetail.this,ImagePreviewActivity.class);
		i.putExtra("counselor", selor);
		i.putExtra("requestType", requestType);
		startActivity(i);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	
	
	//返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled through exit so that the same fade transition is used. Returning false
		// stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	//关闭页面
	public void exit() {
		// Dismisses the app-wide progress dialog, if one exists, before finishing, so it does not
		// outlive this page.
		if(AppContext.progressDialog!=null){
			AppContext.progressDialog.dismiss();
		}
		finish();
		this.overridePendingTransition(R.anim.fade, R.anim.hold);
	}


	
	
}
