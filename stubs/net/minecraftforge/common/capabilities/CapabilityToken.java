// Stand-in for Forge's CapabilityToken (not the game): captures a capability's type as `new CapabilityToken<>(){}`.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CapabilityToken<T> {
    protected CapabilityToken() {
    }

    String getType() {
        Type superType = getClass().getGenericSuperclass();
        if (!(superType instanceof ParameterizedType p)) {
            throw new IllegalStateException("CapabilityToken must be made as an anonymous subclass with a type argument");
        }
        Type arg = p.getActualTypeArguments()[0];
        if (arg instanceof ParameterizedType pa) {
            arg = pa.getRawType();
        }
        return arg instanceof Class<?> c ? c.getName() : arg.getTypeName();
    }
}
