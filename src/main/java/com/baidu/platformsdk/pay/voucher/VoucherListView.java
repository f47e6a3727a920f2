/*
 * Builds the voucher picker of the payment center: a ListView over the VoucherPayState's voucher
 * list, with an empty-state view and one row per voucher. Tapping a row toggles the selection and
 * keeps this class's selectedVoucher and the state's selection in step through selectVoucher. It
 * then redraws the rows and reports the new choice, or null, to the SelectCallback. VoucherAdapter
 * draws each row from the Voucher fields, choosing amount or discount text, which hints to show,
 * and a background for disabled, discount or other vouchers, plus a tag for vouchers whose
 * platform flag is true. VoucherHolder caches a row's child views so recycled rows skip the
 * lookups.
 */
package com.baidu.platformsdk.pay.voucher;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.cashier.PayBodyView;
import com.baidu.platformsdk.pay.order.Voucher;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
*
* 支付中心代金券
*/
public final class VoucherListView implements View.OnClickListener {

	/**
	 * Set from the parent's application context in initView and used for every inflate and string
	 * lookup.
	 */
	private Context context;

	/**
	 * getView compares each row's voucher with this field by reference to decide whether to tick
	 * its box.
	 */
	public Voucher selectedVoucher;
	public VoucherPayState voucherStore;
	public VoucherAdapter adapter;
	/**
	 * Replaced in initView by the state's own list, so the adapter and the state share one list.
	 */
	public List<Voucher> vouchers = new ArrayList<Voucher>();

	public View view;
	public ListView voucherList;

	private BaseController parent;
	private PayBodyView.SelectCallback listener;
	private LinearLayout emptyView;

	public VoucherListView(BaseController parent,
			VoucherPayState voucherStore,
			PayBodyView.SelectCallback listener) {
		this.parent = parent;
		this.voucherStore = voucherStore;
		this.listener = listener;
		initView();
	}

