/*
 * Connects a Unity game to Facebook ads: one interstitial and one banner. getInstance binds the
 * shared instance to Unity's current activity. Every instance method posts work to that activity's
 * UI thread, so getInstance must run first. initFacebookAds stores the placement IDs and starts an
 * interstitial load. The listener marks the ad ready when it loads; on dismissal it destroys the
 * ad and loads a new one, so one interstitial is always cycling. Ad events go to the game object
 * set by setCallbackClass, and only when that name is set.
 */
package com.garbelio.bubbleraider;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.unity3d.player.UnityPlayer;

public class FacebookAds {

    public static String tag = "FacebookAds";
    /**
     * A single shared object; every field except activity is static, so all callers share ad
     * state.
     */
    private static final FacebookAds instance = new FacebookAds();
    private static AdView adView;

    private Activity activity;
    private static InterstitialAd interstitialAd;
    /**
     * Set true by InterstitialsAdListener.onAdLoaded and false on dismissal; ShowInterstitialAd
     * and isAdsReady read it.
     */
    private static Boolean _adsReady = false;
    
    private static String gameObjectName;
    private static String interstitialAdId;
    private static String bannerAdId;
    private static String testDeviceHashId;

    public static FacebookAds getInstance() {
        // Overwritten on each call, so the instance always uses the activity Unity has current
        // when getInstance was last called.
        instance.activity = UnityPlayer.currentActivity;
        Log.d(tag, "Facebook Ads Plugin instantiated.");
        return instance;
    }

    /* Externally accessible methods */
    public static Boolean isAdsReady() {
        Log.d(tag, "Facebook Ads - Ready: " + _adsReady);
        return _adsReady;
    }

    public static void setCallbackClass(String gameObject) {
        gameObjectName = gameObject;
        Log.d(tag, "Setting Callback Class: " + gameObject);
    }

    /**
     * Each argument must be non-null because length() is called on it. An empty string keeps the
     * earlier stored ID, which may still be null. The interstitial load starts even when no ID was
     * given.
     */
    public void initFacebookAds(String intersitialId, String testDeviceId ,String bannerId) {
        
    	Log.d(FacebookAds.tag, "Initializing Facebook Ads plugin.");
        
        if(intersitialId.length() > 0) {
        	interstitialAdId = intersitialId;
        	Log.d(FacebookAds.tag, "Adding Interstitial Ad ID: " + interstitialAdId);
        }
        
        if(testDeviceId.length() > 0) {
            testDeviceHashId = testDeviceId;
            Log.d(FacebookAds.tag, "Adding Test Device Hash ID: " + testDeviceHashId);
        }
        
        if(bannerId.length() > 0) {
            bannerAdId = bannerId;
            Log.d(FacebookAds.tag, "Adding Banner ID: " + bannerAdId);
        }
        
        loadInterstitialAd();
    }

