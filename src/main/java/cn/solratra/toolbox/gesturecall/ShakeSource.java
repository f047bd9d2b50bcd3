package cn.solratra.toolbox.gesturecall;

/**
 * A motion source that PhoneReceiver starts while a call rings and stops when the call ends; it
 * reports a gesture through its ShakeCallback.
 */
interface ShakeSource {

	void setShakeCallback(ShakeCallback callback);

	void start();

	void stop();
}
