// Stand-in for the Xamarin.Android runtime's mono.android.Runtime, which no registry serves.
// It records each registration instead of binding the native methods to managed code.
package mono.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Runtime {

    /**
     * One entry a registration: the managed type's name, the Java class and its method list.
     */
    public static final List<Object[]> registrations = Collections.synchronizedList(new ArrayList<Object[]>());

    public static void register(String managedType, Class<?> javaType, String methods) {
        registrations.add(new Object[]{managedType, javaType, methods});
    }
}
