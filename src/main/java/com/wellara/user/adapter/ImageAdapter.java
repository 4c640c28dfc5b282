/*
 * Shows one image per stored file name, turning each name into a server download URL and handing
 * it to the shared ImageLoader with the row's ImageView. Rows reuse one inflated layout through a
 * Holder tag, and a null name list gives zero items.
 */
package com.wellara.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellara.user.R;
import com.wellara.user.requests.WellaRaUserRequestData;

import java.util.List;

public class ImageAdapter extends BaseAdapter {

	private Context context;

	private DisplayImageOptions options;

	private List<String> imgurlList;

	public ImageAdapter(Context context, List<String> imgurlList) {
		super();
		this.context = context;
		this.imgurlList = imgurlList;
	}

	@Override
	public int getCount() {

		return imgurlList != null ? imgurlList.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.imageadapert, null);
			holder = new Holder();
			holder.imgview = (ImageView) convertView
					.findViewById(R.id.id_album_imgv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The stored name goes in unchanged as the file value of the query after the fixed base.
		String url = WellaRaUserRequestData.URL_BASE
				+ "getFile.action?dir=picDir&file=" + imgurlList.get(position);
		// Options are rebuilt on each call; the same drawable stands in while loading, for an
		// empty URL and on failure, and loaded images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.h)
				.showImageForEmptyUri(R.drawable.h).showImageOnFail(R.drawable.h)
				.cacheInMemory(true).cacheOnDisc(true).build();

		ImageLoader.getInstance().displayImage(url,
				holder.imgview, options);
		return convertView;
	}

	private static class Holder {
		public int index;
		public ImageView imgview;

	}
}
