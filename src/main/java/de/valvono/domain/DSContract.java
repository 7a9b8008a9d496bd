/*
 * Java handle for a contract held in native memory. nativeObj stores the native address: the
 * no-argument and field constructors create it, the pointer constructor adopts any nonzero
 * address, and finalize passes it to deleteNativeObj. Every getter and setter is native and works
 * on that object.
 */
package de.valvono.domain;

public class DSContract {
	
	public final long nativeObj;
	
	public DSContract() {
		this.nativeObj = createNativeObj();
	}
	
	public DSContract(final long ptr) {
		if (ptr == 0) {
			throw new UnsupportedOperationException("Native object " + getClass().getName() + " address is NULL");
		}
		this.nativeObj = ptr;
	}
	
	public DSContract(final String name, final String ipnr, final String type) {
		this.nativeObj = createNativeObj();
		setName(name);
		setIpnr(ipnr);
		setType(type);
	}

	protected void finalize() throws Throwable {
		deleteNativeObj();
        super.finalize();
    }

    private native long createNativeObj();

    private native void deleteNativeObj();

	public native long getId();

	public native void setName(String name);

	public native String getName();
	
	public native void setIpnr(String ipnr);
	
	public native String getIpnr();
	
	public native void setType(String type);
	
	public native String getType();
}
