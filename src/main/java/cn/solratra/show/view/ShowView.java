/*
 * A RelativeLayout that rotates ad banners, either as images from a per-user cache or assets, or
 * as text-only strips. The host calls setWallInfo and then show. show reads ShowViewConfig to pick
 * a display mode and dwell time, builds the close button and icon, sizes the view for text mode,
 * and starts a thread running ImageSwitchLoop or TextSwitchLoop with a matching handler object. Ad
 * data arrives through the ViewListener callbacks, which post tasks onto the Handler created at
 * construction. addBanner, addTextBanners and loadBannerImages create one child view per usable
 * item. createOutAnimation and createInAnimation build a matching slide-out and slide-in pair
 * whose direction comes from animationDirection.
 */
package cn.solratra.show.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solratra.base.ApplicationAppContext;
import cn.solratra.base.util.LogUtil;
import cn.solratra.base.util.StringUtil;
import cn.solratra.show.ad.AdGroup;
import cn.solratra.show.ad.AdItem;
import cn.solratra.show.ad.CoinGate;
import cn.solratra.show.ad.ShowViewConfig;
import cn.solratra.show.common.ViewListener;
import cn.solratra.show.splash.ConfigUtil;
import cn.solratra.show.splash.DrawableUtils;
import cn.solratra.show.splash.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowView extends RelativeLayout implements ViewListener{

	/**
	 * The thread started by show to run the switching loop for the chosen mode.
	 */
	private Thread switchThread;
	private DisplayMetrics displayMetrics;
	
	/**
	 * Set through setWallInfo. show reads its coin threshold, so it must be set before show is
	 * called.
	 */
	CoinGate wallInfo;
	private int userId;
	boolean useResourceImages;
	private boolean initialized;
	
	ArrayList<BannerImageView> imageViews;
	ArrayList<TextView> textViews;
	
	private Button closeButton;
	private ImageView adImageView;
	private Bitmap closeBitmap;
	
	protected boolean wrapped;
	protected int nextIndex;
	protected int currentImage;
	protected int currentText;
	
	private File cacheDir;
	
	/**
	 * show clears this when the banner switch is off or the coin threshold is reached. While it is
	 * false, onItemUpdated and onFinish post nothing.
	 */
	boolean enabled = true;
	
	boolean sliding = false;
	/**
	 * In milliseconds. Each slide animation lasts this long, and show adds it to the configured
	 * dwell time.
	 */
	long switchInterval = 3000;
	
	/**
	 * Total milliseconds per banner: 5000 by default, or switchInterval plus the configured
	 * seconds.
	 */
	protected long duration = 5 * 1000;
	private Handler handler;
	
	Context context;
	/**
	 * Static, so the mode chosen by the last show call is shared by every ShowView in the process.
	 * It keeps its previous value when the banner switch is off.
	 */
	static int showType;
	private float textSize;
	List<AdItem> banners;
	
	boolean paused;
	AdGroup bannerGroup;
	boolean landscape;
	/**
	 * 0 slides content upward, 1 downward, 2 leftward and 3 rightward.
	 */
	int animationDirection;
	
	public ShowView(Context context) {
		super(context);
		this.init(context);
		
	}
	
	public ShowView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.init(context);
		
	}
	
	public ShowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init(context);
	}
	
	private void init(Context context){
		
		// Bound to the Looper of the thread that constructs the view. The ViewListener callbacks
		// post their tasks through it, so that work runs on that thread rather than the caller's.
		this.handler = new Handler();
		// Image cache root on external storage. addBanner looks in its userId subfolder.
		cacheDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/wap3/showview");
		// The application object must be an ApplicationAppContext or this cast fails. init is
		// called on it before its sid is read as userId.
		ApplicationAppContext appContext = (ApplicationAppContext)context.getApplicationContext();
		appContext.init();
		this.userId = appContext.getSid();
		
	}

	/**
	 * 当前banner移出的动画，方向由animationDirection决定
	 */
	static Animation createOutAnimation(ShowView view){
		// Moves the current child one full parent height or width away from its resting place. For
		// example, direction 0 ends at -1.0 on Y, one parent height above.
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation animation = null;
		switch (view.animationDirection) {
			case 0:
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1.0F);
				break;
			case 1:
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F);
				break;
			case 2:
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
				break;
			case 3:
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
				break;
			default:
				break;
		}
		animation.setDuration(view.switchInterval);
		set.addAnimation(animation);
		// Only the outgoing half carries the end listener; createInAnimation attaches none.
		set.setAnimationListener(new AnimationEndListener(view));
		return set;
	}

	/**
	 * 下一个banner移入的动画，方向由animationDirection决定
	 */
	static Animation createInAnimation(ShowView view){
		// Starts one parent size away on the side opposite the exit and ends at 0. With direction
		// 0 the new child rises from below while the old one leaves upward, and both halves last
		// switchInterval.
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation animation = null;
		switch (view.animationDirection) {
			case 0:
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
				break;
			case 1:
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
				break;
			case 2:
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
				break;
			case 3:
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
				break;
			default:
				break;
		}
		animation.setDuration(view.switchInterval);
		set.addAnimation(animation);
		return set;
	}

	private void startSwitching()
	{
		// Used by image modes 0, 1, 2 and unknown values. The handler object is handed to the
		// loop, which runs on a new thread.
		ImageSwitchHandler imageSwitchHandler = new ImageSwitchHandler(this);
		this.switchThread = new Thread(new ImageSwitchLoop(this, imageSwitchHandler));
		this.switchThread.start();
	}

	@Override
	public final void onStart(){
		
		System.out.println("onRequestConfigFinished");
		// Posted so that ConfigFinishedTask runs on the handler's thread. Unlike the other two
		// callbacks, it is not gated by enabled.
		this.handler.post(new ConfigFinishedTask(this));
		
	}

	public final void show(Context context){
		
		this.initialized = true;
		this.useResourceImages = false;
		this.context = context;
		// Only the two known orientations update landscape; any other value keeps the previous
		// one.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			this.landscape = true;
		}else{
			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				this.landscape = false;
			}
		}
		
		ShowViewConfig config = ShowViewConfig.getInstance();
		
		System.out.println("banner switch = " + config.getBannerSwitch());
		// Banners are enabled only when the config switch is 1 and the coin threshold from
		// wallInfo has not been reached.
		if(config.getBannerSwitch() == 1 && !ConfigUtil.isThresholdReached(context, this.wallInfo.getCoinThreshold())){
			enabled = true;
			//下面把显示系数转为毫秒数。
			showType = config.getBannerModel();
			duration = config.getRewardSwitch();
			if(duration <=0 ){
				duration = 5*1000;//默认是5秒
			}else{
				// Example: a reward value of 2 gives 3000 + 2 * 1000 = 5000 ms. A value of 0 or
				// less falls back to 5000.
				duration = switchInterval+duration * 1000;//系统停留之后再切换1000是一秒。
			}
		}else{
			enabled = false;
		}
		
		System.out.println("duration = " + duration);
		
		// Fresh lists on each show call. loadBannerImages and addTextBanners add to imageViews and
		// textViews without null checks, so they need show to have run first.
		this.banners = new ArrayList();
		this.imageViews = new ArrayList();
		this.textViews = new ArrayList();
				
	    // The cast below requires the context passed to show to be an Activity. The metrics drive
	    // every size calculation that follows.
	    this.displayMetrics = new DisplayMetrics();
	    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    
	    //用于显示关闭图标的代码。
	    int closeId = context.getApplicationContext().getResources().getIdentifier("show_ad_close", "drawable", this.context.getApplicationContext().getPackageName());
	    // Decoded to read its pixel size. That size sets the icon height here and the right margin
	    // in image mode 2.
	    this.closeBitmap = BitmapFactory.decodeResource(getResources(), closeId);
	    this.closeButton = new Button(context);
	    this.closeButton.setBackgroundResource(context.getApplicationContext().getResources().getIdentifier("show_ad_close_icon", "drawable", this.context.getApplicationContext().getPackageName()));
	    RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    closeLp.addRule(RelativeLayout.CENTER_VERTICAL);
	    closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    this.closeButton.setLayoutParams(closeLp);
        closeButton.setOnClickListener(new CloseClickListener(this));
        //设置图片
		this.adImageView = new ImageView(context);
        this.adImageView.setImageDrawable(this.getResources().getDrawable(closeId));
        System.out.println("h = " + displayMetrics.heightPixels);
        // Scales the bitmap height by screen height over a 960-pixel base, then corrects by
        // density. A 60px bitmap on a 1920px screen gives 120, which becomes 80 at density 3 and
        // 180 at density 1. Densities strictly between 1 and 2 leave it unchanged.
        int adHeight = closeBitmap.getHeight()*displayMetrics.heightPixels/960;
        
        //按像素密度调整图标高度
        if(displayMetrics.density>=2){
        	adHeight = (int)(adHeight/1.5f);
        }else if(displayMetrics.density<=1){
        	adHeight = (int)(adHeight*1.5F/displayMetrics.density);
        }
        
    	adImageView.setAdjustViewBounds(true); 
    	adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    	
    	
    	RelativeLayout.LayoutParams adImageLp = new RelativeLayout.LayoutParams(
    	            LayoutParams.WRAP_CONTENT, adHeight);
    	adImageLp.addRule(RelativeLayout.CENTER_VERTICAL);
    	adImageLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
	            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	
    	lp.addRule(RelativeLayout.CENTER_VERTICAL);
    	lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.adImageView.setLayoutParams(adImageLp);	
       
        adImageView.setOnClickListener(new AdImageClickListener(this,context));
	    
	    this.addView(closeButton);
	    this.addView(adImageView);
	    
		System.out.println("type = " + showType);
		// Modes 0, 1, 2 and any unknown value all switch images and differ only in which control
		// stays visible. Mode 1 keeps the close button, mode 2 keeps the icon, and the rest hide
		// both.
		if(showType == 0){
			//切换图片信息
			this.closeButton.setVisibility(GONE);
			this.adImageView.setVisibility(GONE);
			this.startSwitching();
			
		}else if(showType == 1){
			//显示关闭图标，同时切换信息
			this.adImageView.setVisibility(GONE);
			this.startSwitching();
			
		}else if(showType == 2){
			//不显示关闭图标，同时切换图片信息
			this.closeButton.setVisibility(GONE);
			this.startSwitching();
			
		}else if(showType == 3){
			//只显示文本信息
			ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
			if(displayMetrics.heightPixels > displayMetrics.widthPixels){
				//竖屏
				layoutParams.height = displayMetrics.heightPixels*60/960;//按屏幕高度设置banner的高度。竖屏
				// Integer arithmetic, with the longer side first in both branches. An 800x480
				// screen gives 800*5/960 = 4 and 480*5/540 = 4, so 16, and a height of 800*60/960
				// = 50. A 1920x1080 screen gives 10*10 = 100, which is clamped to 20 below.
				textSize = displayMetrics.heightPixels*5/960*(displayMetrics.widthPixels*5/540);
			}else{
				//横屏
				textSize = displayMetrics.widthPixels*5/960*(displayMetrics.heightPixels*5/540);//横屏
				layoutParams.height = displayMetrics.widthPixels*60/960;
			}
			
			// Keeps the text between 13 and 20. setTextSize treats these values as sp.
			if(textSize < 13){
				textSize = 13;
			}else if(textSize >= 20){
				textSize = 20;
			}
			
	        lp.height = layoutParams.height-2 ;
	        lp.setMargins(2, 2, 2, 2);
	        setBackgroundResource(context.getApplicationContext().getResources().getIdentifier("show_ad_textbg", "drawable", this.context.getApplicationContext().getPackageName()));
	        
	        
			//不显示关闭图标。
			this.closeButton.setVisibility(GONE);
			this.adImageView.setVisibility(GONE);
			
			// Text mode uses its own loop and handler pair instead of startSwitching.
			TextSwitchHandler textSwitchHandler = new TextSwitchHandler(this);
	        this.switchThread = new Thread(new TextSwitchLoop(this, textSwitchHandler));
	        
			switchThread.start();
		}else{
			this.closeButton.setVisibility(GONE);
			this.adImageView.setVisibility(GONE);
			this.startSwitching();
		}

		// The whole view is hidden at the end of setup in every mode.
		this.setVisibility(GONE);
		System.out.println("startShow end");
		
	}

	@Override
	public final void onItemUpdated(AdItem item){
		
		System.out.println("onBannerResourceAdded");
		if(enabled){
			// Posting runs the add on the handler's thread. Nothing is queued while enabled is
			// false.
			this.handler.post(new BannerAddedTask(this, item));
		}
		
	}

	public final void setWallInfo(CoinGate wallInfo){
		System.out.println("setwallinfo");
		this.wallInfo = wallInfo;
		
	}

	public final void setPaused(boolean paused){
		
		this.paused = paused;
		
	}

	@Override
	public final void onFinish(){
		
		System.out.println("onBannerListFinished");
		if(enabled){
			// Posted the same way as item updates, and likewise dropped while disabled.
			this.handler.post(new BannerListFinishedTask(this));
		}
		
	}

	public final void addBanner(AdItem item){
		
		// Image banners fill the width and sit at the top-left; text banners use their own centred
		// params.
		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		String id = item.getAdId();
		System.out.println("id = " + id);
		if(showType == 3){
			
			//仅显示文本时
			//找文本信息
			String text = item.getText();
			// Items with blank text are skipped and never enter banners, so banners and textViews
			// stay index-aligned.
			if(!StringUtil.isBlank(text)){
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		        lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
				TextView textView = new TextView(context);
				
		        textView.setTextColor(Color.BLACK);
		        textView.setText(text);
		        textView.setTextSize(textSize);
		        textView.setGravity(Gravity.CENTER);
		        textView.setBackgroundResource(this.context.getApplicationContext().getResources().getIdentifier("show_banner_text_bg", "drawable", this.context.getApplicationContext().getPackageName()));
		        textView.setTag(item);
		        
		        this.addView(textView, lp2);
		        textView.setVisibility(GONE);
		        textView.setOnClickListener(new TextBannerClickListener(this));
		        if(null == this.textViews){
		        	this.textViews = new ArrayList();
		        }
		        this.textViews.add(textView);
				banners.add(item);
			}
			
		}else{
			
			// Images are looked up under cacheDir/userId/adId, with findImageFile given the
			// orientation flag. A missing file or an undecodable bitmap adds nothing to either
			// list.
			File dir = new File(cacheDir + "/"+userId);
			File imgFile = FileUtils.findImageFile(this.landscape,new File(dir,id));
			if(imgFile == null){
				System.out.println("imgFile = null");
			}else{
				System.out.println("imgFile = " + imgFile.getAbsolutePath());
				Bitmap localBitmap2 = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		        if(localBitmap2 != null){
		        	// Scaled against the metrics captured in show, so show must run before any
		        	// item is added.
		        	Drawable d = DrawableUtils.scaleToScreen(localBitmap2, this.displayMetrics);
		    		BannerImageView localImageView = new BannerImageView(context);
		    		localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		    		localImageView.setImageDrawable(d);
		    		localImageView.setBanner(item);
		    		this.addView(localImageView, localLayoutParams);
		    		localImageView.setVisibility(GONE);
	
		    		localImageView.setOnClickListener(new BannerClickListener(this));
		    		
		    		if(null == imageViews){
		    			imageViews = new ArrayList();
		    		}
		    		
				    imageViews.add(localImageView);	
					banners.add(item);
				    
					// Later children draw on top, so the new banner would cover the mode's visible
					// control. bringToFront moves that control back above it.
					if (showType == 1){
						this.closeButton.bringToFront();
					}else if(showType == 2){
						adImageView.bringToFront();
						// Writes the icon's width as a right margin on the params object already
						// passed to addView.
						localLayoutParams.rightMargin = this.closeBitmap.getWidth();
					}
					
		        }
			}
			
			
		}
		
		
	}

	/**
	 * Builds a centred TextView for each item in banners with non-empty text, all sharing one
	 * params object. Unlike addBanner, the views stay visible and banners is left unchanged.
	 */
	public final void addTextBanners(){
		
		if(banners != null){
			RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);     
			textLp.addRule(RelativeLayout.CENTER_IN_PARENT); //设置为居中
			int size = banners.size();
			for(int i = 0 ; i< size ; i++){
				TextView textView = new TextView(context);
				AdItem adItem = banners.get(i);
				if(adItem != null && adItem.getText() != null && !"".equals(adItem.getText())){
					textView.setText(adItem.getText());
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(textSize);
					textView.setGravity(Gravity.CENTER);
					textView.setTag(adItem);
					textView.setBackgroundResource(this.context.getApplicationContext().getResources().getIdentifier("show_banner_text_bg", "drawable", this.context.getApplicationContext().getPackageName()));
					addView(textView,textLp);
					textViews.add(textView);
					textView.setOnClickListener(new TextBannerListClickListener(this));
				}
			}
			
			
			//generate text banners
		}
		
	}
	
	public final void loadBannerImages(){
		
		if(banners != null){
			LogUtil.logDebugTagged("ssssss", "setImgList");
			
			RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			// Walks backwards so that removing index i never shifts an item not yet visited. As a
			// result, imageViews receives views in reverse list order.
			for (int i = -1 + banners.size(); i >= 0; i--){
				Bitmap localBitmap2;
				AdItem item = banners.get(i);
				String id = item.getAdId();
				//如果不是用的资源默认的图片，
				if(!useResourceImages){
					File file = FileUtils.getDownloadDir(context, id);
					File imgFile = FileUtils.findImageFile(landscape,file);
					if(imgFile == null){
						// An item with no image file is dropped from banners, so it never gets a
						// view.
						banners.remove(i);
						continue;
					}else{
						localBitmap2 = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					}
					
				}else{
					if(this.landscape){
						localBitmap2 = FileUtils.loadAssetBitmap(context, id, "horImg");
					}else{
						localBitmap2 = FileUtils.loadAssetBitmap(context, id, "verImg");
					}
					
				}
				
				// A failed decode or asset load ends the whole method. Lower-index items get no
				// view, and the bringToFront step below is skipped.
				if (localBitmap2 == null){
					return;
				}
				
		        Drawable d = DrawableUtils.scaleToScreen(localBitmap2, displayMetrics);
		        
		        BannerImageView localImageView = new BannerImageView(context);
				localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				localImageView.setImageDrawable(d);
				localImageView.setBanner(item);
				// Unlike addBanner, these views are added visible.
				this.addView(localImageView, localLayoutParams);
				imageViews.add(localImageView);
				localImageView.setOnClickListener(new BannerImageClickListener(this));	
			}
				// The same z-order step as in addBanner, done once after all views are added.
				if (showType == 1){
					this.closeButton.bringToFront();
				}else if(showType == 2){
					adImageView.bringToFront();
					localLayoutParams.rightMargin = this.closeBitmap.getWidth();
				}
		}
		
	}

}
