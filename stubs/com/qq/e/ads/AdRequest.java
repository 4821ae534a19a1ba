/*
 * Stand-in for the GDT (Tencent ads) SDK's AdRequest: a request for a banner ad; it carries
 * nothing.
 */
package com.qq.e.ads;

public class AdRequest {
}
