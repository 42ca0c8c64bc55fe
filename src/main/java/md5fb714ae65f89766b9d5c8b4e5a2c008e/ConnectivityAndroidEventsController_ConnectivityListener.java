/*
 * Links an Android broadcast receiver to a managed Mono object. Loading the class registers it and
 * its native n_onReceive with the Mono runtime. Constructing an instance activates the managed
 * peer, after which every broadcast passes directly into n_onReceive. The lazily created refList
 * keeps added objects referenced until monodroidClearReferences runs.
 */
package md5fb714ae65f89766b9d5c8b4e5a2c008e;

public class ConnectivityAndroidEventsController_ConnectivityListener
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{

	static final String __md_methods;
	static {
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("ConnectivityLayerAndroid.ConnectivityAndroidEventsController/ConnectivityListener, ConnectivityLayerAndroid, Version=1.0.5963.31031, Culture=neutral, PublicKeyToken=null", ConnectivityAndroidEventsController_ConnectivityListener.class, __md_methods);
	}


	public ConnectivityAndroidEventsController_ConnectivityListener () throws java.lang.Throwable
	{
		super ();
		// Only an instance whose runtime class is exactly this one activates a managed peer here;
		// subclass construction skips this call.
		if (this.getClass () == ConnectivityAndroidEventsController_ConnectivityListener.class)
			mono.android.TypeManager.Activate ("ConnectivityLayerAndroid.ConnectivityAndroidEventsController/ConnectivityListener, ConnectivityLayerAndroid, Version=1.0.5963.31031, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onReceive (android.content.Context p0, android.content.Intent p1)
	{
		n_onReceive (p0, p1);
	}

	private native void n_onReceive (android.content.Context p0, android.content.Intent p1);

	java.util.ArrayList refList;
	/**
	 * The list is created on the first add, so monodroidClearReferences before any add does
	 * nothing.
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
