/*
 * Shows saved accounts as list rows, each with the account text and a delete icon. Rows are reused
 * through a ViewHolder kept in the view tag. Pressing delete passes the account to
 * GDsdk.deleteData, removes the bean from the list the caller passed in (the adapter holds that
 * same reference), and refreshes the list.
 */
package lorvaria.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lorvaria.sdk.bean.InfoBean;
import lorvaria.sdk.common.ResourceUtils;
import lorvaria.sdk.manager.GDsdk;

import java.util.List;

/**
 * 历史账户数据适配器
 */
public class AccountAdapter extends BaseAdapter {

	private Context context;
	private List<InfoBean> list;

	static class ViewHolder {
		TextView text;
		ImageView deleteImage;
		View accountlayout;
	}

	public AccountAdapter(Context context, List<InfoBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; every other position goes straight to list.get.
		return list != null && list.size() > 0 ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Layout and view ids are looked up by resource name at runtime, once per new row;
			// recycled rows reuse the holder from the tag.
			convertView = View.inflate(context,ResourceUtils.getLayoutId(context, "lorvaria_sdk_account_item"), null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(ResourceUtils.getId(context, "account_text"));
			holder.deleteImage = (ImageView) convertView.findViewById(ResourceUtils.getId(context,"account_delete"));
			holder.accountlayout = convertView.findViewById(ResourceUtils.getId(context,"accountlayout"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final InfoBean bean = (InfoBean) getItem(position);
		holder.text.setText(bean.getAccount());
		holder.deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If deleteData throws, the bean stays in the list and no refresh happens.
				try {
					GDsdk.deleteData(bean.getAccount());
					list.remove(bean);
					notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		});
		return convertView;
	}

}
