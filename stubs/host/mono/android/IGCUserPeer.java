// Stand-in for the Xamarin.Android runtime's mono.android.IGCUserPeer, which no registry serves:
// the references that a Java peer keeps alive for its managed (C#) object.
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
