/*
 * Screen for setting a new password: the user types it twice, and the two entries must match. The
 * matching value is hashed with MD5 and posted to the server. A success dialog closes the screen;
 * any other response shows a toast. The OK button runs checResult and then send. checResult writes
 * the hash into the password field, and send reads it, so send must only follow a true check.
 */
package com.calrafen.my.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.calrafen.R;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.tools.MD5;

import java.util.HashMap;

public class SetPassWordActivity extends BaseActivity {
	
	 EditText passWord1;
	 EditText passWord2;
	
	 String password;
	 
	 private final int  SUCCESS = 0x0111;
	 private final int  FAILD= 0x0222;
	 private final int  NO_LOGIN = 0x0404;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        // 去除标题
	        requestWindowFeature(Window.FEATURE_NO_TITLE);

	        setContentView(R.layout.set_pass_activity);
	        // init looks up views from the layout, so it has to run after setContentView.
	        init();	
	    }
	    
	    @Override
	    public String getActivityName() {
	    	return "我的-修改密码";
	    }
	    
	    private void init(){
	    	 passWord1 = (EditText)findViewById(R.id.set_pass1);
	         passWord2 = (EditText)findViewById(R.id.set_pass2);
	         
	         findViewById(R.id.iv_back).setOnClickListener(onClickListener);
	         findViewById(R.id.tv_ok).setOnClickListener(onClickListener);
	    }
	    
	    /**
	     * One listener serves both the back button and the OK button, choosing the action by view
	     * id.
	     */
	    private View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_back:
					finish();
					break;
				case R.id.tv_ok:
					// send runs only when validation passed, so password holds a hash of the
					// current input.
					if(checResult())
						send();
					break;
				}
			}
		};
	    
	    /**
	     * Returns false with a toast when either field is empty or the two differ; for example
	     * "abc" and "abd" fail the equals check. On success it stores the MD5 of the first entry
	     * in password.
	     */
	    private boolean checResult(){
	    	String pass1 = passWord1.getText().toString();
	    	String pass2 = passWord2.getText().toString();
	    	
	    	if("".equals(pass1)||"".equals(pass2)){
	    		Toast.makeText(SetPassWordActivity.this, "密码不能为空!", Toast.LENGTH_SHORT).show();
	    		return false;
	    	}else if(!pass1.equals(pass2)){
	    		Toast.makeText(SetPassWordActivity.this, "两次输入不一致!", Toast.LENGTH_SHORT).show();
	    		return false;
	    	}else{
	    		password = MD5.hash(pass1);
	    		return true;
	    	}
	    }
	    
	    private void send(){
	    	HashMap<String, String> params = new HashMap<String, String>();
	    	// Only the hashed value is sent, under the key "password".
	    	params.put("password",password);

	    	RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
	    	loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
	    		@Override
	    		public void onLoadComplete(BaseResponse baseResponse) {
	    			if(baseResponse.isSuccess()){
	    		    	AlertDialog.Builder dialog = new AlertDialog.Builder(SetPassWordActivity.this);
	    		    	dialog.setMessage("设置密码成功!").setNegativeButton("确定",
	    		    			new android.content.DialogInterface.OnClickListener() {
	    		    				
	    		    				@Override
	    		    				public void onClick(DialogInterface arg0, int arg1) {
	    		    					// The activity closes only after the user taps the
	    		    					// dialog's button.
	    		    					finish();
	    		    				}
	    		    			});
	    		    	dialog.create();
	    		    	dialog.show();
	    			}else{
	    				Toast.makeText(SetPassWordActivity.this, "设置密码失败", Toast.LENGTH_SHORT).show();
	    			}
	    		}
	    		
	    		@Override
	    		public void onNetworkError() {
	    		}
	    	});
	    	loginReq.executePost(this, "加载中...",
	    			"https://www.sportsclub.example/updateMeAPI?", BaseResponse.class, params);
	    }
}
