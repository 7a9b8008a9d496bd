/*
 * Java handle for one entry of a document's history held in native memory. nativeObj stores the
 * address, a zero pointer is rejected, and finalize passes it to deleteNativeObj. All getters are
 * native.
 */
package de.valvono.domain;

public class DSDocumentHistory {

	public final long nativeObj;

	public DSDocumentHistory() {
		this.nativeObj = createNativeObj();
	}

	public DSDocumentHistory(final long ptr) {
		if (ptr == 0) {
			throw new UnsupportedOperationException("Native object " + getClass().getName() + " address is NULL");
		}
		this.nativeObj = ptr;
	}

	protected void finalize() throws Throwable {
		deleteNativeObj();
		super.finalize();
	}

	public native long getDateCreated();

	public native int getId();

	public native int getDocumentId();

	public native int getStatus();

	public native String getStatusText();

	private native long createNativeObj();

	private native void deleteNativeObj();
}
