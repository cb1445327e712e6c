/*
 * Passes tree-node clicks on to the Mono runtime. Static registration binds n_onClick to its
 * managed handler, and the constructor activates the peer. Each onClick call then forwards the
 * node and its value to native code. refList holds references the runtime attaches until it clears
 * them.
 */
package mono.com.unnamed.b.atv.model;

public class TreeNode_TreeNodeClickListenerImplementor
	implements
		com.unnamed.b.atv.model.TreeNode.TreeNodeClickListener,
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onClick:(Lcom/unnamed/b/atv/model/TreeNode;Ljava/lang/Object;)V:GetOnClick_Lcom_unnamed_b_atv_model_TreeNode_Ljava_lang_Object_Handler:Com.Unnamed.B.Atv.Model.TreeNode/ITreeNodeClickListenerInvoker, TreeView\n" +
			"";
		mono.android.Runtime.register ("Com.Unnamed.B.Atv.Model.TreeNode+ITreeNodeClickListenerImplementor, TreeView", TreeNode_TreeNodeClickListenerImplementor.class, __md_methods);
	}


	public TreeNode_TreeNodeClickListenerImplementor ()
	{
		// Activation runs only when the runtime class is exactly this one, not a subclass.
		if (getClass () == TreeNode_TreeNodeClickListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Unnamed.B.Atv.Model.TreeNode+ITreeNodeClickListenerImplementor, TreeView", "", this, new java.lang.Object[] {  });
	}


	public void onClick (com.unnamed.b.atv.model.TreeNode node, java.lang.Object value)
	{
		n_onClick (node, value);
	}

	private native void n_onClick (com.unnamed.b.atv.model.TreeNode node, java.lang.Object value);

	private java.util.ArrayList refList;
	/**
	 * The list is created on first use, so clearing before any add does nothing.
	 */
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
