/*
 * Builds a counselor search filter and opens ActivitySearch with it. The problem, sex, price and
 * service-time pickers are single-choice dialogs that store an index and a label, while the city
 * comes back from ChooseCityActivity through onActivityResult. Each index points into parallel
 * arrays, so a label and the value sent for it are linked only by position. doSearch turns the
 * current indexes into Intent extras and sends null for every choice left at "不限". A checkbox
 * keeps one flag in the "save" preferences file, and both the back key and the return button leave
 * through exit.
 */
package com.wellara.user.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.util.Tools;
import com.wellara.user.R;
import com.wellara.user.model.Search;
import com.wellara.user.requests.SearchCounselorsRequest;
import com.wellara.user.widget.ArrowView;

public class ActivityLayoutScreening extends RootActivity implements
		View.OnClickListener {
	private EditText problem_category_sinnper;// 问题类别
	private EditText sex_sinnper;// 性别
	private EditText address_sinnper;// 城市
	private EditText price_sinnper;// 价格范围
	private ArrowView arrow;
	private TextView titlebar_textview_title;
	private ImageButton titlebar_btn_return;
	private String sex = "不限";
	private String problem = "不限";
	private String price = "不限";
	private String online = "不限";
	private String userId = null;
	private EditText whether_online_edittext;// 是否在服务时间
	/**
	 * Index 0 means no filter; for any other index doSearch sends the label text itself as
	 * questionType, so these strings are the values the search receives.
	 */
	String[] problemTypes = new String[] { "不限", "情绪性格", "家庭关系", "孩子教育", "职场人际",
			"个人成长", "性心理", "心理疾病", "恋爱婚姻" };
	/**
	 * Set only by the problem dialog; stays 0 until the user picks something else.
	 */
	int problemChoice = 0;

	String[] sexNames = { "不限", "男", "女" };
	/**
	 * Index-aligned with sexNames. Only indexes 1 and 2 are ever sent, as "0" for 男 and "1" for 女.
	 * The -1 at index 0 is never read because doSearch skips sexChoice == 0.
	 */
	int[] sexes = { -1, 0, 1 };
	int sexChoice = 0;
	String[] priceRanges = { "不限", "1-1.99 元/分钟", "2-4.99 元/分钟", "5-9.99 元/分钟",
			"10-19.99 元/分钟", "20-50 元/分钟" };
	// 每个价格选项对应的最低价和最高价，按 [min, max] 成对排列
	double[] prices = new double[]{0,0,1,1.99,2,4.99,5,9.99,10,19.99,20,50};
	/**
	 * Index into priceRanges. Its bounds sit at prices[priceChoice*2] and prices[priceChoice*2+1],
	 * so priceRanges and prices must change together.
	 */
	int priceChoice = 0;
	String[] onlineStates = { "不限", "在服务时间", "不在服务时间" };
	/**
	 * Index-aligned with onlineStates. Both "不限" and "不在服务时间" map to false, so ActivitySearch
	 * gets the same isPresence for either.
	 */
	boolean[] presences = {false,true,false};
	int onlineChoice = 0;
	/**
	 * Holds the display name returned by ChooseCityActivity; doSearch compares it by value with
	 * "不限" to decide whether to send a location.
	 */
	String city = "不限";
	private Button whether_online_btn;// 搜索按钮
	private Search search;
	private EditText inputdate_edittext;// 输入用户id
	private CheckBox save_checkbox;
	private SharedPreferences sp;
	private Boolean ischecked;
	private SearchCounselorsRequest searchCounselorsRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_screening);

		initView();
	}

	private void initView() {

		titlebar_btn_return = (ImageButton) findViewById(R.id.left_btn);
		titlebar_btn_return.setVisibility(View.VISIBLE);
		titlebar_btn_return.setOnClickListener(this);

		titlebar_textview_title = (TextView) findViewById(R.id.titlebar_textview_title);
		String strTitle = getIntent().getStringExtra("title");
		titlebar_textview_title.setText(strTitle);

		problem_category_sinnper = (EditText) findViewById(R.id.problem_category_sinnper);
		// Each picker field gets its own ArrowView as a right-hand drawable; the arrow field is
		// overwritten each time, so after initView it refers to the one built for
		// whether_online_edittext.
		arrow = new ArrowView(this, null, problem_category_sinnper);
		problem_category_sinnper.setCompoundDrawables(null, null,
				arrow.getDrawable(), null);
		problem_category_sinnper.setOnClickListener(this);

		sex_sinnper = (EditText) findViewById(R.id.sex_sinnper);
		arrow = new ArrowView(this, null, sex_sinnper);
		sex_sinnper.setCompoundDrawables(null, null, arrow.getDrawable(), null);
		sex_sinnper.setOnClickListener(this);

		address_sinnper = (EditText) findViewById(R.id.address_sinnper);
		arrow = new ArrowView(this, null, address_sinnper);
		address_sinnper
				.setCompoundDrawables(null, null, arrow.getDrawable(), null);
		address_sinnper.setOnClickListener(this);

		price_sinnper = (EditText) findViewById(R.id.price_sinnper);
		arrow = new ArrowView(this, null, price_sinnper);
		price_sinnper.setCompoundDrawables(null, null, arrow.getDrawable(),
				null);
		price_sinnper.setOnClickListener(this);

		whether_online_edittext = (EditText)findViewById(R.id.whether_online_edittext);
		arrow = new ArrowView(this,null,whether_online_edittext);
		whether_online_edittext.setCompoundDrawables(null,null,arrow.getDrawable(),null);
		whether_online_edittext.setOnClickListener(this);

		// Free-text counselor id; doSearch reads it directly, with no picker.
		inputdate_edittext = (EditText) findViewById(R.id.inputdate_edittext);

		whether_online_btn = (Button) findViewById(R.id.whether_online_btn);
		whether_online_btn.setOnClickListener(this);
		// Holds only the checkbox flag in this class, under the key "isChecked".
		sp = getSharedPreferences("save", MODE_PRIVATE);

		save_checkbox = (CheckBox) findViewById(R.id.save_checkbox);

		save_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking stores true, but unchecking clears the whole "save" file, so
						// any other key kept in that file is removed as well.
						if (isChecked) {
							SharedPreferences.Editor ed = sp.edit();
							ed.putBoolean("isChecked", isChecked);
							ed.commit();
						} else {
							sp.edit().clear().commit();
						}
					}
				});
		// The listener is attached before this, so if setChecked changes the box state it fires
		// and writes the same value back.
		ischecked = sp.getBoolean("isChecked", false);
		save_checkbox.setChecked(ischecked);
		save_checkbox.setTag(ischecked);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.problem_category_sinnper:// 问题类别
			// The dialog always opens with item 0 highlighted; picking an item closes it and
			// stores both the index and the label, while 取消 leaves the previous choice untouched.
			new AlertDialog.Builder(this).setTitle("选择问题类别")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(problemTypes, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									problemChoice = which;
									problem = problemTypes[problemChoice];
									problem_category_sinnper.setText(problem);
								}
							})
					.setNeutralButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
			break;

		case R.id.sex_sinnper:// 性别选择
			new AlertDialog.Builder(this).setTitle("选择性别")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(sexNames, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// sexChoice is what doSearch reads; sex only feeds the visible
									// text.
									sexChoice = which;
									sex = sexNames[sexChoice];
									sex_sinnper.setText(sex);
								}
							})
					.setNeutralButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
			break;


		case R.id.address_sinnper:// 输入城市
			// The city picker is a separate screen; request code 0 is the one onActivityResult
			// checks for.
			Intent intent = new Intent(this,
					ChooseCityActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// setFlags replaces the whole flag set, so only FLAG_ACTIVITY_CLEAR_TOP remains on the
			// Intent after this line.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("type", "4");
			
			startActivityForResult(intent, 0);

			overridePendingTransition(R.anim.in_from_bottom, R.anim.out_staying);
			break;

		case R.id.price_sinnper:// 选择价格范围
			new AlertDialog.Builder(this).setTitle("选择价格范围")//
					.setIcon(android.R.drawable.ic_dialog_info)//
					.setSingleChoiceItems(priceRanges, 0,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// priceChoice selects the pair prices[priceChoice*2] and
									// prices[priceChoice*2+1] in doSearch.
									priceChoice = which;
									price = priceRanges[priceChoice];

									price_sinnper.setText(price);
								}
							})//
					.setNeutralButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();

			break;
			
        case R.id.whether_online_edittext://是否在服务时间
        	// These labels only show in the dialog. The chosen index is read from onlineStates and
        	// presences, so all three arrays must keep the same order.
        	String[] onlineItems = new String[]{"不限","在服务时间","不在服务时间"};
        	new AlertDialog.Builder(this)
        	.setTitle("选择服务时间")
        	.setIcon(android.R.drawable.ic_dialog_info)//
        	.setSingleChoiceItems(onlineItems,0,new DialogInterface.OnClickListener(){

        		public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The index feeds presences in doSearch; online only changes the field text.
					onlineChoice = which;
					online = onlineStates[onlineChoice];
					whether_online_edittext.setText(online);
					
					
				}
			})
			.setNeutralButton("取消", new DialogInterface.OnClickListener(){

		       public void onClick(DialogInterface dialog, int which) {
						
				   dialog.dismiss();
					
				}}).create().show();
			break;

		case R.id.whether_online_btn://搜索
			doSearch();
			
			break;

		case R.id.left_btn:// 返回
			exit();
			break;
		}
	}
	/**
	 * resultCode is not checked, so any returned Intent sets the city from its "displayName"
	 * extra; a null Intent keeps the previous city.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (data != null) {
				city = data.getStringExtra("displayName");
				address_sinnper.setText(city);
			}
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through exit so that closing uses the same fade animation as the return
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	// 关闭
	public void exit() {
		this.finish();
		// Called after finish so the closing transition uses fade/hold instead of the default
		// animation.
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	// 按选择的条件跳转到搜索结果
	private void doSearch() {
		// A local variable; the userId field of the class is not touched here. The typed text is
		// sent unchanged when Tools.isEmpty reports it non-empty, otherwise null.
		String userId = null;

		if (!Tools.isEmpty(inputdate_edittext.getText().toString())) {

			userId = inputdate_edittext.getText().toString();
		}
		String questionType = null;
		// Example: problemChoice = 3 sends "孩子教育"; problemChoice = 0 leaves questionType null.
		if (problemChoice > 0){
			questionType = problemTypes[problemChoice];
		}
			
		String sex = null;
		// Example: picking 女 gives sexChoice = 2, so sexes[2] = 1 is sent as the string "1".
		if(sexChoice>0)
			sex = sexes[sexChoice]+"";
		String location = null;
		if (!city.equals("不限"))
			location = city;
		
		String minPrice = null;
		String maxPrice = null;
		
		// Example: priceChoice = 2 gives prices[4] and prices[5], sent as "2.0" and "4.99". Because
		// they are doubles, whole numbers carry a ".0".
		if (priceChoice>0){
			minPrice = prices[priceChoice*2]+"";
			maxPrice = prices[priceChoice*2+1]+"";
			
		}
		
		// Example: onlineChoice = 2 ("不在服务时间") reads presences[2] and sends false.
		boolean isPresence = presences[onlineChoice];
		
		Intent intent = new Intent(ActivityLayoutScreening.this,
				ActivitySearch.class);
		// Every String extra may be null, which marks that filter as unset for ActivitySearch;
		// isPresence is always a primitive boolean.
		intent.putExtra("userId", userId);
		intent.putExtra("location", location);
		intent.putExtra("sex", sex);
		intent.putExtra("minPrice",minPrice);
		intent.putExtra("maxPrice", maxPrice);
		intent.putExtra("questionType", questionType);
		intent.putExtra("isPresence", isPresence);
		startActivity(intent);

		overridePendingTransition(R.anim.in_from_bottom, R.anim.out_staying);
	}
}
