package com.pellarel.perfect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellarel.freeip.R;

/**
 * Title bar of the SN screens: back button on the left, title in the middle, image button on the right.
 */
public class TitleView extends RelativeLayout {
	private ImageView left;
	private TextView title;
	private ImageView right;

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true puts the layout's views under this RelativeLayout, so findViewById
		// below finds them.
		LayoutInflater.from(context).inflate(R.layout.title_view_layout, this, true);
		left = (ImageView) findViewById(R.id.title_left);
		title = (TextView) findViewById(R.id.title_center);
		right = (ImageView) findViewById(R.id.title_right);
		// A background set in XML is kept; the default colour only fills in when none is given.
		if (getBackground() == null) {
			setBackgroundResource(R.color.login_top);
		}
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setTitle(int resId) {
		title.setText(resId);
	}

	/** The right button stays hidden until it gets an image. */
	public void setRightImg(int resId) {
		right.setImageResource(resId);
		right.setVisibility(VISIBLE);
	}

	/**
	 * Can hide the button again after setRightImg showed it.
	 */
	public void setRightImgVisibility(int visibility) {
		right.setVisibility(visibility);
	}

	public void setRightOnClickListener(OnClickListener l) {
		right.setOnClickListener(l);
	}

	public void setLeftButtonOnClickListener(OnClickListener l) {
		left.setOnClickListener(l);
	}
}
