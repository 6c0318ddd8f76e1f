// Stand-in for rxhttp's ParameterizedTypeImpl: get(Raw, A, B) is the nested type Raw<A<B>>.
package rxhttp.wrapper.entity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

public class ParameterizedTypeImpl implements ParameterizedType {

    private final Class<?> rawType;
    private final Type[] args;

    private ParameterizedTypeImpl(Class<?> rawType, Type... args) {
        this.rawType = rawType;
        this.args = args;
    }

    public static ParameterizedTypeImpl get(Class<?> rawType, Type... types) {
        Type inner = types[types.length - 1];
        for (int i = types.length - 2; i >= 0; i--) {
            inner = new ParameterizedTypeImpl((Class<?>) types[i], inner);
        }
        return new ParameterizedTypeImpl(rawType, inner);
    }

    @Override
    public Type[] getActualTypeArguments() {
        return args.clone();
    }

    @Override
    public Type getRawType() {
        return rawType;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ParameterizedType && rawType.equals(((ParameterizedType) o).getRawType())
                && Arrays.equals(args, ((ParameterizedType) o).getActualTypeArguments());
    }

    @Override
    public int hashCode() {
        return rawType.hashCode() ^ Arrays.hashCode(args);
    }
}
