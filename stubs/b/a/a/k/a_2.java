/* Stand-in for Alipay's payment SDK (a billing service no registry serves): its H5 payment result. */
package b.a.a.k;

/**
 * How a payment ended: a() is its result code ("9000" paid, "6001" left unpaid by the user, others failed).
 */
public class a_2 {
    private final String resultCode;

    public a_2(String resultCode) {
        this.resultCode = resultCode;
    }

    public String a() {
        return resultCode;
    }
}
