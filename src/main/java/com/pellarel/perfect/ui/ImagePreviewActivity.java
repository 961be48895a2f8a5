/*
 * Shows full-size images from a list of file paths passed by intent. It wraps around when swiped
 * and can save the current image to the system gallery or delete it from disk and from the DAO.
 * startSelf builds the list from grid items, skipping names that start with "thum", and turns the
 * tapped item's index into its index in that list. The field position indexes pathList and is
 * shared by getBitmap, getNextOrUpPic, onClick and delPic. Each change decodes the file again and
 * updates the "n/total" label, and each deletion sets the refreshImg business flag.
 */
package com.pellarel.perfect.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.pellarel.freeip.R;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.dao.DAO;
import com.pellarel.perfect.stickyheadergridview.GridItem;
import com.pellarel.perfect.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView back;
    private TextView title;
    private ImageSwitcher imageSwitcher;
    private ImageView deleteView;
    private int position = 0;
    private int width;
    private int height;
    private Bitmap bitmap;
    private List<String> pathList;
    private float downX = 0;
    private long downT = 0L;
    private TextView saveImg;
    private TextView delImg;
    private TextView imgPosition;
    private String imgPath="";
    private DAO dao;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_preview_layout);
        initView();
        getBundleData();
        showPic(getBitmap());
    }

    /**
     * Example: the grid [d/thumA, d/A, d/B] with a tap on index 2 (d/B) gives the list [d/A, d/B]
     * and position 1. If no path matches, the grid index is passed on unchanged.
     */
    public static void startSelf(Context context, List<GridItem> mGirdList,
            int position)
    {
        Intent i = new Intent(context, ImagePreviewActivity.class);
        ArrayList<String> path = getPathList(mGirdList);
        i.putStringArrayListExtra("pathList", path);
        String p = mGirdList.get(position).getPath();
        for (int x = 0; x < path.size(); x++)
        {
            if (p.equals(path.get(x)))
            {
                position = x;
                break;
            }
        }
        i.putExtra("position", position);
        context.startActivity(i);
    }

    /**
     * A null grid gives an empty list. Only the text after the last "/" is tested, and a path with
     * no "/" gives lastIndexOf -1, so the whole string is tested.
     */
    public static ArrayList<String> getPathList(List<GridItem> mGirdList)
    {
        ArrayList<String> result = new ArrayList<String>();
        if (mGirdList != null)
        {
            for (GridItem i : mGirdList)
            {
                String str = i.getPath();
                System.out.println("img===path===" + str);
                if (!str.substring(str.lastIndexOf("/") + 1, str.length())
                        .startsWith("thum"))
                {
                    System.out.println("img===path2===" + str);
                    result.add(str);
                }
            }
        }
        return result;
    }

    /**
     * The file is decoded in full on each call. If decoding fails, null is returned and the label
     * is left as it was. The label evaluates position + 1 first, so position 0 of 5 reads "1/5".
     */
    public Bitmap getBitmap()
    {
        if (pathList != null && position >= 0)
        {
            String path = pathList.get(position);
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null)
            {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
        }
        if (bitmap != null)
        {
            imgPosition.setText(position + 1 + "/" + pathList.size());
        }
        return bitmap;
    }

    public void showPic(Bitmap bitmap)
    {
        // This uses the BitmapDrawable constructor that takes no Resources.
        imageSwitcher.setImageDrawable(new BitmapDrawable(bitmap));
    }

    /**
     * 
     * @param next
     *            为true是为下一张
     */
    public void getNextOrUpPic(boolean next)
    {
        // Wraps in both directions. With length 3: next at 2 gives 0, previous at 0 gives 2, next
        // at 1 gives 2. A position equal to length is pulled back to the last index.
        int length = pathList.size();
        if (next && position == length)
        {
            position = length - 1;
            showPic(getBitmap());
        } else if (next && position == length - 1)
        {
            position = 0;
            showPic(getBitmap());
        } else if (!next && position == 0)
        {
            position = length - 1;
            showPic(getBitmap());
        } else if (position >= 0 && position <= length - 1)
        {
            if (next)
            {
                position++;
            } else
            {
                position--;
            }
            showPic(getBitmap());
        }
    }

    /**
     * If the intent has no position extra, the first image is shown.
     */
    public void getBundleData()
    {
        Intent i = getIntent();
        pathList = i.getStringArrayListExtra("pathList");
        position = i.getIntExtra("position", 0);
    }

    public void initView()
    {
        back = (ImageView) findViewById(R.id.image_back);
        title = (TextView) findViewById(R.id.imageTitle);
        deleteView = (ImageView) findViewById(R.id.deleteImage);
        imageSwitcher = (ImageSwitcher) findViewById(R.id.image_switch);
        saveImg=(TextView)findViewById(R.id.save_img);
        imgPosition=(TextView)findViewById(R.id.position_img);
        delImg=(TextView)findViewById(R.id.del_img);
        dao=new DAO(this);
        back.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        imageSwitcherFactory();
        saveImg.setOnClickListener(this);
        delImg.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void imageSwitcherFactory()
    {
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory()
        {
			@Override
            public View makeView()
            {
                ImageView img = new ImageView(ImagePreviewActivity.this);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, getResources()
                                .getDimensionPixelSize(R.dimen.image_switch));
                lp.gravity = Gravity.CENTER;
                img.setLayoutParams(lp);
                return img;
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.image_back:
            finish();
            break;
        case R.id.deleteImage:
            delPic();
            break;
        case R.id.save_img:
        	// insertImage copies the file into MediaStore, titled with its file name and described
        	// with the app name. The scan broadcast then reports the file's own path. A
        	// FileNotFoundException is only printed, and no toast is shown.
        	if (pathList!= null && position != -1) {
				try {
					MediaStore.Images.Media.insertImage(getContentResolver(),
							pathList.get(position), getImgName(pathList.get(position)),
							getString(R.string.app_name));
					ImagePreviewActivity.this.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,

							Uri.parse("file://" + pathList.get(position))));
					Toast.makeText(ImagePreviewActivity.this,
							getResources().getString(R.string.save_success),
							Toast.LENGTH_SHORT).show();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;
        case R.id.del_img:
        	// The file is deleted here, with a toast on success. delPic then runs whether or not
        	// that worked: it deletes the file again if it still exists, removes the DAO row and
        	// drops the list entry.
        	if (pathList != null && position != -1) {
				File f = new File(pathList.get(position));
				System.out.println("11111111111111111111111:::"
						+ pathList.size());
				if (f.exists()) {
					if (f.delete()) {
						PfContext.application.saveBusinessDate("refreshImg", true);
						Toast.makeText(
								ImagePreviewActivity.this,
								getResources().getString(
										R.string.delete_success),
								Toast.LENGTH_SHORT).show();
					}
				}
				delPic();
			}
        	
        	break;
        default:
            break;
        }
    }
    
    /**
     * Keeps only the last path segment: "a/b/c.jpeg" gives "c.jpeg". split drops trailing empty
     * strings, so "a/b/" gives "b". A null or empty path is returned as is.
     */
    private String getImgName(String path){
    	if(!TextUtils.isEmpty(path)){
    		String[] ss=path.split("/");
    		path=ss[ss.length-1];
    	}
    	return path;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A swipe compares the X of the down and up events. Moving right shows the previous image,
        // moving left shows the next, and equal X does nothing. Returning true consumes
        // ACTION_DOWN, so ACTION_UP is delivered too.
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            break;
        case MotionEvent.ACTION_UP:
            float lastX = event.getX();
            if (lastX > downX)
            {
                getNextOrUpPic(false);
            }
            if (lastX < downX)
            {
                getNextOrUpPic(true);
            }
            break;
        }
        return true;
    }
    
    public void delPic()
    {
        File f = new File(pathList.get(position));
        if (f.exists())
        {
            f.delete();
        }
        // The DAO key is the file name cut before ".jpeg": "/x/123.jpeg" gives "123". A name
        // without ".jpeg" is used whole.
        dao.deleteImage(pathList.get(position).substring(pathList.get(position).lastIndexOf("/")+1
        		, pathList.get(position).length()).split(".jpeg")[0]);
        PfContext.application.saveBusinessDate("refreshImg", true);
        // After the removal, position already points at the following entry; it is shown as is,
        // or the first one when the last entry was deleted.
        pathList.remove(position);
        // When the last image is removed, a toast is shown and the viewer closes.
        if (pathList.size() == 0)
        {
            ToastUtils.showToast(this, getResources()
                    .getString(R.string.delete_lastone), Toast.LENGTH_SHORT);
            PfContext.application.saveBusinessDate("refreshImg", true);
            finish();
        } else
        {
            // Example: [A,B,C] at position 2, deleting C, leaves [A,B]. Position 2 equals the new
            // size, so it becomes 0 and A is shown.
            if (position == pathList.size())
            {
                position = 0;
            }
            showPic(getBitmap());
        }
    }
   
}
