/*
 * A started Android service that obtains a GCM registration id in the background. A Timer thread
 * runs once per second and calls generateRegId until an id is set. Each non-empty id is also saved
 * in the cache. On the next tick after regId is set, the service stops itself, cancels the timer
 * and passes the id to a LoginActivity instance. Binding is not supported.
 */
package br.com.quanedor.services.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import br.com.quanedor.activity.LoginActivity;
import br.com.quanedor.managers.CacheManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Timer;
import java.util.TimerTask;

public class PeriodicalSyncService extends Service {
	
	String regId = null;
	
	private GoogleCloudMessaging gcm;
         
    /**
     * The period in milliseconds; the first run starts with no delay.
     */
    private final int UPDATE_INTERVAL = 1000;
    
    private Timer timer = new Timer();
    
    private LoginActivity login = new LoginActivity();
 
    public PeriodicalSyncService() {}
     
    @Override
    public void onCreate() {
        super.onCreate();
    }
 
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {     
   
        // Retries the registration every interval until an id is obtained, then hands it to the login screen
        timer.scheduleAtFixedRate(new TimerTask(){ 
        	@Override 
        	public void run() {
        		// Any non-null id ends the loop, including an empty one, which generateRegId does
        		// not cache.
        		if(regId!=null){
        			PeriodicalSyncService.this.stopSelf();
        			timer.cancel();
        			login.setRegIdthrowService(regId);
        		} else {
        			generateRegId();
        		}
        	} 
        }, 0, UPDATE_INTERVAL);
        
        // START_NOT_STICKY means the system does not restart the service if it is killed.
        return START_NOT_STICKY;
    }
 
    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
	
	/**
	 * gcm.register is a blocking call run on the timer thread. Any exception is ignored, so regId
	 * stays null and the next tick tries again.
	 */
	public void generateRegId() {
		gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
		try {
			regId = gcm.register("YOUR_GCM_SENDER_ID");
			
			if (!TextUtils.isEmpty(regId))
				CacheManager.getInstance(this).saveDataInCache("br.com.quanedor.REG_ID", "REG_ID", regId);
		
		} catch(Exception e) {}
	}
}
