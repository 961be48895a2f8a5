/*
 * Manages one video tile of the multi-screen player. It binds the tile's child views, keeps the
 * measured size up to date, and reports taps to a ScreenClickListener. It also swaps a GLPlayView
 * in and out of the video container, and turns two-finger scrolls into position changes on
 * DevicePlayer for the stream this tile shows. When the constructor gets a null view, neither init
 * runs nor devicePlayer is stored.
 */
package com.pellarel.perfect.view.playMode.player;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.utils.LogUtil;
import com.xc.hdscreen.view.GLPlayView;

import java.util.Map;

public class PlayerScreen implements VideoLayoutFrameLayout.DoubleScrollEventListener {

    private final static String TAG = "Screen";
    /**
     * Layout codes 0 to 3 kept in type; setType accepts any int without checking.
     */
    public final static int ONE_SCREEN_SIZE = 0;
    public final static int TWO_SCREEN_SIZE = 1;
    public final static int THR_SCREEN_SIZE = 2;
    public final static int FOUR_SCREEN_SIZE = 3;
    private int type = ONE_SCREEN_SIZE;

    private LinearLayout screen;
    private VideoLayoutFrameLayout videoLayout;
    private ProgressBar loadingBar;
    private ImageView addActionImg;//add->video
    private TextView videoTitle;
    private ImageView recordStatusImg;
    private int ID;
    private int width, height;
    private int mPhoneScreenWidth;
    private GLPlayView glView;
    private ScreenClickListener listener;
    private DevicePlayer devicePlayer;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The view must be the tile's LinearLayout root holding all the looked-up ids, because it is
     * cast directly.
     */
    private void init(View v) {
        if (v != null) {
            WindowManager wm = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            mPhoneScreenWidth = dm.widthPixels;
            screen = (LinearLayout) v;
            videoLayout = (VideoLayoutFrameLayout) v.findViewById(R.id.video_layout1);
            // Only video_layout1 is used as the container; the other container is hidden.
            v.findViewById(R.id.video_layout).setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
            addActionImg = (ImageView) v.findViewById(R.id.add_video_img);
            loadingBar = (ProgressBar) v.findViewById(R.id.videoprogress);
            videoTitle = (TextView) v.findViewById(R.id.video_item_title);
            recordStatusImg = (ImageView) v.findViewById(R.id.play_status_img);
            ViewTreeObserver viewObs = videoLayout.getViewTreeObserver();
            // The listener is never removed, so width and height follow every layout pass; both
            // stay 0 until the first pass.
            viewObs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    width = videoLayout.getMeasuredWidth();
                    height = videoLayout.getMeasuredHeight();
                }
            });
            addActionImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.debugLog(TAG + "addimg click");
                    if (listener != null) {
                        listener.addImgClickListener(PlayerScreen.this);
                    }
                }
            });
            videoLayout.setDoubleScrollEventListener(this);
            // Every tap selects the tile, and a tap within 250 ms of the previous one also reports
            // a double click. For example, taps at 1000 and 1200 ms give 200 < 250, so a double
            // click fires; a third tap at 1500 ms gives 300 and does not.
            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.debugLog(TAG + "video click");
                    if (listener != null) {
                        listener.chooseScreenListener(PlayerScreen.this);
                    }
                    long time = System.currentTimeMillis();
                    if ((time - doubleClickTime < 250) && listener != null) {
                        listener.screenDoubleClickListener(PlayerScreen.this);
                    }
                    doubleClickTime = time;
                }
            });
        }
    }

    /**
     * Shared by the tap handlers from init and setClick; it starts at 0, so the first tap never
     * counts as a double click.
     */
    private long doubleClickTime = 0;

    public PlayerScreen(View v, DevicePlayer devicePlayer) {
        if (v != null) {
            init(v);
            this.devicePlayer = devicePlayer;
        }
    }

    /**
     * A null argument is ignored, so an existing listener cannot be cleared this way.
     */
    public void setScreenClickListener(ScreenClickListener listener) {
        LogUtil.debugLog(TAG + "setclick");
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * Replaces the handlers set in init with the same behaviour, except that the double-click
     * window widens to 350 ms.
     */
    public void setClick() {
        addActionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debugLog(TAG + "addimg click");
                if (listener != null) {
                    listener.addImgClickListener(PlayerScreen.this);
                }
            }
        });
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debugLog(TAG + "video click");
                if (listener != null) {
                    listener.chooseScreenListener(PlayerScreen.this);
                }
                long time = System.currentTimeMillis();
                if ((time - doubleClickTime < 350) && listener != null) {
                    listener.screenDoubleClickListener(PlayerScreen.this);
                }
                doubleClickTime = time;
            }
        });
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public LinearLayout getScreen() {
        return screen;
    }

    public VideoLayoutFrameLayout getVideoLayout() {
        return videoLayout;
    }

    public ImageView getAddActionImg() {
        return addActionImg;
    }

    public ProgressBar getLoadingBar() {
        return loadingBar;
    }

    public TextView getVideoTitle() {
        return videoTitle;
    }

    public ImageView getRecordStatusImg() {
        return recordStatusImg;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public GLPlayView getGlView() {
        return glView;
    }

    /**
     * Returns the tile to its empty state; with glView null, doubleScroll does nothing.
     */
    public void reset() {
        if (videoLayout.getChildCount() > 0) {
            videoLayout.removeAllViews();
        }
        addActionImg.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        videoTitle.setText(R.string.setPlayInfo);
        recordStatusImg.setImageResource(R.drawable.ico_connect_sign_nor);
        glView = null;
    }

    public void showChooseShape(boolean isChoose) {
        if (isChoose) {
            screen.setBackgroundResource(R.drawable.video_item_shape_two);
        } else {
            screen.setBackgroundResource(R.drawable.video_item_shape_one);
        }
    }

    /**
     * A View may have only one parent and addView throws if it still has one, so the play view's
     * previous container is emptied first. removeAllViews drops all of that container's children,
     * not only playView.
     */
    public void play(GLPlayView playView) {
        if (playView != null) {
            addActionImg.setVisibility(View.GONE);
            if (videoLayout.getChildCount() > 0) {
                videoLayout.removeAllViews();

            }
            System.out.println("#######create ...........................");
            ViewGroup vg = (ViewGroup) playView.getParent();
            if (vg != null) {
                vg.removeAllViews();
            }
            videoLayout.addView(playView);
            glView = playView;
        }
    }

    public void closePlay() {
        reset();
    }

    public void setTitle(String str) {
        videoTitle.setText(str);
    }

    /**
     * Hiding the bar does not bring back the add button.
     */
    public void showLoadingBar(boolean show) {
        if (show) {
            loadingBar.setVisibility(View.VISIBLE);
            addActionImg.setVisibility(View.GONE);
        } else {
            loadingBar.setVisibility(View.GONE);
        }
    }

    public void showRecordingImg(boolean show) {
        if (show) {
            recordStatusImg.setImageResource(R.drawable.ico_connect_sign_down);
        } else {
            recordStatusImg.setImageResource(R.drawable.ico_connect_sign_nor);
        }
    }

    /**
     * Tile events: chooseScreenListener fires on every video tap, addImgClickListener on the add
     * button, and screenDoubleClickListener on a quick second tap.
     */
    public interface ScreenClickListener {
        public void chooseScreenListener(PlayerScreen s);

        public void addImgClickListener(PlayerScreen s);

        public void screenDoubleClickListener(PlayerScreen s);
    }

    /**
     * Finds the id that devicePlayer maps to this tile's own glView instance, then scales each
     * offset by scale divided by the stream config size, truncating to int. For example, scaleX
     * 2.0, config width 4 and offsetX 100 give 2.0 / 4 * 100 = 50. If no entry matches, nothing is
     * sent.
     */
    @Override
    public void doubleScroll(float scaleX, float scaleY, int offsetX, int offsetY, int width, int height) {
        if (glView != null) {
            Map<Integer, GLPlayView> res = devicePlayer.getViews();
            if (res != null) {
                for (Map.Entry<Integer, GLPlayView> e : res.entrySet()) {
                    if (e.getValue() == glView) {
                        int ID = e.getKey();
                        devicePlayer.changedScreenXY(ID, (int) (scaleX / devicePlayer.getConfig(ID).getWidth()
                                        * offsetX),
                                (int) (scaleY / devicePlayer.getConfig(ID).getHeight()
                                        * offsetY), width, height);
                        break;
                    }
                }
            }
        }
    }
}