	/**
	 * Called from the constructor; a second call inflates a new view and adapter.
	 */
	public void initView() {
		this.context = parent.getAppContext();
		view = LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "bdp_controller_voucher_list", "layout"), null);
		voucherList = (ListView) view.findViewById(ResourceUtil.getResourceId(context, "bdp_lv_vocher", "id"));

		// The state's list must be non-null, since isEmpty is called on it below.
		vouchers = voucherStore.vouchers;

		adapter = new VoucherAdapter();

		voucherList.setAdapter(adapter);
		emptyView = (LinearLayout) view.findViewById(ResourceUtil.getResourceId(context, "bdp_vocher_package_nothing", "id"));
		// The empty view is set only here, so it does not follow later changes to the list.
		if (vouchers.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		// 代金券的点击事件
		voucherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (vouchers == null) {
					return;
				}
				if (vouchers.isEmpty()) {
					return;
				}
				// position is used directly as the list index, matching getItemId.
				Voucher voucher = vouchers.get(position);
				
				if (voucher.isDisabled()) {
					return;
				}

				// The toggle uses equals against the state's selection, while rows tick their box
				// by reference against this class's field.
				Voucher currentSelectecVoucher = voucherStore.selectedVoucher;
				// Tapping the selected voucher again clears the selection and reports null to the
				// listener.
				if (null != currentSelectecVoucher && currentSelectecVoucher.equals(voucher)) {
					selectVoucher(null);
					adapter.notifyDataSetChanged();
					if (listener != null) {
						listener.onVoucherSelected(null,null);
					}
				} else {
					selectVoucher(voucher);
					adapter.notifyDataSetChanged();
					if (listener != null) {
						listener.onVoucherSelected(selectedVoucher,null);
					}
				}
			}
		});
	}

	/**
	 * 选中一个代金券
	 */
	public void selectVoucher(Voucher voucher) {
		// Sets the local field and passes the same voucher to the state, so both hold it; null
		// clears both.
		selectedVoucher = voucher;
		voucherStore.selectVoucher(selectedVoucher);
	}

	@Override
	public void onClick(View v) {
	}

	public Voucher getFirstVoucher() {
		return firstIn(vouchers);
	}

	/**
	 * 返回列表中的第一个代金券
	 */
	public static Voucher firstIn(List<Voucher> vouchers) {
		// List.get(0) throws IndexOutOfBoundsException when the list is empty.
		return vouchers.get(0);
	}

	public final class VoucherAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return vouchers.size();
		}

		@Override
		public Object getItem(int position) {
			return vouchers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			VoucherHolder h;
			// Only a fresh row looks up its child views; a recycled row reuses the holder stored
			// in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "bdp_paycenter_view_voucher_item_new", "layout"), null);
				h = new VoucherHolder();
				h.name = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "bdp_pay_voucher_name", "id"));
				h.expire = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "bdp_pay_voucher_expire", "id"));
				h.check = (CheckBox) convertView.findViewById(ResourceUtil.getResourceId(context, "bdp_voucher_check", "id"));
				h.background = (RelativeLayout) convertView.findViewById(ResourceUtil.getResourceId(context, "rl_voucher_bg", "id"));
				h.title = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "bdp_pay_voucher_title", "id"));
				h.yuan = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "bdp_pay_voucher_yuan", "id"));
				h.zhe = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "bdp_pay_voucher_zhe", "id"));
				h.desc = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "bdp_pay_voucher_des", "id"));
				h.expireEnd = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "bdp_pay_voucher_expire_end", "id"));

				h.diffCondition = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "bdp_pay_voucher_diffConditionMoney", "id"));
				h.platformTag = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "is_platform", "id"));

				convertView.setTag(h);
			} else {
				h = (VoucherHolder) convertView.getTag();
			}
			Voucher v = vouchers.get(position);

			// Discount vouchers show voucherDiscount; every other kind shows amount.
			if (v.kind != Voucher.Type.CASH && v.kind == Voucher.Type.DISCOUNT) {
				h.name.setText(String.valueOf(v.voucherDiscount));
			} else {
				h.name.setText(String.valueOf(v.amount));
			}
			int type = v.kind;
			String title = v.voucherName;
			// Balance cards always use the fixed resource title. Other vouchers show voucherName,
			// prefixed by another resource string when ableUser is "15".
			if(type == Voucher.Type.BALANCE_CARD){
				h.title.setText(ResourceUtils.getStringResource(context, "bdp_paycenter_baidu_balance_card"));
			} else if (!TextUtils.isEmpty(title)) {
				if("15".equals(v.ableUser)){
					h.title.setText(ResourceUtils.getStringResource(context, "bdp_paycenter_str_kudian") + title);
				}else{
					h.title.setText(title);
				}
			}

			// Balance cards hide the condition description, the expiry line, the about-to-expire
			// mark and the missing-amount hint.
			if (TextUtils.isEmpty(v.conditionAvailableDesc) || type == Voucher.Type.BALANCE_CARD) {
				h.desc.setVisibility(View.GONE);
			} else {
				h.desc.setVisibility(View.VISIBLE);
				h.desc.setText(v.conditionAvailableDesc);
			}

			if (TextUtils.isEmpty(v.expireTime) || type == Voucher.Type.BALANCE_CARD) {
				h.expire.setVisibility(View.GONE);
			} else {
				h.expire.setVisibility(View.VISIBLE);
				h.expire.setText(context.getString(ResourceUtil.getResourceId(context, "bdp_paycenter_voucher_expire", "string"), v.expireTime));
			}

			// aboutToExpire "1" shows the mark and "0" hides it.
			if ("0".equals(v.aboutToExpire) || type == Voucher.Type.BALANCE_CARD) {
				h.expireEnd.setVisibility(View.GONE);
			} else if ("1".equals(v.aboutToExpire)) {
				h.expireEnd.setVisibility(View.VISIBLE);
			}

			String diffCondition = v.diffConditionMoney;
			// A difference of "0" counts as none; otherwise the value fills the format string, so
			// "5" is put in its placeholder.
			if (TextUtils.isEmpty(diffCondition) || diffCondition.equals("0") || type == Voucher.Type.BALANCE_CARD) {
				h.diffCondition.setVisibility(View.GONE);
			} else {
				h.diffCondition.setVisibility(View.VISIBLE);
				h.diffCondition.setText(String.format(ResourceUtils.getStringResource(context, "bdp_paycenter_diffconditionmoney"), diffCondition));
			}
			
			// Reference comparison: the box is ticked only for the very object held in
			// selectedVoucher.
			if (v == selectedVoucher) {
				h.check.setChecked(true);
			} else {
				h.check.setChecked(false);
			}

			// Disabled vouchers other than balance cards get the grey background and an invisible
			// box, matching the taps that are ignored for them. Enabled rows pick the discount or
			// the default background.
			if (v.isDisabled() && type != Voucher.Type.BALANCE_CARD) {
				h.background.setBackgroundResource(ResourceUtil.getResourceId(context, "bd_voucher_disable", "drawable"));
				h.check.setVisibility(View.INVISIBLE);
			} else {
				if (v.kind == Voucher.Type.DISCOUNT) {
					h.background.setBackgroundResource(ResourceUtil.getResourceId(context, "bd_voucher_two", "drawable"));
				} else {
					h.background.setBackgroundResource(ResourceUtil.getResourceId(context, "bd_voucher_one", "drawable"));
				}
				h.check.setVisibility(View.VISIBLE);
			}
			
			// 设置折扣
			if(v.kind == Voucher.Type.DISCOUNT){
				h.yuan.setVisibility(View.GONE);
				h.zhe.setVisibility(View.VISIBLE);
			}else{
				h.yuan.setVisibility(View.VISIBLE);
				h.zhe.setVisibility(View.GONE);
			}

			/**
			 * 平台币抵金券，标签显示
			 */
			if(Boolean.TRUE.equals(v.platform)){
				h.platformTag.setVisibility(View.VISIBLE);
				if(v.isDisabled()){
					h.platformTag.setBackgroundResource(ResourceUtil.getResourceId(context, "bd_voucher_platform_shade_g", "drawable"));
					h.platformTag.setTextColor(0xFFF7F7F7);
				}else{
					if(v.kind == Voucher.Type.DISCOUNT){
						h.platformTag.setBackgroundResource(ResourceUtil.getResourceId(context, "bd_voucher_platform_shade_y", "drawable"));
						h.platformTag.setTextColor(0xFFEF7F3D);
					}else{
						h.platformTag.setBackgroundResource(ResourceUtil.getResourceId(context, "bd_voucher_platform_shade", "drawable"));
						h.platformTag.setTextColor(0xFFFFE8B2);
					}
				}
			}else{
				h.platformTag.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}

	/**
	 * Holds one row's child views and is stored as the row's tag, so getView can find them again.
	 */
	final class VoucherHolder {
		TextView name;
		TextView expire;
		TextView expireEnd;
		CheckBox check;
		TextView desc;
		TextView title;
		TextView yuan;
		TextView diffCondition;
		TextView zhe;
		TextView platformTag; //适用平台币标签
		RelativeLayout background;
	}

}
