/*
 * Returns the Kotlin qualified class name of a KClass by delegating directly to it.
 */
package app.closeable;

import kotlin.reflect.KClass;

public abstract class ResultExtensions
{
    public static final String getQualifiedName(KClass type)
    {
        return type.getQualifiedName();
    }
}