    public void ShowInterstitialAd() {
        
    	activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // If no ad has loaded, the call does nothing; no show is queued for later.
                if (_adsReady) {
                    interstitialAd.show();
                }
            }
        });
    }

    private void loadInterstitialAd() {
        
    	activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
            	
                // Falls back to a placeholder placement ID when no ID was stored.
                if(interstitialAdId != null) {
            		interstitialAd = new InterstitialAd(activity, interstitialAdId);
            	} else {
            		Log.d(FacebookAds.tag, "Missing Interstitial Ad ID!");
            		interstitialAd = new InterstitialAd(activity, "YOUR_INTERSTITIAL_PLACEMENT_ID");
            	}
            	
            	interstitialAd.setAdListener(new InterstitialsAdListener());
                
                // The test device is registered before loadAd, so it applies to this request.
                if(testDeviceHashId != null)
                	AdSettings.addTestDevice(testDeviceHashId);
                
                interstitialAd.loadAd();
                Log.d(tag, "Loading");
            }
        });
    }
    
    /* ADVIEW */
    
    public void createBanner(final String position) {
    	// The banner is built only once; later calls do nothing while adView is set, so position
    	// cannot change afterwards.
    	if(adView == null) {
	    	activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					if(bannerAdId != null) {
						adView = new AdView(activity, bannerAdId, AdSize.BANNER_HEIGHT_50);
					} else {
		
						Log.d(FacebookAds.tag, "Missing Banner Ad ID!");
						adView = new AdView(activity, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
					}
				            
					adView.setAdListener(new AdViewListener());
					adView.loadAd();
					
			        RelativeLayout relativeLayout = new RelativeLayout(activity);
			        // A full-screen RelativeLayout overlay is added so its gravity can place the
			        // banner anywhere on screen.
			        activity.addContentView(relativeLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			        relativeLayout.setGravity(getGravity(position));
			        relativeLayout.addView(adView);
			        
			        // The banner stays hidden until AdViewListener.onAdLoaded makes it visible.
			        adView.setVisibility(View.GONE);
				}
			});
    	}
    }
    
    public void showOrHideBanner(final boolean visible) {
    	// Does nothing if createBanner has not yet assigned adView.
    	if(adView != null) {
	    	activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adView.setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			});
    	}
    }
    
    public void showOrHideBanner() {
    	if(adView != null) {
	    	activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Toggles visibility: VISIBLE becomes GONE, while GONE or INVISIBLE becomes
					// VISIBLE.
					adView.setVisibility(adView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			});
    	}
    }
    
    private int getGravity(String position) {
    	
    	// Bottom centre is the default, and any code other than TL, TM, TR, BL, BM or BR keeps it;
    	// for example, "XX" gives BOTTOM|CENTER. position must be non-null.
    	int gravity = Gravity.BOTTOM | Gravity.CENTER;

    	if(position.equals("TL")) gravity = Gravity.TOP | Gravity.LEFT;
    	if(position.equals("TM")) gravity = Gravity.TOP | Gravity.CENTER;
    	if(position.equals("TR")) gravity = Gravity.TOP | Gravity.RIGHT;
    	if(position.equals("BL")) gravity = Gravity.BOTTOM | Gravity.LEFT;
    	if(position.equals("BM")) gravity = Gravity.BOTTOM | Gravity.CENTER;
    	if(position.equals("BR")) gravity = Gravity.BOTTOM | Gravity.RIGHT;
    	
    	return gravity;
    }

    /* Adview callback listener */
    class AdViewListener implements AdListener {

		@Override
		public void onAdClicked(Ad ad) {
			Log.d(tag, "AdView Clicked");
		}

		@Override
		public void onAdLoaded(Ad ad) {
			Log.d(tag, "AdView Loaded");
			
			// Each completed load makes the banner visible, whatever showOrHideBanner set earlier.
			adView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onError(Ad ad, AdError error) {
			Log.d(tag, "AdView Error: " + error.getErrorMessage());
		}
		
	}

    /* Interstitial callback listeners */
    class InterstitialsAdListener implements InterstitialAdListener {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            if (gameObjectName != null)
            	UnityPlayer.UnitySendMessage(gameObjectName, "InterstitialDisplayedCallback", "DISPLAYED");
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (gameObjectName != null)
            	UnityPlayer.UnitySendMessage(gameObjectName, "InterstitialDismissedCallback", "DISMISSED");
            
            // The shown ad is destroyed and a new one is loaded; clearing _adsReady first keeps
            // ShowInterstitialAd from calling show on the destroyed ad until the new one loads.
            interstitialAd.destroy();
            interstitialAd = null;
            _adsReady = false;
            loadInterstitialAd();
        }

        @Override
        public void onError(Ad ad, AdError error) {
        	
        	Log.d(tag, "Error: " + error.getErrorMessage());
        	
            // An error leaves _adsReady as it was and starts no reload.
            if (gameObjectName != null)
            	UnityPlayer.UnitySendMessage(gameObjectName, "InterstitialErrorCallback", error.getErrorMessage());
            else 
            	Log.d(FacebookAds.tag, "Missing GameObjectName");
        }

        @Override
        public void onAdLoaded(Ad ad) {
        	
            Log.d(tag, "Loaded"); 
            
            if (gameObjectName != null) {
            	Log.i(tag, "Call onAdLoadedCallback");
            	UnityPlayer.UnitySendMessage(gameObjectName, "InterstitialLoadedCallback", "true");
            }
            
            // Set after the loaded callback is sent, which lets ShowInterstitialAd display this
            // ad.
            _adsReady = true;
        }
        @Override
        public void onAdClicked(Ad ad) {
            Log.i(tag, "Intersititial Clicked");
        }
    }
}
