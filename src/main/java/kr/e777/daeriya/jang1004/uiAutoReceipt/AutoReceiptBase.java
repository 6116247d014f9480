/*
 * Frames every auto-receipt screen: it inflates a subclass layout into a ViewStub under a shared
 * title bar and a side drawer. Drawer clicks only record a pending choice in drawer_item and close
 * the drawer. The navigation runs in onDrawerClosed, which starts the chosen screen and then
 * resets the drawer state. Subclasses call setContent after super.onCreate and pass clicks to
 * super.onClick so the drawer ids are handled.
 */
package kr.e777.daeriya.jang1004.uiAutoReceipt;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import kr.e777.daeriya.jang1004.R;

public class AutoReceiptBase extends BaseCommonActivity implements View.OnClickListener {
	
	/**
	 * Sent as the "type" extra to pick which list AutoReceiptArriveSet shows, or to open
	 * AutoReceiptHistory.
	 */
	public static final int LATELY_SET = 1000;
	public static final int HOME_SET = 1001;
	public static final int BOOKMARK_SET = 1002;
	public static final int HISTORY = 1003;

	private ViewStub base_frame;
	private LinearLayout base_title_bar_menu;
	protected LinearLayout base_title_bar_open;
	private TextView base_title_bar_title;
	protected DrawerLayout dlDrawer;	
	protected LinearLayout drawer_menu_view;
	private LinearLayout drawerSettingSubLayer,drawerDestinationSub;	
	private ActionBarDrawerToggle dtToggle;
	/**
	 * drawer_open follows the toggle callbacks. check is true while the destination submenu is
	 * hidden, so the next destination click shows it.
	 */
	private boolean drawer_open, check = true;
	private ImageView hiddenView;
	/**
	 * -1 means no navigation is pending, and 1 to 5 are menu picks waiting for the drawer to
	 * finish closing.
	 */
	private int drawer_item = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 전체 프레임을 설정한다
		setContentView(R.layout.auto_receipt_activity_base);
		base_frame = findViewById(R.id.base_frame);
		dlDrawer = findViewById(R.id.base_drawer);
		drawer_menu_view = findViewById(R.id.base_drawer_linearlayout);
		hiddenView = findViewById(R.id.hiddenView);
		base_title_bar_menu = findViewById(R.id.base_title_bar_menu);
		base_title_bar_title = findViewById(R.id.base_title_bar_title);
		base_title_bar_open = findViewById(R.id.base_title_bar_open);
		base_title_bar_menu.setOnClickListener(this);
		base_title_bar_open.setOnClickListener(this);
		
		drawerSettingSubLayer = findViewById(R.id.drawer_destination_sub);
		drawerSettingSubLayer.setOnClickListener(this);
		findViewById(R.id.drawer_history).setOnClickListener(this);
		findViewById(R.id.drawer_destination).setOnClickListener(this);
		findViewById(R.id.drawer_sub_latest).setOnClickListener(this);
		findViewById(R.id.drawer_sub_home).setOnClickListener(this);
		findViewById(R.id.drawer_sub_book_mark).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		
		dtToggle = new ActionBarDrawerToggle(this, dlDrawer, R.string.app_name, R.string.app_name) {
			
			@Override
			public void onDrawerClosed(View drawerView) { // drawer가 닫혔을때 호출
				super.onDrawerClosed(drawerView);
				drawer_open = false;
				// Each drawer navigation finishes the current screen, except on AutoReceiptMain,
				// so screens do not pile up on the back stack. Item 2 only opened the submenu.
				if (drawer_item > 0 && drawer_item < 6 && drawer_item != 2) {
					if (!(mCtx instanceof AutoReceiptMain)) {
						finish();
					}
				}
				// For example, choosing the bookmark submenu sets drawer_item to 5. The next close
				// then starts AutoReceiptArriveSet with BOOKMARK_SET, after finishing this screen
				// unless it is AutoReceiptMain.
				switch (drawer_item) {
					case 1: // 이동경로
						Intent historyIntent = new Intent(mCtx, AutoReceiptHistory.class);
						historyIntent.putExtra("type", HISTORY);
						startActivity(historyIntent);
						break;
					case 2: // 목적지
						break;
					case 3: // 목적지 > 최신목적지
						Intent latestIntent = new Intent(mCtx, AutoReceiptArriveSet.class);
						latestIntent.putExtra("type", LATELY_SET);
						startActivity(latestIntent);
						break;
					case 4: // 목적지 > 목적지
						Intent moveIntent = new Intent(mCtx, AutoReceiptArriveSet.class);
						moveIntent.putExtra("type", HOME_SET);
						startActivity(moveIntent);
						break;
					case 5: // 목적지 > 즐겨찾기
						Intent bookIntent = new Intent(mCtx, AutoReceiptArriveSet.class);
						bookIntent.putExtra("type", BOOKMARK_SET);
						startActivity(bookIntent);
						break;
					case 99:
						if (dlDrawer != null) {
							dlDrawer.closeDrawer(drawer_menu_view);
						}						
						break;
				}
				// The reset makes a later close, such as a swipe, start nothing.
				drawer_item = -1;
				hiddenView.setVisibility(View.GONE);
				drawerSettingSubLayer.setVisibility(View.GONE);
				check = true;
			}
			
			@Override
			public void onDrawerOpened(View drawerView) { // drawer가 열렸을때 호출
				super.onDrawerOpened(drawerView);
				drawer_open = true;
				hiddenView.setVisibility(View.GONE);
			}
		};
		dlDrawer.setDrawerListener(dtToggle); // drawer 토글 리스너 추가
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (dlDrawer != null) {
			// Makes sure the drawer is shut when a screen comes back into view.
			dlDrawer.closeDrawer(drawer_menu_view);
		}
	}
	
	@Override
	public void onBackPressed() {
		if (dlDrawer.isDrawerOpen(Gravity.START)) {
			dlDrawer.closeDrawer(Gravity.START);
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * A ViewStub can be inflated only once, so call this a single time per activity.
	 */
	public void setContent(int res) {
		base_frame.setLayoutResource(res);
		base_frame.inflate();
	}
	
	/**
	 * Overloads Activity.setTitle for String arguments: it writes the text into the custom bar and
	 * hides base_title_bar_open.
	 */
	public void setTitle(String title) {
		base_title_bar_title.setText(title);
		base_title_bar_title.setVisibility(View.VISIBLE);
		base_title_bar_open.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.base_title_bar_menu:
				if (dlDrawer != null) {
					dlDrawer.openDrawer(drawer_menu_view);
				}
				break;
			case R.id.drawer_history:
				drawer_item = 1;
				break;
			case R.id.drawer_destination: {
				drawer_item = 2;
				if (check) {
					check = false;
					drawerSettingSubLayer.setVisibility(View.VISIBLE);
				} else {
					check = true;
					drawerSettingSubLayer.setVisibility(View.GONE);
				}
			} return;
			case R.id.drawer_sub_latest:
				drawer_item = 3;
				break;
			case R.id.drawer_sub_home:
				drawer_item = 4;
				break;
			case R.id.drawer_sub_book_mark:
				drawer_item = 5;
				break;
			case R.id.cancel:
				drawer_item = -1;
				break;
		}		
		// Closes the drawer after a pick, and onDrawerClosed then carries out the navigation.
		// hiddenView stays visible until that close finishes.
		if (drawer_open) {
			dlDrawer.closeDrawer(drawer_menu_view);
			hiddenView.setVisibility(View.VISIBLE);
		}
	}
}
