/*
 * Declares an empty package-private base type with no members.
 */
package app.util;

abstract class BaseHelper {}
