/*
 * Stand-in for the GDT (Tencent ads) SDK's AdSize: the size of a banner ad.
 */
package com.qq.e.ads;

public enum AdSize {
	BANNER
}
