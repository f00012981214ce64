/*
 * Shows feedback messages in rows with plate number and commenter, time, content, a nested reply
 * list and a 0–5 star rating. Content newer than the stored last-read time is drawn in
 * main_yellow. Users whose role type is 3 get a reply icon that opens an inline reply form on one
 * row at a time. selectedPosition tracks that row, and each change to it calls
 * notifyDataSetChanged so getView redraws which form is visible. Sending a reply runs ReplyTask in
 * the background behind a loading dialog. On success the task closes the form and calls the
 * optional OnRefreshMessage listener so the owner can reload the data.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.MessageInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.PreferencesHelper;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {

	Context context;
	List<MessageInfo> ls;
	/**
	 * -1 means no reply form is open. Because only one position is stored, opening a form on one
	 * row closes any other.
	 */
	private int selectedPosition = -1;// 选中的位置
	/**
	 * Kept so ReplyTask can dismiss the same dialog that showLoading opened.
	 */
	private LoadingDialog loadingDialog;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Read once, in the constructor. A message counts as unread when its parsed time is later than
	 * this value.
	 */
	long lastReadTime = 0L;
	private OnRefreshMessage refreshListener = null;

	public MessageAdapter(Context c, List<MessageInfo> data) {
		this.ls = data;
		this.context = c;
		PreferencesHelper helper = new PreferencesHelper(c);
		// Defaults to 0 when the key is missing, so every message with a time after the epoch
		// shows as unread.
		lastReadTime = helper.getLong("owner_message_id_last_time", 0L);
	}

	public MessageAdapter(Context c) {
		this(c, new ArrayList<MessageInfo>());
	}

	public List<MessageInfo> getLs() {
		return ls;
	}

	public void setLs(List<MessageInfo> ls) {
		this.ls = ls;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return ls.size();
	}

	@Override
	public Object getItem(int position) {
		return ls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_message_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_message_time);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_message);
			holder.replyIcon = (ImageView) convertView.findViewById(R.id.iv_reply);
			holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.ll_reply);
			holder.replyShowLayout = (LinearLayout) convertView.findViewById(R.id.ll_reply_show);
			holder.replyInput = (EditText) convertView.findViewById(R.id.et_reply);
			holder.replyButton = (Button) convertView.findViewById(R.id.btn_reply);
			holder.cancelButton = (Button) convertView.findViewById(R.id.btn_cancel);
			holder.replyList = (MyListView) convertView.findViewById(R.id.lv_reply_message);
			holder.star0 = (ImageView) convertView.findViewById(R.id.iv_star0);
			holder.star1 = (ImageView) convertView.findViewById(R.id.iv_star1);
			holder.star2 = (ImageView) convertView.findViewById(R.id.iv_star2);
			holder.star3 = (ImageView) convertView.findViewById(R.id.iv_star3);
			holder.star4 = (ImageView) convertView.findViewById(R.id.iv_star4);
			// Captured once, when the row is inflated, from the layout's own images. Each later
			// bind restores these before filling stars, so a recycled row does not keep the
			// previous item's filled stars.
			holder.starDefaults = new Drawable[] { holder.star0.getDrawable(), holder.star1.getDrawable(),
					holder.star2.getDrawable(), holder.star3.getDrawable(), holder.star4.getDrawable() };
			// 将ViewHolder绑定到convertView
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MessageInfo info = ls.get(position);
		holder.nameView.setText(info.getPlateNo() + " " + info.getCommenter());
		holder.timeView.setText(info.getTime());
		// The calendar starts at the current time. If parsing fails it keeps that time, and the
		// message is then treated as newer than lastReadTime.
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(dateFormat.parse(info.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// For example, lastReadTime 1000 and a message at 1500 give 500, so it is yellow. Equal
		// times give 0 and count as read (gray_3).
		if (calendar.getTimeInMillis() - lastReadTime > 0) {
			holder.contentView.setTextColor(context.getResources().getColor(R.color.main_yellow));
		} else {
			holder.contentView.setTextColor(context.getResources().getColor(R.color.gray_3));
		}
		holder.contentView.setText(info.getContent());
		// The listeners below capture this copy because holder is assigned in two branches and so
		// cannot be captured by the anonymous classes.
		final ViewHolder finalHolder = holder;
		// Hidden on every bind first, so only the row matching selectedPosition shows the reply
		// form.
		holder.replyLayout.setVisibility(View.GONE);
		if (selectedPosition == position) {
			holder.replyLayout.setVisibility(View.VISIBLE);
			holder.replyInput.setFocusable(true);
			holder.replyInput.requestFocus();
		}
		// Only users whose role type is 3 get the icon and the reply and cancel handlers. For any
		// other role the icon is removed from the layout.
		if (TgApplication.getCurrentUser().getRoleType() == 3) {
			holder.replyIcon.setVisibility(View.VISIBLE);
			holder.replyIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the icon of the open row closes it. Tapping another row moves the
					// form there.
					if (selectedPosition == position) {
						selectedPosition = -1;
					} else {
						selectedPosition = position;
					}
					notifyDataSetChanged();
				}
			});
			holder.replyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// TextUtils.isEmpty rejects only zero-length text, so a reply made only of
					// spaces is still sent.
					if (!TextUtils.isEmpty(finalHolder.replyInput.getText())) {
						showLoading();
						// The message id, current user id and reply text are read at click time
						// and handed to the task.
						new ReplyTask(info.getId(), TgApplication.getCurrentUser().getId(),
								finalHolder.replyInput.getText().toString()).execute();
					} else {
						ToolUtils.showTip(context, R.string.tip_reply_null);
					}
				}
			});
			holder.cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the selection whatever row is open, closing the form.
					selectedPosition = -1;
					notifyDataSetChanged();
				}
			});
		} else {
			holder.replyIcon.setVisibility(View.GONE);
		}

		List<MessageInfo> messageInfoList = info.getReplyList();
		if (messageInfoList.size() > 0) {
			holder.replyShowLayout.setVisibility(View.VISIBLE);
			// A new ReplyMessageAdapter is built on every bind, so the nested list always reflects
			// this item's current reply list.
			ReplyMessageAdapter adapter = new ReplyMessageAdapter(context, messageInfoList);
			holder.replyList.setAdapter(adapter);
		} else {
			holder.replyShowLayout.setVisibility(View.GONE);
		}
		// Ratings of 5 or more fill all five stars; 0 leaves them all empty.
		holder.star0.setImageDrawable(holder.starDefaults[0]);
		holder.star1.setImageDrawable(holder.starDefaults[1]);
		holder.star2.setImageDrawable(holder.starDefaults[2]);
		holder.star3.setImageDrawable(holder.starDefaults[3]);
		holder.star4.setImageDrawable(holder.starDefaults[4]);
		// Each branch fills the first n stars with xing_press. For example, 3 fills star0 to star2
		// and leaves star3 and star4 at their defaults. A negative rating matches no branch and
		// leaves all five empty.
		if (info.getStar() == 0) {
		} else if (info.getStar() == 1) {
			holder.star0.setImageResource(R.drawable.xing_press);
		} else if (info.getStar() == 2) {
			holder.star0.setImageResource(R.drawable.xing_press);
			holder.star1.setImageResource(R.drawable.xing_press);
		} else if (info.getStar() == 3) {
			holder.star0.setImageResource(R.drawable.xing_press);
			holder.star1.setImageResource(R.drawable.xing_press);
			holder.star2.setImageResource(R.drawable.xing_press);
		} else if (info.getStar() == 4) {
			holder.star0.setImageResource(R.drawable.xing_press);
			holder.star1.setImageResource(R.drawable.xing_press);
			holder.star2.setImageResource(R.drawable.xing_press);
			holder.star3.setImageResource(R.drawable.xing_press);
		} else if (info.getStar() >= 5) {
			holder.star0.setImageResource(R.drawable.xing_press);
			holder.star1.setImageResource(R.drawable.xing_press);
			holder.star2.setImageResource(R.drawable.xing_press);
			holder.star3.setImageResource(R.drawable.xing_press);
			holder.star4.setImageResource(R.drawable.xing_press);
		}
		return convertView;
	}

	class ViewHolder {
		TextView nameView;
		TextView timeView;
		TextView contentView;
		ImageView replyIcon;
		LinearLayout replyLayout;
		LinearLayout replyShowLayout;
		EditText replyInput;
		Button replyButton;
		Button cancelButton;//取消
		MyListView replyList;// 回复列表
		ImageView star0;// 星
		ImageView star1;// 星
		ImageView star2;// 星
		ImageView star3;// 星
		ImageView star4;// 星
		Drawable[] starDefaults;
	}

	/**
	 * Runs HttpUtil.replyFeedback off the UI thread. onPostExecute then runs on the UI thread,
	 * where it touches the adapter and shows tips.
	 */
	class ReplyTask extends AsyncTask<Void, Void, String>//处理回复消息
	{
		int id;
		long userId;
		String content;

		public ReplyTask(int id, long userId, String content) {
			this.id = id;
			this.userId = userId;
			this.content = content;
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpUtil.replyFeedback(id, userId, content);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is closed before the response is checked, so it closes on every outcome,
			// including a JSON parse error.
			dismissLoading();
			// A null or empty response is treated as a request failure.
			if (result != null && !result.equals("")) {
				try {
					JSONObject object = new JSONObject(result);
					// A "result" of 0 means success. optInt also returns 0 when the key is absent,
					// so a response without "result" counts as success.
					if (object.optInt("result") == 0) {
						selectedPosition = -1;
						notifyDataSetChanged();
						ToolUtils.showTip(context, R.string.tip_reply_success);
						if (null != refreshListener) {
							refreshListener.onRefresh();
						}
					} else {
						String msg = object.optString("message");
						ToolUtils.showTip(context, msg, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToolUtils.showTip(context, R.string.request_error);
			}
		}
	}


	public interface OnRefreshMessage {
		void onRefresh();
	}

	/**
	 * Returns the listener it was given. Passing null turns off the refresh callback.
	 */
	public OnRefreshMessage setOnRefreshMessageListener(OnRefreshMessage listener) {
		this.refreshListener = listener;
		return listener;
	}

	private void showLoading() {
		loadingDialog = LoadingDialog.getInstance(context);
		loadingDialog.show();
	}

	private void dismissLoading() {
		// Guards against closing when showLoading was never called.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
