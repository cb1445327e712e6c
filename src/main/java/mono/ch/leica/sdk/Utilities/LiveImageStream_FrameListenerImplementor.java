/*
 * Passes each frame of the live image stream from Java to managed code. Registration in the static
 * block happens once, when the class is initialised. A direct instance is then tied to a managed
 * peer at construction. onNextFrame hands the ReceivedData to n_onNextFrame with no checks, so
 * whatever the caller passes, null included, goes through unchanged.
 */
package mono.ch.leica.sdk.Utilities;

public class LiveImageStream_FrameListenerImplementor
	implements
		mono.android.IGCUserPeer,
		ch.leica.sdk.Utilities.LiveImageStream.FrameListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onNextFrame:(Lch/leica/sdk/commands/ReceivedData;)V:GetOnNextFrame_Lch_leica_sdk_commands_ReceivedData_Handler:CH.Leica.Sdk.Utilities.LiveImageStream/IFrameListenerInvoker, Disto3DAPI\n" +
			"";
		// Registers the native callbacks of this peer with the Mono runtime
		mono.android.Runtime.register ("CH.Leica.Sdk.Utilities.LiveImageStream+IFrameListenerImplementor, Disto3DAPI", LiveImageStream_FrameListenerImplementor.class, __md_methods);
	}


	public LiveImageStream_FrameListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == LiveImageStream_FrameListenerImplementor.class)
			mono.android.TypeManager.Activate ("CH.Leica.Sdk.Utilities.LiveImageStream+IFrameListenerImplementor, Disto3DAPI", "", this, new java.lang.Object[] {  });
	}


	public void onNextFrame (ch.leica.sdk.commands.ReceivedData data)
	{
		n_onNextFrame (data);
	}

	private native void n_onNextFrame (ch.leica.sdk.commands.ReceivedData data);

	/**
	 * Created on the first monodroidAddReference call; while this peer is reachable, every object
	 * added to it stays reachable too.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
