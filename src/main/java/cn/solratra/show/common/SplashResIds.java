/*
 * Lazily created singleton that resolves, by name, two splash layouts and the ids of many views
 * from the application's package, caching each id in a field with a matching getter. init fills
 * every field. Before it runs, or when a name is not present in the resources, a getter returns 0.
 * The view names cover a close button, cancle, a logo, bill, bottom bars of three types, two
 * titles, and go, exit and left, middle and right controls for the types.
 */
package cn.solratra.show.common;

import cn.solratra.base.BaseApplication;

/**
 * 按名称获取开屏广告布局及控件的id
 */
public final class SplashResIds {
	/**
	 * The shared instance, created by the first getInstance call.
	 */
	private static SplashResIds instance;

	/**
	 * Set by init; every lookup goes through its application context.
	 */
	public BaseApplication context;
	/* 开屏广告布局 */
	private int splashLayout = 0;

	/**start da布局**/
	private int startdaLayout = 0;
	/* 控件close_btn的id */
	private int closeBtn = 0;
	/** 控件cancle的id **/
	private int cancle = 0;
	/** 控件startup_logo的id **/
	private int startupLogo = 0;
	/** 控件bill的id **/
	private int bill = 0;
	/** 控件bottom的id **/
	private int bottom = 0;
	/** 控件bottom_type1的id **/
	private int bottomType1 = 0;
	/** 控件bottom_type2的id **/
	private int bottomType2 = 0;
	/** 控件bottom_type3的id **/
	private int bottomType3 = 0;
	/** 控件title_text的id **/
	private int titleText = 0;
	/** 控件title_text2的id **/
	private int titleText2 = 0;
	/** 控件type1_left的id **/
	private int type1Left = 0;
	/** 控件type1_right的id **/
	private int type1Right = 0;
	/** 控件type2_right的id **/
	private int type2Right = 0;
	/** 控件type3_left的id **/
	private int type3Left = 0;
	/** 控件type3_right的id **/
	private int type3Right = 0;
	/** 控件bottom_go2的id **/
	private int bottomGo2 = 0;
	/** 控件bottom_exit2的id **/
	private int bottomExit2 = 0;
	/** 控件type2_left_exit的id **/
	private int type2LeftExit = 0;
	/** 控件type2_middle_exit的id **/
	private int type2MiddleExit = 0;
	/** 控件type2_right_exit的id **/
	private int type2RightExit = 0;
	/** 控件bottom_exit1的id **/
	private int bottomExit1 = 0;
	/** 控件type1_left_exit的id **/
	private int type1LeftExit = 0;
	/** 控件type1_middle_exit的id **/
	private int type1MiddleExit = 0;
	/** 控件type1_right_exit的id **/
	private int type1RightExit = 0;
	/** 控件bottom_go1的id **/
	private int bottomGo1 = 0;

	/**
	 * Public, so a caller can build its own instance; that instance keeps all-zero ids until init
	 * is called on it.
	 */
	public SplashResIds() {
	}

	/**
	 * Creates the instance on the first call but does not initialise it, so init has to be called
	 * separately before the getters return real ids.
	 */
	public static SplashResIds getInstance() {
		if (instance == null) {
			instance = new SplashResIds();
		}
		return instance;
	}
	
	/**
	 * Id of bottom_go1, the last name resolved in init.
	 */
	public final int getBottomGo1() {
		return bottomGo1;
	}

	public final int getSplashLayout() {
		return splashLayout;
	}

