// Stand-in for the SlidingMenu library's FragmentActivity base: the window holds a SlidingMenu,
// setContentView fills its content pane and setBehindContentView its menu pane, so findViewById
// (and the FragmentManager) reach both; back closes an open menu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu menu;

	public SlidingMenu getSlidingMenu() {
		if (menu == null) {
			menu = new SlidingMenu(this);
		}
		return menu;
	}

	private void attach() {
		if (getSlidingMenu().getParent() == null) {
			super.setContentView(menu);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		getSlidingMenu().setContent(layoutResID);
		attach();
	}

	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(layoutResID);
		attach();
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && menu != null && menu.isMenuShowing()) {
			menu.showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
