package app.closeable;

import kotlin.reflect.KClass;

public abstract class ResultExtensions
{
    public static final String getValue(KClass type)
    {
        return type.getQualifiedName();
    }
}
