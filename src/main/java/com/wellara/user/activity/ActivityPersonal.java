/*
 * Shows and edits the signed-in user's profile. On create it rebuilds AppContext.user from the
 * JSON saved under the preference key "user", then fills the title bar, avatar and profile rows
 * from it. Tapping a row does one of three things: nickname, introduction and city open another
 * activity for a result; sex and birthday open a dialog; the avatar opens a photo popup. Sex,
 * birthday and avatar changes go to the server through launchUpdateUserItemRequest, which on
 * success writes the value into AppContext.user, refreshes the row and saves the user JSON back. A
 * new avatar passes through the camera or gallery and then the crop activity, is written to a JPEG
 * and is posted before the field update.
 */
package com.wellara.user.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.common.json.GlobalGSon;
import com.common.perference.BasePerference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.model.User;
import com.wellara.user.requests.UpdateUserItemRequest;
import com.wellara.user.requests.WellaRaUserRequestData;
import com.wellara.user.utils.LogUtils;
import com.wellara.user.widget.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.UUID;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ActivityPersonal extends RootActivity implements OnClickListener,
		OnDateChangedListener {

	/**
	 * JPEG quality passed to Bitmap.compress for the cropped avatar; 100 is the top of its 0–100
	 * range.
	 */
	public static final int IMG_QUALITY = 100;
	/**
	 * Directory under the external storage root that holds both the camera capture and the
	 * temporary avatar JPEG.
	 */
	public static final String LOCAL_PATH = "/zhihuauser_temp/";
	public static final String PIC_THUMBNAIL = ".png";

	private TextView titlebar_textview_title;
	private ImageButton titlebar_btn_return;
	private TextView right2_btn;

	private CircleImageView personview_imageview_headview;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Placeholder shown in the birthday row when there is no user or no stored birthday.
	 */
	private String initStartDateTime = "无";
	private File userFile;
	private AlertDialog ad;
	private AlertDialog inputPswDialog;
	private View inputPswView;
	/**
	 * Holds the request in flight; it is cleared only when the server reports success.
	 */
	private UpdateUserItemRequest updateUserItemRequest;
	/**
	 * Created in onCreate; upload posts through it.
	 */
	private FinalHttp finalHttp;
	private DatePicker datePicker;
	/**
	 * Set by onDateChanged to a yyyy-MM-dd string and read by the birthday dialog's confirm
	 * button.
	 */
	private String dateTime;
	private TextView city_textview;
	private TextView nickname_textview, sex_textview, date_birth_textview,
			introduce_textview;
	private LinearLayout head_portrait_layout, nicknamee_layout, sex_layout,
			date_birth_linearlayout, introduce_linearlayout, city_layout;
	private PopupWindow mPopupWindow; // 弹出框

	/**
	 * Codes 10–13 differ from the codes 0, 1 and 2 used for nickname, introduction and city, so
	 * onActivityResult can tell every result apart.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 10;// 拍照
	private static final int PHOTO_REQUEST_CUT = 11;// 裁剪
	private static final int PHOTO_REQUEST_GALLERY = 12;// 从相册中选择
	private static final int PHOTO_GETPICFROMIMAGES = 13; // 从图库选照片中返回。
	private Button btn_takephoto; // 拍照
	private Button btn_sendFromLocal; // 从相册中选择
	private Button btn_popwindowcancel; // 取消
	private Button btn_man, btn_woman;

	private File sdcardTempFile; // 头像
	/**
	 * Fixed head.png path the camera writes into; built in initView.
	 */
	private File tempFile;

	/**
	 * Built by initMatchDateStr as year-MM-dd.
	 */
	private String mMatchDateStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);

		// Each time the screen is created, the saved user JSON replaces AppContext.user, so the
		// screen shows what updateLocalItemData last saved.
		String resStr = BasePerference.getInstance().getString("user", "");
		AppContext.user = GlobalGSon.getInstance().fromJson(resStr,User.class);

		// initView reads AppContext.user, so it has to run after the reload above.
		initView();

		finalHttp = new FinalHttp();
		// Timeout of 10000 ms, i.e. ten seconds, for the avatar upload.
		finalHttp.configTimeout(10000);
	}

	public void initView() {

		titlebar_btn_return = (ImageButton) findViewById(R.id.left_btn);
		titlebar_btn_return.setVisibility(View.VISIBLE);
		titlebar_btn_return.setOnClickListener(this);

		titlebar_textview_title = (TextView) findViewById(R.id.titlebar_textview_title);
		titlebar_textview_title.setText("个人资料");
		right2_btn = (TextView) findViewById(R.id.right2_btn);
		right2_btn.setVisibility(View.VISIBLE);
		right2_btn.setText("预览");
		right2_btn.setOnClickListener(this);

		personview_imageview_headview = (CircleImageView) findViewById(R.id.personview_imageview_headview);
		// The avatar is loaded from the server's getFile endpoint in picDir, using the stored
		// headImgUrl as the file name and the shared display options from AppContext.
		ImageLoader.getInstance().displayImage(
				WellaRaUserRequestData.URL_BASE
						+ "getFile.action?dir=picDir&file="
						+ AppContext.user.getHeadImgUrl(),
				personview_imageview_headview,
				AppContext.getInstance().options);

		nickname_textview = (TextView) findViewById(R.id.nickname_textview);
		// Each row falls back to a placeholder when the user, or that user's field, is null.
		if (AppContext.user == null) {
			nickname_textview.setHint("无");
		} else if (AppContext.user.getNickName() != null) {
			nickname_textview.setText(AppContext.user.getNickName());
		}else{
			nickname_textview.setHint("无");
		}

		sex_textview = (TextView) findViewById(R.id.sex_textview);
		if (AppContext.user == null) {
			sex_textview.setText("（性别：无）");
		} else if (AppContext.user.getSex() != null) {
			// Sex codes: 0 male, 1 female, 2 unset; any other value leaves the text from the
			// layout.
			if (AppContext.user.getSex() == 0) {
				sex_textview.setText("男");
			} else if (AppContext.user.getSex() == 1) {
				sex_textview.setText("女");
			} else if (AppContext.user.getSex() == 2) {
				sex_textview.setText("无");
			}
		} else {
			sex_textview.setText("无");
		}

		date_birth_textview = (TextView) findViewById(R.id.date_birth_textview);
		if (AppContext.user != null && AppContext.user.getBirthDay() != null) {
			date_birth_textview.setText(AppContext.user.getBirthDay());
		} else {
			date_birth_textview.setText(initStartDateTime);
		}

		introduce_textview = (TextView) findViewById(R.id.introduce_textview);
		if (AppContext.user == null) {
			introduce_textview.setText("本人很懒，还没写简介！");
		} else if (AppContext.user.getSelfIntroduction() != null) {
			introduce_textview.setText(AppContext.user.getSelfIntroduction());
		} else if (AppContext.user.getSelfIntroduction() == null) {
			introduce_textview.setText("本人很懒，还没写简介！");
		}

		city_layout = (LinearLayout) findViewById(R.id.city_layout);
		city_textview = (TextView) findViewById(R.id.city_textview);
		if (AppContext.user == null) {
			city_textview.setText("无");
		} else if (AppContext.user.getLocation() != null) {
			city_textview.setText(AppContext.user.getLocation());
		} else {
			city_textview.setText("无");
		}

		head_portrait_layout = (LinearLayout) findViewById(R.id.head_portrait_layout);
		head_portrait_layout.setOnClickListener(this);
		nicknamee_layout = (LinearLayout) findViewById(R.id.nicknamee_layout);
		nicknamee_layout.setOnClickListener(this);
		sex_layout = (LinearLayout) findViewById(R.id.sex_layout);
		sex_layout.setOnClickListener(this);
		date_birth_linearlayout = (LinearLayout) findViewById(R.id.date_birth_linearlayout);
		date_birth_linearlayout.setOnClickListener(this);
		introduce_linearlayout = (LinearLayout) findViewById(R.id.introduce_linearlayout);
		introduce_linearlayout.setOnClickListener(this);
		city_layout.setOnClickListener(this);

		// Camera output path; its parent directory is created only when the take-photo button is
		// pressed.
		tempFile = new File(Environment.getExternalStorageDirectory()
				+ LOCAL_PATH, "head.png");
	}

	/**
	 * Sends one key/value change for the given user id. On success it toasts the field label from
	 * getKey and applies the change locally through updateLocalItemData. On failure it only
	 * toasts, so the screen and the saved user keep the old value.
	 */
	private void launchUpdateUserItemRequest(String userId, final String key,
			final String value) {

		updateUserItemRequest = new UpdateUserItemRequest(userId, key, value);

		updateUserItemRequest.StartRequest(new IResponseListener() {
			@Override
			public void onRequestComplete(BaseResponse response) {
				if (response.isSuccess()) {
					updateUserItemRequest = null;
					LogUtils.popupToastCenter(ActivityPersonal.this, "修改"
							+ getKey(key) + "成功");
					updateLocalItemData(key, value);
				} else {
					LogUtils.popupToastCenter(ActivityPersonal.this, "修改"
							+ getKey(key) + "失败");
				}
			}

		});

	}

	/**
	 * Copies a change the server confirmed into AppContext.user and the matching row. It then
	 * saves the whole user as JSON under "user", the key onCreate reads. The save also runs for
	 * keys that match none of the branches.
	 */
	private void updateLocalItemData(String key, String value) {

		if (key.equals("headImgUrl")) {
			AppContext.user.setHeadImgUrl(value);

		} else if (key.equals("sex")) {
			// The value is the dialog index as text; for example "1" becomes 1 and the row shows
			// 女.
			AppContext.user.setSex(Integer.valueOf(value));
			if (AppContext.user.getSex() != null) {
				if (AppContext.user.getSex() == 0) {
					sex_textview.setText("男");
				} else if (AppContext.user.getSex() == 1) {
					sex_textview.setText("女");
				}
			}
		} else if (key.equals("birthday")) {
			AppContext.user.setBirthDay(value);
			date_birth_textview.setText(value);
		} else if (key.equals("selfIntroduction")) {
			AppContext.user.setSelfIntroduction(value);
			introduce_textview.setText(value);
		}

		String newuserStr = GlobalGSon.getInstance().toJson(AppContext.user);
		BasePerference.getInstance().save("user", newuserStr);

	}

	/**
	 * Maps a field key to the label used in toasts; any other key returns null, which the string
	 * concatenation shows as "null".
	 */
	private String getKey(String key) {
		if (key.equals("headImgUrl")) {
			return "头像";
		} else if (key.equals("sex")) {
			return "性别";
		} else if (key.equals("birthday")) {
			return "生日";
		} else {
			return null;
		}
	}

	/**
	 * Builds a full-screen popup offering take-photo, choose-from-album and cancel. The three
	 * buttons route back to this activity's onClick, and each case there dismisses the popup
	 * first.
	 */
	private void makePopupWindow(View parent) {

		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popwindow_personhead, null);
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// PopupWindow only dismisses on outside touches when it has a background drawable, so an
		// empty one is set.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		LinearLayout linearlayout_blank_personhead = (LinearLayout) view
				.findViewById(R.id.linearlayout_blank_personhead);
		linearlayout_blank_personhead.setFocusable(true);
		linearlayout_blank_personhead.setFocusableInTouchMode(true);
		// The back key pressed over the blank area closes the popup; returning false lets the
		// event continue.
		linearlayout_blank_personhead.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					mPopupWindow.dismiss();
					break;
				default:
					break;
				}
				return false;
			}
		});

		// The popup matches the parent in both sizes and is placed at top-left with zero offset,
		// so it covers the window.
		mPopupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);
		mPopupWindow.setAnimationStyle(R.style.popupAnimation);
		mPopupWindow.update();

		btn_takephoto = (Button) view.findViewById(R.id.btn_takephoto_personinfo);
		btn_sendFromLocal = (Button) view.findViewById(R.id.btn_sendfromlocal_personinfo);
		btn_popwindowcancel = (Button) view.findViewById(R.id.btn_cancel_personinfo);

		btn_takephoto.setOnClickListener(this);
		btn_sendFromLocal.setOnClickListener(this);
		btn_popwindowcancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 个人简介
		case R.id.introduce_linearlayout:
			String introduce = introduce_textview.getText().toString();
			Intent intent_introduce = new Intent(ActivityPersonal.this,
					ActivityModifyInfo.class);
			// setFlags replaces the flag set by addFlags, so only CLEAR_TOP remains.
			intent_introduce.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent_introduce.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent_introduce.putExtra("value", introduce);
			intent_introduce.putExtra("type", 1);
			// Request code 1 matches the introduction case in onActivityResult; the current text
			// travels as "value", while the nickname below uses "value1".
			startActivityForResult(intent_introduce, 1);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;

		// 头像
		case R.id.head_portrait_layout:
			makePopupWindow(v);
			break;

		// 昵称
		case R.id.nicknamee_layout:
			String currentNickname = nickname_textview.getText().toString();
			Intent intent_nickName = new Intent(ActivityPersonal.this,
					ActivityModifyInfo.class);
			intent_nickName.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent_nickName.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent_nickName.putExtra("value1", currentNickname);
			intent_nickName.putExtra("type", 0);
			startActivityForResult(intent_nickName, 0);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;

		// 性别
		case R.id.sex_layout:

			// The dialog preselects index 0 unless the stored sex is 0 or 1; a stored 2 or a null
			// keeps index 0.
			int sex = 0;

			if (AppContext.user != null && AppContext.user.getSex() != null) {
				if (AppContext.user.getSex() != 2) {
					sex = AppContext.user.getSex();
				}
			}

			new AlertDialog.Builder(ActivityPersonal.this)
					.setTitle("选择性别")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(new String[] { "男", "女" }, sex,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// The chosen list index is sent as the sex code, so the list
									// order must match codes 0 and 1.
									dialog.dismiss();

									// 向服务器提交网络请求
									launchUpdateUserItemRequest(
											AppContext.user.getUserId() + "",
											"sex", which + "");

								}
							})
					.setNeutralButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
			break;

		// 生日
		case R.id.date_birth_linearlayout:
			dateTimePicKDialog(date_birth_textview);

			break;
		// 所在地
		case R.id.city_layout:
			Intent intent_selectCity = new Intent(this,
					ChooseCityActivity.class);
			intent_selectCity
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// setFlags replaces the SINGLE_TOP flag added above, leaving only CLEAR_TOP.
			intent_selectCity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent_selectCity.putExtra("type", "0");
			startActivityForResult(intent_selectCity, 2);
			overridePendingTransition(R.anim.in_from_bottom,
					R.anim.out_staying);
			break;

		// 返回
		case R.id.left_btn:
			exit();
			break;

		// 预览
		case R.id.right2_btn:
			// The preview receives the texts as displayed, placeholders included, under the keys a
			// to d.
			String nickname = nickname_textview.getText().toString();
			String sex_s = sex_textview.getText().toString();
			String birth = date_birth_textview.getText().toString();
			String introduce_s = introduce_textview.getText().toString();
			Intent intent_meSet = new Intent(ActivityPersonal.this,
					ActivityReview.class);
			intent_meSet.putExtra("a", nickname);
			intent_meSet.putExtra("b", sex_s);
			intent_meSet.putExtra("c", birth);
			intent_meSet.putExtra("d", introduce_s);
			startActivity(intent_meSet);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;

		// 拍照
		case R.id.btn_takephoto_personinfo:
			mPopupWindow.dismiss();

			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断存储卡是否可以用，可用进行存储
			if (isHaveSDcard()) {
				// The camera writes into tempFile, so its directory has to exist before capture
				// starts.
				if (!tempFile.getParentFile().exists()) {
					tempFile.getParentFile().mkdirs();
				}
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(tempFile));
				startActivityForResult(intentFromCapture,
						PHOTO_REQUEST_TAKEPHOTO);
			} else {
				LogUtils.popupToastCenter(this, "未知存储卡的设备");
			}

			break;

		// 从相册中选择
		case R.id.btn_sendfromlocal_personinfo:
			mPopupWindow.dismiss();

			// The picked image comes back as a content URI, which the PHOTO_GETPICFROMIMAGES case
			// sends on to crop.
			Intent intentpic = new Intent(Intent.ACTION_PICK, null);
			intentpic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intentpic, PHOTO_GETPICFROMIMAGES);
			break;

		// 取消
		case R.id.btn_cancel_personinfo:
			mPopupWindow.dismiss();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The nickname, introduction and city results only update the row text here; no server
		// request is made for them.
		super.onActivityResult(requestCode, resultCode, data);

		Bundle bundle = null;

		switch (requestCode) {

		// 接收修改昵称的反馈信息
		case 0:
			if (data != null) {
				String nickname = data.getStringExtra("value");
				nickname_textview.setText(nickname);
			}
			break;
		// 修改个人简介
		case 1:
			if (data != null) {
				String info = data.getStringExtra("value");
				introduce_textview.setText(info);
			}
			break;

		// 所在地
		case 2:
			if (data != null) {
				String city = data.getStringExtra("displayName");
				city_textview.setText(city);
			}
			break;

		// 调用拍照传过来的值
		case PHOTO_REQUEST_TAKEPHOTO:
			// The camera wrote the full image to tempFile through EXTRA_OUTPUT, so the crop reads
			// that file and the returned intent is not used. A cancelled capture wrote nothing.
			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(tempFile));
			}
			break;
		// 调用剪裁
		case PHOTO_REQUEST_CUT:
			// The crop returns the bitmap inline because startPhotoZoom asks for return-data; it
			// is 168 by 168 pixels.
			if (data != null) {
				bundle = data.getExtras();
				if (bundle != null) {
					Bitmap photo = bundle.getParcelable("data");
					if (photo != null) {
						// 显示图片控件并且显示图片
						personview_imageview_headview
								.setImageBitmap(photo);

						// A random UUID name keeps temporary files apart and also becomes the form
						// field name in upload.
						String picName = UUID.randomUUID() + ".jpg";
						userFile = new File(Environment
								.getExternalStorageDirectory()
								+ LOCAL_PATH, picName);
						// The delete only runs when a file with this name already exists and is
						// writable.
						if (userFile.exists() && userFile.canWrite()) {
							userFile.delete();
						}
						try {

							if (!userFile.getParentFile().exists()) {
								userFile.getParentFile().mkdirs();
							}
							userFile.createNewFile();

						} catch (IOException e) {
							e.printStackTrace();
						}

						try {
							FileOutputStream fos = new FileOutputStream(
									userFile);
							// Writes the cropped bitmap as a JPEG at IMG_QUALITY into userFile,
							// which upload then posts.
							photo.compress(Bitmap.CompressFormat.JPEG,
									IMG_QUALITY, fos);
							upload(userFile, picName);
							if (userFile != null && userFile.exists()) {
								userFile.delete();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

					}
				}
			}

			break;
		// 从图库选择后裁剪
		case PHOTO_GETPICFROMIMAGES:
			// A cancelled pick returns no data, so the method returns early without starting a
			// crop.
			if (data == null) {
				return;
			}
			startPhotoZoom(data.getData());
			break;
		default:
			break;
		}
	}

	// 上传图片
	private void upload(File file, String picName) {
		// Posts the file as a form field named picName to UploadFileServlet. On success the body
		// is parsed as a BaseResponse, and its data, cast to String, becomes the new headImgUrl
		// through launchUpdateUserItemRequest.
		try {
			AjaxParams params = new AjaxParams();
			params.put(picName, file);
			String url = WellaRaUserRequestData.URL_BASE
					+ "UploadFileServlet?fileType=jpg";
			finalHttp.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Both the failure and success callbacks delete userFile if it is still
					// present.
					if (userFile != null && userFile.exists()) {
						userFile.delete();
					}
					Toast.makeText(ActivityPersonal.this, "上传头像failure",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				// 上传成功后将用户信息修改发送到服务器上
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (userFile != null && userFile.exists()) {
						userFile.delete();
					}
					// An empty body, a null parse result or a non-success response gives no toast
					// and no field update; parse errors are caught and printed.
					if (!TextUtils.isEmpty(t)) {
						try {
							BaseResponse response = GlobalGSon.getInstance()
									.fromJson(t, BaseResponse.class);
							if (response != null) {
								if (response.isSuccess()) {
									LogUtils.popupToastCenter(
											ActivityPersonal.this, "上传成功");
									launchUpdateUserItemRequest(
											AppContext.user.getUserId() + "",
											"headImgUrl",
											(String) response.getData());
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 弹出日期时间选择框方法
	 * 
	 * @param inputDate
	 *            :为需要设置的日期时间文本编辑框
	 * @return 显示的对话框
	 */
	private AlertDialog dateTimePicKDialog(final TextView inputDate) {
		// Inflates the date picker into a dialog. The confirm button first calls onDateChanged to
		// copy the picker's current date into dateTime, then sends it as "birthday". Returns the
		// dialog already shown.
		LinearLayout dateTimeLayout = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout
				.findViewById(R.id.datepicker);

		ad = new AlertDialog.Builder(this)
				.setTitle("        请选择生日")
				.setView(dateTimeLayout)
				.setPositiveButton("设置",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// The arguments are placeholders, because onDateChanged reads
								// datePicker directly; without this call dateTime could be null or
								// hold an older date.
								onDateChanged(null, 0, 0, 0);

								String birthday = dateTime.toString().trim();

								launchUpdateUserItemRequest(
										AppContext.user.getUserId() + "",
										"birthday", birthday);
							}
						}).show();

		return ad;
	}

	/**
	 * 手机裁剪
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square crop (aspect 1:1) scaled to 168 pixels, with the
		// bitmap returned in the result extras under PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 长宽比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 168);// 裁剪大小
		intent.putExtra("outputY", 168);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * True only when the external storage state is MEDIA_MOUNTED.
	 */
	public boolean isHaveSDcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Format a date field, zero-padding single digits
	 */
	private String formatDate(int date) {
		String s;
		// Values 0 to 9 are zero-padded to two digits; for example 7 becomes "07".
		if (date >= 0 && date <= 9) {

			// 设置日期格式
			StringBuilder mBuilder = new StringBuilder();
			Formatter mFmt = new Formatter(mBuilder, Locale.US);
			mBuilder.delete(0, mBuilder.length());
			mFmt.format("%02d", date);
			s = mFmt.toString();
		} else {
			s = date + "  ";
		}
		return s;
	}

	private void initMatchDateStr(int year, int month, int day) {

		mMatchDateStr = year + "-";
		// DatePicker months are zero-based, so 1 is added; month 0 and day 7 give "-01-" and "07".
		mMatchDateStr += formatDate(month + 1) + "-";
		mMatchDateStr += formatDate(day);

		launchUpdateUserItemRequest(AppContext.user.getUserId() + "", "birthDay", mMatchDateStr);

	}

	/**
	 * Closes the screen with the same fade transition used on the way in; both the return button
	 * and the back key come here.
	 */
	public void exit() {
		finish();
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			// The back key is handled by exit, so the default back handling in super is not
			// reached.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Ignores its parameters and reads the date from datePicker, so the birthday dialog has to
		// have created datePicker first; the date is formatted as yyyy-MM-dd.
		Calendar calendar = Calendar.getInstance();
		calendar.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		dateTime = sdf.format(calendar.getTime());
	}

}
