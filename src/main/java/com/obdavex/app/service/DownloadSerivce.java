/*
 * Runs background downloads as a started and bound service. Each start command either creates a
 * FileDownloader keyed by its url or passes a pause or restart code to the task named by its key.
 * Tasks report back through the handler, which forwards success, progress and error to the bound
 * listener and drops finished tasks, stopping the service after the last one. Successes that
 * arrive before a listener is set are queued and replayed by setListener. A connectivity receiver,
 * registered in onCreate and unregistered in onDestroy, resumes or holds each task as wifi and
 * mobile networks come and go.
 */
package com.obdavex.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obdavex.app.R;
import com.obdavex.app.download.DownloadFile;
import com.obdavex.app.download.FileDownloader;
import com.obdavex.app.download.DownloadManager;
import com.obdavex.app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadSerivce extends Service {
	private String TAG = "DownloadSerivce";
	private Context context;
	/**
	 * This is only a default: a start command for a new task overwrites it with the savePath
	 * extra, and resetState empties it.
	 */
	private String savePath = Environment.getExternalStorageDirectory().getPath() + "/CBRE/download/";
	private String fileName = "";
	private String url = "";
	private boolean showNotification = false;
	/**
	 * These settings come from the last start command for a new task; pause or restart commands
	 * reset them. The network receiver reads each task's own allow3GDownload.
	 */
	private boolean allow3GDownload = false;
	private boolean allowInstallApk = false;
	private HashMap<String, FileDownloader> downloadTasks = new HashMap<>(); // 以url为key,保存每一个下载任务
	/**
	 * Holds the urls in the order their tasks were created; the network receiver walks this list
	 * rather than the map, and only when both hold the same number of entries.
	 */
	private ArrayList<String> downloadKeys = new ArrayList<>();
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the service,
	 * which for a Service is the main thread; listener callbacks therefore run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (context == null) {
				context = getApplicationContext();
			}
			DownloadFile file = null;
			if (msg.obj instanceof DownloadFile) {
				file = (DownloadFile) msg.obj;
			}
			if(file != null) {
				// Progress defaults to 0 when the bundle has no value; error messages pass the
				// same field to onError.
				int progress = msg.getData().getInt("progress", 0);
				String key = file.getUrl();
				// what 1 is success, 2 is progress, 3 is error; the url of the message's
				// DownloadFile serves as the task key.
				if (msg.what == 1) {
					if (listener != null) {
						listener.onSuccess(file);
					} else {
						// Done before the caller's binding arrived: it hears it in setListener.
						unheard.add(file);
					}

					// Finishing the last task stops the service. With two tasks, the first success
					// sees size 2 and only removes itself; the second sees size 1, removes itself
					// and calls stopDownloadService.
					if (downloadTasks.size() <= 1) {
						downloadTasks.remove(key);
						removeKeyFromList(key);
						stopDownloadService();
					} else {
						removeKeyFromList(key);
						downloadTasks.remove(key);
					}
				} else if (msg.what == 2) {
					if (listener != null) {
						listener.onProgress(key, progress, "");
					}
				} else if(msg.what == 3){
					if (listener != null) {
						listener.onError(key, progress, "");
					}
				}
			}
		}

		private void removeKeyFromList(String key) {
			if (downloadKeys != null) {
				for (int i = 0; i < downloadKeys.size(); i++) {
					if (downloadKeys.get(i).equals(key)) {
						downloadKeys.remove(i);
					}
				}
			}
		}
	};
	private DownloadBinder binder = new DownloadBinder();
	public class DownloadBinder extends Binder {

        /**
         * Returns -1 for a null key or a url with no task in the map, including one already
         * finished and removed; otherwise it returns the downloader's own state code.
         */
        public int getDownloadState(String key) {
        	int state = -1;
			if (key != null && downloadTasks != null) {
				Log.d("MyBinder", "getDownloadState_mDownloadList:" + downloadTasks.size() + " key:" + key);
				FileDownloader downloader = downloadTasks.get(key);
				if (downloader == null) {
					state = -1;
				} else {
					state = downloader.getState();
				}
			}
			return state;
        }

		/**
		 * Replays, in arrival order, the successes queued while no listener was set, then empties
		 * the queue so each is delivered once.
		 */
		public void setListener(DownloadManager.DownloadListener listener) {
			DownloadSerivce.this.listener = listener;
			for (DownloadFile file : unheard) {
				listener.onSuccess(file);
			}
			unheard.clear();
		}

    }
	DownloadManager.DownloadListener listener = null;
	private ArrayList<DownloadFile> unheard = new ArrayList<>();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		if (context == null) {
			context = getApplicationContext();
		}

		//添加网络变化广播监听
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		if (context == null) {
			context = getApplicationContext();
		}
		// -1, the default when the extra is absent, means start a new task from the url extras;
		// any other value is a pause or restart code passed on to startTask.
		int btn_state = intent.getIntExtra("btn_state", -1);
		String key = intent.getStringExtra("key");
		Log.d(TAG, "btn_state:"+btn_state+" key:"+key);

		if (btn_state == -1) {
			//开始下载一个新的任务
			url = intent.getStringExtra("url");
			savePath = intent.getStringExtra("savePath");
			fileName = intent.getStringExtra("downloadFileName");
			showNotification = intent.getBooleanExtra("isShowDownloadNotification", false);
			allow3GDownload = intent.getBooleanExtra("isAllow3GDownload", false);
			allowInstallApk = intent.getBooleanExtra("isAllowInstallApk", false);

		} else { // 暂停或重启操作
			// Clears the new-task settings so they are not carried into this command; the task is
			// then found by key.
			resetState();
		}

		Log.d(TAG, "onStartCommand_mDownloadFileName:"+fileName+" btn_state:"+btn_state
				+" key:"+key
				+" URL:"+url);

		FileDownloader task = null;
		if (TextUtils.isEmpty(key)) { // 新的任务
			// A repeated start for a url already in the map reuses that task instead of creating a
			// second one, and still calls startTask with this btn_state.
			FileDownloader existingTask = downloadTasks.get(url);
			if (existingTask == null) {
				task = new FileDownloader(url, savePath, fileName, context, allowInstallApk, allow3GDownload,
						showNotification ,handler);
				downloadTasks.put(url, task);
				downloadKeys.add(url);
			} else {
				task = existingTask;
			}
		} else { // 以前正在运行的任务,用于暂停、重启操作
			task = downloadTasks.get(key);
		}

		if (task != null) {
			task.startTask(btn_state);
		}
		// Asks the system to recreate the service and redeliver the last intent if its process is
		// killed.
		return START_REDELIVER_INTENT;
	}

	private void resetState() {
		url = "";
		savePath = "";
		fileName = "";
		showNotification = false;
		allow3GDownload = false;
		allowInstallApk = false;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
		resetState();
		if (downloadKeys != null) {
			downloadKeys.clear();
		}
		if(downloadTasks != null) {
			downloadTasks.clear();
		}
		super.onDestroy();
	}

	/**
	 * Releases the listener before stopping; onDestroy then unregisters the receiver and clears
	 * all task bookkeeping.
	 */
	public void stopDownloadService() {
		Log.d(TAG, "stopService");
		if (listener != null) {
			listener.release();
		}
		stopService(new Intent(context, DownloadSerivce.class));
	}

	BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "NetworkInfo_start");
			if (downloadTasks != null && downloadKeys != null && downloadTasks.size() == downloadKeys.size()) {

				for (int i = 0; i < downloadKeys.size(); i++) {

					FileDownloader downloader = downloadTasks.get(downloadKeys.get(i));

					handleNetworkChange(context, downloader);
				}
			}

		}

		// Decides for each task. On wifi it resumes tasks in state 6 or waiting for wifi. On
		// mobile it resumes state 6 tasks only if allow3GDownload is set. When the network checked
		// is not CONNECTED, tasks in state 2 get a tip and are moved to state 6.
		private void handleNetworkChange(Context context, FileDownloader downloader) {
			boolean isConnect = false;
			if (downloader != null) {
				 ConnectivityManager connMgr = (ConnectivityManager)
						DownloadSerivce.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				 // wifi状态
				 NetworkInfo.State wifiState = connMgr.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).getState();
				 // isWifiConnected also accepts a wifi that is still connecting, so wifiState is
				 // checked again below for CONNECTED.
				 if (NetworkUtils.isWifiConnected(context)) {
					Log.d(TAG, "240--WifiConnected");
					 if (NetworkInfo.State.CONNECTED == wifiState) {
						 isConnect = true;
						 Log.d(TAG, "wifi_1");
						if (downloader.getState() == 6) {
							// 暂停后再接着下载
							Log.d(TAG, "wifi_2");
							downloader.download();
						} else if(downloader.isWaitingForWifi()){
							Log.d(TAG, "wifi_3");
							downloader.setWaitingForWifi(false);
							downloader.download();
						}
					 } else {
						 Log.d(TAG, "wifi_4");
						 if (downloader.getState() == 2) {
							 // 提示网络状态的变化
							 if (downloader.isAllow3GDownload()) {
								 downloader.showTip(getString(R.string.download_network_open_tip));
							 } else {
								 downloader.showTip(getString(R.string.download_wifi_open_tip));
							 }
							 downloader.setState((short) 6);
							Log.d(TAG, "wifi_5");
						 }
					 }
				} else {
					Log.d(TAG, "267-----3GConnected");
					// 移动网络状态 (a device without a cellular radio has no mobile network info)
					NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				 	NetworkInfo.State mobileState = mobile != null ? mobile.getState() : null;
				 	if (NetworkInfo.State.CONNECTED == mobileState) {
						isConnect = true;
						Log.d(TAG, "3g_1");
				 		if (downloader.getState() == 6
								&& downloader.isAllow3GDownload()) {
						    Log.d(TAG, "3g_2");
							downloader.download();
						}
				 	} else {
						Log.d(TAG, "3g_3");
				 		if (downloader.getState() == 2
								&& downloader.getState() != 3
								&& downloader.isAllow3GDownload()) {
				 			// 提示网络状态的变化
							downloader.showTip("请开启移动网络或wifi进行下载...");
							downloader.setState((short) 6);
							Log.d(TAG, "3g_4");
				 		}
				 	}
				}
				Log.d(TAG, "NetworkInfo_end");
				// The toast is shown once for each task processed, so several tasks on a lost
				// network give several toasts.
				if(! isConnect){
					Toast.makeText(context, getString(R.string.network_interruption), Toast.LENGTH_LONG).show();
				}
			}
		}
	};

}
