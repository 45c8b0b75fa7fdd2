/*
 * A checked exception type that declares no fields, constructors or methods of its own.
 */
package org.ixvatec.violinpracticepartner.exception;

public class AudioFormatNotSupportedException extends Exception {
}
