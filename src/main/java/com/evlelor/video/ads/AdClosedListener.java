/*
 * Callback that the interstitial listeners invoke when a shown ad is dismissed.
 */
package com.evlelor.video.ads;

public interface AdClosedListener {
  /**
   * 广告被关闭了
   */
  void onAdClosed();
}
