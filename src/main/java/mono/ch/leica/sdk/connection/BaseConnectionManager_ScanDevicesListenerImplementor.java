/*
 * Reports devices found during a scan to managed code, with one callback per discovery path:
 * access point, Bluetooth, hotspot and RNDIS. The static block registers four native methods in
 * one table, and the constructor attaches a direct instance to its managed peer. Each public
 * callback passes its arguments unchanged to the matching native method. None of them filter or
 * check their input, so empty ids or a null Bluetooth device are forwarded exactly as given.
 */
package mono.ch.leica.sdk.connection;

public class BaseConnectionManager_ScanDevicesListenerImplementor
	implements
		mono.android.IGCUserPeer,
		ch.leica.sdk.connection.BaseConnectionManager.ScanDevicesListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Entries follow the order of the native methods below; the Bluetooth entry's signature
		// ends in Z, the JNI code for the boolean connectable argument.
		__md_methods = 
			"n_onApDeviceFound:(Ljava/lang/String;Ljava/lang/String;)V:GetOnApDeviceFound_Ljava_lang_String_Ljava_lang_String_Handler:CH.Leica.Sdk.Connection.BaseConnectionManager/IScanDevicesListenerInvoker, Disto3DAPI\n" +
			"n_onBluetoothDeviceFound:(Ljava/lang/String;Landroid/bluetooth/BluetoothDevice;Z)V:GetOnBluetoothDeviceFound_Ljava_lang_String_Landroid_bluetooth_BluetoothDevice_ZHandler:CH.Leica.Sdk.Connection.BaseConnectionManager/IScanDevicesListenerInvoker, Disto3DAPI\n" +
			"n_onHotspotDeviceFound:(Ljava/lang/String;)V:GetOnHotspotDeviceFound_Ljava_lang_String_Handler:CH.Leica.Sdk.Connection.BaseConnectionManager/IScanDevicesListenerInvoker, Disto3DAPI\n" +
			"n_onRndisDeviceFound:(Ljava/lang/String;Ljava/lang/String;)V:GetOnRndisDeviceFound_Ljava_lang_String_Ljava_lang_String_Handler:CH.Leica.Sdk.Connection.BaseConnectionManager/IScanDevicesListenerInvoker, Disto3DAPI\n" +
			"";
		// Registers the native callbacks of this peer with the Mono runtime
		mono.android.Runtime.register ("CH.Leica.Sdk.Connection.BaseConnectionManager+IScanDevicesListenerImplementor, Disto3DAPI", BaseConnectionManager_ScanDevicesListenerImplementor.class, __md_methods);
	}


	public BaseConnectionManager_ScanDevicesListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == BaseConnectionManager_ScanDevicesListenerImplementor.class)
			mono.android.TypeManager.Activate ("CH.Leica.Sdk.Connection.BaseConnectionManager+IScanDevicesListenerImplementor, Disto3DAPI", "", this, new java.lang.Object[] {  });
	}


	/**
	 * deviceId and address travel as two strings; the RNDIS callback takes the same pair but goes
	 * to its own native method.
	 */
	public void onApDeviceFound (java.lang.String deviceId, java.lang.String address)
	{
		n_onApDeviceFound (deviceId, address);
	}

	private native void n_onApDeviceFound (java.lang.String deviceId, java.lang.String address);


	/**
	 * deviceId, bluetoothDevice and connectable are passed in the same order the signature declares
	 * them.
	 */
	public void onBluetoothDeviceFound (java.lang.String deviceId, android.bluetooth.BluetoothDevice bluetoothDevice, boolean connectable)
	{
		n_onBluetoothDeviceFound (deviceId, bluetoothDevice, connectable);
	}

	private native void n_onBluetoothDeviceFound (java.lang.String deviceId, android.bluetooth.BluetoothDevice bluetoothDevice, boolean connectable);


	/**
	 * The only callback with a single argument: just the device id is sent.
	 */
	public void onHotspotDeviceFound (java.lang.String deviceId)
	{
		n_onHotspotDeviceFound (deviceId);
	}

	private native void n_onHotspotDeviceFound (java.lang.String deviceId);


	public void onRndisDeviceFound (java.lang.String deviceId, java.lang.String address)
	{
		n_onRndisDeviceFound (deviceId, address);
	}

	private native void n_onRndisDeviceFound (java.lang.String deviceId, java.lang.String address);

	/**
	 * Grows by one with each monodroidAddReference call, duplicates included, since ArrayList does
	 * not reject repeats.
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
