/*
 * Wraps three AdMob units for one activity: a banner AdView, a second AdView called the middle ad,
 * and an interstitial. Each create method builds its unit, adds views to the activity's content,
 * starts a load and leaves the views hidden. The show methods then switch visibility or display
 * the interstitial on the UI thread, using load flags set by the listeners to decide between
 * showing and sending another request. pause, resume and destroy pass through to the two AdViews.
 */
package com.evvolia.util;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Admob {
	
	/**
	 * Relays the middle ad's listener events to the caller, one method per forwarded AdListener
	 * event.
	 */
	public interface adListenerCallback{
		public void adClosed();
		public void adFailedToLoad();
		public void adLeftApplication();
		public void adLoaded();
		public void adOpened();
	}
	
	protected AdView adview = null;			//기본  배너  admob ad
	protected AdView admiddleview = null;	//인터버블   admob 
	
	protected InterstitialAd fullview = null;//all화면ScreenAd
	
	private adListenerCallback adListenerMiddle = null;//interval ad
	
	protected Activity mAct = null;
	/**
	 * Counts the extra load requests the show methods send for the middle ad; only createMiddleAd
	 * resets it, so at most one retry happens per creation.
	 */
	private int requestCount = 0;//interval ad용
	private boolean bMiddleLoaded = false;//interval ad용
	/**
	 * Set when the interstitial finishes loading and cleared when it closes; the show methods
	 * display it only while true.
	 */
	private boolean bInterAdReady = false;//전면 광고 준비 여부
	
	
	public Admob(Activity act)
	{
		mAct = act;
		adview = null;//기본  배너  admob ad
		admiddleview = null;//인터버블   admob ad
		fullview = null;
		adListenerMiddle = null;
	}
	
	public AdView getBannerAd()
	{
		return adview;
	}
	
	public AdView getMiddleAd()
	{
		return admiddleview;
	}
	
	public InterstitialAd getFullAd()
	{
		return fullview;
	}
	
	/**
	 * adsize, screenHeight and thredValue_height choose the banner type through getBannerType;
	 * type 0 or an unknown type leaves adview null and adds no view.
	 */
	public void createBannerAd(AdSize adsize, int gravity, final String adID, int screenHeight, int thredValue_height) {
		
		if (mAct == null) {
			return;
		}
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
		try {
	
			int adType = getBannerType(adsize, screenHeight, thredValue_height);
			AdSize size;
			switch(adType) {
			case 0:
				adview = null;
				return;
			case 1:
				size = AdSize.SMART_BANNER;
				break;
			case 2:
				size = AdSize.BANNER;
				break;
			default:
				adview = null;
				return;
			}

			adview = new AdView(mAct);
			adview.setAdSize(size);
			adview.setAdUnitId(adID);
			mAct.addContentView(adview, adParams);
			AdRequest adRequest = getAdRequest();
			adview.loadAd(adRequest);
			// The net effect of these two calls is a banner that stays hidden until bannerOnlyView
			// or admobsView shows it.
			adview.setVisibility(View.VISIBLE);
			adview.setVisibility(View.GONE);
			// Each loaded banner is raised above the game view and the other content.
			adview.setAdListener(new AdListener(){
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adview.bringToFront();//배너를 z축 최상으로
				}
				
			});
		} catch (Exception e) {
			// On failure a partly built banner is destroyed and dropped so later calls see null.
			if(adview != null) {
				adview.destroy();
				adview = null;
			}
		}
	}

	public void createMiddleAd(final AdSize adsize, int gravity, final String adID, adListenerCallback callback) {
		
		if (mAct == null) {
			return;
		}
		// Clearing both flags lets the show methods send one retry load for the new view.
		requestCount = 0;
		bMiddleLoaded = false;
		this.adListenerMiddle = callback;
		
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
		

		try {
			
			admiddleview = new AdView(mAct);
			admiddleview.setAdSize(adsize);
			admiddleview.setAdUnitId(adID);
			mAct.addContentView(admiddleview, adParams);
			AdRequest adRequest = getAdRequest();
			admiddleview.loadAd(adRequest);
			admiddleview.setVisibility(View.VISIBLE);
			admiddleview.setVisibility(View.GONE);
			admiddleview.setAdListener(new AdListener(){
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					if( adListenerMiddle != null)
						adListenerMiddle.adClosed();
				}

				@Override
				public void onAdFailedToLoad(int error) {
					super.onAdFailedToLoad(error);
					if( adListenerMiddle != null)
						adListenerMiddle.adFailedToLoad();
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					if( adListenerMiddle != null)
						adListenerMiddle.adLeftApplication();
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// Marks the middle ad loaded, which stops the show methods from requesting it
					// again.
					bMiddleLoaded = true;
					admiddleview.bringToFront();
					if( adListenerMiddle != null)
						adListenerMiddle.adLoaded();
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					if( adListenerMiddle != null)
						adListenerMiddle.adOpened();
				}});
		} catch (Exception e) {
			if(admiddleview!=null) {
				admiddleview.destroy();
				admiddleview = null;
			}
		}
	}
	
	public void createFullAd(final String adID) {
		
		if (mAct == null) {
			return;
		}
		bInterAdReady = false;
		
		try {
			fullview = new InterstitialAd(mAct);
			fullview.setAdUnitId(adID);
			AdRequest adRequest = getAdRequest();
			fullview.loadAd(adRequest);

			fullview.setAdListener(new AdListener(){ // 닫히면 다시 로딩
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					// Clearing the flag before the new request keeps a closed ad from being shown
					// again until the reload completes.
					bInterAdReady = false;
					AdRequest adRequest = getAdRequest();
					fullview.loadAd(adRequest);
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					bInterAdReady = true;
				}
			});
		}
		catch (Exception e) {
			// On failure fullview is cleared so the show methods skip the interstitial.
			if(fullview != null){
				fullview = null;
			}
		}
	}

	public void bannerOnlyView( final boolean visible) {
		if ( mAct != null ) {
			mAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (adview != null) {
						if (visible) {
							adview.setVisibility(View.VISIBLE);
						}
						else {
							adview.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

	public void middleOnlyView(final boolean visible) {
		if ( mAct != null ) {
			mAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (admiddleview != null) {
						if (visible) {
							// Only the first show before any load completes sends a new request;
							// later calls just toggle visibility.
							if (!bMiddleLoaded && requestCount == 0) {
								requestCount = 1;
								AdRequest adRequest = getAdRequest();
								admiddleview.loadAd(adRequest);
							}
							admiddleview.setVisibility(View.VISIBLE);
						}
						else {
							admiddleview.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

	public void fullOnlyView() {
		if ( mAct != null ) {
			mAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (fullview != null) {
						// When nothing is loaded yet, no ad appears now; a request is sent so a
						// later call can show it.
						if (bInterAdReady) {
							fullview.show();
						}
						else{
							AdRequest adRequest = getAdRequest();
							fullview.loadAd(adRequest);
						}
					}
				}
			});
		}
	}

	/**
	 * Applies all three units in one UI-thread pass: middle ad first, then the interstitial, then
	 * the banner. A false bFull leaves the interstitial untouched, whereas a false flag hides the
	 * banner or middle ad.
	 */
	public void admobsView(final boolean bBanner, final boolean bMiddle, final boolean bFull) {
		if ( mAct != null ) {
			mAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (admiddleview != null) {
						if (bMiddle) {
							if (!bMiddleLoaded && requestCount == 0) {
								requestCount = 1;
								AdRequest adRequest = getAdRequest();
								admiddleview.loadAd(adRequest);
							}
							admiddleview.setVisibility(View.VISIBLE);
						}
						else {
							admiddleview.setVisibility(View.GONE);
						}
					}
					if (fullview != null && bFull) {
						if (bInterAdReady) {
							fullview.show();
						}
						else{
							AdRequest adRequest = getAdRequest();
							fullview.loadAd(adRequest);
						}
					}
					if (adview != null) {
						if (bBanner) {
							adview.setVisibility(View.VISIBLE);
						}
						else {
							adview.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

	/**
	 * Only the two AdViews are paused, resumed or destroyed; the interstitial is not touched here.
	 */
	public void pause(){
		if(adview!=null) adview.pause();
		if(admiddleview!=null) admiddleview.pause();
	}

	public void resume(){
		if(adview!=null) adview.resume();
		if(admiddleview!=null) admiddleview.resume();
	}

	public void destroy(){
		if(adview!=null) adview.destroy();
		if(admiddleview!=null) admiddleview.destroy();
	}

	/**
	 * Each request is built fresh with the same fixed list of test device IDs.
	 */
	protected AdRequest getAdRequest() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("DAF00DBCD7F8A0B25CFAE72778DB0755")
				.addTestDevice("0E629C2C71F86FF8EFED705AA650316F")
				.addTestDevice("1FB526EC192D4476DA6DC1AAA41F7E34")
				.addTestDevice("F540611B778E28FFA91543D32756A5C2")
				.addTestDevice("B6B1E15FC0A7C936A63E60DAF13146E4")
				.addTestDevice("63905A96B9DE8D9453FF5FDD0C46930A")
				.addTestDevice("42FB03CAAAA59338A6EFB763F4E4B463")
				.addTestDevice("B6C0C5F2EAF052DA477FEB43B449EC03")
				.addTestDevice("3791C7E429FE02B909F69B4E645CA536")
				.addTestDevice("881ED572990F50D88805E576072AE698")
				.addTestDevice("C55AB0E6A321C6A8314EEECBFC49D6DD")
				.addTestDevice("372C43A4ADA91AE862B26EAF473290D2")
				.addTestDevice("3A3CF175C662E81069E2A77C2C9825CD")
				.addTestDevice("F27EE2A8DFE55E9AD7737897D2CC4C75")
				.addTestDevice("26F93AF81CE6BF644D4B1ED996213D40")
				.addTestDevice("62E8B63DF2DC887F5EE9D2E03557D416")
				.addTestDevice("34B4C44F063C9EA2A3D797B597157833")
				.addTestDevice("EED43FB18D8C33DE690515CB6DBA0FE9")
				.addTestDevice("1E1E7DC8455F45EA7033F2E85B545B81")
				.addTestDevice("6B680DF44B7C230320F7A1B789FC4072")
				.addTestDevice("00D2870D4971F30203359B48CCEE3F78")
				.addTestDevice("A166ABD99FB1DD69F79D9A3983231D45")
				.addTestDevice("C8FCFD76610F1CD211E80F96F5331B79")
				.addTestDevice("7010C98BB6537FB620B55BAD48EA5AF7")
				.addTestDevice("A2D91A353BC6B2C44DBAA8E9EF87947B")
				.addTestDevice("B5F0AEAA1198AD450FE356CCEB24D5B6")
				.addTestDevice("18BBF423C08250AAB99451DE4AF78E1A")
				.addTestDevice("BE5B81063974EF320D586AEE47764DD2")
				.addTestDevice("58580C8449FD887CF31DE50F2765CAD1")
				.addTestDevice("25EBC8BF88E4AAE738F5DCAF5D2668CF")
				.addTestDevice("EC8FCC5CB92A897F0DBE2A60F73F4508")
				.addTestDevice("4D2B73EE084F9C62A61E400C7C67B2B3")
				.addTestDevice("BEE8E046BE506B861904F98F68DE53EF")
				.addTestDevice("CB4EABE22E5EEB7DE9399E5465C9CB6A")
				.addTestDevice("7AB6FE016CFF760E9804E6F6F9711904")
				.addTestDevice("9CE4D5706812C05616E27B516C8DE5A0")
				.addTestDevice("43EA5BBF237884E8F245A57A54C1ABFF")
				.addTestDevice("33BF090FC1232D0F7DC9D2E8BA00D05C")
				.addTestDevice("6957376E34DB7BE27288D6D49E2FB1A6")
				.addTestDevice("220E29AE2C3989E11025ED7F8A4122C2")
				.addTestDevice("26F93AF81CE6BF644D4B1ED996213D40")
				.addTestDevice("EBA9BEF9E730A86C3FA9A56776AA5CDB")
				.build();

		return adRequest;
	}

	/**
	 * Scales screenHeight by the ratio of the real display height to thredValue_height, then picks
	 * the first size that fits: SMART_BANNER unless BANNER was asked for, then BANNER, else none.
	 * For example screenHeight 60, a 1920 px display and thredValue_height 1280 give 60 × 1.5 = 90
	 * px; a 100 px smart banner does not fit but a 75 px banner does, so the type is 2.
	 */
	private int getBannerType(AdSize adsize,int screenHeight,int thredValue_height) {
		float height = 0;
		int adType = 0;//0:배너 없음,1:SMART_BANNER,2:BANNER
		
		height = mAct.getResources().getDisplayMetrics().heightPixels;
		
		int nHeight_small = AdSize.SMART_BANNER.getHeightInPixels(mAct);
		int nHeight_big = AdSize.BANNER.getHeightInPixels(mAct);
		
		// height is a float, so the division keeps its fraction instead of truncating.
		float adDesignTemplete_height = screenHeight * (height / thredValue_height);
		
		if(nHeight_small <= adDesignTemplete_height && adsize!=AdSize.BANNER) {
			adType = 1;
		}
		else if(nHeight_big <= adDesignTemplete_height) {
			adType = 2;
		}
		
		return adType;
	}

}
