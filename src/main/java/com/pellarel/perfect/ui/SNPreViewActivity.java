/*
 * Hosts a PlayBackFragment for one device that switches between live preview and playback. The
 * device comes either from the intent extra "vr_back", which starts in playback mode and turns the
 * right title button into a close button, or from the application's shared "sndevice" data; with
 * neither, the screen closes. Channels chosen on the selection screen (request code 2) are handed
 * to the fragment, and landscape orientation hides the title and goes full screen.
 */
package com.pellarel.perfect.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.fragment.PlayBackFragment;
import com.pellarel.perfect.view.TitleView;

import java.util.List;

public class SNPreViewActivity extends BaseActivity {

	private TitleView titleView;
	private static final String SNPREVIEW_TAG = "SN_PREVIEW_TAG";
	private EqupInfo info;
	private PlayBackFragment preView;

	/**
	 * True means preview, false means playback; it is toggled by the right title button and is
	 * false from the start in "vr_back" mode.
	 */
	private boolean isPre = true;
	private boolean isVrBack = false;

	@Override
	public void finishActivity(int requestCode) {

		super.finishActivity(requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_snpre_view);
		titleView = (TitleView) findViewById(R.id.snplay_title);
		titleView.setRightImg(R.drawable.playhistory_3x);
		titleView.setRightOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isVrBack) {
					finish();
					return;
				}

				if (preView != null) {
					isPre = !isPre;
					preView.switchBackPlay(isPre);
				}

			}
		});

		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("vr_back")) {

			info = (EqupInfo) intent.getSerializableExtra("vr_back");
			isPre = false;
			isVrBack = true;

		} else {
			Object obj = PfContext.application
					.getBusinessDate("sndevice");
			if (obj != null && obj instanceof EqupInfo) {

				info = (EqupInfo) obj;
			} else {

				// The return keeps info from being dereferenced when no device is available.
				finish();
				return;
			}
		}

		titleView.setTitle(info.getEqupId());
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Video is closed before finishing, so playback stops as the screen leaves.
				preView.closeAllVideo();
				finish();

			}
		});

		preView = new PlayBackFragment();
		Bundle ar = new Bundle();
		ar.putSerializable("sndevice", info);
		// The fragment reads these keys; "isvr" tells it which of the two launch modes was used.
		ar.putString("recvCheck", "recvCheck");
		ar.putBoolean("isvr", isVrBack);
		preView.setArguments(ar);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.sn_content, preView).commit();
	}

	public TitleView getTitleView() {

		return titleView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("cap onActivityResult 111111.............."
				+ "requestCode is ::::" + requestCode);
		// Every result, whatever its code, restores sensor-driven orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// Request code 2 with RESULT_OK carries a Bundle named "devices" holding the chosen
		// ChooseItem list under the same key; an empty list starts nothing.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			Bundle devicesBundle = data.getBundleExtra("devices");
			if (devicesBundle != null) {
				List<ChooseItem> list = (List<ChooseItem>) devicesBundle
						.getSerializable("devices");

				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						System.out.println("result modle is :::"
								+ list.get(i).mode);
					}

					preView.StartPlayBack(list);

				}

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi") @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
			// Only portrait and landscape change the layout; any other orientation value leaves
			// the current state.
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				full(false);
			}
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				full(true);
			}
	
	}

	/**
	 * Turning this on sets FLAG_FULLSCREEN through the window attributes and adds
	 * FLAG_LAYOUT_NO_LIMITS; turning it off clears both and shows the title again.
	 */
	private void full(boolean enable) {
		if (enable) {
			titleView.setVisibility(View.GONE);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			titleView.setVisibility(View.VISIBLE);
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		System.out.println("ondestory ...............");
		// Guarded because onCreate can finish before the fragment is created.
		if (preView != null) {
			preView.closeAllVideo();
		}
	}

}
