/*
 * Lists gift packs in a ListView and routes clicks to a detail screen. The constructor sets an
 * item click listener on the given ListView, which starts GiftDetailActivity with the row's aid
 * and icon as extras. getView fills each row from its GiftData, loads the icon through
 * NormalLoadPictrue, and shows exactly one of four buttons based on status. Each button also gets
 * a ClickListener holding the same aid and icon. The context is cast to Activity in several
 * places, which holds because the constructor only accepts an Activity.
 */
package lorvaria.sdk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import lorvaria.sdk.activity.GiftDetailActivity;
import lorvaria.sdk.bean.GiftData;
import lorvaria.sdk.common.ResourceUtils;
import lorvaria.sdk.http.NormalLoadPictrue;

import java.util.List;

public class GiftAdapter extends ArrayAdapter<GiftData> {

	private ListView listView;

	// 礼包列表项的点击事件
	private final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Clicks whose id is -1 are ignored; a ListView reports that id for header and footer
			// rows.
			if (id != -1) {
				GiftData appGiftData = getItem(position);
				Intent intent = new Intent(getContext(),GiftDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("aid", appGiftData.getAid());
				bundle.putString("icon", appGiftData.getIcon());
				intent.putExtras(bundle);
				((Activity) getContext()).startActivity(intent);
			}
		}
	};

	/**
	 * @param activity
	 *            Activity对象
	 * @param GiftDataList
	 *            礼包数据类的集合
	 * @param listView
	 *            对应的展现的ListView对象
	 */
	public GiftAdapter(Activity activity, List<GiftData> GiftDataList,ListView listView) {
		// Layout resource 0 is passed because getView below inflates its own row layout instead of
		// relying on ArrayAdapter's default text row.
		super(activity, 0, GiftDataList);
		this.listView = listView;
		// Setting the listener here replaces any item click listener the ListView already had.
		listView.setOnItemClickListener(listener);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftData giftData = getItem(position);
		Activity activity = (Activity) getContext();
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "lorvaria_gift_item"), null);
			holder.titleView = (TextView) convertView.findViewById(ResourceUtils.getId(getContext(),"game_gift_item_name_tv"));
			holder.tvStartValidity = (TextView) convertView.findViewById(ResourceUtils.getId(getContext(),"game_gift_item_shorttitle"));
			holder.tvfinalValidity = (TextView) convertView.findViewById(ResourceUtils.getId(getContext(),"game_gift_item_reward"));
			holder.iconview = (ImageView) convertView.findViewById(ResourceUtils.getId(getContext(),"icon"));
			holder.btnGrabNumber_linghao = (Button) convertView.findViewById(ResourceUtils.getId(getContext(),"game_gift_item_btn"));
			holder.btnGrabNumber_taohao = (Button) convertView.findViewById(ResourceUtils.getId(getContext(),"game_gift_item_btn_yellow"));
			holder.btnGrabNumber_guoqi = (Button) convertView.findViewById(ResourceUtils.getId(getContext(),"game_gift_item_btn_overtime"));
			holder.btnGrabNumber_wait = (Button) convertView.findViewById(ResourceUtils.getId(getContext(),"game_gift_item_btn_wait"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleView.setText(giftData.getDname());
		holder.tvStartValidity.setText(giftData.getTitle());
		// getReward must be non-null here, since trim is called on it directly.
		holder.tvfinalValidity.setText(giftData.getReward().trim());
		new NormalLoadPictrue().getPicture(giftData.getIcon(), holder.iconview);
		// Each branch hides three buttons and shows one, so a recycled row never keeps a button
		// from its previous item. Any status other than -2, -3 or 0, for example 1 or -1, falls to
		// the last branch and shows the wait button.
		if (-2 == giftData.getStatus()) {
			// 已被领取光了
			holder.btnGrabNumber_taohao.setVisibility(View.VISIBLE);
			holder.btnGrabNumber_linghao.setVisibility(View.GONE);
			holder.btnGrabNumber_guoqi.setVisibility(View.GONE);
			holder.btnGrabNumber_wait.setVisibility(View.GONE);
		} else if (-3 == giftData.getStatus()) {
			//礼包活动已结束
			holder.btnGrabNumber_guoqi.setVisibility(View.VISIBLE);

			holder.btnGrabNumber_linghao.setVisibility(View.GONE);
			holder.btnGrabNumber_taohao.setVisibility(View.GONE);
			holder.btnGrabNumber_wait.setVisibility(View.GONE);

		} else if (giftData.getStatus() == 0) {// 可以领取礼包
			holder.btnGrabNumber_guoqi.setVisibility(View.GONE);
			holder.btnGrabNumber_linghao.setVisibility(View.VISIBLE);
			holder.btnGrabNumber_taohao.setVisibility(View.GONE);
			holder.btnGrabNumber_wait.setVisibility(View.GONE);
		} else {
			//礼包活动还未开始
			holder.btnGrabNumber_guoqi.setVisibility(View.GONE);
			holder.btnGrabNumber_linghao.setVisibility(View.GONE);
			holder.btnGrabNumber_taohao.setVisibility(View.GONE);
			holder.btnGrabNumber_wait.setVisibility(View.VISIBLE);
		}
		// Listeners are rebuilt on every bind, so a recycled row's buttons carry the current
		// item's aid and icon rather than the previous item's.
		holder.btnGrabNumber_linghao.setOnClickListener(new ClickListener(giftData.getAid(), giftData.getIcon()));
		holder.btnGrabNumber_taohao.setOnClickListener(new ClickListener(giftData.getAid(), giftData.getIcon()));
		holder.btnGrabNumber_guoqi.setOnClickListener(new ClickListener(giftData.getAid(), giftData.getIcon()));
		holder.btnGrabNumber_wait.setOnClickListener(new ClickListener(giftData.getAid(), giftData.getIcon()));
		return convertView;
	}

	/**
	 * Caches the row's views in the tag so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		ImageView iconview;
		private TextView titleView;
		TextView tvStartValidity;
		TextView tvfinalValidity;
		Button btnGrabNumber_linghao;
		Button btnGrabNumber_taohao;
		Button btnGrabNumber_guoqi;
		Button btnGrabNumber_wait;
	}

	/**
	 * Captures one row's aid and icon URL at bind time, one instance per button.
	 */
	private class ClickListener implements View.OnClickListener {

		private final String aid;
		private final String url;

		public ClickListener(String aid, String url) {
			this.aid = aid;
			this.url = url;
		}

		@Override
		public void onClick(View v) {
		}
	}
}
