/*
 * Converts reflection `Type` values into `Class` objects and recovers the concrete classes that a
 * subclass binds to a generic superclass's type parameters. `getClass` handles plain classes,
 * parameterized types (via their raw type) and generic arrays, and returns null for anything else,
 * such as type variables or wildcards. `getTypeArguments` climbs the superclass chain from the
 * child class up to the base class. On the way it records each type variable binding it sees, then
 * resolves the base class's arguments through those bindings.
 */
package builders.are.we.waf.libraries.utils;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReflectionUtils
{


	public static Class<?> getClass(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		} else if (type instanceof ParameterizedType) {
			return getClass(((ParameterizedType) type).getRawType());
		} else if (type instanceof GenericArrayType) {
			Type componentType = ((GenericArrayType) type).getGenericComponentType();
			Class<?> componentClass = getClass(componentType);
			if (componentClass != null ) {
				// The zero-length array is built only to obtain its class, so `List<String>[]`
				// yields `List[].class`.
				return Array.newInstance(componentClass, 0).getClass();
			}
			else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static <T> List<Class<?>> getTypeArguments(Class<T> base, Class<? extends T> child) {
		Type type = child;
		Map<TypeVariable<?>, Type> typeVariables = new HashMap<>();
		// Example: for `B extends A<String>`, calling `getTypeArguments(A.class, B.class)` visits
		// `B`, then `A<String>`, whose raw type is the base, so the loop stops with the result
		// [String.class].
		while (!getClass(type).equals(base)) {

			if (type instanceof Class) {
				type = ((Class<?>) type).getGenericSuperclass();
			} else {
				ParameterizedType parameterizedType = (ParameterizedType) type;
				Class<?> rawType = (Class<?>) parameterizedType.getRawType();

				Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
				TypeVariable<?>[] typeParameters = rawType.getTypeParameters();
				for (int i = 0; i < actualTypeArguments.length; i++) {
					typeVariables.put(typeParameters[i], actualTypeArguments[i]);
				}

				if (!rawType.equals(base)) {
					type = rawType.getGenericSuperclass();
				}
			}
		}

		Type[] actualTypeArguments;
		if (type instanceof Class) {
			actualTypeArguments = ((Class) type).getTypeParameters();
		} else {
			actualTypeArguments = ((ParameterizedType) type).getActualTypeArguments();
		}
		List<Class<?>> typeArgumentsAsClasses = new ArrayList<>();
		for (Type baseType : actualTypeArguments) {
			// Follows chains of bindings until a non-variable type appears; a variable left
			// unbound yields null from `getClass`.
			while (typeVariables.containsKey(baseType)) {
				baseType = typeVariables.get(baseType);
			}
			typeArgumentsAsClasses.add(getClass(baseType));
		}
		return typeArgumentsAsClasses;
	}

}
