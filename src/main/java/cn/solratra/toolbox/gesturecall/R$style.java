package cn.solratra.toolbox.gesturecall;

public final class R$style {
  public static final int SettingPage = 2131165187;
  public static final int myDialog = 2131165186;
  public static final int AppTheme = 2131165185;
  public static final int AlertDialogCustom = 2131165191;
  public static final int umeng_share_update_bottom_btn_style = 2131165190;
  public static final int Theme_IOSched = 2131165189;
  public static final int InfoPopAnimation = 2131165188;
  public static final int AppBaseTheme = 2131165184;
}
