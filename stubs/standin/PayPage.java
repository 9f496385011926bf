/*
 * Stand-in for the pay page (a billing service, not rebuilt): it plays the page's part through the
 * "nordetix" JavaScript interface that DkwPayView registers, and always answers unpaid.
 */
package standin;

import java.lang.reflect.Method;

public class PayPage {
    public static final String UNPAID = "0";

    /** Reports the order unpaid, then closes the page, as the page does when the player backs out. */
    public static void answer(Object nordetix) throws ReflectiveOperationException {
        call(nordetix, "getData", UNPAID, "未支付");
        call(nordetix, "payFinish");
    }

    private static void call(Object nordetix, String name, String... args) throws ReflectiveOperationException {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = nordetix.getClass().getMethod(name, types);
        method.setAccessible(true);
        method.invoke(nordetix, (Object[]) args);
    }
}
