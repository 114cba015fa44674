/*
 * Background service that keeps app launch detection alive. On each start command with the running
 * flag set in preferences, it creates a DetectThread if there is none, re-arms a one-minute alarm
 * that broadcasts to RunOnAlermReceiver (which starts the service again), and registers
 * SystemBroadcastReceiverOnService once. The static callback list is shared with the thread, which
 * runs every entry on the main thread once per cycle; other code changes the list only through the
 * synchronized static methods. onDestroy stops the thread and unregisters the receiver.
 */
package net.solrotra.auto_settings.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.solrotra.auto_settings.util.Util;

/**
 * <p>バックグラウンドで動作するサービス</p>
 */
public class DetectService extends Service {

	/**
	 * AlermManagerで実行し直すための間隔
	 */
	public final static long RESTART_FREQ = 1 * 60 * 1000;
	
	/**
	 * Created together with the service, so it posts to the main thread; DetectThread uses it for
	 * callbacks, setting changes and toasts.
	 */
	private final Handler handler = new Handler();
	private DetectThread detectThread = null;
	private SystemBroadcastReceiverOnService receiver= null;
	

	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStartProc(intent, startId); 
        //サービスが終了させられてもAndroidが可能な場合サービスを再度起動できる
        return START_STICKY;
    }
	
	private void onStartProc(Intent intent, int startId){
		//サービスが停止状態なら何もしない
		if(! Util.detectServiceIsRunning(this)){
			Util.Log("alarm is stopped.");
			return;
		}
		
		//スレッドが無い場合は起動する
		if(detectThread == null){
			// One thread per service instance; repeated start commands reuse it.
			Util.Log("startButton or died");
			detectThread = new DetectThread(this, handler, callableList);
			new Thread(detectThread).start();
		}

		// Each start re-arms the alarm, so while the flag stays on the service is started again
		// about every RESTART_FREQ = 1 × 60 × 1000 = 60,000 ms, even after it was killed.
		setAlarm(this);
		
		//システム状況を取得するのレシーバ登録
		if(receiver == null){
			receiver = new SystemBroadcastReceiverOnService();
			// The field stays set even if registration throws, so registration is not attempted
			// again in this instance.
			try{
				registerReceiver(receiver, SystemBroadcastReceiverOnService.filter);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
    @Override
    public void onDestroy() {
		
		if(detectThread != null){
            Util.Log("detect service destroy");
            // kill only clears the loop flag; the thread ends after its current sleep.
            detectThread.kill();
        } 
  
        if(receiver != null){
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();   
    }
	
	/**
	 * サービスを一定時間後に再起動する<br />
	 * このメソッドではAlarmManagerの実行後、一定時間後にRunOnAlermReceiverを起動する
	 * @param context Activityのインスタンス
	 */
	private void setAlarm(Context context){
		//AlermManagerからサービス実行するReceiver 毎回作成してOk
		Intent intent = new Intent(context, RunOnAlermReceiver.class);
		AlarmManager am = (AlarmManager)context.getSystemService(ALARM_SERVICE);
		// The same request code and target with FLAG_UPDATE_CURRENT give the same PendingIntent
		// each time, so a new call replaces the pending alarm instead of adding a second one.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // ELAPSED_REALTIME does not wake the device; the alarm fires at the first wake after the
        // deadline.
        am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + RESTART_FREQ, pi);
	}
	
	/**
	 * DetectServiceに登録されているスレッドの子スレッドから呼び出されるコールバック関数のリスト
	 */
	private final static List<Callable<Void> > callableList = new ArrayList<Callable<Void> >();
	
	
	/**
	 * DetectServiceに登録されているスレッドの子スレッドから呼び出される関数を登録するメソッド
	 * @param c 子スレッドから呼び出されるコールバック関数
	 * @return 登録に成功
	 */
	public final static  boolean addCallableFunction(Callable<Void> c){
		// Locks the list itself, the same lock DetectThread holds while it iterates, so changes
		// never happen during a pass.
		synchronized (callableList) {
			return callableList.add(c);
		}
	}
	
	/**
	 * 登録されているコールバックを削除する
	 * @param c 削除するコールバック
	 * @return 削除に成功
	 */
	public final static  boolean removeCallbackFunction(Callable<Void> c){
		synchronized (callableList) {
			return callableList.remove(c);
		}
	}
	
    /**
     * 登録されているFunctionをクリアするメソッド<br />
     */
	public final static  void clearCallbackFunctions(){
		synchronized (callableList) {
			callableList.clear();
		}
	}

}
