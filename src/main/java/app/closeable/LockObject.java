/*
 * Empty final class with no members, visible only inside its package.
 */
package app.closeable;

final class LockObject {}
