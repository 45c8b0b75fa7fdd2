/*
 * Contract for deciding from a file path whether that file type is supported.
 */
package app.practice;

public interface ExtensionMatcher {

    boolean isSupported(String filePath);
}
