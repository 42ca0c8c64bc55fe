/*
 * Backs an Android broadcast receiver with a Mono managed peer. The static block registers the
 * class and its single native method with the Mono runtime, and the constructor activates the
 * matching managed object. Each onReceive call is passed unchanged to native n_onReceive. refList
 * keeps objects reachable from the Java side until monodroidClearReferences empties it.
 */
package md562f3fefe0d263e9ae311825bd9354487;

public class ConnectivityAndroidEventsController_ConnectivityListener
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{

	static final String __md_methods;
	static {
		// Each line names the native method, its JNI signature and the managed handler bound to
		// it; the trailing empty string closes the concatenation.
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("ConnectivityLayerAndroid.ConnectivityAndroidEventsController/ConnectivityListener, ConnectivityLayerAndroid, Version=1.0.5963.31031, Culture=neutral, PublicKeyToken=null", ConnectivityAndroidEventsController_ConnectivityListener.class, __md_methods);
	}


	public ConnectivityAndroidEventsController_ConnectivityListener () throws java.lang.Throwable
	{
		super ();
		// Activation is skipped when a subclass is being constructed; only an instance of exactly
		// this class triggers it here.
		if (this.getClass () == ConnectivityAndroidEventsController_ConnectivityListener.class)
			mono.android.TypeManager.Activate ("ConnectivityLayerAndroid.ConnectivityAndroidEventsController/ConnectivityListener, ConnectivityLayerAndroid, Version=1.0.5963.31031, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onReceive (android.content.Context p0, android.content.Intent p1)
	{
		n_onReceive (p0, p1);
	}

	private native void n_onReceive (android.content.Context p0, android.content.Intent p1);

	java.util.ArrayList refList;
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
