/*
 * Shows one counselor's profile from the Serializable "counselor" extra and lets the user follow
 * or unfollow them and place a paid call. onCreate reads the counselor, initView binds the views
 * and starts the follow-status lookup, and setData fills the profile labels; onResume rebuilds the
 * certificate gallery each time the screen returns. A call tap checks balance and service hours,
 * shows a dialog, then opens a full-screen popup and requests the call. The returned id is kept in
 * callid, and the next onResume fetches and shows that call's result. The follow icon's Boolean
 * tag is the state shared by the follow callbacks and the click handler.
 */
package com.wellara.user.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
 * All clickable views here register this activity as their listener, so every tap is routed by
 * view id through the one onClick method below.
 */
public class ActivityExpertDetail extends RootActivity implements View.OnClickListener {

    /**
     * Profile and rating labels found by id in initView; setData writes only some of them, and
     * none can be used before initView has run.
     */
    private TextView time_textview,nickname_textview,sex_textview,number_textview,rate_textview,
            integral_textview,grade_textview,phone_call_login,identity_textview,fans_textview,count_textview,more_textview,
            age_textview,sex1_textview,city_textview,kingtime_textview,aptitude_textview,certificate_number_textview,institution_textview,
            education_background_textview,profession_textview,occupation_textview,psychological_domain_textview,
            synopsis_textview,online_time_textview,duration_textview,registration_time_textview,
            recently_landed_textview,hang_phone_textview,miss_rate_textView1,level_textview, percentage_textview,percentage2_textview,
            percentage3_textview,percentage4_textview,percentage5_textview,textView1,
            registration_four_textview,registration_three_textview,registration_two_textview,registration_one_textview;
    private TextView hint_photo;
    private TextView add_remove_textview;
    private CircleImageView icon_imageview;
    private ImageView grade_imageview;
    /**
     * Follow toggle icon. Its tag holds a Boolean: true means the next tap sends an add request,
     * and false means it sends a remove request. The tag stays null until a follow lookup
     * succeeds.
     */
    private ImageView add_remove_img;
    private ImageView percentage_imageview,score_one_imageview,score_two_imageview,score_four_imageview,
            score_five_imageview,percentage2_imageview,percentage3_imageview,percentage4_imageview,percentage5_imageview;
    private ImageView level_imageview;

    private LinearLayout layout1;

    private ImageButton titlebar_text_return;
    private TextView titlebar_textview_title;
    private TextView score_five_textview;
    private DisplayImageOptions options;
    private TextView titleTextView;
    /**
     * Counselor shown on this screen, read from the intent in onCreate and passed on to
     * ImagePreviewActivity; most methods dereference it directly, so they need the extra to be
     * present.
     */
    private Counselor selor;
    /**
     * Id of the call started by the last successful make-call response. A non-empty value makes
     * onResume show the popup and fetch call details. The detail callback sets it back to null, so
     * each call's result is looked up once.
     */
    private String callid;
    private MakeCallRequest makeCallRequest=null;
    private MakeCallRequest.CallIdResponse callIdResponse;
    private GetCallDetailRequest.CallResponse callResponse;
    /**
     * Views inside the calling popup. makePopupWindow_calling assigns them anew each time it
     * inflates the popup, so they stay null until the first popup is built.
     */
    private Button popwindow_calling_btn;
    private CircleImageView iv_calling_head;
    private TextView tv_calling_name,tv_calling_state,tv_calling_result;
    private PopupWindow mPopupWindow;    // 定义弹出窗口
    private GetCallDetailRequest getCallDetailRequest;

    /**
     * States accepted by setCallingState. Each one picks a state string resource; the last four
     * also show the caller's tip text, while CALLING_CALL and CALLING_SUC use fixed resources
     * instead.
     */
    private static final int CALLING_CALL = 0;
    private static final int CALLING_SUC = 1;
    private static final int CALLING_FAIL = 2;
    private static final int CALLING_FINDINGRESULT = 3;
    private static final int CALLING_RESULTFINISHED = 4;
    private static final int CALLING_RESULTFAIL = 5;

    private ListView advisory_listview;

    private AlignLeftGallery photo_album_gallery;
    /**
     * Backing list shared with albumAdapter. It is only cleared and refilled in place, never
     * replaced, so the adapter built in initView keeps seeing the current URLs.
     */
    private List<String> albumUrlList;

    /**
     * Position of the last tapped gallery image, passed to ImagePreviewActivity under the
     * "requestType" key.
     */
    private int requestType;

    private ImageAdapter albumAdapter;
    private AddCareRequest addCareRequest;
    private RemoveCareRequest removeCareRequest;
    private FindCareRequest findCareRequest;
    /**
     * Follow status from the last successful lookup; the icon tag is set from it, and later add or
     * remove results update the tag directly.
     */
    private Boolean isCared;
    private FindCareRequest.BoolResponse careResponse;

