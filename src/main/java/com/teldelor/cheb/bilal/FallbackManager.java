/*
 * Holds static banner network adapters and one shared position in the fallback order, and forwards
 * activity start, resume and pause to every adapter slot that is not null. The FallbackCallback
 * methods move that position: resetFallbackIndex puts it back to 0, and getNextFallbackNetwork
 * advances it, may pick an adapter, sets this manager as that adapter's callback, flags it as used
 * for fallback, and asks it to show in the container child that matches its priority. All fields
 * are static, so every instance shares the same adapters and position.
 */
package com.teldelor.cheb.bilal;

import android.app.Activity;
import android.view.View;

public final class FallbackManager implements FallbackCallback {
	
    private static final boolean leadBoltEnabled = false;
    private static final boolean airPushEnabled = false;
    
    /**
     * Adapter slots shared by all instances and activities; each starts null, and every forwarding
     * method checks a slot before calling it.
     */
    private static NetworkAdapterOne network1; 
    private static NetworkAdapterTwo network2; 
    private static NetworkAdapterThree network3; 
    private static NetworkAdapterFour network4; 
    private static DisabledAdapterOne network5; 
    private static NetworkAdapterFive network6; 
    private static LeadBoltNetwork network7; 
    private static NetworkAdapterSix network8; 
    private static DisabledAdapterFour network9; 

    private static NetworkAdapterSeven network10;
    private static DisabledAdapterFive network11; 
    private static NetworkAdapterEight network12; 
    private static DisabledAdapterThree network13; 
    private static DisabledAdapterTwo network14; 
    private static NetworkAdapterNine network15; 
    /**
     * Shared position in the fallback order; getNextFallbackNetwork adds 1 before searching, so
     * the first search after a reset starts at 1.
     */
    private static int currentFallbackIndex = 0;
    /**
     * Upper bound of the search, fixed once in the static block below.
     */
    private static final int maxFallbackIndex;
    
    private static int slotC = -1;
    private static int slotD = -1;
    private static int slotE = -1;
    private static int slotF = -1;
    private static int slotG = -1;
    private static int slotH = -1;
    private static int slotI = 0;
    private static int slotJ = -1;
    private static int slotK = -1;
    private static int slotL = -1;
    private static int slotM = -1;
    private static int slotN = -1;
    private static int slotO = -1;
    private static int slotP = -1;
    private static int slotQ = -1;
    private static int slotR = -1;
    private static int slotS = -1;
    private static int slotT = -1;
    private static int slotU = -1;
    private static int slotV = -1;
    private static int slotW = -1;
    private static int slotX = -1;
    private static int slotY = -1;
    private static int slotZ = -1;
    private static int slotA = -1;
    private static int slotB = -1;
    private static int slotCap = -1;
    private static int slotD2 = -1;
    private static int slotE2 = -1;
    private static int slotF2 = -1;
    
    static {
    	// With the network7 flag false this is max(0, 9) = 9; with the flag true it would be
    	// max(1, 9), still 9.
    	maxFallbackIndex = Math.max(leadBoltEnabled ? 1 : 0, 9);
    }
    
    /**
     * Forwards the start to each slot in order from network1 to network15, skipping null slots, so
     * calling it before any adapter exists does nothing.
     */
    static void onActivityStart(Activity activity) {
        if (network1 != null) { network1.onActivityStart(activity); }
        if (network2 != null) { network2.onActivityStart(activity); }
        if (network3 != null) { network3.onActivityStart(activity); }
        if (network4 != null) { network4.onActivityStart(activity); }
        if (network5 != null) { network5.onActivityStart(activity); }
        if (network6 != null) { network6.onActivityStart(activity); }
        if (network7 != null) { network7.onActivityStart(activity); }
        if (network8 != null) { network8.onActivityStart(activity); }
        if (network9 != null) { network9.onActivityStart(activity); }
        if (network10 != null) { network10.onActivityStart(activity); }
        if (network11 != null) { network11.onActivityStart(activity); }
        if (network12 != null) { network12.onActivityStart(activity); }
        if (network13 != null) { network13.onActivityStart(activity); }
        if (network14 != null) { network14.onActivityStart(activity); }
        if (network15 != null) { network15.onActivityStart(activity); }

    }
    
    static void checkNetworksOnStart() {
        if (network1 != null) { NetworkAdapterOne n = network1; }
        if (network2 != null) { NetworkAdapterTwo n = network2; }
        if (network3 != null) { NetworkAdapterThree n = network3; }
        if (network4 != null) { NetworkAdapterFour n = network4; }
        if (network5 != null) { DisabledAdapterOne n = network5; }
        if (network6 != null) { NetworkAdapterFive n = network6; }
        if (network7 != null) { LeadBoltNetwork n = network7; }
        if (network8 != null) { NetworkAdapterSix n = network8; }
        if (network9 != null) { DisabledAdapterFour n = network9; }
        if (network10 != null) { NetworkAdapterSeven n = network10; }
        if (network11 != null) { DisabledAdapterFive n = network11; }
        if (network12 != null) { NetworkAdapterEight n = network12; }
        if (network13 != null) { DisabledAdapterThree n = network13; }
        if (network14 != null) { DisabledAdapterTwo n = network14; }
        if (network15 != null) { NetworkAdapterNine n = network15; }

    }
    
