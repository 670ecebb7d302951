/*
 * Checks the binder proxy of IdentifierService against a local Binder standing in for the service.
 * The proxy must send each call as a transaction and read every reply as an exception header
 * followed by the value.
 */
package opendevice.identifier.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdentifierServiceTest {

    @Test
    public void proxyReadsTheServiceReplies() throws Exception {
        // Answers transaction 1 with a string and any other code with an int: 1 (true) for code 2,
        // otherwise 0.
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Goes first because the proxy reads the exception header before the value;
                // without it the reads would be out of step.
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString("oaid-42");
                } else {
                    reply.writeInt(code == 2 ? 1 : 0);
                }
                return true;
            }
        };
        // A plain Binder with no local interface attached yields a proxy around it, and asBinder()
        // hands back that same object.
        IdentifierService proxy = IdentifierService.IdentifierServiceStub.asInterface(service);
        assertSame(service, proxy.asBinder());
        assertEquals("oaid-42", proxy.getOaid());
        assertTrue(proxy.isTrackingLimited());
        // A null binder gives a null interface rather than a proxy.
        assertNull(IdentifierService.IdentifierServiceStub.asInterface(null));
    }
}
