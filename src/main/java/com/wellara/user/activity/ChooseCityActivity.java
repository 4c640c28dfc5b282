/*
 * City picker. The list comes from the raw resource, one city per non-blank line. Tapping a row
 * returns it and closes the screen right away. For type "0" an update request also runs in the
 * background, and on success it stores the city in the in-memory user and in preferences. Back
 * closes the screen without setting a result.
 */
package com.wellara.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.common.json.GlobalGSon;
import com.common.perference.BasePerference;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.requests.UpdateUserItemRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a city from R.raw.citylist and returns it as the extra "displayName"; back returns no
 * data. Type "4" (the counsellor filter) offers "不限" first; type "0" (the profile) also saves
 * the city as the user's location.
 */
public class ChooseCityActivity extends RootActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Backs the adapter directly, so a row's position is its index here.
	 */
	private List<String> cities = new ArrayList<String>();
	/**
	 * May be null when the caller passes no "type" extra; then neither special case applies.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);
		type = getIntent().getStringExtra("type");
		ImageButton titlebar_btn_return = (ImageButton) findViewById(R.id.left_btn);
		titlebar_btn_return.setVisibility(View.VISIBLE);
		titlebar_btn_return.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_textview_title)).setText(R.string.choose_city);

		// Added before the file is read, so it is always row 0.
		if ("4".equals(type)) {
			cities.add("不限");
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(R.raw.citylist), "UTF-8"));
			for (String line; (line = reader.readLine()) != null;) {
				// Lines are trimmed and blank ones skipped; on IOException the list keeps the
				// cities read up to that point.
				if (line.trim().length() > 0) {
					cities.add(line.trim());
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ListView select_city_list = (ListView) findViewById(R.id.select_city_list);
		select_city_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		select_city_list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With type "4", position 0 returns "不限" like any other city.
		String city = cities.get(position);
		if ("0".equals(type)) {
			// The screen does not wait for this reply; the result is set and the screen closes at
			// once, and the saved user changes only if the reply is a success.
			launchUpdateUserItemRequest(city);
		}
		Intent intent = new Intent();
		intent.putExtra("displayName", city);
		setResult(RESULT_OK, intent);
		exit();
	}

	private void launchUpdateUserItemRequest(final String city) {
		new UpdateUserItemRequest("" + AppContext.user.getUserId(), "location", city)
				.StartRequest(new IResponseListener() {
					@Override
					public void onRequestComplete(BaseResponse response) {
						if (response.isSuccess()) {
							// Memory and preferences are updated together, so the next process
							// start restores the new location.
							AppContext.user.setLocation(city);
							BasePerference.getInstance().save("user", GlobalGSon.getInstance().toJson(AppContext.user));
						} else {
							Toast.makeText(ChooseCityActivity.this, "修改城市失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// No setResult here, so the caller gets RESULT_CANCELED and no data.
		exit();
	}

	private void exit() {
		finish();
		// No enter animation; this screen leaves with R.anim.out_to_bottom.
		overridePendingTransition(0, R.anim.out_to_bottom);
	}
}