    /**
     * Year-month-day pattern used by getAge to parse birthdays.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The list is created here, before onCreate, so the adapter built in initView and later
     * refreshGallery calls share one instance.
     */
    public ActivityExpertDetail() {
        super();
        albumUrlList = new ArrayList<String>();
    }

    /**
     * The order matters here. selor must be read before initView, because initView sends the
     * follow lookup with the counselor's id. initView must run before setData, because setData
     * writes to the views it binds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_detail);
        selor = (Counselor)getIntent().getSerializableExtra("counselor");
        initView();
        setData();
    }

    /**
     * Re-parses the counselor's certificate image JSON on every resume, hides the gallery when no
     * URL results and redraws the adapter; if the JSON is empty, buildImageUrls returns early and
     * the list keeps its earlier contents.
     */
    private void refreshGallery() {
        buildImageUrls(selor.getCertificateImgUrls(), albumUrlList);
        if(albumUrlList.size() == 0) {
            photo_album_gallery.setVisibility(View.GONE);
        } else {
            photo_album_gallery.setVisibility(View.VISIBLE);
        }
        albumAdapter.notifyDataSetChanged();
    }

    /**
     * 把Json字符串转换成图片URL
     *
     * @param json 待转换的Json字符串
     * @param urlList 存放图片URL的集合
     */
    private void buildImageUrls(String json, List<String> urlList) {
        // An empty JSON string or null list returns before the clear, leaving urlList as it was.
        if(Tools.isEmpty(json) || urlList == null) return;
        urlList.clear();
        // Gson maps the JSON onto StringListResponse; a null result or empty string list leaves
        // urlList empty after the clear above.
        StringListResponse res = GlobalGSon.getInstance().fromJson(json, StringListResponse.class);
        if(res != null && res.getStringList() != null && res.getStringList().size() > 0) {
            urlList.addAll(res.getStringList());
        }
    }

