/*
 * Passes tree-node long clicks on to the Mono runtime. The static block registers n_onLongClick
 * with its managed handler, and the constructor activates the peer. onLongClick forwards the node
 * and value and returns the native boolean unchanged. refList stores references the runtime adds,
 * kept until monodroidClearReferences empties it.
 */
package mono.com.unnamed.b.atv.model;

public class TreeNode_TreeNodeLongClickListenerImplementor
	implements
		com.unnamed.b.atv.model.TreeNode.TreeNodeLongClickListener,
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onLongClick:(Lcom/unnamed/b/atv/model/TreeNode;Ljava/lang/Object;)Z:GetOnLongClick_Lcom_unnamed_b_atv_model_TreeNode_Ljava_lang_Object_Handler:Com.Unnamed.B.Atv.Model.TreeNode/ITreeNodeLongClickListenerInvoker, TreeView\n" +
			"";
		mono.android.Runtime.register ("Com.Unnamed.B.Atv.Model.TreeNode+ITreeNodeLongClickListenerImplementor, TreeView", TreeNode_TreeNodeLongClickListenerImplementor.class, __md_methods);
	}


	public TreeNode_TreeNodeLongClickListenerImplementor ()
	{
		if (getClass () == TreeNode_TreeNodeLongClickListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Unnamed.B.Atv.Model.TreeNode+ITreeNodeLongClickListenerImplementor, TreeView", "", this, new java.lang.Object[] {  });
	}


	public boolean onLongClick (com.unnamed.b.atv.model.TreeNode node, java.lang.Object value)
	{
		// The returned boolean is whatever the managed handler decides, passed back to the caller
		// as is.
		return n_onLongClick (node, value);
	}

	private native boolean n_onLongClick (com.unnamed.b.atv.model.TreeNode node, java.lang.Object value);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * The list object is kept and only emptied, so later adds reuse it.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
