/*
 * Binds a list of MessageInfo to message_item rows, keeping each row's child views in a holder
 * stored in the row's tag so recycled rows skip the lookups. Each bind sets the three text fields
 * and decodes the picture file. When no bitmap comes from that path, the fixed bulletin icon is
 * shown instead.
 */
package com.veltedor.btlinker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;

import java.util.List;

/**
 * The rows of the bulletin list (layout message_item): title, date, text, and the picture of the
 * bulletin's path when there is one, else the bulletin icon.
 */
public class MessageListAdapter extends BaseAdapter {
	/**
	 * Held as given, not copied; positions index it directly, so changes show only after the
	 * adapter is notified.
	 */
	private List<MessageInfo> list;
	private Context context;

	public MessageListAdapter(List<MessageInfo> list, Handler handler, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewMessageHolder holder;
		// A new row has its four views looked up once and stored in the tag; a recycled row gets
		// them back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
			holder = new ViewMessageHolder();
			holder.textTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.textTime = (TextView) convertView.findViewById(R.id.tv_noticeTime);
			holder.textContext = (TextView) convertView.findViewById(R.id.tv_activity_content);
			holder.imgPicture = (ImageView) convertView.findViewById(R.id.imgPicture);
			convertView.setTag(holder);
		} else {
			holder = (ViewMessageHolder) convertView.getTag();
		}
		MessageInfo info = list.get(position);
		holder.textTitle.setText(info.getTitle());
		holder.textTime.setText(info.getTime());
		holder.textContext.setText(info.getContext());
		// decodeFile yields null when the file is missing or is not a readable image. The else
		// branch must set the icon, or a recycled row would keep the previous bulletin's picture.
		Bitmap picture = BitmapFactory.decodeFile(info.getImgPicture());
		if (picture != null)
			holder.imgPicture.setImageBitmap(picture);
		else
			holder.imgPicture.setImageResource(R.drawable.activity_icon);
		return convertView;
	}
}
