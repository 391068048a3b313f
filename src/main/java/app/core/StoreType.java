/*
 * Values for LicenseManager.store, which defaults to GOOG.
 */
package app.core;

/**
 * The stores a build can be made for.
 */
public enum StoreType {
	GOOG,
	AMZN,
	AKSL,
	SMSNG;
}
