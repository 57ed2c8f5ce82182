package brirora.lib.selectorinstrumento;

/**
 * Keys shared by the selector screen and its callers.
 */
public class Constantes {
    // Extra of the result: true when the VIP area of an instrument was pressed
    public static final String pulsadoVIP = "pulsado_vip";
    // Preference: true while the user's own instrument is the chosen one
    public static final String cargadoSFUsuario = "cargadoSFusuario";
}
