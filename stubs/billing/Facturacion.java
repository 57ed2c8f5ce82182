/*
 * Stand-in for the store's billing service, which is not served here. No store is reachable: a
 * purchase answers unpaid and nothing is owned, unless a test's own call sets paid with
 * setPagadoParaPruebas.
 */
package billing;

public final class Facturacion {

    // Off by default; set only by a test's own call
    private static boolean pagado = false;

    private Facturacion() {
    }

    public static void setPagadoParaPruebas(boolean conPago) {
        pagado = conPago;
    }

    /** Asks the store to buy the product; true when it was paid. */
    public static boolean compra(String producto) {
        return pagado;
    }

    /** Whether the product was bought. */
    public static boolean esPropietario(String producto) {
        return pagado;
    }
}
