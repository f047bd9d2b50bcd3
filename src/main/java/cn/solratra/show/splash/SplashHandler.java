package cn.solratra.show.splash;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class SplashHandler extends Handler
{
  private final boolean killOnExit; 
  final SplashThread splashThread;
  private final Context context;
	
  SplashHandler(SplashThread paramSplashThread, Context paramContext)
  {
    this.splashThread = paramSplashThread;
    this.context = paramContext;
    this.killOnExit = true;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    case 1:
    {
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.context);
      localBuilder.setTitle("退出");
      localBuilder.setMessage("您确定要离开吗？");
      // The negative button is the one that exits and the positive button cancels, so the button
      // roles are swapped from the usual ones.
      localBuilder.setNegativeButton("确定", new ExitConfirmListener(this, this.context, this.killOnExit));
      localBuilder.setPositiveButton("取消", new ExitCancelListener(this));
      localBuilder.setCancelable(false);
      localBuilder.create().show();
      return;
    }
    case 2:
      Toast.makeText(this.context, "再按一次退出程序", Toast.LENGTH_LONG).show();
      return;
    default:
      return;
    }
  }
}
