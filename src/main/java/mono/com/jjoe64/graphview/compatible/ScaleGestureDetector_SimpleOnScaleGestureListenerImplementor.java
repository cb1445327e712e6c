/*
 * Passes scale gestures on to the Mono runtime. The static block registers the class and its one
 * native method. The constructor activates a managed peer, and onScale hands each detector to
 * native code and returns its boolean result. refList keeps strong references to objects the
 * runtime adds until it clears them.
 */
package mono.com.jjoe64.graphview.compatible;

public class ScaleGestureDetector_SimpleOnScaleGestureListenerImplementor
	implements
		com.jjoe64.graphview.compatible.ScaleGestureDetector.SimpleOnScaleGestureListener,
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Each newline-ended entry gives the native method name, its JNI signature, and the
		// handler and managed type that supply it; the trailing empty string adds nothing.
		__md_methods = 
			"n_onScale:(Lcom/jjoe64/graphview/compatible/ScaleGestureDetector;)Z:GetOnScale_Lcom_jjoe64_graphview_compatible_ScaleGestureDetector_Handler:Com.Jjoe64.Graphview.Compatible.ScaleGestureDetector/ISimpleOnScaleGestureListenerInvoker, GraphView\n" +
			"";
		mono.android.Runtime.register ("Com.Jjoe64.Graphview.Compatible.ScaleGestureDetector+ISimpleOnScaleGestureListenerImplementor, GraphView", ScaleGestureDetector_SimpleOnScaleGestureListenerImplementor.class, __md_methods);
	}


	public ScaleGestureDetector_SimpleOnScaleGestureListenerImplementor ()
	{
		// Only an exact instance of this class activates the peer here; a subclass instance skips
		// activation in this constructor.
		if (getClass () == ScaleGestureDetector_SimpleOnScaleGestureListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Jjoe64.Graphview.Compatible.ScaleGestureDetector+ISimpleOnScaleGestureListenerImplementor, GraphView", "", this, new java.lang.Object[] {  });
	}


	public boolean onScale (com.jjoe64.graphview.compatible.ScaleGestureDetector detector)
	{
		return n_onScale (detector);
	}

	private native boolean n_onScale (com.jjoe64.graphview.compatible.ScaleGestureDetector detector);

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
