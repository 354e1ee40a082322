/*
 * Runs a four-page search screen for topics, groups, users and actions, and shows a grid of hot
 * search terms fetched from a remote API until the first search is made. Three inputs pick the
 * page: the top type radio group, the tab radio buttons and pager swipes. Each one updates
 * mSearchType and the pager, and the pager's will-change callback keeps the tabs, hint and key in
 * step. doSearch pushes the typed key to every fragment, switches from the hot-term layout to the
 * result layout, and then calls onResume on the fragment for the chosen type.
 */
package com.calrafen.disconver.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ui.BaseFragmentActivity;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.adapter.HotSearchAdapter;
import com.calrafen.disconver.entity.HotSearchResponse;
import com.calrafen.disconver.fragment.BaseSearchFragment;
import com.calrafen.disconver.fragment.SearchActionFragment;
import com.calrafen.disconver.fragment.SearchGroupFragment;
import com.calrafen.disconver.fragment.SearchTopicFragment;
import com.calrafen.disconver.fragment.SearchUserFragment;
import com.calrafen.main.adapter.FragmentViewPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, FragmentViewPagerAdapter.OnExtraPageChangeListener {

	/**
	 * Type codes are not pager indexes: doSearch maps ACTION 0x01 to page 3, GROUP 0x02 to 1,
	 * TOPIC 0x03 to 0 and USER 0x04 to 2.
	 */
	public static final int TYPE_TOPIC = 0x03;
	public static final int TYPE_ACTION = 0x01;
	public static final int TYPE_GROUP = 0x02;
	private static final int TYPE_USER = 0x04;

	private EditText mEtSearch;

	private int mSearchType = TYPE_TOPIC;

	private RadioGroup mRgSearch;

	private ViewPager mViewPager;

	private FragmentViewPagerAdapter<BaseSearchFragment> mPagerAdapter;

	private RadioGroup mRgTabSearch;

	private View mLayoutHotSearch;

	private View mLayoutContent;

	private HotSearchAdapter mHotSearchAdapter;

	/**
	 * Makes onResume skip the resume that directly follows onCreate.
	 */
	private boolean mFirstCreated = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		initHotSearchList();
	}

	@Override
	public String getActivityName() {
		return "搜索界面";
	}

	@Override
	protected void onResume() {
		// Only later resumes, such as returning from another screen, notify the fragment on the
		// current page.
		if(!mFirstCreated) {
			mPagerAdapter.getItem(mPagerAdapter.getCurrentPageIndex()).setActivityResume(true);
		}
		mFirstCreated = false;
		super.onResume();
	}

	private void initView() {
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);
		mEtSearch = (EditText) findViewById(R.id.et_search);
		mRgSearch = (RadioGroup) findViewById(R.id.rg_search);
		mRgSearch.setOnCheckedChangeListener(this);

		mRgTabSearch = (RadioGroup) findViewById(R.id.rg_tab_search);
		RadioButton rbTabTopic = (RadioButton) findViewById(R.id.rb_tab_topic);
		rbTabTopic.setOnClickListener(new OnRadioButtonClicked());
		RadioButton rbTabGroup = (RadioButton) findViewById(R.id.rb_tab_group);
		rbTabGroup.setOnClickListener(new OnRadioButtonClicked());
		RadioButton rbTabUser = (RadioButton) findViewById(R.id.rb_tab_user);
		rbTabUser.setOnClickListener(new OnRadioButtonClicked());
		RadioButton rbTabAction = (RadioButton) findViewById(R.id.rb_tab_action);
		rbTabAction.setOnClickListener(new OnRadioButtonClicked());
		// The pager is set up before mLayoutHotSearch is assigned below, so onExtraPageWillChange
		// must null-check that view if it fires during setup.
		initViewPager();

		((RadioButton) findViewById(R.id.rb_topic)).setChecked(true);
		mLayoutContent = findViewById(R.id.layout_content);
		mLayoutHotSearch = findViewById(R.id.layout_hot_search);
		GridView gvHotSearch = (GridView) findViewById(R.id.gv_hot_group);
		gvHotSearch.setOnItemClickListener(this);
		mHotSearchAdapter = new HotSearchAdapter(this);
		gvHotSearch.setAdapter(mHotSearchAdapter);

		mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles both the keyboard's search action and a hardware Enter key; event can be
				// null for IME actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					doSearch();
				}
				// Returns true for every action, so the editor never applies its own default
				// handling.
				return true;
			}
		});
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		List<BaseSearchFragment> fragmentList = new ArrayList<BaseSearchFragment>();
		SearchTopicFragment topicFragment = new SearchTopicFragment();
		fragmentList.add(topicFragment);
		SearchGroupFragment groupFragment = new SearchGroupFragment();
		fragmentList.add(groupFragment);
		SearchUserFragment userFragment = new SearchUserFragment();
		fragmentList.add(userFragment);
		SearchActionFragment actionFragment = new SearchActionFragment();
		fragmentList.add(actionFragment);
		// The list order fixes the page indexes: topic 0, group 1, user 2, action 3.
		mPagerAdapter = new FragmentViewPagerAdapter<BaseSearchFragment>(getSupportFragmentManager(), mViewPager, fragmentList);
		mPagerAdapter.setOnExtraPageChangeListener(this);
		mViewPager.setAdapter(mPagerAdapter);
		// Stepping through pages 3, 2, 1 and then 0 leaves the topic page current.
		mViewPager.setCurrentItem(3);
		mViewPager.setCurrentItem(2);
		mViewPager.setCurrentItem(1);
		mViewPager.setCurrentItem(0);
	}

	private void initHotSearchList() {
		RequestClient<HotSearchResponse> request = new RequestClient<HotSearchResponse>();
		request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<HotSearchResponse>() {
			@Override
			public void onLoadComplete(HotSearchResponse hotSearchResponse) {
				if (hotSearchResponse.isSuccess()) {
					if (!TextUtils.isEmpty(hotSearchResponse.result)) {
						// The server returns terms joined by "|": "a|b|c" gives three grid items,
						// while "|" gives an empty array, which the length check hides.
						String[] hotSearchArr = hotSearchResponse.result.split("\\|");
						int visibility = hotSearchArr.length > 0 ? View.VISIBLE : View.GONE;
						mLayoutHotSearch.setVisibility(visibility);
						mHotSearchAdapter.setData(Arrays.asList(hotSearchArr));
					} else {
						mLayoutHotSearch.setVisibility(View.GONE);
					}
				} else {
					mLayoutHotSearch.setVisibility(View.GONE);
					showToast(R.string.network_error);
				}

				// Once results are showing, the hot list stays hidden whatever the response held.
				if (mLayoutContent.getVisibility() == View.VISIBLE) {
					mLayoutHotSearch.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNetworkError() {
				showToast(R.string.network_error);
				mLayoutHotSearch.setVisibility(View.GONE);
			}
		});
		// Loads with no progress indicator and sends an empty message string to executeGet.
		request.setUseProgress(false);
		request.executeGet(this, "", "http://www.sportsapp.example/HotChatAPI", HotSearchResponse.class);
	}

	private void doSearch() {
		// An empty key only shows a toast; the layout, pages and fragments stay unchanged.
		if (TextUtils.isEmpty(mEtSearch.getText().toString())) {
			Toast.makeText(this, R.string.search_text_empty, Toast.LENGTH_SHORT).show();
		} else {
			mLayoutContent.setVisibility(View.VISIBLE);
			// Hiding mRgSearch also marks that a search has run; onExtraPageWillChange then no
			// longer shows the hot list on the topic page.
			mRgSearch.setVisibility(View.GONE);
			findViewById(R.id.v_line).setVisibility(View.GONE);
			mLayoutHotSearch.setVisibility(View.GONE);
			// The key must reach the fragments before the page is selected and resumed, so they
			// act on the new text.
			updateFragmentSearchKey();
			switch (mSearchType) {
				case TYPE_ACTION:
					mViewPager.setCurrentItem(3);
					break;
				case TYPE_GROUP:
					mViewPager.setCurrentItem(1);
					break;
				case TYPE_TOPIC:
					mViewPager.setCurrentItem(0);
					break;
				case TYPE_USER:
					mViewPager.setCurrentItem(2);
					break;
			}
			// Reads the pager's current item, not mSearchType, so a switch case with no match
			// still resumes whatever page is showing.
			mPagerAdapter.getItem(mViewPager.getCurrentItem()).onResume();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.tv_search://执行搜索
				doSearch();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Fills the box with the tapped term; only a non-empty term is logged as an analytics
		// event and searched, with the cursor moved to its end.
		String key = mHotSearchAdapter.getItem(position);
		mEtSearch.setText(key);
		if(!TextUtils.isEmpty(key)){
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "search_click_hot_topic_tag");
			mEtSearch.setSelection(mEtSearch.getText().length());
			doSearch();
		}



	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.rb_topic:
				mSearchType = TYPE_TOPIC;
				mRgTabSearch.check(R.id.rb_tab_topic);
				mViewPager.setCurrentItem(0);
				break;
			case R.id.rb_group:
				mSearchType = TYPE_GROUP;
				mRgTabSearch.check(R.id.rb_tab_group);
				mViewPager.setCurrentItem(1);
				break;
			case R.id.rb_user:
				mSearchType = TYPE_USER;
				mRgTabSearch.check(R.id.rb_tab_user);
				mViewPager.setCurrentItem(2);

				break;
			case R.id.rb_action:
				mSearchType = TYPE_ACTION;
				mRgTabSearch.check(R.id.rb_tab_action);
				mViewPager.setCurrentItem(3);
				break;
		}
	}

	@Override
	public void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onExtraPageWillChange(int position) {
		// Runs before the pager lands on a page. It syncs the tab, type and hint, then copies the
		// current text to all fragments.
		switch (position) {
			case 0:
				mRgTabSearch.check(R.id.rb_tab_topic);
				mSearchType = TYPE_TOPIC;
				mEtSearch.setHint("搜话题");
				// The hot list returns only on the topic page, and only while mRgSearch is still
				// visible, that is before any search has run.
				if(mLayoutHotSearch!=null && mRgSearch.getVisibility()==View.VISIBLE) {
					mLayoutHotSearch.setVisibility(View.VISIBLE);
				}
				updateFragmentSearchKey();
				break;
			case 1:
				mRgTabSearch.check(R.id.rb_tab_group);
				mSearchType = TYPE_GROUP;
				mEtSearch.setHint("搜群组");
				if(mLayoutHotSearch!=null) {
					mLayoutHotSearch.setVisibility(View.GONE);
				}
				updateFragmentSearchKey();
				break;
			case 2:
				mRgTabSearch.check(R.id.rb_tab_user);
				mSearchType = TYPE_USER;
				mEtSearch.setHint("搜昵称");
				if(mLayoutHotSearch!=null) {
					mLayoutHotSearch.setVisibility(View.GONE);
				}
				updateFragmentSearchKey();
				break;
			case 3:
				mRgTabSearch.check(R.id.rb_tab_action);
				mSearchType = TYPE_ACTION;
				mEtSearch.setHint("搜活动");
				if(mLayoutHotSearch!=null) {
					mLayoutHotSearch.setVisibility(View.GONE);
				}
				updateFragmentSearchKey();
				break;
		}
	}

	@Override
	public void onExtraPageSelected(int position) {

	}

	@Override
	public void onExtraPageScrollStateChanged(int state) {

	}

	/**
	 * Gives every page the same key, so switching pages after a search keeps the typed text.
	 */
	public void updateFragmentSearchKey() {
		for (BaseSearchFragment fragment : mPagerAdapter.getFragments()) {
			fragment.setSearchKey(mEtSearch.getText().toString());
		}
	}

	/**
	 * Listener for the tab radio buttons that selects the matching type and pager page.
	 */
	class OnRadioButtonClicked implements android.view.View.OnClickListener{

        @Override
        public void onClick(View v) {
            RadioButton rb = (RadioButton) v;
            // Acts only if the click left the button checked.
            if (rb.isChecked()) {
				switch (v.getId()){
					case R.id.rb_tab_topic:
                        mSearchType = TYPE_TOPIC;
                        mViewPager.setCurrentItem(0);
						break;
					case R.id.rb_tab_group:
                        mSearchType = TYPE_GROUP;
                        mViewPager.setCurrentItem(1);
						break;
					case R.id.rb_tab_user:
                        mSearchType = TYPE_USER;
                        mViewPager.setCurrentItem(2);
						break;
					case R.id.rb_tab_action:
                        mSearchType = TYPE_ACTION;
                        mViewPager.setCurrentItem(3);
						break;
				}

            }
        }
    }
}
