/*
 * Shows a custom-styled dialog with a text field prefilled with msg, the cursor at its end and the
 * keyboard requested. OK accepts text of 2 to 10 characters, dismisses the dialog and passes the
 * text to the listener given to setTag; other lengths show a toast instead. The listener must be
 * set before a valid OK, and the context must be a BaseActivity for the toast.
 */
package com.calrafen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.calrafen.R;

public class AddTagDialog extends Dialog implements android.view.View.OnClickListener {

	private Context context;
	
	private TagListener tagListener;
	private final EditText editText;

	public AddTagDialog(Context context, String msg) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.ui_dialog_add_tag);
		this.context = context;
		
		editText = ((EditText) findViewById(R.id.add_tag_dialog_edt));
		editText.setText(msg);
		// msg must be non-null, since its length places the cursor.
		editText.setSelection(msg.length());
		
		TextView okTxt = ((TextView) findViewById(R.id.dialog_ok));
		okTxt.setOnClickListener(this);
		TextView cancelTxt = ((TextView) findViewById(R.id.dialog_cancel));
		cancelTxt.setOnClickListener(this);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_ok:
			String text = editText.getText().toString();
			// Accepts lengths 2 through 10 inclusive; the dialog closes before the listener runs.
			if(text.length()>1&&text.length()<11){
				this.dismiss();
				tagListener.getTag(text);
			}else{
				((BaseActivity)context).showToast("请输入2-10个字哦！");
			}
			break;
		case R.id.dialog_cancel:
			this.dismiss();
			break;
		default:
			break;
		}
	}

	public void setTag(TagListener tagListener){
		this.tagListener = tagListener;
	}
	
	public interface TagListener{
		public void getTag(String tag);
	}
}
