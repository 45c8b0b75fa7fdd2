/*
 * Static helper for resolving resource names; callers must handle a null result.
 */
package app.practice;

public abstract class ResourceLookup {
 
	/**
	 * Always returns null.
	 */
	public static String resolveName(String resourceName) {
		return null;
	}
}