    /**
     * Same null-checked forwarding in the same slot order, for resume.
     */
    static void onActivityResume(Activity activity) {
        if (network1 != null) { network1.onActivityResume(activity); }
        if (network2 != null) { network2.onActivityResume(activity); }
        if (network3 != null) { network3.onActivityResume(activity); }
        if (network4 != null) { network4.onActivityResume(activity); }
        if (network5 != null) { network5.onActivityResume(activity); }
        if (network6 != null) { network6.onActivityResume(activity); }
        if (network7 != null) { network7.onActivityResume(activity); }
        if (network8 != null) { network8.onActivityResume(activity); }
        if (network9 != null) { network9.onActivityResume(activity); }
        if (network10 != null) { network10.onActivityResume(activity); }
        if (network11 != null) { network11.onActivityResume(activity); }
        if (network12 != null) { network12.onActivityResume(activity); }
        if (network13 != null) { network13.onActivityResume(activity); }
        if (network14 != null) { network14.onActivityResume(activity); }
        if (network15 != null) { network15.onActivityResume(activity); }

    }
    
    static void checkNetworksOnPause() {
        if (network1 != null) { NetworkAdapterOne n = network1; }
        if (network2 != null) { NetworkAdapterTwo n = network2; }
        if (network3 != null) { NetworkAdapterThree n = network3; }
        if (network4 != null) { NetworkAdapterFour n = network4; }
        if (network5 != null) { DisabledAdapterOne n = network5; }
        if (network6 != null) { NetworkAdapterFive n = network6; }
        if (network7 != null) { LeadBoltNetwork n = network7; }
        if (network8 != null) { NetworkAdapterSix n = network8; }
        if (network9 != null) { DisabledAdapterFour n = network9; }
        if (network10 != null) { NetworkAdapterSeven n = network10; }
        if (network11 != null) { DisabledAdapterFive n = network11; }
        if (network12 != null) { NetworkAdapterEight n = network12; }
        if (network13 != null) { DisabledAdapterThree n = network13; }
        if (network14 != null) { DisabledAdapterTwo n = network14; }
        if (network15 != null) { NetworkAdapterNine n = network15; }

    }
    
    /**
     * Same null-checked forwarding in the same slot order, for pause.
     */
    static void onActivityPause(Activity activity) {
        if (network1 != null) { network1.onActivityPause(activity); }
        if (network2 != null) { network2.onActivityPause(activity); }
        if (network3 != null) { network3.onActivityPause(activity); }
        if (network4 != null) { network4.onActivityPause(activity); }
        if (network5 != null) { network5.onActivityPause(activity); }
        if (network6 != null) { network6.onActivityPause(activity); }
        if (network7 != null) { network7.onActivityPause(activity); }
        if (network8 != null) { network8.onActivityPause(activity); }
        if (network9 != null) { network9.onActivityPause(activity); }
        if (network10 != null) { network10.onActivityPause(activity); }
        if (network11 != null) { network11.onActivityPause(activity); }
        if (network12 != null) { network12.onActivityPause(activity); }
        if (network13 != null) { network13.onActivityPause(activity); }
        if (network14 != null) { network14.onActivityPause(activity); }
        if (network15 != null) { network15.onActivityPause(activity); }

    }
    
    
	@Override
	public final void resetFallbackIndex() {
	    // After this, the next getNextFallbackNetwork call searches from 1 again.
	    currentFallbackIndex = 0;
	}

	private static boolean resetPending = false;

	@Override
	public final void getNextFallbackNetwork(Activity activity, View bannerCont) {
        // A null container returns before the position moves, so a missing banner area does not
        // use up a step in the order.
        if (bannerCont == null) {
            return;
        }
		FallbackNetwork nfb = null;
		// Each call advances the shared position by 1: after a reset, successive calls search from
		// 1, then 2, and so on. Once the position passes 9, the loop body never runs and nfb stays
		// null.
		currentFallbackIndex = currentFallbackIndex + 1;
		for (int i = currentFallbackIndex; i <= maxFallbackIndex; i++) {
            // Picks network7 only when its flag is set and i equals -1. It creates the adapter on
            // first use and records i as the current position.
            if (leadBoltEnabled && i == -1) {
                currentFallbackIndex = i;
                if (network7 == null) { network7 = new LeadBoltNetwork(); }
                nfb = network7;
                break;
            }
		}
		// The chosen adapter reports back through this manager and is flagged as running as a
		// fallback.
		if (nfb != null) {
			nfb.fallbackCallback = this;
			nfb.usedAsFallback = true;
		}
		if (nfb != null) {
			// The adapter's priority selects the child of the container to draw into. With no
			// matching child nothing is shown, and the position stays advanced.
			View bannerContChild = BannerViews.findChild(bannerCont, nfb.getPriority());
			if (bannerContChild != null) {
				nfb.tryShow(activity, bannerContChild);
				return;
			}
		}
    }

    static void noOp() { }
}
