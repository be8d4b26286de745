// Stand-in for the ad SDK (no ad network here): only what LevelActivity calls.
package com.facebook.ads;

public interface Ad {
}
