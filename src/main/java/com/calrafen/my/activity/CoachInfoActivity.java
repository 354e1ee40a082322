/*
 * Shows one coach's profile. On each resume the page is hidden and a pull refresh starts, and
 * onRefresh fetches the coach by user id. It then fills the avatar, an HTML description in a
 * WebView, a comment list and a row of names of users who liked the coach. mCoachInfo and mZanList
 * hold the loaded data and are shared by the click handlers; liking posts to the server and
 * appends the current user to both the list and the row. Commenting or replying is allowed only
 * once the current user's id is in mZanList, and each opens InputActivity for a result that is
 * logged to analytics.
 */
package com.calrafen.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.home.adapter.TopicCommentAdapter;
import com.calrafen.home.entity.ActionItemComments;
import com.calrafen.main.activity.InputActivity;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.BaseStringResponse;
import com.calrafen.main.entity.Comment;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.my.entity.CoachInfo;
import com.calrafen.my.entity.GetCoachStarResponse;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.ViewUtils;
import com.calrafen.view.MyLinearLayout;
import com.calrafen.view.xlistview.XScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class CoachInfoActivity extends BaseActivity implements View.OnClickListener, XScrollView.IXScrollViewListener {
	/**
	 * Request code for InputActivity launches; onActivityResult matches it to log comment or reply
	 * success.
	 */
	private static final int TO_COMMENT = 1005;
	public static final int REQUEST_CODE_TO_COACH_LIST = 1110;
	private final Logger mLogger = Logger.getLogger(getClass());
	private WebView mWebView;
	private TopicCommentAdapter mCommentAdapter;
	private XScrollView mScrollView;
	/**
	 * Coach user id from the intent, or -1 when the extra is missing, in which case loadData sends
	 * no userid parameter.
	 */
	private long mUserId = 0;
	private MyLinearLayout mLayoutZan;
	private View mLayoutZanContainer;
	private ListView mLvComment;
	/**
	 * Ids of users who liked the coach, parsed from zaninfo in setZan and extended by zan(). Entry
	 * i matches child i of mLayoutZan, and ableComment searches it for the current user.
	 */
	private List<String> mZanList;
	private String mFrom;
	/**
	 * First coach from the last successful load; null until then, which is why zan() and the
	 * avatar click return early.
	 */
	private CoachInfo mCoachInfo;
	private ImageView mIvHead, mIvCoachUserInfoNewFun;
	private TextView mTvSupport;
    /**
     * Set when the last InputActivity launch was a reply to a comment rather than a new comment,
     * so onActivityResult can choose the analytics event.
     */
    private  boolean isReply = false;

    /**
     * Sent as the "fromtype" extra with each InputActivity launch from this screen.
     */
    private static final String FROM_TYPE = "9";


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach);
		mUserId = getIntent().getLongExtra("userId", -1);
		mFrom = getIntent().getStringExtra("from");
		initView();
	}

	@Override
	public String getActivityName() {
		return "教练详情";
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_comment).setOnClickListener(this);
		findViewById(R.id.iv_head).setOnClickListener(this);
		View viewOldCoach = findViewById(R.id.tv_old_coach);
		viewOldCoach.setOnClickListener(this);
		// When opened from the coach list, the link back to the list is hidden.
		if ("coachList".equals(mFrom)) {
			viewOldCoach.setVisibility(View.GONE);
		}
		mUserId = getIntent().getLongExtra("userId", -1);
		mIvHead = (ImageView)findViewById(R.id.iv_head);
		mIvCoachUserInfoNewFun = (ImageView)findViewById(R.id.iv_new_func_tip);
		mIvCoachUserInfoNewFun.setOnClickListener(this);
		mTvSupport = (TextView)findViewById(R.id.tv_support);
		mTvSupport.setOnClickListener(this);
		
		mScrollView = (XScrollView)findViewById(R.id.scroll_view);
		mScrollView.setRefreshTimeKey("30");
		// Only pull-to-refresh is used on this screen, so onLoadMore is left empty.
		mScrollView.setPullLoadEnable(false);
		mScrollView.setPullRefreshEnable(true);
		mScrollView.setIXScrollViewListener(this);
		View contentView = getLayoutInflater().inflate(R.layout.ui_coach_content, null);
		mScrollView.setView(contentView);
		mWebView = (WebView)findViewById(R.id.webView);
		mWebView.setWebViewClient(new WebViewClient() {
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                view.loadUrl(url);
	                return true;
	            }

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					// A failed load hides the description area instead of leaving an error page
					// visible.
					mWebView.setVisibility(View.GONE);
				}
		});
		mWebView.setVerticalScrollBarEnabled(false);//不让滚动条显示
		mWebView.setVerticalScrollbarOverlay(false);//不叠加滚动条
		mWebView.setHorizontalScrollBarEnabled(false);//不让滚动条显示
		mWebView.setHorizontalScrollbarOverlay(false);//不叠加滚动条
		mWebView.setScrollContainer(false);
		mWebView.setFocusable(false);//不获取焦点
		mWebView.setFocusableInTouchMode(false);
		mWebView.getSettings().setJavaScriptEnabled(true);//启用JS脚本
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.setWebChromeClient(new WebChromeClient());
		
		mLvComment = (ListView)findViewById(R.id.lv_comment);
		mLayoutZan = (MyLinearLayout)findViewById(R.id.layout_zan);
		findViewById(R.id.layout_zan_img).setOnClickListener(this);
		mLayoutZanContainer = findViewById(R.id.layout_zan_container);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The content stays hidden until loadData has data to show, and the refresh runs on every
		// resume, not only on creation.
		mScrollView.setVisibility(View.INVISIBLE);
		mScrollView.autoRefresh();
		SharedPrefeUtil sp = new SharedPrefeUtil(this);
		// The new-feature tip stays visible until the avatar or tip is tapped, which clears the
		// flag in onClick.
		int i = sp.coachUserInfoFunNew() ? View.VISIBLE : View.GONE;
		mIvCoachUserInfoNewFun.setVisibility(i);
	}

	private void loadData() {
		showProgress(getString(R.string.loading));
		// Without a positive user id, the request goes out with no query parameters.
		StringBuilder sb = new StringBuilder("http://www.coach-service.example/coachViewAPI?");
		if (mUserId > 0) {
			sb.append("userid=").append(mUserId);
		}
		
		RequestClient<GetCoachStarResponse> loginReq = new RequestClient<>();
		loginReq.setUseProgress(false);
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<GetCoachStarResponse>() {
			@Override
			public void onLoadComplete(GetCoachStarResponse baseResponse) {
				// The refresh indicator is stopped first, so it ends on every outcome of the
				// response.
				onEndLoaded();
				// A failed response, a null result or an empty list all count as failure, and the
				// page is then shown as it is.
				if(!baseResponse.isSuccess() || baseResponse.result == null || baseResponse.result.size() <= 0) {
					showToast(R.string.load_coach_failed);
					mScrollView.setVisibility(View.VISIBLE);
					disProgress();
				} else {
					// Only the first entry of the result list is used.
					mCoachInfo = baseResponse.result.get(0);
					if (mCoachInfo == null) {
						showToast(R.string.load_coach_failed);
					} else {
						SysApplication.getInstance().loadImageMore(CommonUtil.url(mCoachInfo.f.getLogo()), mIvHead, R.drawable.touxiangjiazaizhong);
						setWebView();
						setComment();
						setZan();
						// The page stays invisible and the progress dialog stays up for one second
						// after the views are filled. The page is then shown scrolled to the top.
						mWebView.postDelayed(new Runnable() {
							@Override
							public void run() {
								disProgress();
								mScrollView.setVisibility(View.VISIBLE);
								//注，下面方法用来从顶部开始显示教练信息
								mScrollView.scrollTo(0, 0);
							}
						}, 1000);
					}
				}
			}
			@Override
			public void onNetworkError() {
				disProgress();
				showToast(R.string.network_error);
				mLogger.error("Error network access:http://www.coach-service.example/coachViewAPI?");
				mScrollView.setVisibility(View.VISIBLE);
				onEndLoaded();
			}
		});
		loginReq.executeGet(this, getString(R.string.loading), sb.toString(), GetCoachStarResponse.class);
	}

	private void onEndLoaded() {
		mScrollView.stopLoadMore();
		mScrollView.stopRefresh();
	}
	private void setWebView() {
		// Missing detail data or empty HTML hides the WebView, so no blank area is left.
		if(mCoachInfo.fd == null || TextUtils.isEmpty(mCoachInfo.fd.htmlinfo)) {
			mWebView.setVisibility(View.GONE);
		} else {
			mWebView.setVisibility(View.VISIBLE);
			mWebView.loadDataWithBaseURL("", mCoachInfo.fd.htmlinfo, "text/html", "UTF-8", "");
		}
	}

	private void setComment() {
		// The copy is the one list shared by the adapter and the click handler, and the click
		// position arg2 indexes it directly.
		final List<ActionItemComments> listc = new ArrayList<>();
		if(mCoachInfo.listc != null) {
			listc.addAll(mCoachInfo.listc);
		}
		mCommentAdapter = new TopicCommentAdapter(this, listc);
		mLvComment.setAdapter(mCommentAdapter);
		mLvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Replies follow the same rule as new comments: only users whose id is in mZanList
				// may post.
				if (!ableComment()) {
					Toast.makeText(CoachInfoActivity.this, R.string.unable_coach_comment, Toast.LENGTH_SHORT).show();
				} else {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "reply_coment");

					// The shared Comment instance is reset and filled with the replied-to user,
					// the parent comment id and a quoted line of the original text. The input is
					// prefilled as "回复" + nick + ":", e.g. "回复Ann:".
					Comment comment = Comment.getIntance();
					comment.init();
					comment.setReusernick(listc.get(arg2).getUsernick());
					comment.setReuserid(listc.get(arg2).getUserid());
					String replycontent1 = "回复" + comment.getReusernick() + ":";
					comment.setCphoto(CommonUtil.dataOrNull(listc.get(arg2).getCphoto()));
					comment.setPid(listc.get(arg2).getId());
					comment.setActionname("回复我的评论：" + CommonUtil.dataOrNull(listc.get(arg2).getContent2()));
					// The id extra is the coach's user id, not the comment author's; the author
					// travels in the Comment fields.
					startActivityForResult(new Intent(CoachInfoActivity.this, InputActivity.class)
									.putExtra("id", mCoachInfo.fd.userid)
									.putExtra("text", replycontent1)
									.putExtra("fromtype", FROM_TYPE), TO_COMMENT
					);
                    isReply = true;
				}
			}
		});
	}

	private void setZan() {
		// Shows the like count from the loaded data, e.g. "支持 12".
		mTvSupport.setText("支持 " + mCoachInfo.fd.zan);
		// Old names are removed before parsing, even when there are no likes, so a reload never
		// keeps stale entries in the row.
		mLayoutZan.removeAllViews();
		String zaninfo = CommonUtil.dataOrNull(mCoachInfo.fd.zaninfo);
		if ("".equals(zaninfo)) {
			return;
		}
		if (mZanList != null) {
			mZanList.clear();
		} else {
			mZanList = new ArrayList<>();
		}
		// zaninfo holds "id:nick" pairs joined by "|". For example, "12:Ann|34:Bo" gives ids 12
		// and 34 and labels "Ann、" and "Bo"; only the last name has no separator.
		String[] zanArr = zaninfo.split("\\|");
		for (int i = 0; i < zanArr.length; ++i) {
			String url = zanArr[i];
			final String[] zanString = url.split(":");
			// Empty pieces between two separators add nothing to the list or the row.
			if (!"".equals(url) && url != null) {
				mZanList.add(zanString[0]);
				View convertView = getLayoutInflater().inflate(R.layout.people, null);
				TextView textView = (TextView) convertView.findViewById(R.id.people_text);
				if (i == zanArr.length - 1) {
					textView.setText(zanString[1].toString());
				} else {
					textView.setText(zanString[1].toString() + "、");
				}
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Tapping a name opens that user's profile, using the id part of the pair.
						startActivity(new Intent(CoachInfoActivity.this,
								UserInfoActivity.class).putExtra("userId", Long.parseLong(CommonUtil.dataOrNull(zanString[0]))));
					}
				});
				mLayoutZan.addView(convertView);
			}
		}
	}

	/**
	 * 点赞
	 */
	private void zan() {
		// Nothing can be liked before a coach has loaded.
		if (mCoachInfo == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("userid", String.valueOf(mCoachInfo.fd.userid));
		RequestClient<BaseStringResponse> loginReq = new RequestClient<>();
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {
			@Override
			public void onLoadComplete(BaseStringResponse response) {
				boolean success = response.isSuccess();
				final String info = response.getInfo();
				if (success) {
					ViewUtils.increasePercent(CoachInfoActivity.this, "zan");
					showToast("点赞成功");
					// On success, the current user is appended locally rather than by reloading,
					// using the same name view layout as setZan.
					View convertView = getLayoutInflater().inflate(R.layout.people, null);
					TextView textView = (TextView) convertView.findViewById(R.id.people_text);
					final Account account = LoginInfo.getInstance().getAccount(CoachInfoActivity.this);
					textView.setText(account.getNick());
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(CoachInfoActivity.this,
									UserInfoActivity.class).putExtra("userId", account.getUserid()));
						}
					});
					// The last existing name gets the "、" separator so the new name reads as the
					// next item; this relies on child i of mLayoutZan matching entry i of
					// mZanList. Adding the id also lets ableComment pass from now on.
					if (mZanList != null && mZanList.size() > 0) {
						TextView textViewZan = (TextView) mLayoutZan.getChildAt(mZanList.size() - 1).findViewById(R.id.people_text);
						textViewZan.setText(textViewZan.getText() + "、");
						mZanList.add(String.valueOf(account.getUserid()));
					} else {
						mZanList = new ArrayList<>();
						mZanList.add(String.valueOf(account.getUserid()));
					}
					// The shown count is the loaded count plus one; fd.zan itself is not changed.
					mTvSupport.setText("支持 " + (mCoachInfo.fd.zan + 1));
					mLayoutZan.addView(convertView);
				} else {
					// Shows the server's message, or a generic failure text when that message is
					// empty.
					showToast("".equals(info) ? "操作失败" : info);
				}
			}
			@Override
			public void onNetworkError() {

			}
		});
		loginReq.executePost(this, "正在发送...", "http://www.coach-service.example/addCoachZanAPI?", BaseStringResponse.class, params);
	}

	/**
	 * Returns true only if the logged-in user's id, as a string, is in mZanList, and false when
	 * mZanList is null or empty. For example, user 34 with ["12","34"] gets true.
	 */
	private boolean ableComment() {
		boolean ableToComment = false;
		if (mZanList != null) {
			Account account = LoginInfo.getInstance().getAccount(this);
			Iterator<String> iterator = mZanList.iterator();
			while (iterator.hasNext()) {
				String idStr = iterator.next();
				if (String.valueOf(account.getUserid()).equals(idStr)) {
					ableToComment = true;
					break;
				}
			}
		}
		return ableToComment;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both events are logged whatever the resultCode is, including a cancelled input.
        switch (requestCode) {
            case TO_COMMENT:
               if(isReply) {
                   MobclickAgent.onEvent(BaseApplication.getAppContext(), "coa_reply_comment_success");
               } else {
                   MobclickAgent.onEvent(BaseApplication.getAppContext(), "coa_comment_success");
               }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_old_coach:
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "enter_coa_list");
				Intent intent = new Intent(this, CoachListActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_comment:
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "coa_comment");
				if (!ableComment()) {
					Toast.makeText(CoachInfoActivity.this, R.string.unable_coach_comment, Toast.LENGTH_SHORT).show();
				} else {
					Comment comment = Comment.getIntance();
					comment.init();
					comment.setActionname("");
					// A new comment targets the coach directly, with an empty action name and no
					// prefilled text.
					comment.setReuserid(mCoachInfo.fd.userid);
					comment.setReusernick(mCoachInfo.fd.nick);
					intent = new Intent(this, InputActivity.class);
					intent.putExtra("id", mCoachInfo.fd.userid);
					intent.putExtra("text", "");
					intent.putExtra("fromtype", FROM_TYPE);
					startActivityForResult(intent, TO_COMMENT);
                    isReply = false;
				}
				break;
			case R.id.tv_support:
			// The support text and the like icon start the same like request.
			case R.id.layout_zan_img:
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "coa_support");
				zan();
				break;
			case R.id.iv_head:
			case R.id.iv_new_func_tip:
				// The profile needs loaded data, so taps before the first load do nothing.
				if (mCoachInfo == null) {
					break;
				}
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "enter_coa_info");
				SharedPrefeUtil sp = new SharedPrefeUtil(this);
				// Clearing the flag hides the tip on the next onResume.
				sp.setCoachUserInfoFunNew(false);
				intent = new Intent(this, UserInfoActivity.class);
				// The profile id comes from mCoachInfo.f, while comments and likes use fd.userid.
				intent.putExtra("userId", mCoachInfo.f.getId());
				startActivity(intent);
				break;
		}
	}
}
