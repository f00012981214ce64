/*
 * Lets the user pick one of three search modes (name, plate number, phone) and enter text, then
 * opens the search result list with both passed as intent extras. Only one mode is highlighted at
 * a time, and the chosen mode lives in searchType, where 0 means none is chosen. Every mode tap
 * and the reset button go through resetTypeButtons first, which also zeroes searchType. Confirming
 * with no mode shows a tip instead of starting the search.
 */
package com.tg.transparent.repairing.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.entity.CarMasterInfo;
import com.tg.transparent.repairing.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索客户页面
 */
public class SearchCustomerActivity extends BaseActivity implements View.OnClickListener {

	private EditText customerNameEdit;
	
	private TextView typeNameText;
	private TextView typePlateNoText;
	private TextView typePhoneText;
	
	private TextView sureText, resetTypeText;
	
	private int unusedCount = 0;
	private List<CarMasterInfo> customerList = new ArrayList<CarMasterInfo>();
	
	/**
	 * These codes must stay equal to the ones SearchCustomerListActivity compares
	 * EXTRA_SEARCH_TYPE against, since that screen uses its own copies.
	 */
	public static final int TYPE_NAME = 1;
	public static final int TYPE_PLANTE_NO = 2;
	public static final int TYPE_PHONE = 3;
	
	/**
	 * Zero is the "nothing chosen" state that the confirm button refuses to search with.
	 */
	private int searchType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initTitleBar and initViews, because their findViewById
		// calls look views up in it.
		setContentView(R.layout.activity_search_customer);
		
		initTitleBar();
		initViews();
		
	}
	
	private void initViews() {
		customerNameEdit = (EditText) findViewById(R.id.et_customer_name);
		typeNameText = (TextView) findViewById(R.id.tv_type_name);
		typeNameText.setOnClickListener(this);
		typePlateNoText = (TextView) findViewById(R.id.tv_type_plate_no);
		typePlateNoText.setOnClickListener(this);
		typePhoneText = (TextView) findViewById(R.id.tv_type_phone);
		typePhoneText.setOnClickListener(this);
		resetTypeText = (TextView) findViewById(R.id.tv_reset_type);
		resetTypeText.setOnClickListener(this);
		sureText = (TextView) findViewById(R.id.tv_sure);
		sureText.setOnClickListener(this);
		
	}
	
	private void initTitleBar() {
		ImageView leftImg = (ImageView) findViewById(R.id.iv_inner_title_left);
		// 居中标题
		TextView contentText = (TextView) findViewById(R.id.tv_inner_title_center);
		contentText.setText(R.string.search2);
		leftImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 返回
				SearchCustomerActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_type_name:
			// Clearing all three buttons first keeps exactly one highlighted; it also sets
			// searchType to 0, so the assignment below has to come after it.
			resetTypeButtons();
			typeNameText.setBackgroundResource(R.drawable.btn_blue_bg);
			typeNameText.setTextColor(getResources().getColor(R.color.white));
			searchType = TYPE_NAME;
			break;
		case R.id.tv_type_plate_no:
			resetTypeButtons();
			typePlateNoText.setBackgroundResource(R.drawable.btn_blue_bg);
			typePlateNoText.setTextColor(getResources().getColor(R.color.white));
			searchType = TYPE_PLANTE_NO;
			break;
		case R.id.tv_type_phone:
			resetTypeButtons();
			typePhoneText.setBackgroundResource(R.drawable.btn_blue_bg);
			typePhoneText.setTextColor(getResources().getColor(R.color.white));
			searchType = TYPE_PHONE;
			break;
		case R.id.tv_reset_type:
			// Reset clears both the mode and the typed text, so confirming right after it shows
			// the "no type" tip.
			resetTypeButtons();
			customerNameEdit.setText("");
			break;
		case R.id.tv_sure:
			if(searchType == 0){
				ToolUtils.showTip(this, R.string.search_type_null);
			}else{
				Intent intent = new Intent(this, SearchCustomerListActivity.class);
				// Only the mode is checked before searching; empty text is sent as an empty
				// string.
				intent.putExtra(SearchCustomerListActivity.EXTRA_SEARCH_TEXT, customerNameEdit.getText().toString());
				intent.putExtra(SearchCustomerListActivity.EXTRA_SEARCH_TYPE, searchType);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Restores the white background and gray text on all three buttons and drops the chosen mode.
	 */
	private void resetTypeButtons(){
		searchType = 0;
		typeNameText.setBackgroundResource(R.drawable.btn_white_bg);
		typeNameText.setTextColor(getResources().getColor(R.color.gray_6));
		typePlateNoText.setBackgroundResource(R.drawable.btn_white_bg);
		typePlateNoText.setTextColor(getResources().getColor(R.color.gray_6));
		typePhoneText.setBackgroundResource(R.drawable.btn_white_bg);
		typePhoneText.setTextColor(getResources().getColor(R.color.gray_6));
	}
	
}
