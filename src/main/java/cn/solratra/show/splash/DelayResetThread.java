package cn.solratra.show.splash;

/**
 * Clears the showing flag and the back-press count after five seconds, so the two presses must
 * fall within that window.
 */
final class DelayResetThread extends Thread
{
	final SplashThread splashThread;

	DelayResetThread(SplashThread paramSplashThread)
	{
		this.splashThread = paramSplashThread;
	}

	@Override
	public final void run()
	{
		try
		{
			sleep(5000L);
			CanShowFilter.showing = false;
      CanShowFilter.exitClickCount = 0;
			return;
		}
		catch (InterruptedException localInterruptedException)
		{
			localInterruptedException.printStackTrace();
		}
	}
}
