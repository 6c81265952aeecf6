/*
 * Splash screen that starts interstitial loading with a 60-second gap, then calls MobCells.a.
 * After a delay it calls AdManager.show and opens MainActivity on whatever code comes back. Back
 * is ignored, so the delay cannot be skipped.
 */
package com.jalteno.safetyguard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.mobcells.CellsMsg;
import com.mobcells.MobCells;

public class H5View extends Activity {

	public void openMainActivity() {
		Intent it = new Intent();
		it.setClass(this,MainActivity.class);
		this.startActivity(it);
		finish();
	}

	@Override
	public void onBackPressed(){
		return;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		AdManager.loadWithInterval(
	        this, 
			"ca-app-pub-0000000000000000/0000000000", 
	        60);//广告加载,设定显示间隔
		
		MobCells.a(this, "YOUR_MOBCELLS_APP_KEY");
		
		
		// The delay in milliseconds is CellsMsg.a for "loadingtime", with "2000" as its last
		// argument, parsed with Integer.parseInt.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() { 
				
				AdManager.show(H5View.this, new AdManager.AdShowListener() {
	            	@Override
	            	public void showFinish(int code) {
	            		// Both 10000 and 10001 lead to MainActivity; after a shown interstitial
	            		// this runs only once the ad is closed.
	            		openMainActivity();
	            	}
	            });
				
			}
		}, Integer.parseInt(CellsMsg.a(this,"loadingtime","2000")));
		
	}


}
