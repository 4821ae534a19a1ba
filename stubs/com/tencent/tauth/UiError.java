/*
 * Stand-in for the Tencent open SDK's UiError: what a failed QQ sign-in reports; the app reads
 * nothing from it.
 */
package com.tencent.tauth;

/**
 * This stub has none of the errorCode, errorMessage and errorDetail fields of the SDK's UiError.
 */
public class UiError {
}
