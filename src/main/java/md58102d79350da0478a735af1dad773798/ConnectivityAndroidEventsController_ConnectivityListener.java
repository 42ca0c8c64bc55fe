/*
 * Backs an Android broadcast receiver with a Mono managed peer. The static block registers the
 * class and its native method with the Mono runtime, and the constructor activates the managed
 * object. onReceive forwards to native n_onReceive and stops any RuntimeException from leaving the
 * callback. refList holds references the runtime adds until monodroidClearReferences empties it.
 */
package md58102d79350da0478a735af1dad773798;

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
		mono.android.Runtime.register ("ConnectivityLayerAndroid.ConnectivityAndroidEventsController/ConnectivityListener, ConnectivityLayerAndroid, Version=1.0.6010.26258, Culture=neutral, PublicKeyToken=null", ConnectivityAndroidEventsController_ConnectivityListener.class, __md_methods);
	}


	public ConnectivityAndroidEventsController_ConnectivityListener () throws java.lang.Throwable
	{
		super ();
		if (this.getClass () == ConnectivityAndroidEventsController_ConnectivityListener.class)
			mono.android.TypeManager.Activate ("ConnectivityLayerAndroid.ConnectivityAndroidEventsController/ConnectivityListener, ConnectivityLayerAndroid, Version=1.0.6010.26258, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onReceive (android.content.Context p0, android.content.Intent p1)
	{
		try 
		{
			// A RuntimeException thrown by the native handler is caught and logged at debug level
			// under the tag "Runtime exception" instead of propagating out of onReceive;
			// String.valueOf turns a null message into the text "null".
			n_onReceive (p0, p1);
		}
		catch (java.lang.RuntimeException ex) 
		{
			android.util.Log.d ("Runtime exception", String.valueOf (ex.getMessage ()));
		}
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
