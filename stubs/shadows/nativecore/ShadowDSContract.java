/*
 * Stand-in for the native core (libSmartCapture.so, which can't be had) behind DSContract: the
 * native object holds a contract's values (a copy of a stored one, or a new one with id 0 until
 * DSContractsProviderImpl saves it).
 */
package nativecore;

import de.valvono.domain.DSContract;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = DSContract.class, isInAndroidSdk = false)
public class ShadowDSContract {

    @RealObject
    private DSContract real;

    private CoreStore.ContractObj contract() {
        return (CoreStore.ContractObj) CoreStore.unwrap(real.nativeObj);
    }

    @Implementation
    protected long createNativeObj() {
        return CoreStore.wrap(new CoreStore.ContractObj());
    }

    @Implementation
    protected void deleteNativeObj() {
        CoreStore.free(real.nativeObj);
    }

    @Implementation
    protected long getId() {
        return contract().id;
    }

    @Implementation
    protected void setName(String name) {
        contract().name = name == null ? "" : name;
    }

    @Implementation
    protected String getName() {
        return contract().name;
    }

    @Implementation
    protected void setIpnr(String ipnr) {
        contract().ipnr = ipnr == null ? "" : ipnr;
    }

    @Implementation
    protected String getIpnr() {
        return contract().ipnr;
    }

    @Implementation
    protected void setType(String type) {
        contract().type = type == null ? "" : type;
    }

    @Implementation
    protected String getType() {
        return contract().type;
    }
}
