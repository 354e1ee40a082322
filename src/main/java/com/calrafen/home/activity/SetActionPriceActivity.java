/*
 * Shows a price field pre-filled from the caller's float extra "price". It validates the typed
 * text and returns it as the string extra "price". A fixed contact number is also shown on screen;
 * tapping it copies the number to the clipboard and shows a dialog saying so.
 */
package com.calrafen.home.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.calrafen.R;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.ViewUtils;
import com.calrafen.view.CommonMessageDialog;

public class SetActionPriceActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtPrice;
	
	/**
	 * Not read or written by any code shown.
	 */
	private String mBefor;


	@Override
	public String getActivityName() {
		return super.getActivityName();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_price);
		iniView();
	}

	private void iniView() {
		mEtPrice = (EditText) findViewById(R.id.et_price);
		findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.bt_done).setOnClickListener(this);
		TextView tvQQ=(TextView)findViewById(R.id.tv_qq);
		tvQQ.setText("123456789");
		tvQQ.setOnClickListener(this);
		float price = getIntent().getFloatExtra("price", 0.0f);
		// A price of 0 or no extra leaves the field blank, so the hint shows. Otherwise the
		// float's text form is shown, for example 12.5f becomes "12.5".
		mEtPrice.setText(price == 0 ? "" : String.valueOf(price));
		if (price > 0.0f) {
		    // Puts the cursor after the pre-filled text so typing appends to it.
		    mEtPrice.setSelection(String.valueOf(price).length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_qq:
			copyQQ();
			break;
		case R.id.bt_done:
			setResult();
			break;
		default:
			break;
		}

	}

	private void setResult() {
		// Empty text and text that CommonUtil.isPrice rejects each get their own toast and keep
		// the screen open.
		String price = mEtPrice.getText().toString();
		if (TextUtils.isEmpty(price)) {
			showToast("请输入费用.");
		} else if (!CommonUtil.isPrice(price)) {
            showToast("请输入正确的费用.");
        } else {
		    ViewUtils.hideKeyboard(this);
			Intent intent = new Intent();
			// The result carries the typed text as a String, while the incoming extra is read as a
			// float.
			intent.putExtra("price", price);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	
    private void copyQQ(){
    	ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    	// The clipboard label is null; only the plain-text number is copied.
    	cmb.setPrimaryClip(ClipData.newPlainText(null, "123456789"));
    	CommonMessageDialog commonMessageDialog=new CommonMessageDialog(SetActionPriceActivity.this);
    	commonMessageDialog.setMessage("已经将此QQ号复制到了粘贴板.");
    	commonMessageDialog.setCanceledOnTouchOutside(true);
    	// A single-button notice that a tap outside also dismisses. Neither callback does
    	// anything.
    	commonMessageDialog.setCancelButtonVisibility(View.GONE);
    	commonMessageDialog.setListener(new CommonMessageDialog.ClickListener() {
			
			@Override
			public void clickOk() {

			}
			
			@Override
			public void clickCancel() {

			}
		});
    	commonMessageDialog.show();
    
    }
}
