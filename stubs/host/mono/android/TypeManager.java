// Stand-in for the Xamarin.Android runtime's mono.android.TypeManager, which no registry serves.
// It records each activation instead of creating the managed peer.
package mono.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TypeManager {

    /**
     * One entry an activation: the managed type's name, its constructor signature, the Java peer
     * and the constructor's arguments.
     */
    public static final List<Object[]> activations = Collections.synchronizedList(new ArrayList<Object[]>());

    public static void Activate(String managedType, String signature, Object peer, Object[] arguments) {
        activations.add(new Object[]{managedType, signature, peer, arguments});
    }
}