	/**
	 * Each name is resolved with the type layout or id in the application's package. A missing
	 * name yields 0 rather than an exception, so a 0 from a getter means the resource was not
	 * found or init has not run. Calling init again replaces the context and resolves every field
	 * anew.
	 */
	public final void init(BaseApplication app) {
		this.context = app;
		// The two layouts are looked up with the type layout; every name after them uses the type
		// id.
		splashLayout =this.context.getApplicationContext().getResources().getIdentifier(
				"show_splash_startda", "layout", this.context.getApplicationContext().getPackageName());
		startdaLayout =this.context.getApplicationContext().getResources().getIdentifier(
				"show_startda", "layout", this.context.getApplicationContext().getPackageName());
		closeBtn =this.context.getApplicationContext().getResources().getIdentifier("close_btn",
				"id",this.context.getApplicationContext().getPackageName());
		cancle =this.context.getApplicationContext().getResources().getIdentifier("cancle", "id",
				this.context.getApplicationContext().getPackageName());
		startupLogo =this.context.getApplicationContext().getResources().getIdentifier(
				"startup_logo", "id",this.context.getApplicationContext().getPackageName());
		bill =this.context.getApplicationContext().getResources().getIdentifier("bill", "id",
				this.context.getApplicationContext().getPackageName());
		bottom =this.context.getApplicationContext().getResources().getIdentifier("bottom", "id",
				this.context.getApplicationContext().getPackageName());
		bottomType1 =this.context.getApplicationContext().getResources().getIdentifier(
				"bottom_type1", "id",this.context.getApplicationContext().getPackageName());
		bottomType2 =this.context.getApplicationContext().getResources().getIdentifier(
				"bottom_type2", "id",this.context.getApplicationContext().getPackageName());
		bottomType3 =this.context.getApplicationContext().getResources().getIdentifier(
				"bottom_type3", "id",this.context.getApplicationContext().getPackageName());
		// Looks up title_text, the same name that NotifResIds resolves, so both hold the same id
		// once both init calls have run against the same package.
		titleText =this.context.getApplicationContext().getResources().getIdentifier("title_text",
				"id",this.context.getApplicationContext().getPackageName());
		titleText2 =this.context.getApplicationContext().getResources().getIdentifier(
				"title_text2", "id",this.context.getApplicationContext().getPackageName());
		type1Left =this.context.getApplicationContext().getResources().getIdentifier("type1_left",
				"id",this.context.getApplicationContext().getPackageName());
		type1Right =this.context.getApplicationContext().getResources().getIdentifier("type1_right",
				"id",this.context.getApplicationContext().getPackageName());
		type2Right =this.context.getApplicationContext().getResources().getIdentifier("type2_right",
				"id",this.context.getApplicationContext().getPackageName());
		type3Left =this.context.getApplicationContext().getResources().getIdentifier("type3_left",
				"id",this.context.getApplicationContext().getPackageName());
		type3Right =this.context.getApplicationContext().getResources().getIdentifier("type3_right",
				"id",this.context.getApplicationContext().getPackageName());
		bottomGo2 =this.context.getApplicationContext().getResources().getIdentifier("bottom_go2",
				"id",this.context.getApplicationContext().getPackageName());
		bottomExit2 =this.context.getApplicationContext().getResources().getIdentifier(
				"bottom_exit2", "id",this.context.getApplicationContext().getPackageName());
		type2LeftExit =this.context.getApplicationContext().getResources().getIdentifier(
				"type2_left_exit", "id",this.context.getApplicationContext().getPackageName());
		type2MiddleExit =this.context.getApplicationContext().getResources().getIdentifier(
				"type2_middle_exit", "id",this.context.getApplicationContext().getPackageName());
		type2RightExit =this.context.getApplicationContext().getResources().getIdentifier(
				"type2_right_exit", "id",this.context.getApplicationContext().getPackageName());
		bottomExit1 =this.context.getApplicationContext().getResources().getIdentifier(
				"bottom_exit1", "id",this.context.getApplicationContext().getPackageName());
		type1LeftExit =this.context.getApplicationContext().getResources().getIdentifier(
				"type1_left_exit", "id",this.context.getApplicationContext().getPackageName());
		type1MiddleExit =this.context.getApplicationContext().getResources().getIdentifier(
				"type1_middle_exit", "id",this.context.getApplicationContext().getPackageName());
		type1RightExit =this.context.getApplicationContext().getResources().getIdentifier(
				"type1_right_exit", "id",this.context.getApplicationContext().getPackageName());
		// Resolved last; the lookups are independent, so their order has no effect.
		bottomGo1 =this.context.getApplicationContext().getResources().getIdentifier("bottom_go1",
				"id",this.context.getApplicationContext().getPackageName());
	}

	/**
	 * Returns the show_startda layout, which is different from getSplashLayout and its
	 * show_splash_startda.
	 */
	public final int getStartdaLayout() {
		return startdaLayout;
	}

	public final int getCloseBtn() {
		return closeBtn;
	}

	/**
	 * Id of the view named cancle; 0 if no such view name exists.
	 */
	public final int getCancle() {
		return cancle;
	}

	public final int getStartupLogo() {
		return startupLogo;
	}

	/**
	 * Id of the view named bill.
	 */
	public final int getBill() {
		return bill;
	}

	public final int getBottom() {
		return bottom;
	}

	/**
	 * The three bottom_type getters return the ids of bottom_type1, bottom_type2 and bottom_type3
	 * in turn.
	 */
	public final int getBottomType1() {
		return bottomType1;
	}

	public final int getBottomType2() {
		return bottomType2;
	}

	public final int getBottomType3() {
		return bottomType3;
	}

	/**
	 * Same id as NotifResIds.getTitleText once both classes are initialised.
	 */
	public final int getTitleText() {
		return titleText;
	}

	public final int getTitleText2() {
		return titleText2;
	}

	/**
	 * Type 1 ids are resolved for left and right, type 2 for right only, and type 3 for left and
	 * right.
	 */
	public final int getType1Left() {
		return type1Left;
	}

	public final int getType1Right() {
		return type1Right;
	}

	public final int getType2Right() {
		return type2Right;
	}

	public final int getType3Left() {
		return type3Left;
	}

	public final int getType3Right() {
		return type3Right;
	}

	/**
	 * The go and exit ids come in pairs with suffixes 1 and 2, resolved from bottom_go1,
	 * bottom_go2, bottom_exit1 and bottom_exit2.
	 */
	public final int getBottomGo2() {
		return bottomGo2;
	}

	public final int getBottomExit2() {
		return bottomExit2;
	}

	/**
	 * The type 2 exit getters cover left, middle and right, like the type 1 exit getters below.
	 */
	public final int getType2LeftExit() {
		return type2LeftExit;
	}

	public final int getType2MiddleExit() {
		return type2MiddleExit;
	}

	public final int getType2RightExit() {
		return type2RightExit;
	}

	public final int getBottomExit1() {
		return bottomExit1;
	}

	public final int getType1LeftExit() {
		return type1LeftExit;
	}

	public final int getType1MiddleExit() {
		return type1MiddleExit;
	}

	/**
	 * Id of type1_right_exit, or 0 before init.
	 */
	public final int getType1RightExit() {
		return type1RightExit;
	}

}