    /**
     * Asks the server to follow the counselor. On success it shows the notice layout1 with the
     * followed text, switches the icon to the delete image and sets the tag to false so the next
     * tap removes, then broadcasts a refresh. On failure it toasts the server message and leaves
     * icon and tag unchanged.
     */
    private void launchAddCareRequest(String userId, String counselorId, String isCounselorCare) {
        addCareRequest = new AddCareRequest(userId,counselorId,isCounselorCare);
        addCareRequest.StartRequest(new IResponseListener() {

            @Override
            public void onRequestComplete(BaseResponse response) {
                // The request field is dropped in every outcome, success or failure.
                addCareRequest = null;
                if(response.isSuccess()){
                    layout1.setVisibility(View.VISIBLE);
                    textView1.setText("已关注");
                    add_remove_img.setImageResource(R.drawable.icon_delete_state);
                    add_remove_img.setTag(false);
                    informRefresh();
                }
                else{
                    Toast.makeText(ActivityExpertDetail.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Mirror of launchAddCareRequest for unfollowing: on success it shows the removed notice,
     * switches the icon to the add image and sets the tag to true so the next tap follows again,
     * then broadcasts; on failure it toasts the message.
     */
    private void launchRemoveRequest(String userId,String counselorId,String isCounselorCare) {
        removeCareRequest = new RemoveCareRequest(userId,counselorId,isCounselorCare);
        removeCareRequest.StartRequest(new IResponseListener() {

            @Override
            public void onRequestComplete(BaseResponse response) {
                removeCareRequest = null;
                if(response.isSuccess()){
                    layout1.setVisibility(View.VISIBLE);
                    textView1.setText("已删除");
                    add_remove_img.setImageResource(R.drawable.icon_add_state);
                    add_remove_img.setTag(true);
                    informRefresh();
                }
                else{
                    Toast.makeText(ActivityExpertDetail.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * 发送去广播
     */
    private void informRefresh(){
        // The broadcast carries only the action "Update_UI_SELOR" and no extras, so receivers
        // learn that follow state changed but not for which counselor.
        Intent br = new Intent();
        br.setAction("Update_UI_SELOR");
        sendBroadcast(br);
    }

    /**
     * Looks up whether the current user already follows the counselor and sets the icon and its
     * tag to match. findCareRequest is cleared only on success. On failure a centered toast shows
     * the message and the tag stays as it was, null on first load, so icon taps do nothing until a
     * lookup succeeds.
     */
    private void launchFindCareRequest(String userId,String counselorId,String isCounselorCare) {
        findCareRequest = new FindCareRequest(userId,counselorId,isCounselorCare);
        findCareRequest.StartRequest(new IResponseListener() {

            @Override
            public void onRequestComplete(BaseResponse response) {
                if(response.isSuccess()&&response.getData()!=null
                        &&response.getData() instanceof FindCareRequest.BoolResponse) {
                    careResponse=(FindCareRequest.BoolResponse)response.getData();
                    isCared=careResponse.isBool();
                    findCareRequest = null;
                    if(isCared){
                        add_remove_img.setImageResource(R.drawable.icon_delete_state);
                        add_remove_img.setTag(false);
                    }else{
                        add_remove_img.setImageResource(R.drawable.icon_add_state);
                        add_remove_img.setTag(true);
                    }
                }else {
                    LogUtils.popupToastCenter(ActivityExpertDetail.this,response.getMsg());
                }
            }
        });
    }

    /**
     * Binds every view by id, registers the click listeners, starts the follow lookup and attaches
     * the album adapter. It needs a non-null selor and AppContext.user, since both ids are read
     * here.
     */
    public void initView(){
        layout1=(LinearLayout)findViewById(R.id.layout1);
        layout1.setOnClickListener(this);
        textView1=(TextView)findViewById(R.id.textView1);
        titlebar_textview_title=(TextView)findViewById(R.id.titlebar_textview_title);
        // Every branch sets the same title text, so the title does not depend on the counselor or
        // its nickname.
        if (selor!=null){
            if (selor.getNickName()!=null){
                titlebar_textview_title.setText("心理咨询师");
            }else{
                titlebar_textview_title.setText("心理咨询师");
            }
        }else{
            titlebar_textview_title.setText("心理咨询师");
        }
        titlebar_text_return=(ImageButton)findViewById(R.id.left_btn);
        titlebar_text_return.setVisibility(View.VISIBLE);
        titlebar_text_return.setOnClickListener(this);
        time_textview=(TextView)findViewById(R.id.time_textview);
        icon_imageview=(CircleImageView)findViewById(R.id.icon_imageview);
        grade_imageview=(ImageView)findViewById(R.id.grade_imageview);
        add_remove_img=(ImageView)findViewById(R.id.add_remove_img);
        // Ids are turned into strings by concatenation with "", so a null id would be sent as the
        // text "null". The lookup runs before the icon listener is set, but its result arrives
        // asynchronously anyway.
        launchFindCareRequest(AppContext.user.getUserId() + "",selor.getUserId() + "","false");
        add_remove_img.setOnClickListener(this);
        nickname_textview=(TextView)findViewById(R.id.nickname_textview);
        sex_textview=(TextView)findViewById(R.id.sex_textview);
        number_textview=(TextView)findViewById(R.id.number_textview);
        identity_textview=(TextView)findViewById(R.id.identity_textview);
        fans_textview=(TextView)findViewById(R.id.fans_textview);
        photo_album_gallery=(AlignLeftGallery)findViewById(R.id.photo_album_gallery);
        integral_textview=(TextView)findViewById(R.id.integral_textview);
        grade_textview=(TextView)findViewById(R.id.grade_textview);
        phone_call_login=(TextView)findViewById(R.id.phone_call_login);
        phone_call_login.setOnClickListener(this);
        age_textview=(TextView)findViewById(R.id.age_textview);
        sex1_textview=(TextView)findViewById(R.id.sex1_textview);
        city_textview=(TextView)findViewById(R.id.city_textview);
        kingtime_textview=(TextView)findViewById(R.id.kingtime_textview);
        aptitude_textview=(TextView)findViewById(R.id.aptitude_textview);
        certificate_number_textview=(TextView)findViewById(R.id.certificate_number_textview);
        institution_textview=(TextView)findViewById(R.id.institution_textview);
        education_background_textview=(TextView)findViewById(R.id.education_background_textview);
        profession_textview=(TextView)findViewById(R.id.profession_textview);
        occupation_textview=(TextView)findViewById(R.id.occupation_textview);
        psychological_domain_textview=(TextView)findViewById(R.id.psychological_domain_textview);
        synopsis_textview=(TextView)findViewById(R.id.synopsis_textview);
        online_time_textview=(TextView)findViewById(R.id.online_time_textview);
        duration_textview=(TextView)findViewById(R.id.duration_textview);
        registration_time_textview=(TextView)findViewById(R.id.registration_time_textview);
        recently_landed_textview=(TextView)findViewById(R.id.recently_landed_textview);
        hang_phone_textview=(TextView)findViewById(R.id.hang_phone_textview);
        miss_rate_textView1=(TextView)findViewById(R.id.miss_rate_textView1);
        rate_textview=(TextView)findViewById(R.id.rate_textview);
        level_imageview =(ImageView)findViewById(R.id.level_imageview);
        level_textview=(TextView)findViewById(R.id.level_textview);
        count_textview=(TextView)findViewById(R.id.count_textview);
        score_five_imageview=(ImageView)findViewById(R.id.score_five_imageview);
        score_five_textview=(TextView)findViewById(R.id.score_five_textview);
        percentage_imageview=(ImageView)findViewById(R.id.percentage_imageview);
        percentage_textview=(TextView)findViewById(R.id.percentage_textview);
        score_four_imageview=(ImageView)findViewById(R.id.score_four_imageview);
        registration_four_textview=(TextView)findViewById(R.id.registration_four_textview);
        percentage2_imageview=(ImageView)findViewById(R.id.percentage2_imageview);
        percentage2_textview=(TextView)findViewById(R.id.percentage2_textview);
        registration_three_textview=(TextView)findViewById(R.id.registration_three_textview);
        percentage3_imageview=(ImageView)findViewById(R.id.percentage3_imageview);
        percentage3_textview=(TextView)findViewById(R.id.percentage3_textview);
        score_two_imageview=(ImageView)findViewById(R.id.score_two_imageview);
        registration_two_textview=(TextView)findViewById(R.id.registration_two_textview);
        percentage4_imageview=(ImageView)findViewById(R.id.percentage4_imageview);
        percentage4_textview=(TextView)findViewById(R.id.percentage4_textview);
        score_one_imageview=(ImageView)findViewById(R.id.score_one_imageview);
        registration_one_textview=(TextView)findViewById(R.id.registration_one_textview);
        percentage5_imageview=(ImageView)findViewById(R.id.percentage5_imageview);
        percentage5_textview=(TextView)findViewById(R.id.percentage5_textview);
        advisory_listview=(ListView)findViewById(R.id.advisory_listview);
        more_textview=(TextView)findViewById(R.id.more_textview);
        hint_photo = (TextView) findViewById(R.id.hint_photo);

        // The adapter starts on the still-empty shared list; refreshGallery in onResume fills it
        // and notifies the adapter.
        albumAdapter = new ImageAdapter(this, albumUrlList);
        photo_album_gallery.setAdapter(albumAdapter);
        photo_album_gallery.setOnItemClickListener(new AlignLeftGallery.IOnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // The tapped position is stored in the field and read by gotoGalleryDetail.
                requestType = position;
                gotoGalleryDetail();
            }
        });
    }

    /**
     * Writes the profile labels from selor, using fixed fallback text wherever a field or the
     * counselor is null. The service time line, the avatar and the education block read selor
     * directly, so this method still needs a non-null counselor.
     */
    public void setData(){
        time_textview.setText("服务时间："+getServiceTimeStr());
        // The avatar URL is the server base plus getFile.action with dir=picDir and the head image
        // name as the file parameter; display options come from AppContext.
        ImageLoader.getInstance().displayImage(WellaRaUserRequestData.URL_BASE
                + "getFile.action?dir=picDir&file="+selor.getHeadImgUrl(),icon_imageview, AppContext.getInstance().options);
        if (selor!=null){
            if (selor.getNickName()!=null){
                nickname_textview.setText("姓名："+selor.getNickName());
            }else{
                nickname_textview.setText("姓名：无");
            }
        }else{
            nickname_textview.setText("姓名：无");
        }
        if (selor!=null){
            if (selor.getSex()!=null){
                // A sex value of 0 shows the male marker, and any other non-null value shows the
                // female one.
                sex_textview.setText(selor.getSex()==0?"   (男)":"   (女)");
            }else{
                sex_textview.setText("保密");
            }
        }else{
            sex_textview.setText("保密");
        }
        if (selor!=null){
            if (selor.getUserId()!=null){
                // The displayed number is the user id plus 1000000; for example, id 42 shows
                // 1000042, and a missing id shows 1000000.
                Long number = 1000000+selor.getUserId();
                number_textview.setText(""+number);
            }else{
                number_textview.setText("1000000");
            }
        }else{
            number_textview.setText("1000000");
        }
        if (selor!=null){
            String identity=null;
            // Type 0 picks the counselor label and any other value picks the adviser label; a null
            // type clears the text, so the computed label is used only when the type is set.
            if (selor.getType()!=null&&selor.getType()==0){
                identity="心理咨询师";
            }else {
                identity = "知心顾问";
            }
            if (selor.getType()!=null){
                identity_textview.setText(identity);
            }else{
                identity_textview.setText("");
            }
        }else{
            identity_textview.setText("");
        }
        if (selor!=null){
            // A credit value of 0 is shown as 100, so a real zero cannot be told apart from the
            // fallback.
            if (selor.getCredits()!=0){
                integral_textview.setText(""+selor.getCredits());
            }else{
                integral_textview.setText("100");
            }
        }else{
            integral_textview.setText("100");
        }
        if (selor!=null){
            if (selor.getLevel()!=null) {
                // A null level shows 15.
                grade_textview.setText(selor.getLevel() + "级");
            }else{
                grade_textview.setText("15级");
            }
        }else{
            grade_textview.setText("15级");
        }
        if (selor!=null) {
            if (selor.getPrice()!=null){
                // The price is put into the button text per minute; for example, a price of 2
                // yields the call text followed by "(2 元/分钟)".
                phone_call_login.setText("拨打电话 (" + selor.getPrice() + " 元/分钟)");
            }else{
                phone_call_login.setText("拨打电话");
            }
        }else{
            phone_call_login.setText("拨打电话");
        }

        if (selor!=null){
            if (selor.getBirthDay()!=null){
                age_textview.setText("年龄："+getAge(selor.getBirthDay())+"岁");
            }else{
                age_textview.setText("年龄：(保密)");
            }
        }else{
            age_textview.setText("年龄：(保密)");
        }
        // The education code is parsed as an int and mapped 0 to 5, from doctorate down to below
        // secondary vocational; for example, "3" shows the college diploma text. Other numbers
        // leave the layout's text in place, and a non-numeric code throws NumberFormatException.
        if (selor.getBachelor()!=null){
            int bachelor=Integer.parseInt(selor.getBachelor());
            if (bachelor==0){
                education_background_textview.setText("学历：博士");
            }else if (bachelor==1){
                education_background_textview.setText("学历：硕士");
            }else if (bachelor==2){
                education_background_textview.setText("学历：学士");
            }else if (bachelor==3){
                education_background_textview.setText("学历：大专");
            }else if (bachelor==4){
                education_background_textview.setText("学历：中专");
            }else if (bachelor==5){
                education_background_textview.setText("学历：中专以下");
            }

        }else{
            education_background_textview.setText("学历：无");
        }
        if (selor!=null){
            if (selor.getLocation()!=null){
                city_textview.setText("所在城市："+selor.getLocation());
            }else{
                city_textview.setText("所在城市：无");
            }
        }else{
            city_textview.setText("所在城市：无");
        }
        if (selor!=null){
            if (selor.getExperienceYear()!=null){
                // Experience codes 0 to 4 map to year ranges; for example, "2" shows 3-5 years.
                // Other numbers leave the text unchanged, and non-numeric text throws
                // NumberFormatException.
                int experienceYear=Integer.parseInt(selor.getExperienceYear());
                if (experienceYear==0){
                    kingtime_textview.setText("心理咨询从业时间：0-1年");
                }else if (experienceYear==1){
                    kingtime_textview.setText("心理咨询从业时间：1-3年");
                }else if (experienceYear==2){
                    kingtime_textview.setText("心理咨询从业时间：3-5年");
                }else if (experienceYear==3){
                    kingtime_textview.setText("心理咨询从业时间：5-10年");
                }else if (experienceYear==4){
                    kingtime_textview.setText("心理咨询从业时间：10年以上");
                }
            }else{
                kingtime_textview.setText("");
            }
        }else{
            kingtime_textview.setText("");
        }
        if (selor!=null){
            if (selor.getIntelligence()!=null){
                // Qualification "0" shows the level-two certificate and "1" the level-three one.
                // Any other string leaves the text unchanged, and a null value falls back to level
                // two.
                String intelligence=selor.getIntelligence();
                if (intelligence.equals("0")){
                    aptitude_textview.setText("专业资质：国家二级心理咨询师");
                }else if (intelligence.equals("1")){
                    aptitude_textview.setText("专业资质：国家三级心理咨询师");
                }
            }else{
                aptitude_textview.setText("专业资质：国家二级心理咨询师");
            }
        }else{
            aptitude_textview.setText("专业资质：国家二级心理咨询师");
        }
        if (selor!=null){
            if (selor.getCertificateNumber()!=null){
                certificate_number_textview.setText("证书编号："+selor.getCertificateNumber());
            }else{
                certificate_number_textview.setText("证书编号号：无");
            }
        }else{
            certificate_number_textview.setText("证书编号号：无");
        }
        if (selor!=null){
            if (selor.getMajor()!=null){
                profession_textview.setText("专业："+selor.getMajor());
            }else{
                profession_textview.setText("专业：无");
            }
        }else{
            profession_textview.setText("专业：无");
        }
        if (selor!=null){
            if (selor.getProfession()!=null){
                occupation_textview.setText("职业："+selor.getProfession());
            }else{
                occupation_textview.setText("职业：无");
            }
        }else{
            occupation_textview.setText("职业：无");
        }
        if (selor!=null){
            if (selor.getSkills()!=null){
                psychological_domain_textview.setText("特长领域："+selor.getSkills());
            }else{
                psychological_domain_textview.setText("特长领域：无");
            }
        }else{
            psychological_domain_textview.setText("特长领域：无");
        }
        if (selor!=null){
            if (selor.getSelfIntroduction()!=null){
                synopsis_textview.setText(selor.getSelfIntroduction());
            }else{
                synopsis_textview.setText("本人很懒，还没写简介！");
            }
        }else{
            synopsis_textview.setText("本人很懒，还没写简介！");
        }
        if (selor!=null){
            // String.valueOf turns the minutes into text; for example, 35 gives "35 分钟".
            String minutes=String.valueOf(selor.getCallMinutes());
            if(minutes!=null){
                duration_textview.setText(minutes + " 分钟");
            }else{
                duration_textview.setText("0 分钟");
            }
        }else{
            duration_textview.setText("0 分钟");
        }
        if (selor!=null){
            if (selor!=null){
                registration_time_textview.setText(selor.getRegisterTime());
            }else{
                registration_time_textview.setText("");
            }
        }else{
            registration_time_textview.setText("");
        }
        if (selor!=null){
            if (selor.getRegisterTime()!=null){
                recently_landed_textview.setText(selor.getLoginTime());
            }else{
                recently_landed_textview.setText("");
            }
        }else{
            recently_landed_textview.setText("");
        }
    }

    /**
     * Builds the service-time text. A null open flag or all-day flag counts as true. If service is
     * closed, the closed text is returned whatever the hours; if it is all day, the all-day text
     * is returned. Otherwise the start and end times, defaulting to 00:00 and 23:59, fill one of
     * two templates.
     */
    private String getServiceTimeStr(){
        String ret;
        boolean serviceStatus = true;
        boolean isOPenAllDay = true;
        if(selor.getIsOpenService () != null){
            serviceStatus = selor.getIsOpenService();
        }
        if(selor.getIsAllDay() != null){
            isOPenAllDay = selor.getIsAllDay();
        }
        if (serviceStatus){
            if (isOPenAllDay){
                ret =  "全天服务";
            }else{
                String endTime = selor.getServiceEndTime();
                String beginTime = selor.getServiceStartTime();
                if (Tools.isEmpty(beginTime)) {
                    beginTime = "00:00";
                }
                if (Tools.isEmpty(endTime)) {
                    endTime = "23:59";
                }
                // HH:mm strings compare correctly as text only when zero-padded. "09:00" before
                // "18:00" picks turnover9; "22:00" against "06:00", or equal times, pick
                // turnover8, the form for a window that is not start-before-end.
                if(beginTime.compareTo(endTime) < 0) {
                    ret = "" + LogUtils.getStringToHtml(this, R.string.turnover9, beginTime, endTime);
                } else {
                    ret = "" + LogUtils.getStringToHtml(this, R.string.turnover8, beginTime, endTime);
                }
            }
            return ret;
        }else{
            return "暂不提供服务";
        }
    }

    /**
     * Returns the difference in calendar years between now and the parsed birthday. Date.getYear
     * counts from 1900 on both sides, so that offset cancels. Month and day are ignored, so
     * someone whose birthday is still ahead this year is counted a year older. An empty or
     * unparsable birthday returns 18.
     */
    private int getAge(String birthday){
        if(!Tools.isEmpty(birthday)) {
            Date date = new Date();
            Date oldDate;
            try {
                oldDate = dateFormat.parse(birthday);
                return date.getYear()-oldDate.getYear();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 18;
    }

    /**
     * Shows the call dialog. Type 0 asks for confirmation with the counselor's name and price and
     * shows a cancel button; type 1 says the counselor is offline; type 2 says the balance is too
     * low. Only type 0's OK starts a call; other types and cancel just close. The content is set
     * after show() on the same inflated view, so it still appears.
     */
    private void openAlertDialog(final int type) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialogd, null);
        dialog.setView(view);
        dialog.show();
        if (type==0){
            ((TextView)view.findViewById(R.id.title)).setText("温馨提示");
            TextView txtchgedpay =(TextView) view.findViewById(R.id.txtchgedpay);
            txtchgedpay.setText(LogUtils.getStringToHtml(this, R.string.turnover7, selor.getNickName(), selor.getPrice()));
        }else if (type==1){
            ((TextView)view.findViewById(R.id.title)).setText("温馨提示");
            ((TextView)view.findViewById(R.id.txtchgedpay)).setText("对不起，您拨打的专家不在线！");
        }else if (type==2){
            ((TextView)view.findViewById(R.id.title)).setText("温馨提示");
            ((TextView)view.findViewById(R.id.txtchgedpay)).setText("对不起，您的账户余额不足！");
        }
        Button btnOk = (Button) view.findViewById(R.id.btnok);
        btnOk.setText("确定");
        Button btnCancel = (Button) view.findViewById(R.id.btncancel);
        if (type==0){
            btnCancel.setVisibility(View.VISIBLE);
        }else if(type==1){
            btnCancel.setVisibility(View.GONE);
        }else if (type==2){
            btnCancel.setVisibility(View.GONE);
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (type==0){
                    dialog.cancel();
                    // The popup must be built before setCallingState, because that method writes
                    // to the popup's text views.
                    makePopupWindow_calling(phone_call_login);
                    setCallingState(CALLING_CALL,"");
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

    /**
     * Requests a call with the counselor's id first and the user's id second, plus two fixed "1"
     * arguments. On success it stores the returned call id and shows the established state; the
     * next onResume then looks up that call's result. On failure it shows the fail state with the
     * server message. makeCallRequest is cleared only on success.
     */
    private void launchMakeCallRequestRequest() {
        makeCallRequest=new MakeCallRequest(selor.getUserId()+"",AppContext.user.getUserId()+"","1","1");
        makeCallRequest.StartRequest(new IResponseListener() {

            @Override
            public void onRequestComplete(BaseResponse response) {
                if (response.isSuccess()&&response.getData()!=null
                        &&response.getData() instanceof MakeCallRequest.CallIdResponse){
                    makeCallRequest=null;
                    callIdResponse = (MakeCallRequest.CallIdResponse) response.getData();
                    callid = callIdResponse.getCallId();
                    setCallingState(CALLING_SUC,"");
                    AppContext.handler.postDelayed(new Runnable() {
                        public void run() {

                        }
                    }, 1000);
                }else{
                    setCallingState(CALLING_FAIL, response.getMsg());
                    AppContext.handler.postDelayed(new Runnable() {
                        public void run() {

                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Writes the counselor's name, a state string and, for some states, the tip into the popup's
     * views. It needs makePopupWindow_calling to have run first, because those views are null
     * until then. A null selor or an unknown state leaves the popup unchanged.
     */
    public void setCallingState(int state,String tip){
        switch (state) {
            case CALLING_CALL:
                if (selor!=null){
                    tv_calling_name.setText(selor.getNickName());
                    tv_calling_state.setText(R.string.call_establishing);
                    tv_calling_result.setText(R.string.call_infobeforestablish);
                }
                break;
            case CALLING_SUC:
                if (selor!=null){
                    tv_calling_name.setText(selor.getNickName());
                    tv_calling_state.setText(R.string.call_established);
                    tv_calling_result.setText(R.string.call_establishedinfo);
                }
                break;
            case CALLING_FAIL:
                if (selor!=null){
                    tv_calling_name.setText(selor.getNickName());
                    tv_calling_state.setText(R.string.call_establishfail);
                    tv_calling_result.setText(tip);
                }
                break;
            case CALLING_FINDINGRESULT:
                if (selor!=null){
                    tv_calling_name.setText(selor.getNickName());
                    tv_calling_state.setText(R.string.call_findingresult);
                    tv_calling_result.setText(tip);
                }
                break;
            case CALLING_RESULTFINISHED:
                if (selor!=null){
                    tv_calling_name.setText(selor.getNickName());
                    tv_calling_state.setText(R.string.call_finished);
                    tv_calling_result.setText(tip);
                }
                break;
            case CALLING_RESULTFAIL:
                if (selor!=null){
                    tv_calling_name.setText(selor.getNickName());
                    tv_calling_state.setText(R.string.call_findingresultfail);
                    tv_calling_result.setText(tip);
                }
                break;
        }
    }

    /**
     * Inflates the calling layout into a full-screen, focusable popup shown at the top left of
     * parent's window. It rebinds the popup view fields to this new layout and loads the
     * counselor's avatar into it. Each call builds a fresh popup and replaces mPopupWindow.
     */
    @SuppressWarnings("deprecation")
    private void makePopupWindow_calling(View parent) {
//        让popupWindow加载布局文件
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popwindow_calling, null);
        mPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT );
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, 0, 0);
        // The animation style is set after showing; on a showing popup it takes effect only
        // through the update() call that follows.
        mPopupWindow.setAnimationStyle(R.style.popupAnimation);
        mPopupWindow.update();
        titleTextView=(TextView)view.findViewById(R.id.titlebar_textview_title);
        titleTextView.setText("您正在拨打电话");
        popwindow_calling_btn = (Button)view.findViewById(R.id.popwindow_calling_btn);
        // The close button routes through this activity's onClick, which dismisses mPopupWindow.
        popwindow_calling_btn.setOnClickListener(this);
        iv_calling_head =(CircleImageView)view.findViewById(R.id.popwindow_calling_headview);
        tv_calling_name = (TextView)view.findViewById(R.id.popwindow_calling_nickname);
        tv_calling_state = (TextView)view.findViewById(R.id.popwindow_calling_state);
        tv_calling_result = (TextView)view.findViewById(R.id.popwindow_calling_result);
        ImageLoader.getInstance().displayImage(WellaRaUserRequestData.URL_BASE
                + "getFile.action?dir=picDir&file=" + selor.getHeadImgUrl(),
                iv_calling_head,
                AppContext.getInstance().options);
    }

    /**
     * Opens the image preview with the tapped position and the whole counselor, using the fade
     * animation for the new screen and hold for this one.
     */
    private void gotoGalleryDetail() {
        Intent i = new Intent(this, ImagePreviewActivity.class);
        i.putExtra("requestType", requestType);
        i.putExtra("counselor", selor);
        startActivity(i);
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.left_btn:
            exit();
            break;
        case R.id.popwindow_calling_btn:
            // Dismissal is only attempted while the popup exists and is showing.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            break;
        case R.id.phone_call_login:
            // The current time in HH:mm is the same format as the service bounds, so it can be
            // tested against the window below.
            SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm");
            String time = formatter.format(new Date());
            // The balance must cover at least one minute at the counselor's price. This is checked
            // before availability, so a low balance gives dialog 2 even when the counselor is
            // offline. A missing price leaves that check to the server; a missing flag counts as
            // true and a missing bound as the day's start or end, as getServiceTimeStr shows them.
            String beginTime = Tools.isEmpty(selor.getServiceStartTime()) ? "00:00" : selor.getServiceStartTime();
            String endTime = Tools.isEmpty(selor.getServiceEndTime()) ? "23:59" : selor.getServiceEndTime();
            if (selor.getPrice() == null || selor.getPrice() <= AppContext.user.getBalance()){
                if (selor.getIsOpenService() == null || selor.getIsOpenService()){
                    if (selor.getIsAllDay() == null || selor.getIsAllDay()){
                        openAlertDialog(0);
                    }else{
                        // A window of exactly 00:00 to 23:59, including both defaults, is treated
                        // as all day without checking the current time.
                        if (beginTime.equals("00:00")&&endTime.equals("23:59")){
                            openAlertDialog(0);
                        }else{
                            // The test of the current time against the window is left to
                            // LogUtils.isInDates; the result chooses the confirm dialog or the
                            // offline dialog.
                            if (LogUtils.isInDates(time,beginTime,endTime)){
                                openAlertDialog(0);
                            }else{
                                openAlertDialog(1);
                            }
                        }
                    }
                }else{
                    openAlertDialog(1);
                }
            }else{
                openAlertDialog(2);
            }
            break;
        case R.id.layout1:
            // Tapping the follow notice hides it; the add and remove callbacks show it again.
            layout1.setVisibility(View.GONE);
            break;
        case R.id.add_remove_img:
            // A null tag means no follow status is known yet, so the tap is ignored.
            if (add_remove_img.getTag()!=null){
                boolean tagBool=(Boolean)add_remove_img.getTag();
                if (tagBool){
                    launchAddCareRequest(AppContext.user.getUserId() + "",selor.getUserId() + "","false");
                }else{
                    launchRemoveRequest(AppContext.user.getUserId() + "",selor.getUserId() + "","false");
                }
            }
            break;
        }
    }

    /**
     * Runs on every return to this screen, including the first. It refreshes the gallery, and if a
     * call id is pending it shows the waiting state. It rebuilds the popup only when a popup
     * exists but is no longer showing, then schedules the result lookup.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshGallery();

        if(callid != null && callid.length() > 0){
            setCallingState(CALLING_FINDINGRESULT,"请稍后...");
            if (mPopupWindow != null && !mPopupWindow.isShowing()) {
                makePopupWindow_calling(phone_call_login);
            }
            // The lookup waits 2000 ms, and the runnable reads the callid field when it runs, not
            // when it is posted.
            AppContext.handler.postDelayed(new Runnable() {
                public void run() {
                    launchGetCallDetailRequest(callid);
                }
            }, 2000);
        }
    }

    /**
     * Fetches the result of a call. callid is cleared first in every outcome, so later resumes do
     * not repeat the lookup. On success the call is stored in AppContext.call and saved as JSON
     * under "call" in BasePerference. The popup then shows the length and charge if both are
     * non-zero, or the unsuccessful-call text. On failure it shows the lookup-fail state with the
     * server message.
     */
    private void launchGetCallDetailRequest(String callId) {
        getCallDetailRequest = new GetCallDetailRequest(callId);
        getCallDetailRequest.StartRequest(new IResponseListener() {

            @Override
            public void onRequestComplete(BaseResponse response) {
                callid = null;
                if (response.isSuccess()&&response.getData()!=null
                        &&response.getData() instanceof GetCallDetailRequest.CallResponse){
                    getCallDetailRequest =null;
                    callResponse = (GetCallDetailRequest.CallResponse) response.getData();
                    titleTextView.setText("通话结束");
                    AppContext.call=callResponse.getCall();
                    String callJson=GlobalGSon.getInstance().toJson(callResponse.getCall());
                    BasePerference.getInstance().save("call", callJson);
                    // Both the transferred money and the call length must be non-zero; for
                    // example, a call with length 0 shows the unsuccessful text even if money was
                    // recorded.
                    if (callResponse.getCall().getTransferMoney()!=0&&callResponse.getCall().getCallLong()!=0){
                        setCallingState(CALLING_RESULTFINISHED, "" + LogUtils.getStringToHtml(ActivityExpertDetail.this, R.string.turnover10, callResponse.getCall().getCallLong(), callResponse.getCall().getTransferMoney()));
                    }else{
                        setCallingState(CALLING_RESULTFINISHED, "对不起，本次通话没有成功");
                    }
                }else{
                    setCallingState(CALLING_RESULTFAIL, response.getMsg());
                }
            }
        });
    }

    /**
     * Back is handled by exit() and reports false; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            ret = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Dismisses the app-wide progress dialog if one is set, then finishes this activity with no
     * enter animation for the screen beneath and the hold animation for this one.
     */
    public void exit() {
        if(AppContext.progressDialog != null) {
            AppContext.progressDialog.dismiss();
        }
        finish();
        overridePendingTransition(0,R.anim.hold);
    }
}
